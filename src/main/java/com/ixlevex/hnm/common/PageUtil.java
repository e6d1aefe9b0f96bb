/*
 * Builds a book page's views on a RelativeLayout from its page model. layoutPage fits the page's
 * design size to the screen, which gives a scale and a left/top offset. It then adds the
 * background image, the extra images, the texts and the buttons in that order, so later views are
 * drawn over earlier ones. Each element has a rect string in design units that rectFromString
 * turns into pixel margins and size, using the same scale and offset. Colours and fonts come from
 * short comma-separated strings parsed here, and addLastPage appends a closing page built from the
 * same model types.
 */
package com.ixlevex.hnm.common;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevex.hnm.BookViewActivity;
import com.ixlevex.hnm.R;
import com.ixlevex.hnm.model.page.PageButton;
import com.ixlevex.hnm.model.page.PageData;
import com.ixlevex.hnm.model.page.PageImage;
import com.ixlevex.hnm.model.page.PageItem;
import com.ixlevex.hnm.model.page.PageSize;
import com.ixlevex.hnm.model.page.PageText;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageUtil {
    /**
     * Buttons get view ids 100, 101, … in list order on each page, so a shared click listener can
     * tell them apart by id minus this value.
     */
    public static final int BTN_TAG_START = 100;

    /**
     * Upper limit for auto-sized text in layoutTexts; because it is public and mutable, a change
     * applies to every page laid out afterwards.
     */
    public static int maxFontSize = 40;
    public static int colorFromString(String colorString) {
        // Accepted forms are "r,g,b,a" or "r,g,b" with channels from 0 to 1, or a six-digit hex
        // colour with or without one extra part. A null string throws here, so callers check for
        // empty first.
        String[] array = colorString.split(",");
        if (array.length >= 4) {
            int [] rgba = new int[4];
            for (int i=0; i<4; i++) {
                // Each channel is scaled by 255 and rounded, e.g. "1,0.5,0,1" gives alpha 255, red
                // 255, green 128, blue 0. The fourth value is alpha, even though argb takes alpha
                // first.
                rgba[i] = Math.round(HQUtil.parseFloat(array[i]) * 255);
            }

            return Color.argb(rgba[3], rgba[0], rgba[1], rgba[2]);
        }

        if (array.length >= 3) {
            int [] rgba = new int[3];
            for (int i=0; i<3; i++) {
                rgba[i] = Math.round(HQUtil.parseFloat(array[i]) * 255);
            }

            return Color.rgb(rgba[0], rgba[1], rgba[2]);
        }

        // With exactly two parts, the first is read as hex and the second is ignored;
        // Color.parseColor throws IllegalArgumentException on a malformed value.
        if (array.length == 2) {
            return Color.parseColor("#" + array[0]);
        }

        // A single six-character part such as "333333" is read as opaque hex; any other single
        // string falls back to white.
        if (array[0].length() == 6) {
            return Color.parseColor("#" + array[0]);
        }

        return Color.rgb(255, 255, 255);
    }

    /**
     * 将文本列表里面的单词与文件名对照提取出来
     * @return
     */
    public static Map<String, String> wordsToMp3(List<PageText> listText) {
        // Merges every word map of every text into one map; a key seen again overwrites the
        // earlier value, and null texts or word lists are skipped. A null list gives an empty map.
        Map<String, String> retList = new HashMap<>();
        if (listText == null) {
            return retList;
        }

        for (PageText pt : listText) {
            if (pt != null && pt.getWords() != null)  {
                for (Map<String, String> lt : pt.getWords()) {
                    for (String key  : lt.keySet()) {
                        retList.put(key, lt.get(key));
                    }
                }
            }
        }

        return retList;
    }

    public static int [] rectFromString(String rect, int left, int top, float scale) {
        // Two forms, both in design units, are returned as pixel {left, top, width, height}.
        // "x1,y1/x2,y2" gives two corners: "10,20/110,70" with left 5, top 0 and scale 2 gives
        // {25, 40, 200, 100}.
        String [] array = rect.split("/");
        if (array.length == 2) {
            String [] startPoint = array[0].split(",");
            String [] endPoint = array[1].split(",");

            return new int[] {
                    left + Math.round(HQUtil.parseFloat(startPoint[0]) * scale),
                    top + Math.round(HQUtil.parseFloat(startPoint[1]) * scale),
                    Math.round(HQUtil.parseFloat(endPoint[0]) * scale - HQUtil.parseFloat(startPoint[0]) * scale),
                    Math.round(HQUtil.parseFloat(endPoint[1]) * scale - HQUtil.parseFloat(startPoint[1]) * scale),
            };
        }

        // Otherwise the form is "x,y,w,h", which needs at least four values; only the position is
        // shifted by left and top, and the size is only scaled.
        String [] values = rect.split(",");

        return new int[] {
                left + Math.round(HQUtil.parseFloat(values[0]) * scale),
                top + Math.round(HQUtil.parseFloat(values[1]) * scale),
                Math.round(HQUtil.parseFloat(values[2]) * scale),
                Math.round(HQUtil.parseFloat(values[3]) * scale)
        };
    }

    /**
     * @param parent
     * @param pageIndex
     * @param bookViewActivity
     * @param bookViewPage
     * @param pageItem
     */
    public static void layoutPage(ViewGroup parent,
                                  int pageIndex,
                                  BookViewActivity bookViewActivity,
                                  View bookViewPage,
                                  PageItem pageItem,
                                  int originWidth,
                                  int originHeight,
                                  View.OnClickListener listener,
                                  Integer strokeSize,
                                  Boolean isHomePage)
    {

        // isHomePage is unboxed, so it must not be null; strokeSize may be null.
        DisplayMetrics dm = DeviceInfo.getScreenMetrics(bookViewActivity);

        int containWidth = dm.widthPixels;
        int containHeight = dm.heightPixels;

        RelativeLayout bookLayout = bookViewPage.findViewById(R.id.book_layout);

        float scale = 1;

        // 判定，
        // 如果容器比较宽
        int scaleW = containWidth;
        int scaleH = containHeight;
        // Fits the page inside the screen while keeping its aspect ratio. Example: a 1080×2340
        // screen and a 1024×768 page give 0.46 < 1.33, so the page fills the width: scaleH =
        // round(768·1080/1024) = 810 and scale ≈ 1.055.
        if (containWidth * 1F / containHeight < originWidth * 1F / originHeight) {
            scaleH = Math.round(originHeight * containWidth * 1f / originWidth);
            scaleW = containWidth;
        } else {
            // 容器比较高
            scaleW = Math.round(originWidth * containHeight * 1F / originHeight);
            scaleH = containHeight;
        }

        scale = scaleW * 1F / originWidth;

        // Centres the fitted page; in the example rl = 0 and rt = round((2340 − 810)/2) = 765.
        int rl = Math.round((containWidth - scaleW) * 1F / 2);
        int rt = Math.round((containHeight - scaleH) * 1F / 2);

        // The home page always fills the width. When the screen is relatively wider than the page,
        // scaleH exceeds the screen height, rt turns negative and the page extends past the top
        // and bottom edges.
        if (isHomePage) {
            rl = 0;
            scaleH = Math.round(originHeight * containWidth * 1f / originWidth);
            rt = (containHeight - scaleH) / 2;
            scale = containWidth * 1f / originWidth;

            scaleW = containWidth;
        }

        TextView textView2 = bookViewPage.findViewById(R.id.textView2);
        textView2.setVisibility(View.INVISIBLE);

        // The background is added first so every view added after it is drawn on top; it is sized
        // to the whole fitted page rather than by a rect.
        if (pageItem.getImage() != null) {
            PageUtil.layoutImg(bookViewActivity, bookLayout, pageItem.getImage(), rl, rt, scaleW, scaleH, isHomePage);
        }

        PageUtil.layoutImages(bookViewActivity, bookLayout, pageItem, rl, rt, scale);
        PageUtil.layoutTexts(bookViewActivity, bookLayout,  pageItem, rl,  rt, scale, strokeSize);
        PageUtil.layoutButtons(bookViewActivity, bookLayout, pageItem, rl, rt, scale, listener);
    }

    public static void layoutImg(BookViewActivity bookViewActivity,
                                 RelativeLayout layout,
                                 String img,
                                 int left,
                                 int top,
                                 int width,
                                 int height,
                                 boolean sCenter)
    {
        HQImageView queImageView = new HQImageView(bookViewActivity);
        // Asset images ("@" prefix) are decoded here directly; anything else is appended to the
        // activity's base URL and handed to HQImageView, which loads it from its cache or by
        // download. A failed asset open is only logged and leaves the view empty.
        if (img.startsWith("@")) {
            try {
                AssetManager am = bookViewActivity.getAssets();
                InputStream is = am.open(img.substring(1));
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                queImageView.setImageBitmap(bitmap);
                queImageView.setBackgroundColor(Color.WHITE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            queImageView.setUrl(bookViewActivity.getBaseUrl() + img, bookViewActivity);
        }

        if (sCenter) {
            queImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The explicit size replaces WRAP_CONTENT; the margins place the view relative to the
        // layout's top-left corner.
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.width = width;
        layoutParams.height = height;
        queImageView.setLayoutParams(layoutParams);

        layout.addView(queImageView);
    }

    /**
     * @param layout
     * @param pageItem
     * @param rl
     * @param rt
     */
    public static void layoutImages(BookViewActivity bookViewActivity, RelativeLayout layout, PageItem pageItem, int rl, int rt, float scale) {
        // Every image path gets the base URL prefix, with no "@" asset case here; positions come
        // from each image's rect at the page scale.
        if (pageItem.getImages() == null) {
            return;
        }
        for (PageImage pi : pageItem.getImages()) {
            HQImageView queImageView = new HQImageView(bookViewActivity);

            queImageView.setUrl(
                    bookViewActivity.getBaseUrl() + pi.getImage(), bookViewActivity);
            int [] rect = PageUtil.rectFromString(pi.getRect(), rl, rt, scale);

            RelativeLayout.LayoutParams layoutParams = new
                    RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.leftMargin = rect[0];
            layoutParams.topMargin = rect[1];
            layoutParams.width = rect[2];
            layoutParams.height = rect[3];

            queImageView.setLayoutParams(layoutParams);

            layout.addView(queImageView);
        }
    }

    /**
     * 页面文字布局
     * @param parent
     * @param pageItem
     * @param left
     * @param top
     * @param sw
     * @param strokeSize
     */
    @SuppressLint("RestrictedApi")
    public static void layoutTexts(BookViewActivity bookViewActivity, RelativeLayout parent, PageItem pageItem, int left, int top, float sw, Integer strokeSize) {
        // Each text becomes a StrokeTextView whose outline, typeface, size limits, line count,
        // colours and clickable words all come from its PageText.
        List<PageText> texts = pageItem.getTexts();
        if (texts == null || texts.size() == 0) {
            return ;
        }
        for( PageText pt : texts ) {
            StrokeTextView queTextView = new StrokeTextView(bookViewActivity);
            queTextView.setGravity(Gravity.CENTER_VERTICAL);
            if (pt.getAlign() != null && "center".equalsIgnoreCase(pt.getAlign())) {
                queTextView.setGravity(Gravity.CENTER);
                queTextView.setAlignCenter(true);
            }
            // The outline width defaults to 6 design units and scales with the page, e.g. 6 ×
            // 1.055 ≈ 6.3.
            float sizeOfStroke = 6;
            if (strokeSize != null) {
                sizeOfStroke = strokeSize;
            }
            queTextView.setStrokeWidth(sizeOfStroke * sw);
            int [] rect = PageUtil.rectFromString(pt.getRect(), left, top, sw);

            // The font string is "name,size" and must not be null; only the two names below pick a
            // typeface, and other names keep the default.
            String [] fontInfo = pt.getFont().split(",");

            int maxTextSize = 0;

            if (fontInfo[0].equalsIgnoreCase("LexendDeca-Bold")) {
                queTextView.setTypeface(bookViewActivity.getLexendDecaBold());
            } else if (fontInfo[0].equalsIgnoreCase("LexendDeca-Regular")) {
                queTextView.setTypeface(bookViewActivity.getLexendDecaRegular());
            }

            float calcTextSize = 0;
            // The design size is multiplied by the scale; a result of zero or less falls back to
            // the rect height. setTextSize(float) treats the value as sp.
            if (fontInfo.length > 1) {
                calcTextSize = HQUtil.parseFloat(fontInfo[1]) * sw;

                if (calcTextSize <= 0) {
                    calcTextSize = rect[3];
                }

                queTextView.setTextSize(calcTextSize);
            }

            // The auto-size ceiling is the smaller of that size and the rect height, capped at
            // maxFontSize. For example, size 40 at scale 1.055 gives 42 against a rect height of
            // 100, so the cap of 40 applies. Text then shrinks as needed down to 8, in steps of 1.
            if (calcTextSize < rect[3] && calcTextSize > 0) {
                maxTextSize = (int) calcTextSize;
            } else {
                maxTextSize = rect[3];
            }
            if (maxTextSize > maxFontSize) {
                maxTextSize = maxFontSize;
            }
            queTextView.setAutoSizeTextTypeUniformWithConfiguration(8,maxTextSize, 1, TypedValue.COMPLEX_UNIT_DIP);

            // Null lines means a single line; a positive count is applied, and zero or less leaves
            // the view's default.
            if (pt.getLines() != null) {
                if (pt.getLines() > 0) {
                    queTextView.setLines(pt.getLines());
                }
            } else {
                queTextView.setLines(1);
            }

            // Colour strings use colorFromString's formats; a missing text colour means black, and
            // a missing background leaves it unset.
            if (HQUtil.isNotEmpty(pt.getColor())) {
                queTextView.setTextColor(colorFromString(pt.getColor()));
            } else {
                queTextView.setTextColor(Color.BLACK);
            }

            if (HQUtil.isNotEmpty(pt.getBg())) {
                queTextView.setBackgroundColor(colorFromString(pt.getBg()));
            }

            RelativeLayout.LayoutParams layoutParams = new
                    RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.leftMargin = rect[0];
            layoutParams.topMargin = rect[1];
            layoutParams.width = rect[2];
            layoutParams.height = rect[3];
            queTextView.setLayoutParams(layoutParams);


            if(pt.getWords() != null) {
                // Setting the text as SPANNABLE is what lets getText be cast to Spannable below.
                queTextView.setText(pt.getText(), TextView.BufferType.SPANNABLE);
            }  else {
                queTextView.setText(pt.getText());
            }

            if (pt.getWords() != null) {
                // Span offsets assume the word keys, in iteration order, spell out the text from
                // its first character with no gaps, since each key moves startSpan on by its
                // length. A key whose value is "0" stays plain text, and all others get a
                // clickable span. Offsets past the end of the text make setSpan throw.
                int startSpan = 0;
                Spannable spans = (Spannable)queTextView.getText();
                for (Map<String, String> word: pt.getWords()) {
                    for (String sp : word.keySet()) {
                        int endSpan = startSpan + sp.length();
                        if (!"0".equalsIgnoreCase(word.get(sp))) {
                            spans.setSpan(bookViewActivity.getClickableSpan(), startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        startSpan = endSpan;
                    }
                }

                // Needed for taps on the clickable spans to reach them.
                queTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            parent.addView(queTextView);
        }
    }

    /**
     * 页面扣子按钮
     * @param parent
     * @param pageItem
     * @param left
     * @param top
     * @param sw
     */
    public static void layoutButtons(BookViewActivity bookViewActivity, RelativeLayout parent, PageItem pageItem, int left, int top, float sw, View.OnClickListener listener) {
        // Ids restart at BTN_TAG_START on each call, so buttons on different pages share ids and
        // are told apart only by their position in the list.
        int baseTag = BTN_TAG_START;
        List<PageButton> buttons = pageItem.getBtns();
        if (buttons == null || buttons.size() == 0) {
            return ;
        }

        for( PageButton pb : buttons ) {
            Button button = new Button(bookViewActivity);

            // Known image names map to icon drawables; an unknown or missing name gives a
            // transparent button, an invisible tap area over the page art.
            if (pb.getImage() != null) {
                if (HQConst.IMG_CARD.equalsIgnoreCase(pb.getImage())) {
                    button.setBackgroundResource(R.drawable.hnm_icon_card);
                } else if(HQConst.IMG_QUIZ.equalsIgnoreCase(pb.getImage())) {
                    button.setBackgroundResource(R.drawable.hnm_icon_quiz);
                } else if (HQConst.IMG_SOUND.equalsIgnoreCase(pb.getImage())){
                    button.setBackgroundResource(R.drawable.sound_icon);
                }else {
                    button.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                button.setBackgroundColor(Color.TRANSPARENT);

            }

            int [] rect = PageUtil.rectFromString(pb.getRect(), left, top, sw);
            RelativeLayout.LayoutParams layoutParams = new
                    RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.leftMargin = rect[0];
            layoutParams.topMargin = rect[1];
            layoutParams.width = rect[2];
            layoutParams.height = rect[3];

            button.setLayoutParams(layoutParams);
            button.setId(baseTag);
            button.setOnClickListener(listener);

            parent.addView(button);

            baseTag++;
        }
    }

    /**
     * Appends a closing page to the same page list and returns the same PageData. It needs at
     * least one page, whose buttons it takes, and a page size.
     */
    public static PageData addLastPage(PageData pageData) {
        List<PageItem> pages = pageData.getPages();
        PageItem last = new PageItem();
        last.setBtns(pages.get(0).getBtns());

        last.setImage(HQConst.IMG_BG_WHITE);
        PageText pageText = new PageText();
        pageText.setText("阅读完成");
        pageText.setFont("Arial,40");
        pageText.setColor("333333");

        PageSize pageSize = pageData.getSize();
        Integer midW = pageSize.getW() / 2;

        // The rect is in "x,y,w,h" form and covers the right half at full height, e.g. a 1024×768
        // page gives "512,0,512,768". Arial is not one of the fonts layoutTexts recognises, so it
        // keeps the default typeface; "333333" is read as hex by colorFromString.
        pageText.setRect(midW + ",0," + midW + "," + pageSize.getH());

        List<PageText> texts = new ArrayList<>();
        texts.add(pageText);
        last.setTexts(texts);

        pages.add(last);

        pageData.setPages(pages);

        return pageData;
    }

    /**
     * Fits an ow×oh box inside bw×bh keeping its ratio, centres it and returns {left, top, width,
     * height}. Example with bw 1080, bh 1920, ow 1024, oh 768: fitting the height needs a width of
     * 2560, which exceeds 1080, so the box becomes 1080 wide and 810 high, giving {0, 555, 1080,
     * 810}.
     */
    public static float[] rectFromBox(float bw, float bh, float ow, float oh)
    {

        float [] rect = new float[4];
        float sw = 0;
        float sh = 0;
        sw = bh * ow / oh;
        if (sw > bw) {
            sw = bw;
            sh = oh * bw / ow;
        } else {
            sh = bh;
        }
        rect[0] = (bw - sw) / 2;
        rect[1] = (bh - sh) / 2;
        rect[2] = sw;
        rect[3] = sh;
        return rect;
    }
}
