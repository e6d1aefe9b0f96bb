package com.ixlevex.hnm;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: holds the answer-log fields the quiz and book screens share.
 */
public class AppBaseActivity extends AppCompatActivity {
    protected String answerKey;
    protected String answerType;
    protected int answerId;
    protected boolean answerLoged;
}
