/*
 * Holds one quiz record as plain bean properties for fastjson binding, with no logic beyond
 * getters and setters. Fields carrying a JSONField annotation read and write the snake_case key it
 * names, and the rest use their bean property names as keys.
 */
package com.ixlevex.hnm.model.server;

import com.alibaba.fastjson.annotation.JSONField;

public class DuduRazQuiz {
    /**
     * Bound to the max_level key; it stays null when the key is absent, so unboxing it to int
     * without a check throws NullPointerException.
     */
    @JSONField(name="max_level")
    Integer maxLevel;

    Integer remote;
    Integer server;
    String json;
    @JSONField(name="quick_check_id")
    Integer quickCheckId;
    /**
     * quick_check_id and quick_check_id2 are separate keys held in separate fields; setting one
     * never touches the other.
     */
    @JSONField(name="quick_check_id2")
    Integer quickCheckId2;

    @JSONField(name="quiz_id")
    Integer quizId;

    Integer heinemannId;

    /**
     * Primitive, so it reads false rather than null when the payload omits it; its getter is
     * isNeedPro, which still gives the property name needPro.
     */
    boolean needPro;

    public Integer getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(Integer maxLevel) {
        this.maxLevel = maxLevel;
    }

    /**
     * Declared apart from its accessors, as soundUrl is, but both bind by property name like the
     * other unannotated fields.
     */
    String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public boolean isNeedPro() {
        return needPro;
    }

    public void setNeedPro(boolean needPro) {
        this.needPro = needPro;
    }

    String soundUrl;

    public Integer getRemote() {
        return remote;
    }

    public void setRemote(Integer remote) {
        this.remote = remote;
    }

    public Integer getServer() {
        return server;
    }

    public void setServer(Integer server) {
        this.server = server;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Integer getQuickCheckId() {
        return quickCheckId;
    }

    public void setQuickCheckId(Integer quickCheckId) {
        this.quickCheckId = quickCheckId;
    }

    public Integer getQuickCheckId2() {
        return quickCheckId2;
    }

    public void setQuickCheckId2(Integer quickCheckId2) {
        this.quickCheckId2 = quickCheckId2;
    }

    public Integer getQuizId() {
        return quizId;
    }

    public void setQuizId(Integer quizId) {
        this.quizId = quizId;
    }

    public Integer getHeinemannId() {
        return heinemannId;
    }

    public void setHeinemannId(Integer heinemannId) {
        this.heinemannId = heinemannId;
    }
}
