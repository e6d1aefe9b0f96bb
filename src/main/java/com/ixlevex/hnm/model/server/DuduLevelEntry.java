package com.ixlevex.hnm.model.server;

import java.util.List;

/**
 * Payload of DuduLevel: the level names, the one shown first, and json, the URL prefix that a
 * level name is appended to.
 */
public class DuduLevelEntry {
    List<String> levels;
    String defaultLevel;
    String json;

    public List<String> getLevels() {
        return levels;
    }

    public void setLevels(List<String> levels) {
        this.levels = levels;
    }

    public String getDefaultLevel() {
        return defaultLevel;
    }

    public void setDefaultLevel(String defaultLevel) {
        this.defaultLevel = defaultLevel;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
