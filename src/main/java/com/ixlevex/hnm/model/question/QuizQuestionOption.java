/*
 * Wraps one map from option labels to option text; the set of labels and their order come from
 * whichever map is set.
 */
package com.ixlevex.hnm.model.question;

import java.util.Map;

/**
 * "btn" : {"A":"...","B":"...","C":"...","D":"..."}
 */

public class QuizQuestionOption {
    Map<String,String> btn;

    public Map<String, String> getBtn() {
        return btn;
    }

    public void setBtn(Map<String, String> btn) {
        this.btn = btn;
    }
}
