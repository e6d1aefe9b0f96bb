/*
 * Checks the microphone permission for an activity and, when it is missing, opens the system
 * request.
 */
package com.ixlevex.hnm.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 录音权限: asks for RECORD_AUDIO when it is not granted yet.
 */
public class RequestPermission {
    public void requestPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives later in the activity's permission callback; this call does not
            // wait for it.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }
}
