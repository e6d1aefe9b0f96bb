/*
 * Keeps app settings and purchase state in one private SharedPreferences file, through static
 * typed getters and putters that the other methods use. Membership is two integers, a flag and an
 * expiry in epoch seconds, read by isPro, proText and canAccessProView. Bought product codes are
 * stored as a JSON map from code to expiry under one key, written by saveProduct and read back by
 * the feature checks. Paid purchase records are stored as a JSON list under another key. Writes
 * use apply, so later reads see them at once while the disk write runs in the background.
 */
package com.ixlevex.hnm.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixlevex.hnm.common.DeviceInfo;
import com.ixlevex.hnm.common.HQUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DuduConfig {
    /**
     * Name of the preferences file; every accessor opens this same file, so all keys share one
     * namespace.
     */
    private static final String data = "data";
    private static final String TEXT_SIZE = "textSize";
    private static final String IS_CONFIRMED = "isConfirmed";
    public static final String KEY_FORCE_WX_SHOW = "force_wx_show";
    private static final String PRODUCTS = "products";
    private static final String BUY_PRODUCTS = "buy_products";
    public static final String EBHS_IMPORTED = "ebhs_imported";
    public static final String EBHS_IMPORTED_V2 = "ebhs_imported_v2";
    public static final String PRODUCT_KET = "KET";
    public static final String PRODUCT_NJPD = "NJPD";

    /**
     * Returns null when the key is absent.
     */
    public static String getString(Context context, String key) {
        SharedPreferences db = context.getSharedPreferences(data, Context.MODE_PRIVATE);
        return db.getString(key, null);
    }

    /**
     * An absent key reads as 0; a key stored under another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static Long getLong(Context context, String key) {
        SharedPreferences db = context.getSharedPreferences(data, Context.MODE_PRIVATE);
        return db.getLong(key, 0);
    }
    /**
     * An absent key reads as 0, which the membership checks treat as no membership.
     */
    public static Integer getInteger(Context context, String key) {
        return DuduConfig.getInteger(context, key, 0);
    }
    public static Integer getInteger(Context context, String key, Integer defaultValue) {
        SharedPreferences db = context.getSharedPreferences(data, Context.MODE_PRIVATE);
        return db.getInt(key, defaultValue);
    }
    public static void putString(Context context, String key, String value) {
        SharedPreferences db = context.getSharedPreferences(data, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = db.edit();
        edt.putString(key, value);
        edt.apply();
    }

    public static void putLong(Context context, String key, Long value) {
        SharedPreferences db = context.getSharedPreferences(data, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = db.edit();
        edt.putLong(key, value);
        edt.apply();
    }
    public static void putInteger(Context context, String key, Integer value) {
        SharedPreferences db = context.getSharedPreferences(data, Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = db.edit();
        edt.putInt(key, value);
        edt.apply();
    }
    /**
     * Turns membership on with flag 1 and the given expiry, which isPro compares against the
     * current time in seconds.
     */
    public static void purchaseOK(Context context, String tradeNo, String product, String productName, Integer expire) {
        putInteger(context, "tryPro", 1);
        putInteger(context, "tryProExpire", expire);
    }

    public static void purchaseProductOK(Context context, String tradeNo, String product, String productName, Integer expire, String productCode) {
        saveProduct(context, productCode, expire);
    }

    public static String proText(Context context) {
        Long now = System.currentTimeMillis() / 1000;
        Integer tryPro = getInteger(context, "tryPro");
        Integer tryProExpire = getInteger(context, "tryProExpire");
        if (tryPro == 1 && now <= tryProExpire) {
            // Appending three zeros turns seconds into milliseconds for Date; for example, an
            // expiry of 100 becomes 100000 ms, which is then formatted as a locale date.
            Date date = new Date(Long.valueOf(tryProExpire + "000"));
            return "你的会员卡有效期至：" + DateFormat.getDateInstance().format(date);
        }
        return "当前是免费版本，请升级会员服务";
    }

    public static Boolean isPro(Context context) {
        Long now = System.currentTimeMillis() / 1000;
        Integer tryPro = getInteger(context, "tryPro");
        Integer tryProExpire = getInteger(context, "tryProExpire");
        // Unset keys read as 0, so the result is false; the expiry second itself still counts as
        // valid.
        if (tryPro == 1 && now <= tryProExpire) {
            return true;
        } else {
            return false;
        }
    }

    public static Boolean canAccessProView(Context context) {
        Long now = System.currentTimeMillis() / 1000;
        Integer tryPro = getInteger(context, "tryPro");
        Integer tryProExpire = getInteger(context, "tryProExpire");
        // Thirty days in seconds, 2592000. The result is false only for a member whose expiry lies
        // more than 30 days ahead: with now 0, an expiry of 2592001 gives false and 2592000 gives
        // true, and non-members get true.
        Integer limit = 30 * 24 * 3600;
        if (tryPro == 1 && (now + limit) <= tryProExpire) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Each entry is stored under its own key by runtime type; String, Long and Integer values are
     * written, and other types are skipped unless the key is product.
     */
    public static void updateConfig(Context context, Map<String, Object> data) {
        for (String key : data.keySet()) {
            Object value = data.get(key);
            if (value instanceof String) {
                DuduConfig.putString(context, key, (String) value);
            }
            if (value instanceof Long) {
                DuduConfig.putLong(context, key, (Long)value);
            }
            if (value instanceof Integer) {
                DuduConfig.putInteger(context, key, (Integer)value);
            }
            // A key equal to product, in any case, is read as a map whose key field holds
            // comma-separated codes and whose expire field is a decimal string; it is merged
            // through saveProduct.
            if (key.equalsIgnoreCase("product")) {
                Map<String, String> myProduct = (Map<String, String>)value;
                saveProduct(context, myProduct.get("key"), Integer.valueOf(myProduct.get("expire")));
            }
        }
    }

    public static void updateConfirmServiceTrue(Context context) {
        DuduConfig.putInteger(context, IS_CONFIRMED, 1);
    }

    /**
     * True once updateConfirmServiceTrue has stored 1; an unset key reads as 0.
     */
    public static boolean isUpdatedConfirmService(Context context) {
        Integer version = DuduConfig.getInteger(context, IS_CONFIRMED);
        return (version > 0);
    }

    public static void updateTextSize(Context context, int size) {
        DuduConfig.putInteger(context, TEXT_SIZE, size);
    }

    /**
     * Returns 0 when no size has been saved.
     */
    public static int textSize(Context context) {
        return DuduConfig.getInteger(context, TEXT_SIZE);
    }

    public static boolean isHuawei(Context context) {
        boolean isHuawei = false;
        // Compares the distribution channel reported by DeviceInfo with a fixed name, ignoring
        // case.
        if ("huawei".equalsIgnoreCase(DeviceInfo.channel(context))) {
            isHuawei = true;
        }
        return isHuawei;
    }

    /**
     * Returns codes only; the expiries in the map are not compared with the clock here or by the
     * checks in this class.
     */
    public static Set<String> myProducts(Context context) {
        Map<String, Integer> products = myProductList(context);
        return products.keySet();
    }

    /**
     * The whole map is loaded, each non-empty comma-separated code gets the same expiry, replacing
     * any earlier one, and the map is saved back as JSON. For example, KET,,NJPD with expiry 100
     * stores KET=100 and NJPD=100 and skips the empty piece.
     */
    public static void saveProduct(Context context, String product, Integer expire) {
        Map<String, Integer> products = myProductList(context);
        for (String key : product.split(",")) {
            if (key.length() > 0) {
                products.put(key, expire);
            }
        }
        putString(context, PRODUCTS, JSON.toJSONString(products));
    }

    /**
     * Missing, empty or unparsable JSON yields a new empty HashMap, so callers can add to it.
     */
    public static Map<String, Integer> myProductList(Context context) {
        String productsInfo = getString(context, PRODUCTS);
        if (HQUtil.isNotEmpty(productsInfo)) {
            try {
                Map<String, Integer> products = JSON.parseObject(productsInfo, new TypeReference<Map<String, Integer>>(){});
                return products;
            } catch (Exception ex) {

            }
        }
        return new HashMap<String, Integer>();
    }

    /**
     * A name that HQUtil.isNotEmpty rejects is open to all. Otherwise the first comma-separated
     * item that passes grants access: PRO, in any case, needs active membership, and any other
     * item must match a saved product code exactly. For example, KET,PRO passes for a non-member
     * who bought KET.
     */
    public static boolean canUseFeature(Context context, String featureName) {
        boolean canUse = false;
        if (HQUtil.isNotEmpty(featureName)) {
            for (String feature : featureName.split(",")) {
                if ("PRO".equalsIgnoreCase(feature)) {
                    if (isPro(context)) {
                        return true;
                    }
                } else {
                    if (myProducts(context).contains(feature)) {
                        return true;
                    }
                }
            }
        } else {
            canUse = true;
        }
        return canUse;
    }

    /**
     * Follows the same walk as canUseFeature, except that a PRO item returns true without checking
     * membership, so any name containing PRO is shown.
     */
    public static boolean canShowFeature(Context context, String featureName) {
        boolean canShow = false;
        if (HQUtil.isNotEmpty(featureName)) {
            for (String feature : featureName.split(",")) {
                if ("PRO".equalsIgnoreCase(feature)) {
                    return true;
                } else {
                    if (myProducts(context).contains(feature)) {
                        return true;
                    }
                }
            }
        } else {
            canShow = true;
        }
        return canShow;
    }

    public static boolean canUseNJPD(Context context) {
        return canUseFeature(context, PRODUCT_NJPD);
    }

    public static boolean canUseKET(Context context) {
        return canUseFeature(context, PRODUCT_KET);
    }

    /**
     * Returns the stored purchase records, or a new empty list when none are stored or the JSON
     * cannot be parsed.
     */
    public static List<DuduConfigProduct> paidProducts(Context context) {
        String _paidProducts = DuduConfig.getString(context, BUY_PRODUCTS);
        if (HQUtil.isNotEmpty(_paidProducts)) {
            try {
                List<DuduConfigProduct> products = JSON.parseObject(_paidProducts, new TypeReference<List<DuduConfigProduct>>() {});
                return products;
            } catch (Exception ex) {
            }
        }
        return new ArrayList<DuduConfigProduct>();
    }

    /**
     * Appends one record to the stored list. A null parse result starts a new list; if parsing
     * throws, paid is still the empty list made above, so the stored value is replaced by a list
     * holding only this record.
     */
    public static void addPaidProduct(Context context, DuduConfigProduct product) {
        String _paidProducts = DuduConfig.getString(context, BUY_PRODUCTS);
        List<DuduConfigProduct> paid = new ArrayList<DuduConfigProduct>();
        if (HQUtil.isNotEmpty(_paidProducts)) {
            try {
                paid = JSON.parseObject(_paidProducts, new TypeReference<List<DuduConfigProduct>>() {});
                if (paid == null) {
                    paid = new ArrayList<DuduConfigProduct>();
                }
            } catch (Exception ex) {
                paid.add(product);
                String json = JSON.toJSONString(paid);
                putString(context, BUY_PRODUCTS, json);
                return;
            }
        }
        paid.add(product);
        String json = JSON.toJSONString(paid);
        putString(context, BUY_PRODUCTS, json);
    }

    /**
     * Purchase record that fastjson writes and reads as JSON through these getters and setters.
     */
    public static class DuduConfigProduct {
        private String product;
        private String productName;
        private Date myDate;
        private String code;
        private String tradeNO;

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public Date getMyDate() {
            return myDate;
        }

        public void setMyDate(Date myDate) {
            this.myDate = myDate;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getTradeNO() {
            return tradeNO;
        }

        public void setTradeNO(String tradeNO) {
            this.tradeNO = tradeNO;
        }
    }
}
