/*
 * Shows saved recordings from the LitePal database in a six-column vertical grid, newest first,
 * with a back button that closes the screen. Rows with an empty fileName are left out. The same
 * query runs in onCreate and again in reloadData, which swaps in a fresh adapter so the grid shows
 * the table's current contents.
 */
package com.ixlevex.hnm;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.dao.db.DuduRecord;
import com.ixlevex.hnm.model.RecordsListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class RecordsActivity extends AppBaseActivity {

  private List<DuduRecord> records = new ArrayList<>();
  private RecyclerView mControlsView;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.records_list);
    HQUtil.initImg(this);
    // Ordering by id descending puts the most recently inserted row first.
    records = LitePal.where("fileName !=''").order("id desc").find(DuduRecord.class);
    Log.d("data", "size:" + records.size());
    // An empty result only shows a notice, and the empty grid is still built below.
    if (records.size() <= 0) {
      Toast.makeText(this, "暂无录音记录", Toast.LENGTH_LONG).show();
    }
    mControlsView = findViewById(R.id.records_list_view);
    final GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
    layoutManager.setOrientation(GridLayoutManager.VERTICAL);
    mControlsView.setLayoutManager(layoutManager);
    RecordsListAdapter adapter = new RecordsListAdapter(records, this);
    mControlsView.setAdapter(adapter);
    Button b = findViewById(R.id.back_button);
    final RecordsActivity activity = this;
    b.setOnClickListener(v -> {
      activity.finish();
    });

  }

  /**
   * This needs onCreate to have run first, since mControlsView is only assigned there. A new
   * adapter replaces the old one instead of the old one being notified.
   */
  public void reloadData() {
    records = LitePal.where("fileName !=''").order("id desc").find(DuduRecord.class);
    RecordsListAdapter adapter = new RecordsListAdapter(records, RecordsActivity.this);
    mControlsView.setAdapter(adapter);
  }

}
