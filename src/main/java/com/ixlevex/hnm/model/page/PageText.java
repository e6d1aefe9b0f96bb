/*
 * Holds one text block of a page as eight fields read and written through plain getters and
 * setters. Style values such as font, color, bg and align stay raw strings; nothing here parses or
 * checks them.
 */
package com.ixlevex.hnm.model.page;

import java.util.List;
import java.util.Map;

/**
 * A text block on a page. words is the text cut into ordered pieces, each {"piece":"mp3"}, where
 * "0" marks a piece that is not tappable.
 */
public class PageText {
    String text;
    String rect;
    String font;
    String color;
    String bg;
    String align;
    /**
     * Integer, so it is null when absent; unboxing it without a check throws.
     */
    Integer lines;
    /**
     * Null when absent. The maps come back as stored, so a piece with sound "0" can be told apart
     * only by comparing that string.
     */
    List<Map<String, String>> words;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getRect() {
        return rect;
    }

    public void setRect(String rect) {
        this.rect = rect;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public Integer getLines() {
        return lines;
    }

    public void setLines(Integer lines) {
        this.lines = lines;
    }

    public List<Map<String, String>> getWords() {
        return words;
    }

    public void setWords(List<Map<String, String>> words) {
        this.words = words;
    }
}
