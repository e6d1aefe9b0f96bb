/*
 * Redeems a course or membership code and lists the products this device already owns. A code that
 * passes a length check goes to the server through joinClass; the reply either asks the user to
 * pick a product, which shows an overlay of choices and resends the same code with the chosen
 * product, or goes to codeDone or codeFail. codeDone stores either a trial pro period or a product
 * locally, then reloads the owned list or closes the screen. Each request shows the shared
 * progressDialog, and each reply handler dismisses it. Each reply is parsed on the callback thread
 * and posted to the main looper.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.ProductsListAdapter;
import com.ixlevex.hnm.model.server.DuduChooseProductData;
import com.ixlevex.hnm.model.server.DuduChooseProductEntry;
import com.ixlevex.hnm.model.server.DuduChooseProductResponse;
import com.ixlevex.hnm.model.server.DuduChooseProductSection;
import com.ixlevex.hnm.model.server.DuduConfigEntry;
import com.ixlevex.hnm.model.server.DuduConfigProduct;
import com.ixlevex.hnm.model.server.DuduConfigResponse;
import com.ixlevex.hnm.model.server.DuduProductList;
import com.ixlevex.hnm.model.server.DuduProductListEntry;
import com.ixlevex.hnm.model.server.DuduProductObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

public class JoinClassActivity extends AppBaseActivity {
    private RecyclerView mControlsView;
    /**
     * Replaced as a whole by the list from each owned-products reply.
     */
    private List<DuduProductListEntry> bookItemList = new ArrayList<>();

    String needProduct;
    /**
     * Kept as a field because chooseProductCode reads the code again after the user picks a
     * product, so the box must still hold it then.
     */
    EditText codeText;
    /**
     * Overlay holding the product choice list: hidden at start, shown by showChooseProducts and
     * hidden again by a tap on the overlay itself.
     */
    View flowLayout;
    /**
     * One dialog shared by all requests; each new request overwrites it, and the reply handlers
     * dismiss whichever one is current.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_class);

        Intent intent = getIntent();
        needProduct = intent.getStringExtra("need_product");

        Button backButton = findViewById(R.id.back_button);
        Context context = this;
        backButton.setOnClickListener(v -> {
            finish();
        });
        codeText = findViewById(R.id.code_text);
        Button checkCodeBtn = findViewById(R.id.check_code_btn);

        flowLayout = findViewById(R.id.flow_layout);
        flowLayout.setVisibility(View.INVISIBLE);
        flowLayout.setOnClickListener(v -> {
            flowLayout.setVisibility(View.INVISIBLE);
        });
        checkCodeBtn.setOnClickListener( v -> {
            String code = codeText.getText().toString();
            // Only the length is checked here: for example "AB123" (5 characters) is rejected with
            // a toast and no request, while any text of 6 or more characters is sent unchanged for
            // the server to judge.
            if (code.length() < 6) {
                Toast toast = Toast.makeText(context, "兑换码错误", Toast.LENGTH_SHORT);
                toast.show();
                return;
            }
            progressDialog = ProgressDialog.show(this, "", "核验中...");
            ServerDataDaoImpl client = new ServerDataDaoImpl();
            // The first attempt sends no product; if the server asks for one, chooseProductCode
            // later resends the same code with the chosen product.
            client.joinClass(code, null, context, new HttpClient.MyCallback() {
                @Override
                public void success(Response response) throws IOException {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    String v = response.body().string();
                    String s = ServerDataDao.checkAndDecode(v);

                    DuduConfigResponse duduConfigResponse = JSON.parseObject(s, DuduConfigResponse.class);

                    // The choose-product reply is checked before the data test and has a different
                    // shape, so the body is parsed a second time into that type. The return keeps
                    // codeDone and codeFail from also running; showChooseProducts dismisses the
                    // progress dialog instead.
                    if (duduConfigResponse.getMsg().equalsIgnoreCase("choose_product")) {
                        DuduChooseProductResponse chooseProductResponse = JSON.parseObject(s, DuduChooseProductResponse.class);
                        DuduChooseProductData chooseProductData = chooseProductResponse.getData().getChooseProduct();
                        mainHandler.post(() -> {
                            showChooseProducts(chooseProductData);
                        });
                        return;
                    }

                    // Any other reply with data is treated as a redemption result; without data,
                    // codeFail shows the server message.
                    if (duduConfigResponse.getData() != null) {
                        mainHandler.post(() -> {
                            codeDone(duduConfigResponse);
                        });
                    } else {
                        mainHandler.post(() -> {
                            codeFail(duduConfigResponse);
                        });
                    }
                }

                @Override
                public void failed(IOException e) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        Toast toast = Toast.makeText(JoinClassActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG);
                        toast.show();
                        progressDialog.dismiss();
                    });


                    Log.d("test", "" + e.getMessage());
                }
            });
        });

        TextView textViewClass = this.findViewById(R.id.textViewFree);
        textViewClass.setText("输入你的课程兑换码，或者会员序号，字母开头的12位的编码");

        loadProducts();
    }

    /**
     * Joins the locally saved product keys with commas and drops the trailing one, for example
     * keys a and b give "a,b". With no saved keys it returns before any request and before the
     * substring, which would get an end index of -1 on an empty builder.
     */
    private void loadProducts() {
        Set<String> myProducts = DuduConfig.myProducts(this);
        if (myProducts == null || myProducts.size() == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String productKey: myProducts) {
            sb.append(productKey).append(",");
        }
        String productIds = sb.substring(0, sb.length() - 1);

        progressDialog = ProgressDialog.show(this, "", "加载中...");
        ServerDataDaoImpl client = new ServerDataDaoImpl();
        client.myProducts(productIds, this, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                String v = response.body().string();
                String s = ServerDataDao.checkAndDecode(v);

                DuduProductList duduProductList = JSON.parseObject(s, DuduProductList.class);
                // showProducts, which dismisses the progress dialog, is posted only when the reply
                // has data. Without data only the dialog goes.
                if (duduProductList.getData() != null) {
                    mainHandler.post(() -> {
                        showProducts(duduProductList.getData());
                    });
                } else {
                    mainHandler.post(() -> progressDialog.dismiss());
                }
            }

            @Override
            public void failed(IOException e) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    Toast toast = Toast.makeText(JoinClassActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * Shows the owned products in a two-column vertical grid, with a new adapter that replaces any
     * earlier list.
     */
    final void showProducts(DuduProductObject duduProductObject) {
        progressDialog.dismiss();
        mControlsView = findViewById(R.id.recycler_view);
        bookItemList = duduProductObject.getList();
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mControlsView.setLayoutManager(layoutManager);

        ProductsListAdapter mAdapter = new ProductsListAdapter(bookItemList);
        mControlsView.setAdapter(mAdapter);
    }

    /**
     * Shows the overlay and adds one row per entry across all sections, in place of the rows of
     * an earlier reply. Products already saved on this device are marked "已拥有" in light gray
     * and do nothing on tap. All others open a confirmation through chooseProduct.
     */
    final void showChooseProducts(DuduChooseProductData duduChooseProductData) {
        progressDialog.dismiss();

        flowLayout.setVisibility(View.VISIBLE);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout bookMenuLayout = findViewById(R.id.listView);
        bookMenuLayout.removeAllViews();

        TextView title = findViewById(R.id.chooseTitleView);
        title.setText(duduChooseProductData.getTitle());
        List<DuduChooseProductSection> sections = duduChooseProductData.getList();

        // Owned keys are read once per call and decide each row's label and whether its tap does
        // anything.
        Set<String> myProducts = DuduConfig.myProducts(this);

        for (DuduChooseProductSection section: sections) {

            // Rows from all sections go into one flat list; no section header is added.
            for (DuduChooseProductEntry product: section.getList()) {
                // Inflated with no parent, so addView gives each row default layout parameters.
                View view = inflater.inflate(R.layout.choose_product_item, null);
                TextView bookName = view.findViewById(R.id.book_name);
                TextView productState = view.findViewById(R.id.productState);

                if (myProducts.contains(product.getProduct())) {
                    productState.setText("已拥有");
                    productState.setTextColor(Color.LTGRAY);
                    view.setOnClickListener(v -> {
                    });
                }
                else {
                    productState.setText("选择");
                    productState.setTextColor(Color.GRAY);
                    view.setOnClickListener(v -> {
                        chooseProduct(product);
                    });
                }
                bookName.setText(product.getTitle());
                bookMenuLayout.addView(view);
            }
        }
    }

    /**
     * Asks for confirmation before redeeming for the chosen product. The button labelled yes (是的)
     * sends the request, the cancel (取消) button only closes the dialog, and the dialog cannot be
     * dismissed any other way.
     */
    private void chooseProduct(DuduChooseProductEntry chooseProductEntry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择 " + chooseProductEntry.getTitle());
        builder.setCancelable(false);
        builder.setNegativeButton("是的", (dialog, which) -> {
            chooseProductCode(chooseProductEntry);
        });
        builder.setPositiveButton("取消", (dialog, which) -> {
        });

        builder.show();
    }

    private void chooseProductCode(DuduChooseProductEntry chooseProductEntry) {
        // The code is read from the box again here, so any edit made after the first check is what
        // gets sent with the product.
        String code = codeText.getText().toString();
        progressDialog = ProgressDialog.show(this, "", "核验中...");
        ServerDataDaoImpl client = new ServerDataDaoImpl();
        // Unlike the first request, this reply is not checked for a product choice: any reply with
        // data goes to codeDone.
        client.joinClass(code, chooseProductEntry.getProduct(), this, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                String v = response.body().string();
                String s = ServerDataDao.checkAndDecode(v);

                DuduConfigResponse duduConfigResponse = JSON.parseObject(s, DuduConfigResponse.class);
                if (duduConfigResponse.getData() != null) {
                    mainHandler.post(() -> {
                        codeDone(duduConfigResponse);
                    });
                } else {
                    mainHandler.post(() -> {
                        codeFail(duduConfigResponse);
                    });
                }
            }

            @Override
            public void failed(IOException e) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    Toast toast = Toast.makeText(JoinClassActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG);
                    toast.show();
                    progressDialog.dismiss();
                });


                Log.d("test", "" + e.getMessage());
            }
        });

    }

    /**
     * Shows the server message as the dialog title; the only button just closes the dialog.
     */
    final void codeFail(DuduConfigResponse duduConfigResponse) {
        Log.d("test", duduConfigResponse.toString());
        progressDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(duduConfigResponse.getMsg());
        builder.setCancelable(false);
        builder.setNegativeButton("好的", (dialog, which) -> {
        });

        builder.show();
    }

    final void codeDone(DuduConfigResponse duduConfigResponse) {

        Log.d("test", duduConfigResponse.toString());
        // The dialog is dismissed before any early return, so each exit of this method clears it.
        progressDialog.dismiss();

        if (duduConfigResponse.getData() == null) return;
        DuduConfigEntry duduConfigEntry = duduConfigResponse.getData().getConfig();
        // A reply without a config entry counts as failed, and the server message is shown under
        // an error title.
        if (duduConfigEntry == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("兑换错误");
            builder.setMessage(duduConfigResponse.getMsg());
            builder.setCancelable(false);
            builder.setNegativeButton("好的", (dialog, which) -> {
            });
            builder.show();
            return;

        }
        // A trial wins only when both the trial value and its expiry are present, and then both
        // are stored as integers and any product is ignored. If either is missing, the reply must
        // carry a product or it counts as an error.
        if (duduConfigEntry.getTryPro() != null && duduConfigEntry.getTryProExpire() != null) {
            DuduConfig.putInteger(this, "tryPro", duduConfigEntry.getTryPro());
            DuduConfig.putInteger(this, "tryProExpire", duduConfigEntry.getTryProExpire());
        } else {
            DuduConfigProduct product = duduConfigEntry.getProduct();
            if (product == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("兑换错误");
                builder.setMessage(duduConfigResponse.getMsg());
                builder.setCancelable(false);
                builder.setNegativeButton("好的", (dialog, which) -> {
                });
                builder.show();
                return;
            }
            // The saved key is what loadProducts and showChooseProducts later read as owned.
            DuduConfig.saveProduct(this, product.getKey(), product.getExpire());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("兑换成功");
        builder.setMessage(duduConfigResponse.getMsg());
        builder.setCancelable(false);

        builder.setNegativeButton("好的", (dialog, which) -> {
            // When the reply has a next value the user stays here and the owned list reloads to
            // show the new product; otherwise the screen closes.
            if (duduConfigResponse.getData().getNext() != null) {
                 loadProducts();
            } else {
                finish();
            }
        });

        builder.show();
    }
}
