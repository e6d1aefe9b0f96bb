/*
 * Stores one LitePal row per quick check id and index id, with right and wrong counters, the last
 * score and timestamps. logAnswer updates that row after each answer. stats returns the last
 * scores of one quick check in index order.
 */
package com.ixlevex.hnm.dao.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class QuestionAnswerLog extends LitePalSupport {
    private long id;
    private Date ctime;
    private Date mtime;
    private int y_num;
    private int n_num;
    private int last_answer;
    private int quick_check_id;
    private int qcg_id;
    private int index_id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCtime() {
        return ctime;
    }

    public void setCtime(Date ctime) {
        this.ctime = ctime;
    }

    public Date getMtime() {
        return mtime;
    }

    public void setMtime(Date mtime) {
        this.mtime = mtime;
    }

    public int getY_num() {
        return y_num;
    }

    public void setY_num(int y_num) {
        this.y_num = y_num;
    }

    public int getN_num() {
        return n_num;
    }

    public void setN_num(int n_num) {
        this.n_num = n_num;
    }

    public int getLast_answer() {
        return last_answer;
    }

    public void setLast_answer(int last_answer) {
        this.last_answer = last_answer;
    }

    public int getQuick_check_id() {
        return quick_check_id;
    }

    public void setQuick_check_id(int quick_check_id) {
        this.quick_check_id = quick_check_id;
    }

    public int getQcg_id() {
        return qcg_id;
    }

    public void setQcg_id(int qcg_id) {
        this.qcg_id = qcg_id;
    }

    public int getIndex_id() {
        return index_id;
    }

    public void setIndex_id(int index_id) {
        this.index_id = index_id;
    }

    public static void logAnswer(Integer quickCheckId, Integer indexId, Integer qcgId, Integer score) {
        // The match uses only the quick check id and index id. qcgId is written only when the row
        // is first created and never changes an existing row.
        QuestionAnswerLog qal = LitePal.where("quick_check_id=? and index_id=?", "" + quickCheckId, String.valueOf(indexId)).findFirst(QuestionAnswerLog.class);
        if (qal == null) {
            qal = new QuestionAnswerLog();
            // Because the fields are primitive ints, a null quickCheckId, indexId or qcgId fails
            // on unboxing when a new row is built.
            qal.setQuick_check_id(quickCheckId);
            qal.setIndex_id(indexId);
            qal.setQcg_id(qcgId);
            qal.setCtime(new Date());
            qal.setY_num(0);
            qal.setN_num(0);
        }
        qal.setLast_answer(score);
        // A score of 0 counts as wrong and any other value as right; the score itself is stored
        // either way.
        if (score == 0) {
            qal.setN_num(qal.getN_num() + 1);
        } else {
            qal.setY_num(qal.getY_num() + 1);
        }
        qal.setMtime(new Date());
        // This single save both inserts a new row and updates an existing one.
        qal.save();
    }

    public static List<Integer> stats(Integer quickCheckId) {
        List<Integer> indexScore = new ArrayList<>();
        // List positions follow index_id order, not index values: rows for indexes 0 and 2 with
        // last answers 1 and 0 give [1, 0]. An unknown quick check id gives an empty list.
        List<QuestionAnswerLog> allLog = LitePal.where("quick_check_id=?", "" + quickCheckId).order("index_id").find(QuestionAnswerLog.class);
        for (QuestionAnswerLog log : allLog) {
            indexScore.add(log.getLast_answer());
        }
        return indexScore;
    }
}
