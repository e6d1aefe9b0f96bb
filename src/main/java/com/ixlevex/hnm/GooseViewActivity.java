/*
 * Shows a single page of a chapter using the BookViewActivity machinery. loadBookData parses the
 * chapter's full page data but keeps only the page at the "position" extra. It gathers every media
 * file that page refers to into a task list without duplicates, stores the list on pageData and
 * starts preDownloadBook. Because the view holds just one page, initBookView selects index 0.
 * getCurrentItem still reports the chapter position, which play records and the translation lookup
 * rely on.
 */
package com.ixlevex.hnm;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixlevex.hnm.common.DownloadProgress;
import com.ixlevex.hnm.common.HQDownloadProgress;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.model.goose.GooseChapter;
import com.ixlevex.hnm.model.page.PageButton;
import com.ixlevex.hnm.model.page.PageData;
import com.ixlevex.hnm.model.page.PageItem;
import com.ixlevex.hnm.model.page.PageText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GooseViewActivity
        extends BookViewActivity
        implements DownloadProgress, HQDownloadProgress {
    private GooseChapter chapter;
    /**
     * Index of the shown page within the whole chapter, from the "position" extra; it is 0 when
     * the extra is absent.
     */
    private Integer showPosition;

    protected void loadBookData() {
        String chapterStr = getIntent().getStringExtra("chapter");
        showPosition = getIntent().getIntExtra("position", 0);
        this.chapter = JSON.parseObject(chapterStr, GooseChapter.class);

        PageData pageData = JSON.parseObject(this.json, PageData.class);
        List<PageItem> items = pageData.getPages();
        // items is the list held inside pageData, so clearing it cuts pageData down to this one
        // page. For example, position 3 of a 12-page chapter leaves a one-page list in which that
        // page sits at index 0.
        PageItem item = items.get(showPosition);
        items.clear();
        items.add(item);
        this.baseUrl = pageData.getBaseUrl();

        // A set is used so that a file referred to from several places is queued once. The task
        // list then follows the set's iteration order, not page order.
        Set<String> bookTasks = new HashSet<>();
        for (PageItem page : items) {
            bookTasks.add(page.getImage());
            bookTasks.add(page.getCover());
            if (page.getAutoSounds() != null) {
                // Each auto sound is a map, and only its "file" entry is downloaded.
                for (Map<String, String> autoSound : page.getAutoSounds()) {
                    bookTasks.add(autoSound.get("file"));
                }
            }

            if (page.getBtns() != null) {
                for (PageButton btn : page.getBtns()) {
                    if (btn.getSound() != null) {
                        if (btn.getSound().getFile() != null) {
                            bookTasks.add(btn.getSound().getFile());
                        }
                    }
                }
            }
            if (page.getTexts() != null) {
                for (PageText txt : page.getTexts()) {
                    // Each word is a map from keys to file names. Every value is queued except one
                    // equal to "0".
                    if (txt.getWords() != null) {
                        for (int i = 0; i < txt.getWords().size(); i++) {
                            Map<String, String> word = txt.getWords().get(i);
                            Set<String> keys = word.keySet();
                            for (String key : keys) {
                                String file = word.get(key);
                                if ("0".equalsIgnoreCase(file)) {
                                    continue;
                                }
                                bookTasks.add(word.get(key));
                            }
                        }
                    }
                }
            }
        }
        // pageData is assigned only after the file names are collected, and its tasks are set
        // before preDownloadBook runs.
        this.pageData = pageData;

        ArrayList<String> tasks = new ArrayList<>();
        tasks.addAll(bookTasks);
        this.pageData.setTasks(tasks);
        preDownloadBook();
    }

    /**
     * This returns the chapter position rather than the view's own page index, which is always 0
     * here.
     */
    protected Integer getCurrentItem() {
        return showPosition;
    }

    /**
     * Recordings are kept under the chapter position (getCurrentItem), so the lookup uses it too.
     */
    protected void updatePlayRecord(int i) {
        super.updatePlayRecord(getCurrentItem());
    }

    /**
     * The view holds one page, so page 0 is selected once the view is set up.
     */
    protected void initBookView() {
        super.initBookView();
        pageSelected(0);
    }

    /**
     * The chapter's txt asset is read and parsed on every call. The lookup key is showPosition +
     * 1, so the page at position 0 uses key 1. A hit stores the text in translateString and shows
     * the button; a miss hides it. On IOException the button is left as it was.
     */
    protected void showTranslate(int position) {
        String translation = null;
        try {
            String tranJson = HQUtil.AssetJSONFile(chapter.getTxt(), this);
            HashMap<Integer, String> tranlist = JSON.parseObject(tranJson, new TypeReference<HashMap<Integer, String>>() {
            });
            translation = tranlist.get(showPosition + 1);
            if (translation != null) {
                translateString = translation;
                tranButton.setVisibility(View.VISIBLE);
            } else {
                tranButton.setVisibility(View.INVISIBLE);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A rhyme page is no book of the reading history: its log row (no book JSON URL) could not be
     * reopened from there.
     */
    protected void markBookViewed() {
    }

    protected void loadTranslate(Integer position) {

    }

    /**
     * Progress reports from this callback are ignored here.
     */
    @Override
    public void progress(int total, int current, int error) {

    }
}
