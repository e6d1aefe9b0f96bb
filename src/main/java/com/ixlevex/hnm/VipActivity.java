/*
 * Shows the membership screen: code redemption, configured purchase links, current pro status and
 * purchased products, plus cache clearing, a network check, device info and the service and
 * privacy pages. Submitting a code opens a progress dialog and sends it to the server; the parsed
 * reply is posted to codeDone on the main thread. codeDone dismisses the dialog and, on success,
 * stores the trial flag and expiry. onResume refreshes the status text and closes the screen as
 * soon as DuduConfig reports pro.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.DeviceInfo;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.server.DuduCode;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

public class VipActivity extends AppBaseActivity {
    EditText codeText;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip);
        this.codeText = findViewById(R.id.code_text);
        Button loginButton = findViewById(R.id.check_code_btn);
        VipActivity activity = this;
        loginButton.setOnClickListener(view -> {
            String code = activity.codeText.getText().toString();
            // Only codes longer than 10 characters reach the server. A 10-character code gets the
            // error toast and no request is made.
            if(code.length() > 10){
                // Stored on the activity so that codeDone or the failure handler can dismiss it
                // later.
                activity.progressDialog = ProgressDialog.show(activity, "", "核验中...");
                ServerDataDaoImpl serverDataDao = new ServerDataDaoImpl();
                serverDataDao.useCode(code, activity, new HttpClient.MyCallback() {
                    @Override
                    public void success(Response response) throws IOException {
                        String html  = response.body().string();
                        DuduCode duduCode = JSON.parseObject(ServerDataDao.checkAndDecode(html), DuduCode.class);
                        // Parsing happens on the callback thread; only the UI handling in codeDone
                        // is posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(() -> activity.codeDone(duduCode));
                    }

                    @Override
                    public void failed(IOException e) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast.makeText(activity, "网络错误，请稍候重试\n" +e.getMessage(), Toast.LENGTH_LONG).show();
                            activity.progressDialog.dismiss();
                        });
                        Log.d("test", "" + e.getMessage());
                    }
                });
            }else{
                Toast.makeText(activity, "兑换码错误", Toast.LENGTH_SHORT).show();
            }
        });

        TextView pro_text = findViewById(R.id.proText);
        pro_text.setText(DuduConfig.proText(this));

        String ways = DuduConfig.getString(this,"gotCodeWays");
        TextView textViewFree = findViewById(R.id.textViewFreeDetail);
        // When gotCodeWays is not configured, the layout's own text is kept and used as the base
        // for the product list below.
        if(ways != null){
            textViewFree.setText(ways);
        }
        String textViewFreeString = textViewFree.getText() + "\n";
        List<DuduConfig.DuduConfigProduct> boughtProducts = DuduConfig.paidProducts(this);
        if(boughtProducts != null){
            // Products with no name are skipped. Each remaining product adds one name line and one
            // code line.
            for(DuduConfig.DuduConfigProduct product : boughtProducts){
                if(product.getProductName() == null)continue;
                textViewFreeString += "\n已购产品： " + product.getProductName() + "\n";
                textViewFreeString += "产品兑换码： " + product.getCode() + "\n";
            }
        }
        textViewFree.setText(textViewFreeString);
        Integer showBuy = DuduConfig.getInteger(this,"buyShow");
        String buyUrlYear3 = DuduConfig.getString(this,"buyUrlYear3");
        String buyUrlYear = DuduConfig.getString(this,"buyUrlYear");
        String buyUrlMonth = DuduConfig.getString(this,"buyUrlMonth");
        String buyYear3 = DuduConfig.getString(this,"buyYear3");
        String buyYear = DuduConfig.getString(this,"buyYear");
        String buyMonth = DuduConfig.getString(this,"buyMonth");
        // buyShow must equal 1 to show the buy text here, and it also gates the yearly and monthly
        // buttons below.
        if(showBuy != 1){
            findViewById(R.id.textViewBuy).setVisibility(View.GONE);

        }
        // The WeChat button is always hidden and its listener does nothing.
        Button wxButton = findViewById(R.id.wx_btn);
        wxButton.setVisibility(View.GONE);
        wxButton.setOnClickListener(view -> {
        });
        Button vipButton = findViewById(R.id.vip_btn);
        // If a label is not configured, the button keeps its layout text.
        if(buyYear3 != null){
            vipButton.setText(buyYear3);
        }
        // Each buy button captures the URL read once in onCreate and opens it with ACTION_VIEW, so
        // an external app handles it.
        vipButton.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buyUrlYear3));
            activity.startActivity(intent);
        });
        Button vipButtonY = findViewById(R.id.vip_btn_y);
        if(buyYear != null){
            vipButtonY.setText(buyYear);
        }
        vipButtonY.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buyUrlYear));
            activity.startActivity(intent);
        });
        Button vipButtonM = findViewById(R.id.vip_btn_m);
        if(buyMonth != null){
            vipButtonM.setText(buyMonth);
        }
        vipButtonM.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(buyUrlMonth));
            activity.startActivity(intent);
        });

        // The three-year button shows when its URL is configured or on Huawei, regardless of
        // buyShow. The yearly and monthly buttons need both buyShow == 1 and their own URL.
        vipButton.setVisibility(View.GONE);
        if(buyUrlYear3 != null || DuduConfig.isHuawei(this)){
            vipButton.setVisibility(View.VISIBLE);
        }
        vipButtonY.setVisibility(View.GONE);
        if(showBuy == 1 && buyUrlYear != null){
            vipButtonY.setVisibility(View.VISIBLE);
        }
        vipButtonM.setVisibility(View.GONE);
        if(showBuy == 1 && buyUrlMonth != null){
            vipButtonM.setVisibility(View.VISIBLE);
        }

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> {
            finish();
        });

        Button clearCacheButton = findViewById(R.id.clear_cache_button);
        // The cache is cleared first; the dialog only confirms it, and its button just closes it.
        clearCacheButton.setOnClickListener(view -> {
            CacheManager.clearAllCache(activity);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("已清除");
            builder.setNeutralButton("好的", (dialogInterface, i) -> {
            });
            builder.show();
        });
        Button networkCheckButton = findViewById(R.id.network_check);

        networkCheckButton.setOnClickListener(view -> {
            activity.startActivity(new Intent(activity,NetworkActivity.class));
        });

        TextView app_textView = findViewById(R.id.app_textView);
        app_textView.setText(DeviceInfo.shortInfo(this));
        Button service_button = findViewById(R.id.service_button);
        // Both pages open inside the in-app WebActivity rather than an external browser.
        service_button.setOnClickListener(view -> openServiceUrl()
        );
        Button privacy_button = findViewById(R.id.privacy_button);
        privacy_button.setOnClickListener(view -> openPrivacyUrl()
        );

    }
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

    /**
     * Runs again on return from a purchase page, so the status text is refreshed. Once the user is
     * pro the screen closes with no transition animation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TextView pro_text = findViewById(R.id.proText);
        pro_text.setText(DuduConfig.proText(this));
        if(DuduConfig.isPro(this)){
            overridePendingTransition( 0, 0);
            finish();
        }
    }

    /**
     * Runs on the main thread after a server reply. The toast shows the server's message whatever
     * the result. Only success == 1 sets tryPro to 1, stores the expiry and closes the screen; any
     * other value leaves it open for another try.
     */
    final void codeDone(DuduCode duduCode){

        Log.d("test",duduCode.toString());

        this.progressDialog.dismiss();
        Toast.makeText(this, duduCode.getData().getMessage(), Toast.LENGTH_SHORT).show();
        if(duduCode.getData().getSuccess() == 1){
            Integer expireTimeStr = duduCode.getData().getExpireTime();
            DuduConfig.putInteger(this, "tryPro", 1);
            DuduConfig.putInteger(this, "tryProExpire", expireTimeStr);
            finish();
        }
    }

}
