/*
 * Maps URLs to flat files in the app cache directory and unpacks downloaded zip archives into
 * them. Each cache name is a fixed prefix plus the HQUtil.md5Decode32 string of the URL, so
 * cachePath, isUrlCached and the unzip steps agree on names without any index. processZip is the
 * entry point. It saves the stream to a staging file, then either extracts it directly or takes
 * the encoded route: read hnf.json, undo the unit swap in each listed part, Base64-decode the
 * parts into a second zip, and extract that. Every extracted entry is cached under the base URL
 * plus the entry name.
 */
package com.ixlevex.hnm.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.model.hnf.HnfFile;
import com.ixlevex.hnm.model.hnf.HnfPackage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class CacheManager {

    /**
     * The prefix marks the files this class owns, since clearAllCache deletes only names that
     * start with it; changing it leaves existing cache files behind.
     */
    public static final String CACHE_PREFIX = "c_";

    /**
     * The name depends only on the URL, so any caller can recompute the path at lookup time.
     */
    public static String fileName(String url){
        return CACHE_PREFIX + HQUtil.md5Decode32(url);
    }

    public static String cacheRoot(Context context){
        return context.getCacheDir().getAbsolutePath();
    }

    public static String cachePath(Context context, String url){
        return cacheRoot(context) + "/" + fileName(url);
    }

    /**
     * A directory at that path does not count as cached.
     */
    public static Boolean isUrlCached(Context context, String url){
        File file = new File(cachePath(context, url));
        return file.exists() && file.isFile();
    }

    /**
     * 保存下载的zip文件
     * @param is
     * @param to
     * @throws IOException
     */
    private static void saveZip(InputStream is, String to)throws IOException{
        byte[] bytes = new byte[1024];
        int len;
        FileOutputStream fos = new FileOutputStream(to);
        while ((len = is.read(bytes)) != -1){
            fos.write(bytes, 0, len);
            fos.flush();
        }
        fos.close();
        is.close();
    }
    /**
     * Decodes the encoded package format and leaves a plain zip, cached at the URL plus "new.zip",
     * which is then extracted under url.
     */
    private static void unzipHnf(String path, Context context, String url) throws IOException {

        ZipFile zipFile = new ZipFile(path);
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(path));
        // One ZipInputStream pass maps entry names to entries, so parts can be found by the names
        // hnf.json gives; the actual data is read through ZipFile.
        HashMap<String, ZipEntry> hashMap = new HashMap<>();
        ZipEntry entry;
        while ((entry = zipInputStream.getNextEntry())!=null){
            hashMap.put(entry.getName(), entry);
        }
        zipInputStream.close();
        // hnf.json lists the encoded part files
        ZipEntry hnfJson = hashMap.get("hnf.json");
        // Without hnf.json nothing is extracted and no exception is raised; processZip still
        // deletes the staged zip afterward.
        if (hnfJson==null){
            zipFile.close();
            return;
        }
        String hnfJsonStr = inputStream2String(zipFile.getInputStream(hnfJson));
        HnfPackage hnfPackage = JSON.parseObject(hnfJsonStr, HnfPackage.class);
        String newZipFile = cachePath(context, url + "new.zip");
        OutputStream outputStream = new FileOutputStream(newZipFile);
        // Decoded parts are appended in the order hnf.json lists them, so that order defines the
        // byte order of the rebuilt zip.
        for (HnfFile hnfFile : hnfPackage.getFiles()) {
            String hnfFileText = processOneHnf(zipFile, hnfFile.getFile(), hashMap.get(hnfFile.getFile()));
            decodeAndWriteWithBytes(hnfFileText, outputStream);
        }
        outputStream.close();
        zipFile.close();
        unzip(newZipFile, context, url);
    }

    /**
     * The part's file name carries its layout. The first three characters are dropped and the rest
     * is split on the digit 0; fields 1 and 2 give the unit width and the units per block. For
     * example, "abcq04030" becomes "q04030", splits to [q, 4, 3], and gives width 4 and block size
     * 3. Because 0 is the separator, neither number may contain a 0 digit.
     */
    private static String processOneHnf(ZipFile zipFile, String name, ZipEntry zipEntry) throws IOException {
        String[] splittedName = name.substring(3).split("0");
        int unitWidth = Integer.parseInt(splittedName[1]);
        int blockSize = Integer.parseInt(splittedName[2]);
        InputStream inputStream = zipFile.getInputStream(zipEntry);
        String text = inputStream2String(inputStream);
        inputStream.close();
        StringBuilder stringBuilder = new StringBuilder();

        // restore the original order of the swapped units in each block
        int textLen = text.length();

        // A block spans blockSize*unitWidth characters, and only the last block may be shorter.
        // With width 4 and block size 3, a 30-character text gives blocks of 12, 12 and 6, and
        // total = ceil(30/12) = 3.
        int bytes = blockSize * unitWidth;
        int total = (int) Math.ceil(textLen * 1.0f / bytes);
        for (int i = 0; i < total; i++)  {
            int start = bytes * i ;
            int end = start + bytes;
            if (end > textLen)  {
                end = textLen;
            }
            String sub = text.substring(start, end);
            int subLen = sub.length();
            // tTotal is the index of the last unit in the block, not a count. Twelve characters at
            // width 4 give units 0..2, so tTotal = 2.
            int tTotal = (int) Math.ceil(subLen * 1.0f / unitWidth) - 1;

            // Adjacent units k and k+1 are swapped only while k+1 < tTotal, so the last unit
            // always stays in place. With tTotal = 2 the order is 1,0,2; with 3 it is 1,0,2,3;
            // with 4 it is 1,0,3,2,4. With only two units (tTotal = 1) nothing moves.
            for (int ii = 0; ii <= tTotal; ii++)  {
                int tStart = 0;
                if (ii % 2 == 0) {
                    tStart = ii+1;
                    if (tStart >= tTotal) {
                        tStart = ii;
                    }
                } else {
                    tStart = ii<tTotal ? ii-1 : ii;
                }
                // Unit offsets are relative to the block, so the block start i*bytes is added
                // back. The end is clamped because the final unit of the last block can be shorter
                // than unitWidth.
                start = tStart * unitWidth +  i * bytes;
                end = start + unitWidth;
                if (end>textLen) {
                    end = textLen;
                }
                sub = text.substring(start, end);
                stringBuilder.append(sub);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Decodes the whole text in memory, then streams it out in 1 KB chunks. From API 26 the
     * java.util basic decoder is used, and it rejects characters outside the Base64 alphabet, such
     * as line breaks. On older versions the Android decoder with DEFAULT flags is used.
     */
    private static void decodeAndWriteWithBytes(String text, OutputStream outputStream) throws IOException {
        byte[] bytes;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bytes = Base64.getDecoder().decode(text);
        } else {
            bytes = android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        }
        InputStream byteStream = new ByteArrayInputStream(bytes);
        byte[] buff = new byte[1024];
        while (true) {
            int len = byteStream.read(buff);
            if (len == -1) {
                break;
            }
            outputStream.write(buff, 0, len);
        }
        byteStream.close();
    }

    /**
     * Reads until end of stream and decodes the bytes with the platform default charset. The
     * stream is left open for the caller.
     */
    private static String inputStream2String(InputStream is) throws IOException{
        StringBuffer sb = new StringBuffer();
        byte[] buff = new byte[4096];
        while (true){
            int bytes = is.read(buff);
            if (bytes == -1){
                break;
            }
            String part = new String(buff, 0, bytes);
            sb.append(part);
        }
        return sb.toString();
    }
    /**
     * Extracts every entry of the zip at path into the flat cache root. Entries are listed with
     * ZipInputStream and read through ZipFile, and an existing cache file with the same name is
     * overwritten.
     */
    private static void unzip(String path, Context context, String url) throws IOException {


            ZipFile zipFile = new ZipFile(path);
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(path));
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry())!=null){
                // Entry "a.png" under base "base/" is stored as if "base/a.png" had been
                // downloaded, so later lookups use the combined string.
                String fileUrl = url + entry.getName();
                String toPath = cachePath(context, fileUrl);
                System.out.print("\n url = " + fileUrl + " path:" + toPath);
                File file = new File(toPath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdir();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }

                InputStream fis = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int len;
                while ((len = fis.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
                fis.close();
                os.close();
            }
            zipInputStream.close();
            zipFile.close();

    }

    /**
     * Stages the download at the cache path of zipUrl, extracts it under url, then deletes the
     * staged file. isPlain picks direct extraction or the hnf route; being a Boolean, a null value
     * throws on unboxing.
     */
    public static void processZip(Context context, InputStream is, String url, String zipUrl, Boolean isPlain) throws IOException {
        String zipPath = cachePath(context, zipUrl);
        saveZip(is, zipPath);
        if (isPlain) {
            unzip(zipPath, context, url);
        } else {
            unzipHnf(zipPath, context, url);
        }

        File temp = new File(zipPath);
        if (temp.isFile()) {
            temp.delete();
        }
    }

    /**
     * Deletes only top-level files whose names start with CACHE_PREFIX. Directories and other
     * files in the cache root are kept, and subdirectories are not searched.
     */
    public static void clearAllCache (Context context) {
        File file = new File(CacheManager.cacheRoot(context));
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] fileList = file.listFiles();
        Log.d("CacheManager", "fileList：" + (fileList == null ? "files = null" : fileList.length));
        if (fileList != null && fileList.length != 0) {
            for (File tempFile : fileList) {
                if (tempFile.isDirectory()) {
                    Log.d("CacheManager", "isDirectory");
                } else if (tempFile.getName().startsWith(CacheManager.CACHE_PREFIX)) {
                        Log.d("CacheManager", "deleteFile：" + tempFile.getAbsolutePath());
                        tempFile.delete();
                }
            }
        }
    }
}
