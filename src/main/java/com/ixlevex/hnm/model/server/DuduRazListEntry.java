/*
 * Describes one row of a level list. It carries gpc and huiben ids, three quiz URLs, several
 * need-product strings, display switches and a DuduRazQuiz. Most fields of DuduListEntry are
 * repeated here by copying rather than by inheritance, so a field added to one class does not
 * appear in the other. Every field is a nullable wrapper or a string set through a setter. JSON
 * annotations map snake-case keys onto camel-case names.
 */
package com.ixlevex.hnm.model.server;

import com.ixlevex.hnm.model.quiz.QuizTitle;

public class DuduRazListEntry {
    /**
     * These share their string values with DuduListEntry's TYPE_LIST and TYPE_RAZ_LEVEL_BOOK, so a
     * type string gives the same result when checked against either class's constants.
     */
    public static final String TYPE_LIST = "list";//列表内容(展开)
    public static final String TYPE_RAZ_LEVEL_BOOK = "raz_level_book";//阅读一本书的入口(单个)

    String type;
    @com.alibaba.fastjson.annotation.JSONField(name = "show_index")
    Boolean showIndex;

    /**
     * The no-argument constructor lets the JSON library create rows before filling them through
     * the setters.
     */
    public DuduRazListEntry() {
    }

    public String getQuiz0Url() {
        return quiz0Url;
    }

    public void setQuiz0Url(String quiz0Url) {
        this.quiz0Url = quiz0Url;
    }

    public String getQuiz1Url() {
        return quiz1Url;
    }

    public void setQuiz1Url(String quiz1Url) {
        this.quiz1Url = quiz1Url;
    }

    public String getQuiz2Url() {
        return quiz2Url;
    }

    public void setQuiz2Url(String quiz2Url) {
        this.quiz2Url = quiz2Url;
    }

    /**
     * The JSON keys are quiz_l0_url, quiz_l1_url and quiz_l2_url, while the field names drop the
     * l. A field can be renamed without affecting the mapping only as long as its annotation keeps
     * the key.
     */
    @com.alibaba.fastjson.annotation.JSONField(name = "quiz_l0_url")
    String quiz0Url;
    @com.alibaba.fastjson.annotation.JSONField(name = "quiz_l1_url")
    String quiz1Url;
    @com.alibaba.fastjson.annotation.JSONField(name = "quiz_l2_url")
    String quiz2Url;


    public String getGpcNeedProduct() {
        return gpcNeedProduct;
    }

    public void setGpcNeedProduct(String gpcNeedProduct) {
        this.gpcNeedProduct = gpcNeedProduct;
    }

    /**
     * Kept as a String, while gpcPro is a Boolean; this class does not combine the two.
     */
    @com.alibaba.fastjson.annotation.JSONField(name = "gpc_need_product")
    String gpcNeedProduct;

    public Integer getGpcId() {
        return gpcId;
    }

    public void setGpcId(Integer gpcId) {
        this.gpcId = gpcId;
    }

    @com.alibaba.fastjson.annotation.JSONField(name = "gpc_id")
    Integer gpcId;//绘本ID

    public Integer getHuibenId() {
        return huibenId;
    }

    public void setHuibenId(Integer huibenId) {
        this.huibenId = huibenId;
    }

    @com.alibaba.fastjson.annotation.JSONField(name = "huiben_id")
    Integer huibenId;//音频绘本ID

    /**
     * This is the same DuduRazQuiz type that DuduListEntrySaved carries, so a row's quiz can be
     * passed across without any conversion.
     */
    public DuduRazQuiz getQuiz() {
        return quiz;
    }

    public void setQuiz(DuduRazQuiz quiz) {
        this.quiz = quiz;
    }

    DuduRazQuiz quiz;//习题内容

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

    /**
     * coverUrl and cover are separate fields without annotations, so each maps under its own
     * property name and neither falls back to the other.
     */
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
     * needPro, remote, hasHuiben, gpcPro and hideTingting are Boolean wrappers, so null means
     * unset. Unboxing one in a condition without a null check throws NullPointerException.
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

    /**
     * This flag is not tied in code to huibenId, so a row may carry one without the other.
     */
    public Boolean getHasHuiben() {
        return hasHuiben;
    }

    public void setHasHuiben(Boolean hasHuiben) {
        this.hasHuiben = hasHuiben;
    }

    //根据这个决定是否展示灰色的绘本+读绘本
    @com.alibaba.fastjson.annotation.JSONField(name = "has_huiben")
    Boolean hasHuiben;

    public Boolean getGpcPro() {
        return gpcPro;
    }

    public void setGpcPro(Boolean gpcPro) {
        this.gpcPro = gpcPro;
    }

    @com.alibaba.fastjson.annotation.JSONField(name = "gpc_pro")
    Boolean gpcPro;

    /**
     * huibenNeedProduct, practiceNeedProduct and huibenNeedType stay raw strings. The caller must
     * apply the ordering rule given in the comment on huibenNeedType, because nothing here
     * enforces it.
     */
    public String getHuibenNeedProduct() {
        return huibenNeedProduct;
    }

    public void setHuibenNeedProduct(String huibenNeedProduct) {
        this.huibenNeedProduct = huibenNeedProduct;
    }

    public String getPracticeNeedProduct() {
        return practiceNeedProduct;
    }

    public void setPracticeNeedProduct(String practiceNeedProduct) {
        this.practiceNeedProduct = practiceNeedProduct;
    }

    //音频绘本需要购买
    @com.alibaba.fastjson.annotation.JSONField(name = "huiben_need_product")
    String huibenNeedProduct;

    //习题需要购买
    @com.alibaba.fastjson.annotation.JSONField(name = "practice_need_product")
    String practiceNeedProduct;

    public String getHuibenNeedType() {
        return huibenNeedType;
    }

    public void setHuibenNeedType(String huibenNeedType) {
        this.huibenNeedType = huibenNeedType;
    }

    //和huibenNeedProduct相同逻辑,但是得先判断这个type
    @com.alibaba.fastjson.annotation.JSONField(name = "huiben_need_type")
    String huibenNeedType;

    /**
     * The annotation names the same key as the field, so the mapping reads video either way.
     */
    @com.alibaba.fastjson.annotation.JSONField(name = "video")
    String video;

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Boolean getHideTingting() {
        return hideTingting;
    }

    public void setHideTingting(Boolean hideTingting) {
        this.hideTingting = hideTingting;
    }

    //隐藏真人朗读
    @com.alibaba.fastjson.annotation.JSONField(name = "hide_tingting")
    Boolean hideTingting;
}
