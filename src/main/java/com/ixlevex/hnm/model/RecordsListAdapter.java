/*
 * Shows saved recordings as an image with a two-line time label. A tap plays the recording's audio
 * file from the app cache directory. A long press asks whether to delete the recording. On
 * confirm, the record's delete is called and the RecordsActivity host reloads its data. The host
 * passed to the constructor is also used for image loading and the dialog.
 */
package com.ixlevex.hnm.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.R;
import com.ixlevex.hnm.RecordsActivity;
import com.ixlevex.hnm.common.HQImageView;
import com.ixlevex.hnm.dao.db.DuduRecord;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class RecordsListAdapter extends RecyclerView.Adapter<RecordsListAdapter.ViewHolder> {

    private List<DuduRecord> mBookItemList;
    private RecordsActivity context;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View recordView;
        TextView recordTime;
        HQImageView recordImage;

        public ViewHolder(View view) {
            super(view);
            recordView = view;
            recordImage = view.findViewById(R.id.book_image);
            recordTime = view.findViewById(R.id.book_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.records_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.recordImage.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // A holder being removed or not yet laid out has no position, so the tap is dropped
            // instead of indexing the list.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            DuduRecord record = mBookItemList.get(position);

            playRecord(parent.getContext(), record.getFileName());

        });

        // Returning true consumes the long press, so no plain click (playback) follows it.
        holder.recordImage.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return true;
            }
            DuduRecord record = mBookItemList.get(position);
            AlertDialog.Builder dialogBuilder=new  AlertDialog.Builder(context);
            dialogBuilder.setTitle("要删除此录音吗？");
            dialogBuilder.setPositiveButton("删除", (dialog, which) -> {
                // The adapter's own list is not changed here. The host's reloadData is relied on
                // to rebuild the rows after deletion.
                record.delete();
                context.reloadData();
            });
            // The cancel button has no action beyond closing the dialog.
            dialogBuilder.setNeutralButton("取消", (dialog, which) -> {

            });
            dialogBuilder.show();

            return true;
        });

        return holder;
    }

    /**
     * Creates a new player for each tap, released when it finishes or fails to open. The path joins
     * the cache directory and the file name, so "rec1.aac" gives "<cache>/rec1.aac". A missing or
     * unreadable file is only logged.
     */
    private static void playRecord(Context context, String fileName) {
        MediaPlayer mp = new MediaPlayer();
        String path = context.getCacheDir().getAbsolutePath()+"/"+fileName;
        try {
            mp.setDataSource(path);
            mp.prepare();
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        } catch (IOException e) {
            mp.release();
            Log.e("Audio Tag", "播放失败");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,  int position) {
        DuduRecord record = mBookItemList.get(position);
        String img = record.getImg();
        // The image is loaded with the host activity as context.
        holder.recordImage.setUrl(img, context);

        // The pattern puts month and day on the first line and hour and minute in 24-hour form on
        // the second. A new formatter is built on each bind.
        SimpleDateFormat formatter = new SimpleDateFormat ("MM月dd日\nHH:mm");
        String ctime = formatter.format(record.getCtime());
        holder.recordTime.setText(ctime);
    }

    @Override
    public int getItemCount() {
        return mBookItemList.size();
    }

    public RecordsListAdapter(List<DuduRecord> mBookItemList, RecordsActivity context) {
        this.mBookItemList = mBookItemList;
        this.context = context;
    }
}
