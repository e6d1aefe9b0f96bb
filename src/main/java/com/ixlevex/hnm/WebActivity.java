/*
 * Loads the "url" intent extra into a WebView after mapping it through HttpClient.serverUrl. The
 * back button is shown only when the caller sets showBackBtn to true.
 */
package com.ixlevex.hnm;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.ixlevex.hnm.dao.HttpClient;

public class WebActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web);
        String url = getIntent().getStringExtra("url");
        // Defaults to false, so callers that omit the extra, like the two VIP screens' page
        // buttons, get no back button.
        Boolean showBackBtn = getIntent().getBooleanExtra("showBackBtn", false);
        WebView webView = findViewById(R.id.web_view);
        // 服务器设置: HttpClient.serverUrl sends *.example pages to the configured server
        webView.loadUrl(HttpClient.serverUrl(url));
        Button buttonBack = findViewById(R.id.back_button);
        WebActivity activity = this;
        buttonBack.setOnClickListener(view -> {
            activity.finish();
        });
        if(showBackBtn == false){
            buttonBack.setVisibility(View.GONE);
        }
    }
}
