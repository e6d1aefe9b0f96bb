/*
 * Declares the server requests the app can make, each of which reports its outcome through an
 * HttpClient.MyCallback. It also provides static helpers that turn an encoded response body back
 * into plain JSON. checkAndDecode is the entry point: it parses the envelope and passes the
 * payload to decodeData, which restores the original block order. decodeData then hands the text
 * to decodeMyCode for two rounds of Base64 decoding. The helpers keep no state and work only on
 * their arguments.
 */
package com.ixlevex.hnm.dao;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.model.server.DuduBase;
import com.ixlevex.hnm.model.server.DuduEncryptData;
import com.ixlevex.hnm.model.server.DuduEncryptResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ServerDataDao {
    void index(Context ctx, HttpClient.MyCallback myCallback);

    void products(Context ctx, HttpClient.MyCallback myCallback);

    void myProducts(String appId, Context ctx, HttpClient.MyCallback myCallback);

    void getProduct(String appId, String code, Context ctx, HttpClient.MyCallback myCallback);

    void joinClass(String number, String name, Context ctx, HttpClient.MyCallback myCallback);

    void useCode(String appId, Context ctx, HttpClient.MyCallback myCallback);

    void huaweiBuy(Context ctx, String appId, String productCode, Boolean isSubs, HttpClient.MyCallback myCallback);

    void gpc(Integer gpcId, Context ctx, HttpClient.MyCallback myCallback);

    void upload(Context ctx, String fileFormName, File file, HttpClient.MyCallback myCallback);

    void question(Context ctx, Integer quickCheckId, HttpClient.MyCallback myCallback);

    void postCheckResult(Context ctx, List<Map<String, String>> postData, HttpClient.MyCallback myCallback);

    void quickCheckGroup(int qcgId, Context ctx, HttpClient.MyCallback myCallback);

    void books(Context ctx, HttpClient.MyCallback myCallback);

    void book(Context ctx, Integer id, HttpClient.MyCallback myCallback);

    void ket_entry(Context ctx, Integer entryId, HttpClient.MyCallback myCallback);

    void ket_word_data(Context ctx, Integer wordId, HttpClient.MyCallback myCallback);

    void ket_card(Context ctx, Integer cardId, HttpClient.MyCallback myCallback);

    void translate(Integer wordId, Context ctx, HttpClient.MyCallback myCallback);

    void wordsTranslate(Integer wordId, Context ctx, HttpClient.MyCallback myCallback);

    void do_pratice(Context ctx, Integer wordId, HttpClient.MyCallback myCallback);

    void get(Context ctx, String url, HttpClient.MyCallback myCallback);

    void getUrl(Context ctx, String url, HttpClient.MyCallback myCallback);

    void post(Context ctx, String url, HttpClient.MyCallback myCallback);

    void setting(Context ctx, String group, HttpClient.MyCallback myCallback);

    void uploadSound(Context ctx, File file, HttpClient.MyCallback myCallback);

    void syncEbhsLog(Context ctx, Map<String, String> data, HttpClient.MyCallback myCallback);

    void quizForWords(Context ctx, List<String> words, HttpClient.MyCallback myCallback);

    void wxLogin(Context ctx, String appid, HttpClient.MyCallback myCallback);

    void wxOrder(Context ctx, String appid, HttpClient.MyCallback myCallback);

    void wxPay(Context ctx, String order, String transId, HttpClient.MyCallback myCallback);

    void qrPay(Context ctx, String order, String transId, HttpClient.MyCallback myCallback);

    /**
     * Returns the body unchanged unless it parses as an envelope whose data object carries a
     * non-null inner data string. Any exception along the way is swallowed and also yields the
     * original text, including a malformed envelope, a bad ev header or invalid Base64.
     */
    static String checkAndDecode(String originResp) {
        try {
            // 判断是否需要解码
            DuduEncryptResponse res = JSON.parseObject(originResp, DuduEncryptResponse.class);
            if (res.getData() != null && res.getData().getData() != null) {
                String decodeStr = decodeData(res.getData());
                DuduBase base = new DuduBase<>();
                base.setCode(res.getCode());
                base.setMsg(res.getMsg());
                base.setTime(res.getTime());
                // The decoded text is spliced in raw as the value of data, so it must itself be
                // valid JSON. Dropping the first character of the serialized base removes its
                // opening brace, so its code, msg and time fields continue the same object.
                return "{\"data\":" + decodeStr + "," + JSON.toJSONString(base).substring(1);
            }
        } catch (Exception e) {
        }
        return originResp;
    }

    static String decodeData(DuduEncryptData encryptData) {
        String rawStr = encryptData.getData();
        String signStr = encryptData.getEv();
        // The ev header is read by position and must be at least five characters long. Characters
        // 2 and 3 give the block length as a decimal number, and character 4 gives the group
        // count.
        String signPre = signStr.substring(0, 2);
        String blockSizeStr = signStr.substring(2, 4);
        String randomSizeStr = signStr.substring(4, 5);
        int blockSize = Integer.valueOf(blockSizeStr);
        int randomSize = Integer.valueOf(randomSizeStr);
        Map<Integer, List> resMap = new HashMap<>();

        // The first blockSize characters of the payload are skipped outright.
        String rawSubString = rawStr.substring(blockSize);
        StringBuilder decodeStringBuilder = new StringBuilder();
        int decodeStringLen = rawSubString.length();
        // The final block, full or partial, is appended unchanged at the end; only the blocks
        // before it are reordered. With 16 characters and blockSize 2, lastSize is 2 and blocks 0
        // to 6 are reordered.
        int lastSize = (decodeStringLen % blockSize) == 0 ? blockSize : decodeStringLen % blockSize;
        int decodeStringLenNoFull = decodeStringLen - lastSize;
        List<String> blocks = new ArrayList<>();
        for (int blockStart = 0; blockStart < decodeStringLenNoFull; blockStart += blockSize) {
            String block = rawSubString.substring(blockStart, blockStart + blockSize);
            blocks.add(block);
        }
        List<Integer> blockGroupSizes = new ArrayList<>();
        int blocksSize = blocks.size();
        // Blocks are split into randomSize consecutive groups whose sizes differ by at most one,
        // with the larger groups first. For example, 7 blocks in 3 groups gives sizes 3, 2 and 2,
        // and start indexes 0, 3 and 5.
        int eachBlockMore = (int) Math.ceil(blocksSize * 1.0f / randomSize);
        int eachBlockLess = (int) Math.floor(blocksSize * 1.0f / randomSize);
        // A group count or block length of zero throws ArithmeticException at a modulo, which
        // checkAndDecode catches.
        int moreBlockGroupCount = blocksSize % randomSize;
        for (int i = 0; i < randomSize; i++) {
            blockGroupSizes.add(i < moreBlockGroupCount ? eachBlockMore : eachBlockLess);
        }
        List<Integer> blockGroupStartIndexes = new ArrayList<>();
        blockGroupStartIndexes.add(0);
        int lastTotal = 0;
        for (int i = 0; i < randomSize - 1; i++) {
            lastTotal += blockGroupSizes.get(i);
            blockGroupStartIndexes.add(lastTotal);
        }
        // Row i takes the i-th block of each group that has one, so the example above yields
        // blocks 0, 3, 5, 1, 4, 6, 2.
        for (int i = 0; i < eachBlockMore; i++) {
            for (int j = 0; j < randomSize; j++) {
                int groupIndex = j % randomSize;
                int blockIndex = blockGroupStartIndexes.get(groupIndex) + i;
                if (i >= blockGroupSizes.get(groupIndex)) {
                    continue;
                }
                if (blockIndex < blocks.size()) {
                    decodeStringBuilder.append(blocks.get(blockIndex));
                }
            }
        }
        decodeStringBuilder.append(rawSubString.substring(decodeStringLenNoFull, decodeStringLenNoFull + lastSize));

        return decodeMyCode(decodeStringBuilder.toString());
    }

    static String decodeMyCode(String rawStr) {
        // The first decoded result is read as text and decoded again. From API 26 the java.util
        // basic decoder is used, which rejects line breaks; older devices use android.util.Base64
        // with DEFAULT flags.
        byte[] decode1 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? Base64.getDecoder().decode(rawStr) : android.util.Base64.decode(rawStr, android.util.Base64.DEFAULT);
        String decodeStr1 = new String(decode1);
        byte[] decode2 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? Base64.getDecoder().decode(decodeStr1) : android.util.Base64.decode(decodeStr1, android.util.Base64.DEFAULT);
        return new String(decode2);
    }
}
