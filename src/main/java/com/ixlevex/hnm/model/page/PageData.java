/*
 * Holds one parsed book file as fifteen fields, each with a getter that returns the stored
 * reference and a setter that replaces it; the class does no checking or defaulting. Boxed types
 * let every scalar, fill included, stay null when its key is absent, so readers must test before
 * unboxing.
 */
package com.ixlevex.hnm.model.page;

import com.ixlevex.hnm.model.hnf.HnfFile;
import com.ixlevex.hnm.model.quiz.QuizTitle;

import java.util.List;

/**
 * A book file: page size and style, media tasks and bundles, quiz and sentence game, and pages.
 * Paths in tasks and pages are relative to baseUrl. fill is unboxed when pages are laid out, so
 * it must be present.
 */
public class PageData {
    String baseUrl;
    QuizTitle title;
    PageSize size;
    String bgColor;
    /**
     * Null when absent; unlike an int, which would read 0, it must be checked before unboxing.
     */
    Integer borderWidth;
    /**
     * Boxed, so an absent key leaves null rather than false, and unboxing that null throws a
     * NullPointerException.
     */
    Boolean fill;
    Boolean noAppendPage;
    Integer hnmId;
    Integer huibenId;
    String zipUrl;
    /**
     * Null, not empty, when absent, so a loop over it needs a null check first.
     */
    List<HnfFile> hnfs;
    List<String> tasks;
    /**
     * Null when the key is absent, as is gpc below.
     */
    PageQuiz quiz;
    PageGpc gpc;
    /**
     * The getter hands back this same list, so any change a caller makes to it changes this book's
     * pages.
     */
    List<PageItem> pages;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public QuizTitle getTitle() {
        return title;
    }

    public void setTitle(QuizTitle title) {
        this.title = title;
    }

    public PageSize getSize() {
        return size;
    }

    public void setSize(PageSize size) {
        this.size = size;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public Integer getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(Integer borderWidth) {
        this.borderWidth = borderWidth;
    }

    public Boolean getFill() {
        return fill;
    }

    public void setFill(Boolean fill) {
        this.fill = fill;
    }

    public Boolean getNoAppendPage() {
        return noAppendPage;
    }

    public void setNoAppendPage(Boolean noAppendPage) {
        this.noAppendPage = noAppendPage;
    }

    public Integer getHnmId() {
        return hnmId;
    }

    public void setHnmId(Integer hnmId) {
        this.hnmId = hnmId;
    }

    public Integer getHuibenId() {
        return huibenId;
    }

    public void setHuibenId(Integer huibenId) {
        this.huibenId = huibenId;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public List<HnfFile> getHnfs() {
        return hnfs;
    }

    public void setHnfs(List<HnfFile> hnfs) {
        this.hnfs = hnfs;
    }

    public List<String> getTasks() {
        return tasks;
    }

    public void setTasks(List<String> tasks) {
        this.tasks = tasks;
    }

    public PageQuiz getQuiz() {
        return quiz;
    }

    public void setQuiz(PageQuiz quiz) {
        this.quiz = quiz;
    }

    public PageGpc getGpc() {
        return gpc;
    }

    public void setGpc(PageGpc gpc) {
        this.gpc = gpc;
    }

    public List<PageItem> getPages() {
        return pages;
    }

    public void setPages(List<PageItem> pages) {
        this.pages = pages;
    }
}
