/*
 * Plain bean of display strings and Boolean flags, with one getter and setter pair per field and
 * no logic linking them.
 */
package com.ixlevex.hnm.model.server;

public class WxProducts {
    String text;
    String monthText;
    String yearText;
    String year3Text;
    /**
     * Wrapper Booleans, so each flag has three states: true, false, or null when not supplied, and
     * code testing one with if must handle null first, since unboxing null throws
     * NullPointerException.
     */
    Boolean showYear;
    Boolean showMonth;
    Boolean showYear3;
    /**
     * wxHistoryAppend is a separate string field, and nothing in this class combines it with text
     * or the other strings.
     */
    String wxHistoryAppend;

    public String getWxHistoryAppend() {
        return wxHistoryAppend;
    }

    public void setWxHistoryAppend(String wxHistoryAppend) {
        this.wxHistoryAppend = wxHistoryAppend;
    }

    public Boolean getShowYear3() {
        return showYear3;
    }

    public void setShowYear3(Boolean showYear3) {
        this.showYear3 = showYear3;
    }

    public Boolean getShowYear() {
        return showYear;
    }

    public void setShowYear(Boolean showYear) {
        this.showYear = showYear;
    }

    public Boolean getShowMonth() {
        return showMonth;
    }

    public void setShowMonth(Boolean showMonth) {
        this.showMonth = showMonth;
    }

    public String getMonthText() {
        return monthText;
    }

    public void setMonthText(String monthText) {
        this.monthText = monthText;
    }

    public String getYearText() {
        return yearText;
    }

    public void setYearText(String yearText) {
        this.yearText = yearText;
    }

    public String getYear3Text() {
        return year3Text;
    }

    public void setYear3Text(String year3Text) {
        this.year3Text = year3Text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
