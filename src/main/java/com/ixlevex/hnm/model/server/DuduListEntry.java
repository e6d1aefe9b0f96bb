/*
 * Describes one row of a list. The type field says what kind of row it is, and the constants give
 * its known values. The other fields are nullable and carry titles, cover images, ids, a level, an
 * index and flags. Several fields carry JSON annotations that map snake-case keys onto camel-case
 * names. Fields are declared after or between their accessors, which makes no difference in Java.
 */
package com.ixlevex.hnm.model.server;

import com.ixlevex.hnm.model.quiz.QuizTitle;

public class DuduListEntry {
    /**
     * Known string values for the type field; compare them with equals rather than ==, since type
     * is a String filled in from outside.
     */
    public static final String TYPE_LEVELS = "levels";
    public static final String TYPE_LIST = "list";
    public static final String TYPE_RAZ_LEVEL_BOOK = "raz_level_book";
    public static final String TYPE_GOOSE = "goose";
    public static final String TYPE_TRAINNING = "trainning";
    public static final String TYPE_PINDU_LIST = "pindu_list";
    public static final String TYPE_TING = "ting";
    public static final String QUICK_CHECK_GROUP = "quick_check_group";
    /**
     * Null when no type was set, so callers should put the constant first, as in
     * TYPE_LIST.equals(type), to avoid a NullPointerException.
     */
    String type;
    @com.alibaba.fastjson.annotation.JSONField(name = "show_index")
    Boolean showIndex;

    /**
     * The public no-argument constructor lets the JSON library create instances reflectively
     * before it calls the setters.
     */
    public DuduListEntry() {
    }

    public Integer getHuibenId() {
        return huibenId;
    }

    public void setHuibenId(Integer huibenId) {
        this.huibenId = huibenId;
    }

    @com.alibaba.fastjson.annotation.JSONField(name = "huiben_id")
    Integer huibenId;

    public Integer getHnmId() {
        return hnmId;
    }

    public void setHnmId(Integer hnmId) {
        this.hnmId = hnmId;
    }

    @com.alibaba.fastjson.annotation.JSONField(name = "hnm_id")
    Integer hnmId;

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    @com.alibaba.fastjson.annotation.JSONField(name = "view_type")
    String viewType;

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @com.alibaba.fastjson.annotation.JSONField(name = "sub_title")
    String subTitle;

    public Boolean getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(Boolean showIndex) {
        this.showIndex = showIndex;
    }

    String coverUrl;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Plain string title kept apart from the structured QuizTitle below; this class does not keep
     * the two in sync.
     */
    String title2;

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    QuizTitle title;

    public QuizTitle getTitle() {
        return title;
    }

    public void setTitle(QuizTitle title) {
        this.title = title;
    }

    String level;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    String baseUrl;
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Holds a string named json exactly as set; this class never parses it.
     */
    String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @com.alibaba.fastjson.annotation.JSONField(name = "book_index")
    Integer bookIndex;

    public Integer getBookIndex() {
        return bookIndex;
    }

    public void setBookIndex(Integer bookIndex) {
        this.bookIndex = bookIndex;
    }

    /**
     * needPro and remote are Boolean wrappers, so null means unset; using one directly in a
     * condition, as in if (getNeedPro()), throws NullPointerException when it is unset.
     */
    Boolean needPro;

    public Boolean getNeedPro() {
        return needPro;
    }

    public void setNeedPro(Boolean needPro) {
        this.needPro = needPro;
    }

    Boolean remote;

    public Boolean getRemote() {
        return remote;
    }

    public void setRemote(Boolean remote) {
        this.remote = remote;
    }
}
