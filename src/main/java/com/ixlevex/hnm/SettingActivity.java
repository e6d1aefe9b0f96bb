/*
 * Settings screen that clears the app cache and confirms with a dialog, shows short device info,
 * and opens the service terms or privacy policy in WebActivity. Both document links choose one of
 * two URLs from the same DuduConfig check and pass it under the "url" extra. checkAndUpdate
 * streams an APK from a fixed address into the cache directory, then hands that file to the system
 * package installer through updateMe.
 */
package com.ixlevex.hnm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.DeviceInfo;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class SettingActivity extends AppBaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setting);
    final SettingActivity activity = this;
    Button clear = findViewById(R.id.clear_cache_button);
    clear.setOnClickListener(v -> {
      CacheManager.clearAllCache(activity);
      // The dialog appears only after clearAllCache returns, and its one button just dismisses it.
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle("已清除");
      builder.setNeutralButton("好的", (dialog, which) -> {
      });
      builder.show();
    });
    TextView appTextView = findViewById(R.id.app_textView);
    appTextView.setText(DeviceInfo.shortInfo(this));
    Button backButton = findViewById(R.id.back_button);
    backButton.setOnClickListener(v -> {
      activity.finish();
    });
    Button serviceButton = findViewById(R.id.service_button);
    serviceButton.setOnClickListener(v -> {
      activity.openServiceUrl();
    });

    Button privacyButton = findViewById(R.id.privacy_button);
    privacyButton.setOnClickListener(v -> {
      activity.openPrivacyUrl();
    });
  }

  /**
   * The DuduConfig check picks which terms URL to use, and WebActivity receives it under the "url"
   * extra.
   */
  private void openServiceUrl() {
    String url = "";
    if (DuduConfig.isHuawei(this)) {
      url = "https://docs.example/dx_service_hw.txt";
    } else {
      url = "https://app.example/index/user/service_dx.html";
    }
    Intent intent = new Intent(this, WebActivity.class);
    intent.putExtra("url", url);
    startActivity(intent);
  }

  /**
   * The same check and extra key are used as in openServiceUrl, here for the privacy text.
   */
  private void openPrivacyUrl() {
    String url = "";
    if (DuduConfig.isHuawei(this)) {
      url = "https://docs.example/dx_privacy_hw.txt";
    } else {
      url = "https://app.example/index/user/privacy_dx.html";
    }
    Intent intent = new Intent(this, WebActivity.class);
    intent.putExtra("url", url);
    startActivity(intent);
  }

  // Downloads the update APK into the cache dir and hands it to the installer.
  private void checkAndUpdate() {
    HttpClient.getInstance(this).get("https://books.example/hnm/hnm-0517-11.apk", new HttpClient.MyCallback() {
      @Override
      public void success(Response response) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
          // The file name is fixed, so each download overwrites the previous a.apk.
          String path = SettingActivity.this.getCacheDir().getAbsolutePath() + "/a.apk";
          out = new FileOutputStream(path);
          byte[] bts = new byte[1024];
          in = response.body().byteStream();
          int i = 0;
          // The body is copied in 1024-byte chunks, and the loop ends when read returns -1 at end
          // of stream.
          while ((i = in.read(bts)) > 0) {
            out.write(bts, 0, i);
          }
          // This runs only after the whole body has been written. If a read or write throws, it is
          // skipped and the exception leaves success once the finally block has run.
          updateMe(new File(path));
        } finally {
          // Each close has its own try, so a failure closing the input does not stop the output
          // from being closed.
          if (in != null) {
            try {
              in.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (out != null) {
            try {
              out.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }

      @Override
      public void failed(IOException e) {
        // A network failure is only logged, and the user sees no message.
        e.printStackTrace();
      }
    });
  }

  private void updateMe(File file) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    // The package-archive MIME type routes the file to the system installer, and the data is a
    // plain file URI for the cached APK.
    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    startActivity(intent);
  }
}
