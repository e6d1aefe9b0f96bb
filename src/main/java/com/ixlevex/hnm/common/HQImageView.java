/*
 * Shows an image chosen by a string key, trying the quickest source first: a key starting with "@"
 * is decoded from the app's assets, and any other key is read from the file at the path
 * CacheManager.cachePath gives for it. When the chosen source yields no bitmap, the view shows the
 * loader drawable and asks the shared ImageLoader for the key. That depends on ImageLoader having
 * been set up, as HQUtil.initImg does. The download callback writes the result back to that cache
 * file as JPEG, so the next setUrl with the same key is served from disk.
 */
package com.ixlevex.hnm.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixlevex.hnm.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.shehuan.niv.NiceImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HQImageView extends NiceImageView {
    /**
     * The key most recently passed to setUrl; the download callback checks against it so a late
     * result for an older key is not shown.
     */
    private String url;

    public HQImageView(Context context) {
        super(context);
    }

    public HQImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HQImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getUrl() {
        return url;
    }

    /**
     * The Context is passed in separately for asset and cache access; a null url clears the image
     * and starts no load.
     */
    public void setUrl(String url, Context context) {
        this.url = url;
        if (this.url == null) {
            setImageBitmap(null);
            return;
        }

        if (url.startsWith("@")) {
            try {
                AssetManager am = context.getAssets();
                InputStream is = am.open(url.substring(1));
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    // A white background shows behind transparent parts of asset images; cached
                    // and downloaded images leave the background as it was.
                    this.setBackgroundColor(Color.WHITE);
                    return;
                } else {
                    // After this message a failed asset decode falls through to the network load
                    // below, with the same key.
                    Toast.makeText(context, "图片缓存错误:" + url, Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        } else {
            String cachePath = CacheManager.cachePath(context, url);
            // A missing cache file is not an error here; it simply leads on to the download.
            if ((new File(cachePath)).isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(cachePath);
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    return;
                } else {
                    Toast.makeText(context, "图片缓存错误:" + url, Toast.LENGTH_LONG).show();
                }
            }
        }

        try {
            // Placeholder while loading; a failure here is only logged, so the download still
            // starts.
            setImageResource(R.drawable.hnm_loader);
        }catch (Exception e) {
            e.printStackTrace();
        }
        HQImageView imgView = this;
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                if (loadedImage != null) {
                    // Caches under the URI the loader reports, at JPEG quality 80; a write failure
                    // is only logged and does not stop the bitmap being shown.
                    String cachePath = CacheManager.cachePath(context, imageUri);
                    try (BufferedOutputStream bos
                                = new BufferedOutputStream(new FileOutputStream(cachePath))) {
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Skips the update when setUrl has since been called with another key, e.g. a
                // reused view that moved from a.png to b.png; a null current url never matches
                // either.
                if (imageUri.equalsIgnoreCase(imgView.url)) {
                    imgView.setImageBitmap(loadedImage);
                }
            }
        });
    }
}
