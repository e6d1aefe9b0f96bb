/*
 * Response wrapper whose data property is a list of QuizQuickCheck items; the list stays null, not
 * empty, until it is set.
 */
package com.ixlevex.hnm.model.server;

import com.ixlevex.hnm.model.question.QuizQuickCheck;

import java.util.List;

public class QuickCheckGroupResponse extends DuduBase {
    List<QuizQuickCheck> data;

    public List<QuizQuickCheck> getData() {
        return data;
    }

    public void setData(List<QuizQuickCheck> data) {
        this.data = data;
    }
}
