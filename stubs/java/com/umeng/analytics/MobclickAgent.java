// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.umsdk:common): the served jar fails
// bytecode verification under Robolectric and would report to Umeng's servers. Analytics is an outside
// service, so this plain stand-in only writes each event to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d("MobclickAgent", "page collection " + mode);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d("MobclickAgent", eventId + " " + label);
    }
}
