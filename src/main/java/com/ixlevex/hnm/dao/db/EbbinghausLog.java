package com.ixlevex.hnm.dao.db;

import android.content.Context;

import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import okhttp3.Response;

/**
 * LitePal entity for the Ebbinghaus review schedule. There is one row per line and picture-book
 * id (id > 0), or per line and word title (word lines log id 0). cur_level is the review stage 0
 * to 6, next_time is when the next stage falls due, and hide_error_time marks a wrong answer: the
 * word shows red until then.
 */
public class EbbinghausLog extends LitePalSupport {

    /**
     * Days from reaching stage i until stage i+1 is due. Stage 6 keeps the last interval.
     */
    private static final int[] DAYS = {1, 2, 4, 7, 15, 30};
    private static final int MAX_LEVEL = 6;

    /**
     * While true, logLine only writes the local table and sends nothing to the server.
     */
    public static boolean noSync = false;

    private long id;
    int line;
    long myId;
    String myTitle;
    String imageUrl;
    String data;
    int cur_level;
    int log_num;
    Date next_time;
    Date hide_error_time;
    Date ctime, mtime;

    public String getMyTitle() {
        return myTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getData() {
        return data;
    }

    public int getCur_level() {
        return cur_level;
    }

    public Date getNext_time() {
        return next_time;
    }

    public Date getHide_error_time() {
        return hide_error_time;
    }

    public static boolean logLine(Context ctx, EbbinghausLine line, long id, String title, String imageUrl, String data, int isRight) {
        return logLine(ctx, line, id, title, imageUrl, data, isRight, null);
    }

    public static boolean logLine(Context ctx, EbbinghausLine line, long id, String title, String imageUrl, String data, int isRight, Date date) {
        return logLine(ctx, line, id, title, imageUrl, data, isRight, date, false);
    }

    /**
     * Logs one read or answer at date (null means now) and returns true when this created the
     * row. A new row starts on stage 0. A right answer (isRight != 0) once next_time has passed
     * moves it one stage up; a wrong one marks it for a day. The row is sent to the server unless
     * noSync or noSyncThis is set.
     */
    public static boolean logLine(Context ctx, EbbinghausLine line, long id, String title, String imageUrl, String data, int isRight, Date date, boolean noSyncThis) {
        if (date == null) {
            date = new Date();
        }
        EbbinghausLog log = id > 0
                ? LitePal.where("line=? and myId=?", "" + line.ordinal(), "" + id).order("id desc").findFirst(EbbinghausLog.class)
                : LitePal.where("line=? and myTitle=?", "" + line.ordinal(), title).order("id desc").findFirst(EbbinghausLog.class);
        boolean created = log == null;
        if (created) {
            log = new EbbinghausLog();
            log.line = line.ordinal();
            log.myId = id;
            log.ctime = date;
            log.next_time = addDays(date, DAYS[0]);
        } else if (isRight != 0 && !date.before(log.next_time)) {
            log.cur_level = Math.min(log.cur_level + 1, MAX_LEVEL);
            log.next_time = addDays(date, DAYS[Math.min(log.cur_level, DAYS.length - 1)]);
        }
        if (isRight == 0) {
            log.hide_error_time = addDays(date, 1);
        }
        log.myTitle = title;
        log.imageUrl = imageUrl;
        log.data = data;
        log.log_num++;
        log.mtime = date;
        log.save();
        if (!noSync && !noSyncThis) {
            sync(ctx, log, isRight);
        }
        return created;
    }

    private static Date addDays(Date date, int days) {
        return new Date(date.getTime() + days * 24L * 3600 * 1000);
    }

    private static void sync(Context ctx, EbbinghausLog log, int isRight) {
        Map<String, String> map = new HashMap<>();
        map.put("line", "" + log.line);
        map.put("id", "" + log.myId);
        map.put("title", log.myTitle);
        map.put("is_right", "" + isRight);
        map.put("cur_level", "" + log.cur_level);
        map.put("next_time", "" + log.next_time.getTime() / 1000);
        map.put("time", "" + log.mtime.getTime() / 1000);
        new ServerDataDaoImpl().syncEbhsLog(ctx, map, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                response.close();
            }

            @Override
            public void failed(IOException e) {
            }
        });
    }

    /**
     * Picture-book rows, soonest due first.
     */
    public static List<EbbinghausLog> listForHuiben() {
        return LitePal.where("line=?", "" + EbbinghausLine.EbbinghausLineHuiben.ordinal()).order("next_time").find(EbbinghausLog.class);
    }

    /**
     * Rows of line on stage level, soonest due first.
     */
    public static List<EbbinghausLog> listForLine(EbbinghausLine line, int level) {
        return LitePal.where("line=? and cur_level=?", "" + line.ordinal(), "" + level).order("next_time").find(EbbinghausLog.class);
    }

    /**
     * Appends titles of line, soonest due first and not already in words, until words holds max.
     */
    public static void wordsForReview(List<String> words, EbbinghausLine line, int max) {
        for (EbbinghausLog log : LitePal.where("line=?", "" + line.ordinal()).order("next_time").find(EbbinghausLog.class)) {
            if (words.size() >= max) {
                break;
            }
            if (!words.contains(log.myTitle)) {
                words.add(log.myTitle);
            }
        }
    }

    /**
     * Row counts per line and stage; pairs with no rows are left out.
     */
    public static List<Stats> stats() {
        List<Stats> list = new ArrayList<>();
        Stats last = null;
        for (EbbinghausLog log : LitePal.order("line,cur_level").find(EbbinghausLog.class)) {
            if (last == null || last.line != log.line || last.level != log.cur_level) {
                last = new Stats();
                last.line = log.line;
                last.level = log.cur_level;
                list.add(last);
            }
            last.n++;
        }
        return list;
    }

    public static boolean hasRecords() {
        return LitePal.count(EbbinghausLog.class) > 0;
    }

    /**
     * Picture-book id to the number of times it was logged (read).
     */
    public static Map<Integer, Integer> IdsCountForHuiben() {
        Map<Integer, Integer> counts = new HashMap<>();
        for (EbbinghausLog log : listForHuiben()) {
            counts.put((int) log.myId, log.log_num);
        }
        return counts;
    }

    public static class Stats {
        int line;
        int level;
        int n;

        public int getLine() {
            return line;
        }

        public int getLevel() {
            return level;
        }

        public int getN() {
            return n;
        }
    }
}
