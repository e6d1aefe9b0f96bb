package com.ixlevex.hnm.dao.db;

import android.content.Context;

import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import okhttp3.Response;

/**
 * LitePal entity for a voice recording of one book page. The file lives in the cache directory
 * under fileName.
 */
public class DuduRecord extends LitePalSupport {
    private long id;
    String fileName;
    String book;
    String en;
    int page;
    Date ctime;
    String img;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Date getCtime() {
        return ctime;
    }

    public void setCtime(Date ctime) {
        this.ctime = ctime;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * The newest recording of this book page, or null. Screens opened without a "book" extra pass
     * null, which matches no row (a null bind value would throw).
     */
    public static DuduRecord lastRecord(String book, int page) {
        return LitePal.where("book=? and page=?", "" + book, "" + page).order("id desc").findFirst(DuduRecord.class);
    }

    /**
     * Saves the row, then uploads the sound file. The upload's reply is not used.
     */
    public void saveAndUpload(Context context) {
        save();
        new ServerDataDaoImpl().uploadSound(context, new File(context.getCacheDir(), fileName), new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                response.close();
            }

            @Override
            public void failed(IOException e) {
            }
        });
    }
}
