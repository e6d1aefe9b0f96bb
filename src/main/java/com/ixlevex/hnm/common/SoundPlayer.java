/*
 * Plays a queue of sounds one after another through a MediaPlayer held by a singleton. The static
 * entry points store the context and callback, then playUrl, playList or playSoundList replace the
 * queue with maps whose "file" key names each sound, and playSounds starts the item at the cursor.
 * Each item is read from an app asset, a file path, a cached copy or a new download. When a player
 * completes, its listener calls playSounds again, which releases it and moves to the next item,
 * and the SoundControll callback hears of each start, stop, empty queue and list end.
 */
package com.ixlevex.hnm.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.widget.Toast;

import com.ixlevex.hnm.common.download.DownloadInfo;
import com.ixlevex.hnm.common.download.DownloadManager;
import com.ixlevex.hnm.common.download.DownloadResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundPlayer {

    /**
     * Created on first use; every static method works on this one object, so a new play call
     * replaces whatever is playing.
     */
    private static SoundPlayer instance;

    private SoundPlayer() {
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * Read by the prepared listener set in playSounds, so a new rate reaches players set up after
     * the change.
     */
    private static float playRate = 1f;

    public static void setRate(float rate) {
        playRate = rate;
    }

    private SoundControll controll;

    public static void stop(Context context, SoundControll soundControll) {
        SoundPlayer pl = getInstance();
        pl.context = context;
        pl.clearMediaPlayer();
        // Assigned after clearing, so the soundStopped(false) for the old sound goes to the
        // previous callback.
        pl.controll = soundControll;
    }

    /**
     * False when no player exists, for example after stop.
     */
    public static boolean isPlaying() {
        SoundPlayer pl = getInstance();
        if (pl.mp != null) {
            return pl.mp.isPlaying();
        }
        return false;
    }

    /**
     * A null or empty url makes playUrl return before anything is stopped.
     */
    public static void play(Context context, String url, SoundControll soundControll) {
        SoundPlayer pl = getInstance();
        pl.context = context;
        pl.controll = soundControll;
        pl.playUrl(url);
    }

    public static void play(Context context, List<String> list, SoundControll soundControll) {
        SoundPlayer pl = getInstance();
        pl.context = context;
        pl.controll = soundControll;
        pl.playList(list);
    }

    public static void playList(Context context, List<Map<String, String>> list, SoundControll soundControll) {
        SoundPlayer pl = getInstance();
        pl.context = context;
        pl.controll = soundControll;
        pl.playSoundList(list);
    }

    /***
     * 音频播放控制
     */
    MediaPlayer mp;

    /***
     * 上下文
     */
    private Context context;

    /***
     * 播放列表
     */
    private List<Map<String, String>> playList;

    /***
     * 播放列表的游标
     */
    private int playListPosition;

    /**
     * 停止并释放当前播放器。
     */
    private void clearMediaPlayer() {
        // The cursor goes back to the first item, and soundStopped(false) is sent even when there
        // is no player.
        playListPosition = 0;
        if (controll != null) {
            controll.soundStopped(false);
        }
        if (mp == null) {
            return;
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
            }
            // The player is released and dropped, so isPlaying reports false and playSounds sees
            // no player.
            mp.reset();
            mp.release();
            mp = null;
        } catch (Exception e) {
            Toast.makeText(context, "错误:" + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /***
     * 播放一个单独的URL
     */
    private void playUrl(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        clearMediaPlayer();
        playList = new ArrayList<>();
        Map<String, String> item = new HashMap<String, String>(1);
        item.put("file", url);
        playList.add(item);
        playSounds();
    }

    /***
     * 播放一个列表
     */
    private void playSoundList(List<Map<String, String>> soundList) {
        clearMediaPlayer();
        // The caller's list object is kept, and each map needs a "file" entry.
        playList = soundList;
        playSounds();
    }

    /***
     * 直接播放列表
     */
    private void playList(List<String> list) {
        clearMediaPlayer();
        playList = new ArrayList<Map<String, String>>();
        for (String url : list) {
            Map<String, String> item = new HashMap<String, String>(1);
            item.put("file", url);
            playList.add(item);
        }
        playSounds();
    }


    /**
     * 播放列表中的下一个音频。
     */
    protected void playSounds() {
        if (playList == null || playList.size() == 0) {
            if (controll != null) {
                controll.soundNoneToPlay();
            }
            return;
        }
        // The cursor moves past the last item only after that item has started, so reaching this
        // means the list is done.
        if (playList.size() <= playListPosition) {
            if (controll != null) {
                controll.listDone();
            }
            return;
        }
        if (mp != null) {
            // Clearing the finished item must not move the cursor back to the first one.
            int position = playListPosition;
            clearMediaPlayer();
            playListPosition = position;
        }
        if (controll != null) {
            controll.soundStarted();
        }
        // The cursor moves ahead before loading, so a failing item is skipped: with three items
        // and a bad second one, the catch block calls playSounds at position 2 and the third
        // plays.
        Map<String, String> item = playList.get(playListPosition++);
        try {
            String soundFilePath = HQConst.fileForSound(item.get("file"));
            mp = new MediaPlayer();
            mp.setOnPreparedListener(mediaPlayer -> {
                PlaybackParams params = mp.getPlaybackParams();
                params.setSpeed(playRate);
                mp.setPlaybackParams(params);
            });
            // A non-null result is opened as an app asset; otherwise the entry is tried as a file
            // path, then as a cached copy, then downloaded.
            if (soundFilePath == null) {
                // URL类型
                String url = item.get("file");
                String localPath = CacheManager.cachePath(context, url);
                File plays = new File(url);
                File local = new File(localPath);
                if (plays.isFile()) {
                    mp.setDataSource(url);
                } else if (local.isFile()) {
                    mp.setDataSource(localPath);
                } else {
                    // mp is left as a new player with no data source, and downloadAndPlay uses it
                    // to tell whether it has since been replaced.
                    downloadAndPlay(url, localPath);
                    return;
                }
            } else {
                // The offset and length pick out the asset's bytes within the descriptor it shares
                // with other assets.
                AssetFileDescriptor fd = context.getAssets().openFd(soundFilePath);
                mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            }
            mp.prepare();
            mp.setOnCompletionListener(mediaPlayer -> {
                playSounds();
            });
            mp.start();
        } catch (Exception e) {
            // A cached copy is deleted so a later attempt downloads it again; when every item
            // fails, the chained calls end in listDone.
            String url = item.get("file");
            String localPath = CacheManager.cachePath(context, url);
            File local = new File(localPath);
            if (local.isFile()) {
                local.delete();
            }
            e.printStackTrace();
            // 下一个
            playSounds();
        }
    }

    /**
     * Plays the file once downloaded and keeps the list going through the completion listener. A
     * failed download skips to the next item. Nothing happens once a stop or a new play has
     * replaced the player made for this item.
     */
    private void downloadAndPlay(String url, String localPath) {
        // Kept to compare with mp later; any stop or new play in the meantime makes mp differ.
        MediaPlayer player = mp;
        DownloadManager manager = DownloadManager.getInstance(context);
        manager.download(url, localPath, new DownloadResponseHandler() {
            @Override
            public void onFinish(File downloadFile) {
                if (mp != player) {
                    return;
                }
                try {
                    // The empty player made in playSounds is released before its replacement is
                    // prepared.
                    mp.release();
                    mp = new MediaPlayer();
                    mp.setDataSource(downloadFile.getPath());
                    mp.prepare();
                    mp.setOnCompletionListener(mediaPlayer -> {
                        playSounds();
                    });
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    playSounds();
                }

            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {

            }

            @Override
            public void onFailure(String errorMsg) {
                if (mp == player) {
                    playSounds();
                }
            }

            @Override
            public void onPause(DownloadInfo downloadInfo) {

            }

            @Override
            public void onCancel(DownloadInfo downloadInfo) {

            }
        });
    }

}
