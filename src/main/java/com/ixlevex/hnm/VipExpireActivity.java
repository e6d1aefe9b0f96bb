/*
 * Shows the screen for an expired membership: the last redemption code (when one is long enough),
 * the pro status text and any purchased products, all in one TextView. It also offers back, cache
 * clearing, a network check, device info, and the service and privacy pages, which open in
 * WebActivity. Unlike VipActivity, it offers no redemption or purchase actions and does not close
 * itself based on pro status.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.DeviceInfo;
import com.ixlevex.hnm.dao.DuduConfig;

import java.util.List;

public class VipExpireActivity extends AppBaseActivity {
    EditText codeText;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_expire);

        TextView pro_text = findViewById(R.id.proText);
        String lastOut = DuduConfig.getString(this,"lastOutTradeNoCode");
        String proCheckText = "";
        // The stored code is shown only when it exists and has at least 10 characters.
        if(lastOut != null && lastOut.length() >= 10){
            proCheckText += "你的兑换码： " + lastOut + "\n";
        }
        // The status text always appears, after the optional code line.
        proCheckText += DuduConfig.proText(this) + "\n";

        List<DuduConfig.DuduConfigProduct> boughtProducts = DuduConfig.paidProducts(this);
        if(boughtProducts != null){
            for(DuduConfig.DuduConfigProduct product : boughtProducts){
                // Nameless products are skipped. Each listed product adds its name and its
                // redemption code on separate lines.
                if(product.getProductName() == null)continue;
                proCheckText += "\n已购产品： " + product.getProductName() + "\n";
                proCheckText += "产品兑换码： " + product.getCode() + "\n";
            }
        }
        pro_text.setText(proCheckText);
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> {
            finish();
        });


        VipExpireActivity activity = this;
        Button clearCacheButton = findViewById(R.id.clear_cache_button);
        // The cache is cleared before the confirmation dialog appears; the dialog's button only
        // closes it.
        clearCacheButton.setOnClickListener(view -> {
            CacheManager.clearAllCache(activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("已清除");
            builder.setNeutralButton("好的", (dialogInterface, i) -> {
            });
            builder.show();
        });
        Button networkCheckButton = findViewById(R.id.network_check);

        TextView app_textView = findViewById(R.id.app_textView);
        app_textView.setText(DeviceInfo.shortInfo(this));
        networkCheckButton.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity,NetworkActivity.class));
        });
        Button service_button = findViewById(R.id.service_button);
        service_button.setOnClickListener(view -> openServiceUrl()
        );
        Button privacy_button = findViewById(R.id.privacy_button);
        privacy_button.setOnClickListener(view -> openPrivacyUrl()
        );
    }
    /**
     * Both links load in the in-app WebActivity, which passes the address through
     * HttpClient.serverUrl.
     */
    private void openServiceUrl(){
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url","https://app.vendor.example/index/user/service_hnm.html");
        startActivity(intent);
    }
    private void openPrivacyUrl(){
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url","https://app.vendor.example/index/user/privacy_hnm.html");
        startActivity(intent);
    }
}
