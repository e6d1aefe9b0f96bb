/*
 * Lets the user redeem a code for a product and stores the unlocked product locally. The check
 * button rejects input under six characters; otherwise it shows a progress dialog and sends the
 * code together with the product name from the need_product extra. The decoded reply goes to
 * codeDone when it carries data and to codeFail otherwise, both on the main thread. codeDone saves
 * the product key and expiry through DuduConfig and closes the screen once the user confirms.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.server.DuduConfigEntry;
import com.ixlevex.hnm.model.server.DuduConfigProduct;
import com.ixlevex.hnm.model.server.DuduConfigResponse;

import java.io.IOException;

import okhttp3.Response;

public class FreeCodeActivity extends AppBaseActivity {
    EditText codeText;
    /**
     * Product the caller wants unlocked, taken from the need_product extra; it is null when that
     * extra is absent.
     */
    String needProduct;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_code);
        this.needProduct = getIntent().getStringExtra("need_product");
        final FreeCodeActivity activity = this;
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> activity.finish());
        this.codeText = findViewById(R.id.code_text);

        Button b1 = findViewById(R.id.check_code_btn);
        b1.setOnClickListener(view -> {
            String text = activity.codeText.getText().toString();
            // Only length is checked locally, so a five-character code never reaches the server.
            if(text.length()<6) {
                Toast.makeText(activity, "兑换码错误", Toast.LENGTH_SHORT).show();
                return;
            }
            activity.progressDialog = ProgressDialog.show(activity, "", "核验中...");
            new ServerDataDaoImpl().getProduct(text, activity.needProduct, activity, new HttpClient.MyCallback(){

                @Override
                public void success(Response response) throws IOException {
                    String resp = ServerDataDao.checkAndDecode(response.body().string());
                    final DuduConfigResponse config = JSON.parseObject(resp, DuduConfigResponse.class);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The presence of data alone decides the branch, and both handlers dismiss the
                    // progress dialog first.
                    if(config.getData()!=null){
                        handler.post(()->activity.codeDone(config));
                    } else {
                        handler.post(()->activity.codeFail(config));
                    }                }
                @Override
                public void failed(IOException e) {
                    // A network failure only clears the dialog and logs the error; the user sees
                    // no message and can try again.
                    new Handler(Looper.getMainLooper()).post(() -> activity.progressDialog.dismiss());
                    Log.d("test", "" + e.getMessage());
                }
            });
        });
        TextView textView =  findViewById(R.id.textViewFree);

        // Static instructions shown under the input, explaining how to obtain a code.
        String freeText = "获取方法：\n\n" +
                "1. 关注公众号 示例公众号\n" +
                "2. 添加客服微信 example_support01\n\n" +
                "客服会免费提供给你";
        textView.setText(freeText);
    }
    /**
     * The server message becomes the dialog title; the button just closes the dialog, leaving the
     * screen open for another attempt.
     */
    final void codeFail(DuduConfigResponse conf){
        Log.d("test", conf.toString());
        progressDialog.dismiss();
        final FreeCodeActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(conf.getMsg());
        builder.setCancelable(false);
        builder.setNegativeButton("好的", (dialog, id) -> {
        });
        builder.show();
    }
    final void codeDone(DuduConfigResponse conf){
        Log.d("test", conf.toString());
        progressDialog.dismiss();
        // A missing data, config or product level each returns without saving or telling the user,
        // and by then the progress dialog is already gone.
        if(conf.getData()==null) return;
        DuduConfigEntry data = conf.getData().getConfig();
        if(data==null) return;
        DuduConfigProduct product = data.getProduct();
        if(product==null) return;
        // Saving happens before the dialog is built, so the product is stored even if the user
        // never presses the button; that button finishes the activity.
        DuduConfig.saveProduct(this, product.getKey(), product.getExpire());

        final FreeCodeActivity activity = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("兑换成功");
        builder.setCancelable(false);
        builder.setNegativeButton("好的", (dialog, id) -> {
            activity.finish();
        });
        builder.show();
    }
}
