/*
 * Static helpers used by the app's views: image-loader setup, number and string checks, MD5 hex
 * digests, random selection of values or list items, rounded-rectangle drawables, dp/px conversion
 * and reading asset text. The methods keep no state of their own. The only shared state they touch
 * is the ImageLoader singleton, which initImg configures on its first call and leaves alone on
 * later calls.
 */
package com.ixlevex.hnm.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.ixlevex.hnm.dao.HttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class HQUtil {
    public static boolean isUrl(String url){
        if (url == null) {
            return false;
        }

        if (url.startsWith("http://")) {
            return true;
        }

        if (url.startsWith("https://")) {
            return true;
        }

        return false;
    }

    public static void initImg(Context c) {
        // The guard makes repeated calls harmless; the first configuration stays in force.
        if (!ImageLoader.getInstance().isInited()) {

            // Image downloads honour the server setting (HttpClient.serverUrl) like every request.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c).imageDownloader(new BaseImageDownloader(c.getApplicationContext()) {
                // Each network fetch passes its URI through HttpClient.serverUrl first, while
                // callers and their callbacks still see the URI they passed in.
                @Override
                protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                    return super.getStreamFromNetwork(HttpClient.serverUrl(imageUri), extra);
                }
            }).build();
            ImageLoader.getInstance().init(config);
        }
    }

    public static float parseFloat(String value) {
        // Null and empty give 0; any other text that is not a float makes Float.parseFloat throw
        // NumberFormatException.
        if (value == null || "".equals(value)) {
            return 0F;
        }

        return Float.parseFloat(value);
    }

    /**
     * 对字符串md5加密(小写+数字)
     *
     * @param str 传入要加密的字符串
     * @return MD5加密后的字符串
     */
    public  static String md5Decode32(String str) {
        // Null gives null. Each digest byte becomes two lowercase hex digits, so the result is
        // always 32 characters; a byte of 0x0a gives "0a" because of the zero padding below.
        if (str == null) {
            return null;
        }

        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("utf-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte aDigest : digest) {
            int v = aDigest & 0xFF;
            if (v < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(v));
        }
        return hexString.toString();
    }

    /**
     * 随机生成一个指定长度的数组，元素取自0到S-1
     * 其中必定包含已产生的数existNum
     *
     * @param N               要生成的数组的长度
     * @param S               数组中的最大值
     * @param existNum        已经产生了的数值
     * @return 随机数组
     */
    public static Integer[] getRandomArray(int N, int S, int existNum) {
        // Returns null when N exceeds S or existNum is S or more. Otherwise it shuffles all of
        // 0..S-1, keeps existNum plus the first N-1 other values, then shuffles those N again so
        // existNum is not always first. Example N=3, S=5, existNum=2: the shuffle [4,2,0,3,1]
        // yields [2,4,0], which is returned in a random order.
        if (N > S || existNum >= S) {
            return null;
        }

        Integer[] retArray = new Integer[S];
        for (int i = 0; i < S; i++) {
            retArray[i] = i;
        }

        retArray = getRandomArray(S, retArray);

        // When N equals S, the full permutation already holds every value, including existNum.
        if (N == S) {
            return retArray;
        }

        Integer[] array = new Integer[N];
        array[0] = existNum;

        // 取出几个key
        for (int i = 1, j = 0; i < N && j < S; j++) {
            // Comparing Integer with int unboxes, so values compare by number and not by
            // reference.
            if (retArray[j] != existNum) {
                // 跳过已产生的值，避免重复
                array[i] = retArray[j];
                i++;
            }
            if (i >= N) {
                break;
            }
        }

        // This is the final reshuffle; N equals array.length here, so this call does not return
        // null.
        return getRandomArray(N, array);
    }


    /**
     * 给数组重新排序
     *
     * @param N               长度
     * @param array           原始数组
     * @return 新数组
     */
    public static Integer[] getRandomArray(int N, Integer[] array) {
        // Draws N distinct positions without replacement by removing each picked element from a
        // working copy, so the caller's array is left unchanged. Returns null when N exceeds the
        // array's length; null elements are carried over as null.
        List<Integer> list = new ArrayList<>();

        for (Integer value : array) {
            list.add(value);
        }

        Integer[] retArray;
        Random r = new Random();

        if (N > list.size()) {
            return null;
        }
        retArray = new Integer[N];

        for (int i = 0; i < N; i++) {
            int num = r.nextInt(list.size());
            retArray[i] = list.get(num);
            list.remove(num);
        }
        return retArray;
    }

    public static GradientDrawable getRoundRectDrawable(int radius, int color,
                                                        boolean bgOrStroke, int stroke) {

        // The eight values are the x and y radii of the four corners, all equal here.
        float radii[] = new float[]{radius, radius, radius,
                radius, radius, radius,radius,radius};

        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setCornerRadii(radii);
        // With bgOrStroke true the shape is filled with color and has no outline; with false it is
        // transparent and outlined in color at the given stroke width.
        int bgColor = bgOrStroke ? color : Color.TRANSPARENT;
        gd.setColor(bgColor);
        int strokeWidth = bgOrStroke ? 0 : stroke;
        gd.setStroke(strokeWidth, color);

        return gd;
    }

    public static <T> List<T> randomList(List<T> oldlist, int size) {

        // Null and single-item lists come back as the same object, not a copy, whatever size is.
        if (oldlist == null || oldlist.size() <= 1) {
            return oldlist;
        }

        // Larger sizes are clamped to the list size; a size of 0 or less skips the loop and
        // returns an empty list.
        if (size > oldlist.size()) {
            size = oldlist.size();
        }

        /*
         * 最简单的方式还是
         * 1 生成随机不重复函数
         * 2 加入一个list
         * 3 然后按照这些随机输出的序号取出相应的数字
         *
         */
        Set<Integer> rset = new HashSet<>();
        List<T> nlist = new ArrayList<>();
        // Draws random indices until size distinct ones are collected, adding items in draw order.
        // Indices are unique but values are not, so equal items in oldlist can both be picked.
        while(rset.size() < size){
            int value = (int)(Math.random()*oldlist.size());
            if(!rset.contains(value)){
                rset.add(value);
                nlist.add(oldlist.get(value));
            }
        }

        return nlist;
    }

    public static int dip2px(Context context, float dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28px.
        return (int)(dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction, e.g. 100px at density 2.75 gives 36.36 + 0.5,
        // truncated to 36dp.
        return (int)(pxValue / scale + 0.5f);
    }

    public static String AssetJSONFile(String filename, Context context) throws IOException {
        AssetManager manager=context.getAssets();
        InputStream file = manager.open(filename);
        // The buffer is sized by available() and filled with a single read; the bytes are decoded
        // with the platform default charset.
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();
        return new String(formArray);
    }

    public static boolean isNotEmpty(String text) {
        // Only null and zero-length text count as empty; text of only spaces counts as not empty.
        if (text == null || text.length() == 0) {
            return false;
        }

        return true;
    }
}
