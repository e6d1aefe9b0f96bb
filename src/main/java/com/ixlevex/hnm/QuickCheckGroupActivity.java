/*
 * Shows one quick-check group as a single-column list. onCreate reads the group id and product
 * name from the launching intent, then loadQuestions requests the group while a progress dialog is
 * up. The callback decodes and parses the body and posts back to the main thread, where
 * showProducts builds the list or codeFail shows the server message. Every outcome dismisses the
 * dialog, and onResume refreshes the list only once it exists.
 */
package com.ixlevex.hnm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.QuickCheckListAdapter;
import com.ixlevex.hnm.model.question.QuizQuickCheck;
import com.ixlevex.hnm.model.server.DuduBase;
import com.ixlevex.hnm.model.server.QuickCheckGroupResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class QuickCheckGroupActivity extends AppBaseActivity {
    /**
     * Starts empty and is replaced by the server list in showProducts, so its size tells onResume
     * whether the list view has been set up.
     */
    private List<QuizQuickCheck> bookItemList = new ArrayList<>();

    //resource
    private RecyclerView mControlsView;
    ProgressDialog progressDialog;

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_check_group);

        final Activity _this = this;
        Button back = findViewById(R.id.back_button);
        back.setOnClickListener(v -> {
            _this.finish();
        });

        // A missing extra yields 0, which is still sent to the server as the group id.
        final Integer qcgId = getIntent().getIntExtra("qcgId", 0);
        final String name = getIntent().getStringExtra("productName");
        TextView tv = findViewById(R.id.textView);
        tv.setText(name);

        loadQuestions(qcgId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mControlsView is only assigned in showProducts, so this size check stops a refresh
        // before the first load; an empty server list also skips it.
        if(bookItemList.size() > 0) {
            mControlsView.getAdapter().notifyDataSetChanged();
        }
    }

    private void loadQuestions(int qcgId) {
        progressDialog = ProgressDialog.show(this, "", "加载中...");

        final Activity that = this;
        ServerDataDaoImpl dao = new ServerDataDaoImpl();
        dao.quickCheckGroup(qcgId, that, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                final Handler handler = new Handler(Looper.getMainLooper());
                // A null data field is handled as a server error with a message, not as an empty
                // list.
                final QuickCheckGroupResponse groupResponse = JSON.parseObject(ServerDataDao.checkAndDecode(response.body().string()), QuickCheckGroupResponse.class);
                if (groupResponse.getData() != null) {
                    // View work is posted to the main looper so it runs on the UI thread whatever
                    // thread delivers the callback.
                    handler.post(() -> {
                        showProducts(groupResponse.getData());
                    });
                } else {
                    handler.post(() -> codeFail(groupResponse));
                }
            }

            @Override
            public void failed(IOException e) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Toast.makeText(that, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    final void showProducts(List<QuizQuickCheck> sourceList) {
        progressDialog.dismiss();

        mControlsView = findViewById(R.id.recycler_view);

        bookItemList = sourceList;
        // A span count of 1 makes the grid a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mControlsView.setLayoutManager(gridLayoutManager);
        QuickCheckListAdapter adapter = new QuickCheckListAdapter(bookItemList);
        mControlsView.setAdapter(adapter);
    }

    private void codeFail(DuduBase entry) {
        Log.d("test", entry.toString());

        progressDialog.dismiss();
        // Back and outside taps cannot close this dialog; its one button only closes it, leaving
        // the user on this screen.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(entry.getMsg());
        dialog.setCancelable(false);
        dialog.setNegativeButton("好的", (dialogInterface, i) -> {

        });

        dialog.show();
    }
}
