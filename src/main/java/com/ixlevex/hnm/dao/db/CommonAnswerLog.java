/*
 * Keeps one LitePal row per combination of answer key, answer id, answer type and index id. Each
 * row counts right and wrong answers and keeps the latest score. logAnswer creates or updates that
 * row. statsForKey reads the rows for a key back and reports which answer id and type pairs have
 * been answered at least once.
 */
package com.ixlevex.hnm.dao.db;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class CommonAnswerLog extends LitePalSupport {
    private long id;
    String answerKey;
    String answerType;
    Integer answerId;
    Integer indexId;
    Integer yNum;
    Integer nNum;
    Integer lastAnswer;
    Date ctime, mtime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAnswerKey() {
        return answerKey;
    }

    public void setAnswerKey(String answerKey) {
        this.answerKey = answerKey;
    }

    public String getAnswerType() {
        return answerType;
    }

    public void setAnswerType(String answerType) {
        this.answerType = answerType;
    }

    public Integer getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Integer answerId) {
        this.answerId = answerId;
    }

    public Integer getIndexId() {
        return indexId;
    }

    public void setIndexId(Integer indexId) {
        this.indexId = indexId;
    }

    public Integer getyNum() {
        return yNum;
    }

    public void setyNum(Integer yNum) {
        this.yNum = yNum;
    }

    public Integer getnNum() {
        return nNum;
    }

    public void setnNum(Integer nNum) {
        this.nNum = nNum;
    }

    public Integer getLastAnswer() {
        return lastAnswer;
    }

    public void setLastAnswer(Integer lastAnswer) {
        this.lastAnswer = lastAnswer;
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

    /**
     * answerKey, type and indexId must be non-null, or nothing is logged. score must be non-null; 0 counts
     * as wrong and any other value as right.
     */
    public static void logAnswer(String answerKey, Integer id, String type, Integer indexId, Integer score) {
        if (answerKey == null || type == null || indexId == null) {
            return;
        }
        // Finds the newest matching row. The numeric ids are matched as text, because the LitePal
        // condition arguments are strings.
        CommonAnswerLog first = LitePal.where("answerKey=? and answerId=? and answerType=? and indexId=?",
                answerKey, "" + id, type, "" + indexId).order("id desc").findFirst(CommonAnswerLog.class);
        // A new row is saved with both counters at zero before the answer is counted, then saved
        // again below, so the first answer for a combination writes twice.
        if (first == null) {
            first = new CommonAnswerLog();
            first.setAnswerId(id);
            first.setAnswerKey(answerKey);
            first.setAnswerType(type);
            first.setIndexId(indexId);
            first.setCtime(new Date());
            first.setnNum(0);
            first.setyNum(0);
            first.save();
        }

        // A null score fails on unboxing here, after any new row has already been stored.
        if (score == 0) {
            first.setnNum(first.getnNum() + 1);
        } else {
            first.setyNum(first.getyNum() + 1);
        }
        first.setLastAnswer(score);
        first.save();
    }

    public static Map<Integer, Map<String, Integer>> statsForKey(String answerKey) {
        Map<Integer, Map<String, Integer>> indexTypeScore = new HashMap<>();
        // The ordering has no effect on the result, because both outputs are hash maps.
        List<CommonAnswerLog> allLog = LitePal.where("answerKey=?", answerKey).order("answerId,answerType,indexId").find(CommonAnswerLog.class);
        Map<String, Integer> map = new HashMap<>();
        for (CommonAnswerLog qal : allLog) {
            // Each value is the constant 1, so the result only marks presence and reports no
            // counts or scores. For example, rows (5, read), (5, read), (5, spell) and (7, read)
            // give {5: {read: 1, spell: 1}, 7: {read: 1}}.
            map.put(String.format("%s#%s", qal.getAnswerId(), qal.getAnswerType()), 1);
        }
        for (String key : map.keySet()) {
            String[] element = key.split("#");
            Integer itemId = Integer.valueOf(element[0]);
            String type = element[1];

            Map<String, Integer> typeScore = indexTypeScore.get(itemId);
            if (typeScore == null) {
                typeScore = new HashMap<>();
                indexTypeScore.put(itemId, typeScore);
            }
            typeScore.put(type, map.get(key));
        }

        return indexTypeScore;
    }
}
