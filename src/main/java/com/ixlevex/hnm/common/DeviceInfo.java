/*
 * Builds identifying strings about the installed app and the device. info joins key_value tokens
 * with single spaces: version, a pro flag, language, a device id, package, OS and hardware,
 * first-run and current times in seconds, a manifest channel value and a two-character check over
 * id and time. The device id comes from oid, whose last fallback is a random UUID persisted in
 * DuduConfig. The first-run time is also persisted on first read, so both stay stable across
 * calls.
 */
package com.ixlevex.hnm.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixlevex.hnm.R;
import com.ixlevex.hnm.dao.DuduConfig;

import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {

    public final static String SEPARATOR = " ";

    public static String info(Context context) {

        Long firstInstallTime = getFirstInstallTime(context);

        StringBuilder sb = new StringBuilder();
        String versionName ="";
        int versionCode = 0;
        String packageName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Seconds since the epoch. The same value feeds both the t2_ token and the md5_ check, so
        // the two always agree.
        long now = System.currentTimeMillis()/1000;
        // Values are not escaped, so a value containing a space, such as some model names, splits
        // into extra tokens. The md5_ token is the first two characters of HQUtil.md5Decode32
        // applied to "<oid>&<now>".
        sb.append("version_")
                .append(versionName)
                .append(SEPARATOR)
                .append("build_")
                .append(versionCode)
                .append(SEPARATOR)
                .append("pro_")
                .append(DuduConfig.isPro(context) ? "1" : "0")
                .append(SEPARATOR)
                .append("lan_")
                .append(Locale.getDefault().getLanguage())
                .append(SEPARATOR)
                .append("oid_")
                .append(DeviceInfo.oid(context))
                .append(SEPARATOR)
                .append("package_")
                .append(packageName)
                .append(SEPARATOR)
                .append("platform_android")
                .append(SEPARATOR)
                .append("ver_")
                .append(Build.VERSION.RELEASE)
                .append(SEPARATOR)
                .append("model_")
                .append(Build.MODEL)
                .append(SEPARATOR)
                .append("mf_")
                .append(Build.MANUFACTURER)
                .append(SEPARATOR)
                .append("t_")
                .append(firstInstallTime)
                .append(SEPARATOR)
                .append("t2_")
                .append(now)
                .append(SEPARATOR)
                .append("channel_")
                .append(DeviceInfo.channel(context))
                .append(SEPARATOR)
                .append("md5_")
                .append(HQUtil.md5Decode32(String.format("%s&%d", DeviceInfo.oid(context), now)).substring(0, 2))
                .append(SEPARATOR)
                .append("uid_0");
        return sb.toString();
    }

    /**
     * Display variant: a string resource, then the version name, version code and device id, each
     * with a Chinese label.
     */
    public static String shortInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        String versionName ="";
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append(context.getString(R.string.update_date))
                .append(SEPARATOR)
                .append("版本:")
                .append(versionName)
                .append(SEPARATOR)
                .append("版本号:")
                .append(versionCode)
                .append(SEPARATOR)
                .append("编号:")
                .append(DeviceInfo.oid(context));
        return sb.toString();
    }





    /**
     * Reads the channel string from the app's manifest meta-data. It returns null if the key is
     * absent, and an empty string if there is no meta-data or the lookup throws.
     */
    public static String channel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 获取屏幕宽度和高度，单位为px */
    public static final DisplayMetrics getScreenMetrics(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 获取首次安装时间戳
     * @param context
     * @return
     */
    public static Long getFirstInstallTime(Context context){
        // A stored 0 is treated as unset. The first call stores and returns the current time, and
        // later calls return that stored value.
        Long firstInstallTime = DuduConfig.getLong(context, "firstInstallTime");
        if (firstInstallTime == 0) {
            return setFirstInstallTime(context);
        } else {
            return firstInstallTime;
        }
    }

    /**
     * Stores seconds, not milliseconds, to match the second-based times built in info.
     */
    private static Long setFirstInstallTime(Context context) {
        Long now = System.currentTimeMillis()/1000;
        DuduConfig.putLong(context, "firstInstallTime", now);
        return now;

    }

    /**
     * Returns the first non-null of four sources: the ANDROID_ID setting read through
     * Settings.System, Build.SERIAL, the same key read through Settings.Secure, and finally a
     * random UUID kept under "oid" in DuduConfig.
     */
    private static String oid(Context context){

        String ANDROID_ID = null;

        // ANDROID_ID, falling back to SERIAL
        try {

            ANDROID_ID = Settings.System.getString(context.getContentResolver(),
                    Settings.System.ANDROID_ID);
            if (ANDROID_ID == null) {
                try {
                    ANDROID_ID = Build.SERIAL;
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
        if (ANDROID_ID != null) {
            return ANDROID_ID;
        }

        try {
            ANDROID_ID = android.provider.Settings.Secure
                    .getString(context.getContentResolver(),
                            Settings.System.ANDROID_ID);
        } catch (Exception e) {

        }

        if (ANDROID_ID == null) {
            String uuid = DuduConfig.getString(context, "oid");
            // A stored id of five characters or fewer counts as missing and is replaced. The new
            // UUID is saved so later calls return the same value.
            if (uuid == null || uuid.length() <=5) {
                uuid = UUID.randomUUID().toString();
                DuduConfig.putString(context, "oid", uuid);
            }
            return uuid;
        } else {
            return ANDROID_ID;
        }

    }
}
