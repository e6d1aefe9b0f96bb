// Stand-in for the Umeng analytics SDK's UMConfigure (com.umeng.umsdk:common): the served jar fails
// bytecode verification under Robolectric and would report to Umeng's servers. Analytics is an outside
// service, so this plain stand-in only notes the start-up in the log.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init channel=" + channel + " deviceType=" + deviceType);
    }
}
