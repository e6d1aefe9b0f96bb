/*
 * Runs a chain of network checks one at a time and reports the results. start fills a list of
 * "method url" entries, doCheck takes the next one and sends a GET or POST, and each request
 * callback moves to the main thread and calls check_done, which records the outcome and calls
 * doCheck again. The last built-in check may add more entries from its response, so the list can
 * grow while it runs. When the list runs out, all records are posted back in one request. The
 * fields url, startTime and checkPos describe only the current check, which holds because each
 * check starts only after the previous one has finished.
 */
package com.ixlevex.hnm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ixlevex.hnm.common.DeviceInfo;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.server.DuduNetworkCheckEntry;
import com.ixlevex.hnm.model.server.DuduNetworkCheckResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class NetworkActivity extends AppBaseActivity {

    /**
     * One map per finished check, with keys url, state, result, start and end (milliseconds as
     * strings), in run order; post_result sends the whole list.
     */
    private List<Map<String, String>> result;
    private String url;
    private long startTime;
    List<String> checkList;
    /**
     * checkPos is the index of the running check and starts at -1 so the first doCheck moves it to
     * 0; checkListPos keeps the count of built-in entries and is fixed before any server entries
     * are added.
     */
    int checkPos, checkListPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private void initLayout() {
        setContentView(R.layout.network);
        result = new ArrayList<>();

        NetworkActivity activity = this;

        findViewById(R.id.start_btn).setOnClickListener(v->activity.start());
        ((TextView)findViewById(R.id.logText)).setText("");
        ((TextView)findViewById(R.id.app_textView)).setText(DeviceInfo.shortInfo(this));

        findViewById(R.id.back_button).setOnClickListener(v->activity.finish());

    }

    private void start() {
        // Hiding the button means start runs once per screen, since it resets checkList and
        // checkPos.
        findViewById(R.id.start_btn).setVisibility(View.GONE);

        checkList = new ArrayList<>();
        checkList.add("post https://api.example/app/check/t1");
        checkList.add("post https://mirror.example/app/check/t2");
        checkList.add("get https://files.example/app/test.txt");
        checkList.add("post https://api.example/app/check/list");

        // Read before the list can grow, so with four built-in entries only the check at index 3
        // reads extra entries from its response.
        checkListPos = checkList.size();
        checkPos = -1;

        doCheck();
    }

    private void doCheck() {
        // Advancing first lets the index past the end trigger the final report: with four entries,
        // the fifth call sees 4 >= 4 and posts the results.
        checkPos++;
        if(checkPos >= checkList.size()){
            post_result();
            TextView tv = findViewById(R.id.logText);
            tv.setText(tv.getText()+ "完成，请截图给客服反馈");
            return;
        }

        // Entries are split on a single space; any method other than "get", in any letter case, is
        // sent as a POST.
        String[] parts = checkList.get(checkPos).split(" ");

        if(parts[0].equalsIgnoreCase("get")) {
            check_url_get(parts[1]);
        }else {
            check_url(parts[1]);
        }
    }

    /**
     * Runs on the main thread from the request callbacks and reads the url and startTime left by
     * the current request. The parameter result hides the field, so the list is reached through
     * this.result. It ends by starting the next check, so the chain continues only through this
     * method.
     */
    final void check_done(String state, String result) {
        Map<String, String> item = new HashMap<>();
        item.put("url", url);
        item.put("state", state);
        item.put("result", result);
        item.put("start", ""+startTime);
        item.put("end", ""+System.currentTimeMillis());

        this.result.add(item);

        TextView tv = findViewById(R.id.logText);
        // The shown test number is checkPos+1, so index 0 is logged as test 1.
        tv.setText(tv.getText()+ "测试" +(checkPos+1)+" "+ state+"\n");
        if(state.equalsIgnoreCase("fail")) {
            tv.setText(tv.getText() + "错误：" + result +"\n");
        }

        doCheck();
    }


    private void check_url(String url) {
        this.url = url;
        startTime = System.currentTimeMillis();

        new ServerDataDaoImpl().post(this, url, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                final String result = ServerDataDao.checkAndDecode(response.body().string());

                // the last built-in check returns more urls to test
                if(checkPos == checkListPos-1 && result != null) {
                    DuduNetworkCheckResponse res = null;
                    try {
                        res = JSON.parseObject(result, DuduNetworkCheckResponse.class);
                    } catch (JSONException e) {
                        // a body that is not JSON adds no checks
                    }
                    if(res != null && res.getData() != null && res.getData().getList() != null) {
                        for(DuduNetworkCheckEntry e : res.getData().getList()) {
                            checkList.add(e.getMethod() + " " + e.getUrl());
                        }
                    }
                }


                // Decoding and parsing run on the callback thread; only check_done, which touches
                // views and the result list, is posted to the main looper.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    check_done("ok", result);
                });
            }

            @Override
            public void failed(IOException e) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    check_done("fail", e.getMessage());
                    Toast.makeText(NetworkActivity.this, "网络错误，请稍候重试\n"+e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }


    private void check_url_get(String url) {
        this.url = url;
        startTime = System.currentTimeMillis();

        new ServerDataDaoImpl().get(this, url, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    // A GET records only the body's declared length and content type, not its
                    // content; OkHttp reports the length as -1 when it is unknown.
                    check_done("ok", ""+response.body().contentLength()+" "+response.body().contentType());
                });
            }

            @Override
            public void failed(IOException e) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    check_done("fail", e.getMessage());
                    Toast.makeText(NetworkActivity.this, "网络错误，请稍候重试\n"+e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }


    /**
     * Sends every recorded check in one request once the list is used up; its outcome shows only
     * as a toast.
     */
    private void post_result() {
        new ServerDataDaoImpl().postCheckResult(this, result, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    Toast.makeText(NetworkActivity.this, "完成",Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void failed(IOException e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    Toast.makeText(NetworkActivity.this, "网络错误，请稍候重试\n"+e.getMessage(),Toast.LENGTH_LONG).show();
                });
            }
        });
    }

}
