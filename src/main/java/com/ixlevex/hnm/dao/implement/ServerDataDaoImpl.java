/*
 * Builds requests for a remote app API and sends them through the shared client from
 * HttpClient.getInstance(context). Each request starts from the parameter map built by para, which
 * holds an appCookie value from DeviceInfo.info. Each method then adds its own form fields, or
 * appends an id or code to one of the path constants. Most paths are joined to baseServerUrl.
 * Payment and order calls use a separate fixed host, and post, get, upload and getUrl take a full
 * url from the caller. Every method returns nothing and passes its MyCallback straight to
 * HttpClient.
 */
package com.ixlevex.hnm.dao.implement;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.DeviceInfo;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerDataDaoImpl implements ServerDataDao {

    /**
     * Prefix for the relative paths below. It ends with a slash and the paths have none at the
     * front, so plain concatenation gives base + "book/hnm_index".
     */
    private final String baseServerUrl = "https://api.example/app/";
    private final String urlSetting = "app/setting";
    private final String urlIndex = "book/hnm_index";
    /**
     * Paths ending in a slash get an id or code appended directly, so quickCheckGroup(7) posts to
     * base + "reading/qcg/qcg_id/7".
     */
    private final String urlCode = "app/code/sn/";
    private final String urlProduct = "code/get_product";
    private final String urlMyProducts = "code/my_products";
    private final String urlQuickCheckGroup = "reading/qcg/qcg_id/";
    private final String urlClass = "code/join_class";
    private final String urlUpload = "app/upload";
    private final String urlTranslate = "app/translate/hnm_id/";
    private final String urlWordsTranslate = "app/words_translate/huiben_id/";
    private final String urlGpc = "huiben/gpc/ver/1/id/";
    private final String urlQuestion = "app/question/id/";
    private final String urlDoPractice = "ket/do_pratice";
    private final String urlKetEntry = "ket/entry";
    private final String urlKetCard = "ket/card";
    private final String urlKetWordData = "ket/words_translate/word_id/";
    private final String huaweiPurchase = "hanzi/huawei_purchase";
    private final String wxProducts = "order/wx_products";
    private final String urlCheckResult = "check/upload";
    private final String urlWxLogin = "wx/login";
    private final String quizForWords = "app/quizForWords";
    private final String urlSyncEbhsLog = "user/sync_log";

    @Override
    public void setting(Context context, String title, HttpClient.MyCallback callback) {
        // The page title goes into the query string as given, while the cookie travels in the POST
        // form from para.
        String url = urlSetting + "?page=" + title;
        HttpClient.getInstance(context).post(baseServerUrl + url, para(context), callback);
    }

    @Override
    public void wxPay(Context context, String number, String product, HttpClient.MyCallback callback) {

        // The host is fixed here instead of being built from baseServerUrl, and "app" carries the
        // caller's number instead of the constant "1" used by the code endpoints.
        HashMap<String, String> parameter = para(context);
        parameter.put("app", number);
        parameter.put("product", product);
        HttpClient.getInstance(context).post("https://pay.example/app/wxpay/", parameter,
                callback);
    }

    @Override
    public void qrPay(Context context, String number, String product, HttpClient.MyCallback callback) {
        // Sends the same fields as wxPay; only the endpoint differs.
        HashMap<String, String> parameter = para(context);
        parameter.put("app", number);
        parameter.put("product", product);
        HttpClient.getInstance(context).post("https://pay.example/app/qr_pay/", parameter,
                callback);
    }

    @Override
    public void wxOrder(Context context, String tradeNo, HttpClient.MyCallback callback) {
        // The trade number becomes the last path segment, and the form carries only the cookie.
        String url = "https://pay.example/app/order/" + tradeNo;
        HashMap<String, String> parameter = para(context);
        HttpClient.getInstance(context).post(url, parameter, callback);
    }

    @Override
    public void products(Context context, HttpClient.MyCallback callback) {
        HttpClient.getInstance(context).post(baseServerUrl + wxProducts, para(context), callback);
    }

    @Override
    public void index(Context context, HttpClient.MyCallback callback) {
        HttpClient.getInstance(context).post(baseServerUrl + urlIndex, para(context), callback);
    }

    @Override
    public void useCode(String code, Context context, HttpClient.MyCallback callback) {
        String url = urlCode + code;
        HashMap<String, String> parameter = para(context);
        // The code, product, my-products, class and quick-check calls all send "app" fixed to "1".
        parameter.put("app", "1");
        HttpClient.getInstance(context).post(baseServerUrl + url, parameter, callback);
    }

    @Override
    public void getProduct(String account, String needProduct, Context context, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        parameter.put("app", "1");
        parameter.put("account", account);
        parameter.put("need_product", needProduct);
        HttpClient.getInstance(context).post(baseServerUrl + urlProduct, parameter, callback);
    }

    @Override
    public void myProducts(String account, Context context, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        parameter.put("app", "1");
        // The account argument is stored under the key "products", not "account" as in getProduct
        // and joinClass.
        parameter.put("products", account);
        HttpClient.getInstance(context).post(baseServerUrl + urlMyProducts, parameter, callback);
    }

    @Override
    public void quickCheckGroup(int id, Context context, HttpClient.MyCallback callback) {
        String url = urlQuickCheckGroup + id;
        HashMap<String, String> parameter = para(context);
        parameter.put("app", "1");
        HttpClient.getInstance(context).post(baseServerUrl + url, parameter, callback);
    }

    @Override
    public void joinClass(String number, String name, Context context, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        parameter.put("app", "1");
        parameter.put("account", number);
        // The name is optional, and when it is null the "product" key is left out of the form
        // instead of being sent.
        if (name != null) parameter.put("product", name);
        HttpClient.getInstance(context).post(baseServerUrl + urlClass, parameter, callback);
    }

    @Override
    public void gpc(Integer gbId, Context context, HttpClient.MyCallback callback) {
        // String concatenation turns a null gbId into the text "null", so the path would end in
        // "id/null".
        String url = urlGpc + gbId;
        HttpClient.getInstance(context).post(baseServerUrl + url, para(context), callback);
    }

    @Override
    public void translate(Integer code, Context context, HttpClient.MyCallback callback) {
        String url = urlTranslate + code;
        HttpClient.getInstance(context).post(baseServerUrl + url, para(context), callback);
    }

    @Override
    public void wordsTranslate(Integer id, Context context, HttpClient.MyCallback callback) {
        String url = urlWordsTranslate + id;
        HttpClient.getInstance(context).post(baseServerUrl + url, para(context), callback);
    }

    @Override
    public void uploadSound(Context context, File file, HttpClient.MyCallback callback) {
        // Sends the file through HttpClient.upload together with the cookie form to the app/upload
        // path.
        HttpClient.getInstance(context).upload(baseServerUrl + urlUpload, para(context), file,
                callback);
    }

    @Override
    public void post(Context context, String url, HttpClient.MyCallback callback) {
        // The caller supplies the full url and nothing is prefixed, so this reaches any host with
        // only the cookie form.
        HttpClient.getInstance(context).post(url, para(context), callback);
    }

    @Override
    public void get(Context context, String url, HttpClient.MyCallback callback) {
        // Sends the same cookie map for a GET; how it is placed in the request is up to
        // HttpClient.
        HttpClient.getInstance(context).get(url, para(context), callback);
    }

    @Override
    public void upload(Context context, String url, File file, HttpClient.MyCallback callback) {
        HttpClient.getInstance(context).upload(url, para(context), file, callback);
    }

    @Override
    public void getUrl(Context context, String url, HttpClient.MyCallback callback) {
        // A null url fails at once through callback.failed with an IOException, so the caller
        // still gets a callback and no request is sent.
        if (url == null) {
            callback.failed(new IOException("fail"));
            return;
        }
        // The check uses contains, not endsWith, so ".json" anywhere in the url, such as in a path
        // segment, selects the GET branch.
        if (url.contains(".json")) {
            // .json resources are fetched with GET, the cookie goes into the query string
            String cookie = DeviceInfo.info(context);
            // Starts as the bare url so a value is defined even if encoding throws.
            String finalUrl = url;
            try {
                // URLEncoder turns spaces into '+' and escapes reserved characters, so a cookie "a
                // b" is sent as "?appCookie=a+b".
                finalUrl = url + "?appCookie=" + URLEncoder.encode(cookie, StandardCharsets.UTF_8.toString());
            } catch (UnsupportedEncodingException e) {
                //cannot arrive here
            };
            // Uses the two-argument get without the para map, since the cookie is already in the
            // query string.
            HttpClient.getInstance(context).get(finalUrl, callback);
        } else {
            // Any other url is POSTed with the cookie in the form body.
            HttpClient.getInstance(context).post(url, para(context), callback);
        }
    }

    @Override
    public void do_pratice(Context context, Integer questionId, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        // String.valueOf on a null Integer gives "null", so the server would receive sqid=null.
        parameter.put("sqid", String.valueOf(questionId));
        HttpClient.getInstance(context).post(baseServerUrl + urlDoPractice, parameter,
                callback);
    }

    @Override
    public void ket_entry(Context context, Integer userSmallQuestionId, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        // ket_entry and ket_card send identical forms and differ only in the path.
        parameter.put("usqid", String.valueOf(userSmallQuestionId));
        HttpClient.getInstance(context).post(baseServerUrl + urlKetEntry, parameter,
                callback);
    }

    @Override
    public void ket_card(Context context, Integer userSmallQuestionId, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        parameter.put("usqid", String.valueOf(userSmallQuestionId));
        HttpClient.getInstance(context).post(baseServerUrl + urlKetCard, parameter,
                callback);
    }


    @Override
    public void ket_word_data(Context context, Integer wordId, HttpClient.MyCallback callback) {
        String url = urlKetWordData + wordId;
        HashMap<String, String> parameter = para(context);
        // Unlike the other KET calls, this one appends the word id to the path and adds no form
        // field besides the cookie.
        HttpClient.getInstance(context).post(baseServerUrl + url, parameter, callback);
    }

    @Override
    public void question(Context context, Integer id, HttpClient.MyCallback callback) {
        String url = urlQuestion + id;
        HttpClient.getInstance(context).post(baseServerUrl + url, para(context), callback);
    }

    @Override
    public void postCheckResult(Context context, List<Map<String, String>> result, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        // fastjson turns the list of maps into a single JSON array string under "result", for
        // example [{"k":"v"}].
        parameter.put("result", JSON.toJSONString(result));
        HttpClient.getInstance(context).post(baseServerUrl + urlCheckResult, parameter, callback);
    }

    @Override
    public void huaweiBuy(Context context, String inAppPurchaseData, String inAppSignature, Boolean newP, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        parameter.put("inAppPurchaseData", inAppPurchaseData);
        // The keys are sent with the exact casing shown, so the second one starts with a capital
        // letter.
        parameter.put("InAppSignature", inAppSignature);
        // Concatenating with an empty string gives "true", "false", or "null" when newP is null.
        parameter.put("newPurchase", newP + "");
        HttpClient.getInstance(context).post(baseServerUrl + huaweiPurchase, parameter, callback);
    }


    private HashMap<String, String> para(Context context) {

        // A new map is made on each call, so the keys each method adds never leak into other
        // requests, and DeviceInfo.info is read again every time.
        HashMap<String, String> params = new HashMap<>();
        params.put("appCookie", DeviceInfo.info(context));
        return params;
    }

    @Override
    public void wxLogin(Context context, String code, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        // The login code is forwarded unchanged in the form.
        parameter.put("code", code);
        HttpClient.getInstance(context).post(baseServerUrl + urlWxLogin, parameter, callback);
    }

    @Override
    public void quizForWords(Context context, List<String> words, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        // The word list becomes a JSON array and is then URL-encoded before it goes into the form,
        // so ["cat"] is sent as %5B%22cat%22%5D.
        String ws = JSON.toJSONString(words);
        try {
            // The UTF-8 charset name is always supported, so the empty catch is not reached in
            // practice; if it were, the "words" key would be missing.
            parameter.put("words", URLEncoder.encode(ws, StandardCharsets.UTF_8.toString()));
        } catch (UnsupportedEncodingException e) {

        }
        HttpClient.getInstance(context).post(baseServerUrl + quizForWords, parameter, callback);
    }

    @Override
    public void syncEbhsLog(Context context, Map<String, String> logMap, HttpClient.MyCallback callback) {
        HashMap<String, String> parameter = para(context);
        // The log map becomes a JSON object such as {"k":"v"} and is URL-encoded the same way as
        // the words in quizForWords.
        String logS = JSON.toJSONString(logMap);
        try {
            parameter.put("log", URLEncoder.encode(logS, StandardCharsets.UTF_8.toString()));
        } catch (UnsupportedEncodingException e) {

        }
        HttpClient.getInstance(context).post(baseServerUrl + urlSyncEbhsLog, parameter, callback);
    }

    @Override
    public void book(Context context, Integer id, HttpClient.MyCallback callback) {

    }

    @Override
    public void books(Context context, HttpClient.MyCallback callback) {

    }

    public String request(String condition) {
        return null;
    }
}
