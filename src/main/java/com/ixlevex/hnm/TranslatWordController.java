/*
 * Keeps a lowercase-word-to-translation map, fetched from the server for one translation id, and
 * shows a single word's translation in a given TextView. loadTranslate replaces the map on the
 * main thread once the response is decoded and parsed. Until then, or if the request fails, the
 * map stays as it was (empty at first), so showTranslate shows nothing. showTranslate always hides
 * the view first and reveals it only on a dictionary hit; hideTranslate just hides it.
 */
package com.ixlevex.hnm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.server.DuduWordTranslate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class TranslatWordController {
    private Context context;
    private TextView dictTextView;
    /**
     * Keys are looked up lowercased, so a hit depends on the server sending lowercase keys.
     */
    protected Map<String, String> wordToTranslate;

    public TranslatWordController(Context context, TextView dictTextView){
        this.context = context;
        this.dictTextView = dictTextView;
        this.wordToTranslate = new HashMap<>();
    }

    public void loadTranslate(int title_tran_id){
        ServerDataDaoImpl serverDataDao = new ServerDataDaoImpl();
        serverDataDao.wordsTranslate(title_tran_id, context, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String responseStr  = response.body().string();
                DuduWordTranslate duduWordTranslate = JSON.parseObject(ServerDataDao.checkAndDecode(responseStr),DuduWordTranslate.class);
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The map is swapped on the main thread, the same thread that runs
                    // showTranslate from the UI, so a lookup never sees a half-applied update.
                    wordToTranslate = duduWordTranslate.getData().getTran();
                });
            }

            // Failures are ignored and the previous map is kept.
            @Override
            public void failed(IOException e) {
            }
        });
    }

    public void hideTranslate(){
        this.dictTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Example: showTranslate("Apple") looks up "apple" and, if found, displays "Apple " followed
     * by the translation; tapping the view hides it again. A miss or a null word leaves the view
     * hidden.
     */
    public void showTranslate(String word){
        this.dictTextView.setVisibility(View.INVISIBLE);
        if(word == null){
            return;
        }
        String w = word.toLowerCase();
        String dicStr = this.wordToTranslate.get(w);
        if(dicStr != null){
            this.dictTextView.setVisibility(View.VISIBLE);
            this.dictTextView.setOnClickListener(view -> {
                view.setVisibility(View.INVISIBLE);
            });
            this.dictTextView.setText(word + " " + this.wordToTranslate.get(w));
        }
    }

}
