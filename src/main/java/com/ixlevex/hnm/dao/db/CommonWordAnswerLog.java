/*
 * Tracks answers per word with one LitePal row for each answer key, answer id, answer type and
 * word id. Each row holds right and wrong counts, the last score and the word text. logAnswer
 * creates or updates the row. statsForKey summarises one key and answer id by word text, then
 * type, giving a score in which any wrong last answer wins.
 */
package com.ixlevex.hnm.dao.db;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class CommonWordAnswerLog extends LitePalSupport {
    private long id;
    String answerKey;
    String answerType;
    Integer answerId;
    Integer wordId;
    String word;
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

    public Integer getWordId() {
        return wordId;
    }

    public void setWordId(Integer wordId) {
        this.wordId = wordId;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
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

    public static void logAnswer(String answerKey, Integer id, String type, Integer wordId, String word, Integer score) {
        // A word id of 0 is treated like a missing one, so nothing is logged. A null score fails
        // on unboxing further down.
        if (answerKey == null || type == null || wordId == null || wordId == 0) {
            return;
        }
        // Updates the newest matching row. The word text is stored only when the row is created
        // and is not part of the match.
        CommonWordAnswerLog first = LitePal.where("answerKey=? and answerId=? and answerType=? and wordId=?",
                answerKey, "" + id, type, "" + wordId).order("id desc").findFirst(CommonWordAnswerLog.class);
        if (first == null) {
            first = new CommonWordAnswerLog();
            first.setAnswerId(id);
            first.setAnswerKey(answerKey);
            first.setAnswerType(type);
            first.setWordId(wordId);
            first.setWord(word);
            first.setCtime(new Date());
            first.setnNum(0);
            first.setyNum(0);
            first.save();
        }

        if (score == 0) {
            first.setnNum(first.getnNum() + 1);
        } else {
            first.setyNum(first.getyNum() + 1);
        }
        first.setLastAnswer(score);
        first.save();
    }

    public static Map<String, Map<String, Integer>> statsForKey(String answerKey, Integer answerId) {
        Map<String, Map<String, Integer>> wordTypeScore = new HashMap<>();
        // Rows come ordered by type and then word id, which decides which row is seen first for
        // each word.
        List<CommonWordAnswerLog> allLog = LitePal.where("answerKey=? and answerId=?", answerKey, "" + answerId).order("answerType,wordId").find(CommonWordAnswerLog.class);
        Map<String, Integer> map = new HashMap<>();
        for (CommonWordAnswerLog qal : allLog) {
            // Grouping uses the word text, not the word id, so rows with different word ids but
            // the same text and type merge into one entry.
            String key = String.format("%s#%s", qal.getWord(), qal.getAnswerType());
            // The first row for an entry supplies its score, and any later row whose last answer
            // was 0 forces it to 0. For example, last answers 1 then 0 for (cat, spell) give 0,
            // while 1 then 1 give 1.
            if (map.get(key) == null) {
                map.put(key, qal.getLastAnswer());
            } else if (qal.getLastAnswer() == 0) {
                map.put(key, 0);
            }
        }
        for (String key : map.keySet()) {
            String[] element = key.split("#");
            String itemWord = element[0];
            String type = element[1];

            Map<String, Integer> typeScore = wordTypeScore.get(itemWord);
            if (typeScore == null) {
                typeScore = new HashMap<>();
                wordTypeScore.put(itemWord, typeScore);
            }
            typeScore.put(type, map.get(key));
        }

        return wordTypeScore;
    }
}
