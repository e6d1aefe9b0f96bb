/*
 * Runs the home screen: it asks for consent to the service agreement and privacy policy where the
 * install channel requires it, then sets up analytics, wires the three navigation buttons and
 * loads the server settings and the book index. Startup flows through startMe, which is called
 * from onCreate when consent is not needed or is already stored, or from the agree button of the
 * dialog that onResume shows. Each network reply is parsed on the callback thread and posted to
 * the main looper, where settingOK and indexOK update the views. The cached isPro value lets
 * onResume reload the index once after the user becomes pro.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.DeviceInfo;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.db.EbbinghausLog;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.IndexListAdapter;
import com.ixlevex.hnm.model.server.DuduIndex;
import com.ixlevex.hnm.model.server.DuduIndexEntry;
import com.ixlevex.hnm.model.server.DuduSetting;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class IndexActivity extends AppBaseActivity {
    private RecyclerView mControlsView;
    /**
     * Replaced as a whole by the list from each index reply; it starts as an empty list.
     */
    private List<DuduIndexEntry> bookItemList = new ArrayList<>();

    /**
     * Pro status taken in onCreate; onResume compares it with the stored value to spot an upgrade
     * made while the user was on another screen.
     */
    private Boolean isPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPro = DuduConfig.isPro(this);

        setContentView(R.layout.index);
        // On consent channels startMe runs here only if consent was stored earlier; otherwise the
        // dialog shown in onResume, which follows onCreate, calls startMe when the user agrees.
        if (needConfirm()) {
            if (DuduConfig.isUpdatedConfirmService(this)) {
                startMe();
            }
        } else {
            startMe();
        }
    }

    /**
     * True for only two channel names, compared case-insensitively; any other or unknown channel
     * starts without the consent dialog.
     */
    private boolean needConfirm() {
        String channel = DeviceInfo.channel(this);
        if ("yingyongbao".equalsIgnoreCase(channel)) return true;
        if ("baidu".equalsIgnoreCase(channel)) return true;

        return false;
    }

    /**
     * True for a single channel name, compared case-insensitively; read only by checkUpdate.
     */
    private boolean needUpdateCheck() {
        String channel = DeviceInfo.channel(this);
        if ("huawei".equalsIgnoreCase(channel)) return true;

        return false;
    }

    /**
     * Must run only after consent where consent is required, because it initializes analytics and
     * fires the two server requests.
     */
    private void startMe() {
        UMConfigure.init(this, "", "", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);


        Button joinActivity = findViewById(R.id.class_button);
        Context context = this;
        joinActivity.setOnClickListener(v -> {
            Intent intent = new Intent(context, JoinClassActivity.class);
            context.startActivity(intent);
        });

        Button historyActivity = findViewById(R.id.history_button);
        historyActivity.setOnClickListener(v -> {
            Intent intent = new Intent(context, LearnedActivity.class);
            context.startActivity(intent);
        });

        Button vipActivity = findViewById(R.id.vip_button);
        // Pro status is read again at click time rather than from isPro, so a change made after
        // onCreate still opens the matching screen.
        vipActivity.setOnClickListener(v -> {
            if (DuduConfig.isPro(context)) {
                Intent intent = new Intent(context, VipExpireActivity.class);
                context.startActivity(intent);
            }
            else {
                Intent intent = new Intent(context, VipActivity.class);
                context.startActivity(intent);
            }
        });
        HQUtil.initImg(this);

        // The two requests are independent and their replies may arrive in either order.
        loadSetting();
        loadIndex();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check repeats on every resume, so after the user leaves to read the agreement and
        // returns, the dialog comes back; any earlier one is dismissed first so that two never
        // stack.
        if (needConfirm() && !DuduConfig.isUpdatedConfirmService(this)) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("服务协议和隐私政策");
            builder.setMessage("请您阅读《隐私政策》和《服务协议》，为了向您提供服务，我们需要采集设备信息和操作日志等个人信息，您可以在设置里查看协议内容。如您同意，请点击同意并开始使用。");
            // Back and outside taps cannot close it: the user must agree, open the agreement
            // screen or leave, and leaving finishes this activity.
            builder.setCancelable(false);
            Context context = this;
            builder.setPositiveButton("同意并开始使用", (dialog, which) -> {
                DuduConfig.updateConfirmServiceTrue(context);
                dialog.dismiss();
                startMe();
            });
            builder.setNegativeButton("查看协议内容", (dialog, which) -> {
                Intent intent = new Intent(context, SettingActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            });
            builder.setNeutralButton("暂不使用", (dialog, which) -> {
                finish();
            });
            confirmDialog = builder.show();
        }

        // Only a change to pro triggers a reload; for example isPro false with a stored value now
        // true reloads once and updates the cache, while a change from pro to not pro fails the
        // outer test and does nothing.
        if (DuduConfig.isPro(this)) {
            if (isPro != DuduConfig.isPro(this)) {
                Button vipActivity = findViewById(R.id.vip_button);
                isPro = DuduConfig.isPro(this);
                loadIndex();
            }
        }

    }

    /**
     * Requests the "index" settings, decodes the body with checkAndDecode and parses it on the
     * callback thread, then posts settingOK to the main looper because it touches views. A failure
     * is only logged and leaves the screen as it is.
     */
    private void loadSetting() {
        ServerDataDaoImpl client = new ServerDataDaoImpl();
        client.setting(this, "index", new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String bodyString = response.body().string();
                String json = ServerDataDao.checkAndDecode(bodyString);
                DuduSetting setting = JSON.parseObject(json, DuduSetting.class);
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(() -> {
                    settingOK(setting);
                });
            }

            @Override
            public void failed(IOException e) {
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * Handles two independent optional parts of the reply, a popup and a config map, and either
     * one may be absent.
     */
    final void settingOK(DuduSetting setting) {

        if (setting.getData() != null && setting.getData().getPop() != null) {
            Map pop = setting.getData().getPop();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle((CharSequence) pop.get("title"));
            builder.setMessage((CharSequence) pop.get("message"));
            String url = (String) pop.get("url");
            String confirm = (String) pop.get("confirm");
            if (url != null && confirm != null) {
                Context context = this;
                builder.setPositiveButton((CharSequence) pop.get("confirm"), (dialog, which) -> {
                    if (url.contains("://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    }
                });
            }
            builder.setNeutralButton("好的", (dialog, which) -> {
            });

            builder.show();

        }

        if (setting.getData() != null && setting.getData().getConfig() != null) {
            Map<String, Object> config = setting.getData().getConfig();
            // The config is stored before the announcement is read; the announcement text is shown
            // only when it is a non-empty string, and otherwise the text view keeps its layout
            // state.
            DuduConfig.updateConfig(this, config);
            if (config.get("indexAnouce") != null) {
                String anounce = (String) config.get("indexAnouce");
                if (anounce.length() > 0) {
                    TextView textView = findViewById(R.id.anounceText);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(anounce);
                }
            }

        }

        Log.d("test", setting.toString());

    }

    ProgressDialog progressDialog;

    /**
     * Shows a blocking progress dialog, kept in a field so both the success path (indexOK) and the
     * failure path can dismiss it.
     */
    private void loadIndex() {
        progressDialog = ProgressDialog.show(this, "", "正在加载...");
        ServerDataDaoImpl client = new ServerDataDaoImpl();

        client.index(this, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String bodyString = response.body().string();
                String json = ServerDataDao.checkAndDecode(bodyString);
                DuduIndex index = JSON.parseObject(json, DuduIndex.class);
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(() -> {
                    indexOK(index);
                });
            }

            @Override
            public void failed(IOException e) {
                // The failure callback is not on the main thread, so the toast and the dismissal
                // are posted to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(() -> {
                    Toast toast = Toast.makeText(IndexActivity.this, "网络错误，请稍后重试\n" + e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                    progressDialog.dismiss();
                });

                Log.d("test", "" + e.getMessage());
            }
        });
    }




    /**
     * Builds a four-column vertical grid with a new adapter on every call, so a reload from
     * onResume replaces the whole list.
     */
    final void indexOK(DuduIndex index) {
        Log.d("test", index.toString());
        progressDialog.dismiss();
        // update for recycle view
        mControlsView = findViewById(R.id.recycler_view);
        bookItemList = index.getData();
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mControlsView.setLayoutManager(layoutManager);

        IndexListAdapter mAdapter = new IndexListAdapter(bookItemList);
        mControlsView.setAdapter(mAdapter);

        checkUpdate();

        // Jumps straight to the learned screen, flagged with "start_up" set to "1", only when the
        // stored import flag equals 1 and the log has records; the default of 0 means never
        // imported, so there is no jump.
        boolean isImported = (DuduConfig.getInteger(this, "ebhs_imported_v2", 0) == 1);
        Boolean hasRecords = EbbinghausLog.hasRecords();

        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        String today = df.format(new Date());


        if (isImported && hasRecords) {
            Intent intent = new Intent(this, LearnedActivity.class);
            intent.putExtra("start_up", "1");
            startActivity(intent);
        }

    }

    /**
     * The consent dialog shown last, kept so onResume can dismiss it before it shows a new one.
     */
    private AlertDialog confirmDialog;

    public void checkUpdate() {
        if (!needUpdateCheck()) {
            return;
        }
    }
}
