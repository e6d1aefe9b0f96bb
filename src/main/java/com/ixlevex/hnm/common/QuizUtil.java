/*
 * Static helpers that fill quiz item views. Each one looks up fixed child ids in a view the caller
 * supplies, sets black text from an entry's English title, attaches the caller's click listeners
 * and loads images from baseUrl joined with the entry's image path. The layout methods read answer
 * lists by fixed position, so a list must hold at least as many entries as there are slots. The
 * word helpers share one masked-word format: displayWord reveals a leading prefix and hides the
 * rest with underscores, appendWord and displayWordLength read that format back, and wordsForInput
 * offers letters drawn from the hidden part.
 */
package com.ixlevex.hnm.common;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlevex.hnm.R;
import com.ixlevex.hnm.model.quiz.QuizEntry;
import com.ixlevex.hnm.model.server.PinduQuiz;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题布局辅助类
 */
public class QuizUtil {

    public static void layoutPage(ViewGroup container, int groupIndex, AppCompatActivity activity, View convertView, QuizEntry item, String baseUrl) {
        TextView tv2 = convertView.findViewById(R.id.textView2);
        tv2.setTextColor(Color.BLACK);
        tv2.setText(item.getTitle().getEn());
        HQImageView imgView = convertView.findViewById(R.id.imageView);
        // baseUrl and getImage() are joined with no separator added, so one of them has to supply
        // the slash between them.
        imgView.setUrl(baseUrl + item.getImage(), activity);
    }

    /**
     * 控制选择图片答案界面
     */
    public static void layoutLevel1(ViewGroup container, int groupIndex, AppCompatActivity activity, View convertView, QuizEntry questionItem, List<QuizEntry> correctAnswer, View.OnClickListener listener, String baseUrl) {
        TextView tv2 = convertView.findViewById(R.id.textView2);
        tv2.setTextColor(Color.BLACK);
        tv2.setText("Which one is \"" + questionItem.getTitle().getEn() + "\" ?");
        HQImageView iv1 = convertView.findViewById(R.id.imageView1);
        HQImageView iv2 = convertView.findViewById(R.id.imageView2);
        HQImageView iv3 = convertView.findViewById(R.id.imageView3);
        HQImageView iv4 = convertView.findViewById(R.id.imageView4);
        // Slot n shows the image of correctAnswer entry n, and all four views share one listener,
        // which has to tell the choice from the clicked view; fewer than four entries throws
        // IndexOutOfBoundsException.
        setImageView(correctAnswer.get(0),activity,iv1,listener,baseUrl);
        setImageView(correctAnswer.get(1),activity,iv2,listener,baseUrl);
        setImageView(correctAnswer.get(2),activity,iv3,listener,baseUrl);
        setImageView(correctAnswer.get(3),activity,iv4,listener,baseUrl);
    }

    private static void setImageView(QuizEntry item, AppCompatActivity activity, HQImageView iv , View.OnClickListener listener, String baseUrl) {
        iv.setOnClickListener(listener);
        iv.setUrl(baseUrl + item.getImage(), activity);
    }

    /**
     * 控制显示图片、选择单词答案的界面布局
     */
    public static void layoutLevel2(ViewGroup container, int groupIndex, AppCompatActivity activity, View convertView, QuizEntry questionItem, List<QuizEntry> correctAnswer, View.OnClickListener listener, String baseUrl) {
        TextView tv1 = convertView.findViewById(R.id.textView1);
        TextView tv2 = convertView.findViewById(R.id.textView2);
        TextView tv3 = convertView.findViewById(R.id.textView3);
        TextView tv4 = convertView.findViewById(R.id.textView4);
        // One listener serves all four labels and receives the tapped TextView, so the choice is
        // identified by that view.
        tv1.setOnClickListener(listener);
        tv2.setOnClickListener(listener);
        tv3.setOnClickListener(listener);
        tv4.setOnClickListener(listener);
        // Each label gets a letter prefix, e.g. entry 2 titled "cat" reads "C. cat"; correctAnswer
        // needs at least four entries.
        tv1.setText("A. " + correctAnswer.get(0).getTitle().getEn());
        tv2.setText("B. " + correctAnswer.get(1).getTitle().getEn());
        tv3.setText("C. " + correctAnswer.get(2).getTitle().getEn());
        tv4.setText("D. " + correctAnswer.get(3).getTitle().getEn());
        tv1.setTextColor(Color.BLACK);
        tv2.setTextColor(Color.BLACK);
        tv3.setTextColor(Color.BLACK);
        tv4.setTextColor(Color.BLACK);

        // Unlike layoutLevel1, the picture comes from questionItem and the choices are
        // correctAnswer titles.
        HQImageView iv1 = convertView.findViewById(R.id.imageView1);
        iv1.setUrl(baseUrl + questionItem.getImage(), activity);
    }

    /**
     * questionListener handles taps on the prompt text and listener handles every answer button;
     * answers must hold at least eight strings, and any after the eighth are not shown.
     */
    public static void layoutLevel3(List<String> answers, AppCompatActivity activity, View convertView, QuizEntry item, List<QuizEntry> correctAnswer, View.OnClickListener listener, View.OnClickListener questionListener, String baseUrl) {
        TextView tv1 = convertView.findViewById(R.id.quiz_text_view);
        tv1.setOnClickListener(questionListener);
        tv1.setText(item.getTitle().getEn());
        tv1.setTextColor(Color.BLACK);

        Button btn1 = convertView.findViewById(R.id.a_button1);
        Button btn2 = convertView.findViewById(R.id.a_button2);
        Button btn3 = convertView.findViewById(R.id.a_button3);
        Button btn4 = convertView.findViewById(R.id.a_button4);
        Button btn5 = convertView.findViewById(R.id.a_button5);
        Button btn6 = convertView.findViewById(R.id.a_button6);
        Button btn7 = convertView.findViewById(R.id.a_button7);
        Button btn8 = convertView.findViewById(R.id.a_button8);

        btn1.setOnClickListener(listener);
        btn2.setOnClickListener(listener);
        btn3.setOnClickListener(listener);
        btn4.setOnClickListener(listener);
        btn5.setOnClickListener(listener);
        btn6.setOnClickListener(listener);
        btn7.setOnClickListener(listener);
        btn8.setOnClickListener(listener);

        btn1.setText(answers.get(0));
        btn2.setText(answers.get(1));
        btn3.setText(answers.get(2));
        btn4.setText(answers.get(3));
        btn5.setText(answers.get(4));
        btn6.setText(answers.get(5));
        btn7.setText(answers.get(6));
        btn8.setText(answers.get(7));

        HQImageView iv1 = convertView.findViewById(R.id.imageView1);
        iv1.setUrl(baseUrl + item.getImage(), activity);
    }

    public static void layoutPindu(List<String> answers, View convertView, PinduQuiz quiz, View.OnClickListener listener, View.OnClickListener questionListener, Typeface ttf) {
        TextView tv1 = convertView.findViewById(R.id.quiz_text_view);
        tv1.setOnClickListener(questionListener);
        tv1.setTypeface(ttf);
        tv1.setTextColor(Color.BLACK);

        List<Button> buttons = new ArrayList<>();
        Button btn1 = convertView.findViewById(R.id.a_button1);
        Button btn2 = convertView.findViewById(R.id.a_button2);
        Button btn3 = convertView.findViewById(R.id.a_button3);
        Button btn4 = convertView.findViewById(R.id.a_button4);
        Button btn5 = convertView.findViewById(R.id.a_button5);
        Button btn6 = convertView.findViewById(R.id.a_button6);
        Button btn7 = convertView.findViewById(R.id.a_button7);
        Button btn8 = convertView.findViewById(R.id.a_button8);
        Button btn9 = convertView.findViewById(R.id.a_button9);
        Button btn10 = convertView.findViewById(R.id.a_button10);

        buttons.add(btn1);
        buttons.add(btn2);
        buttons.add(btn3);
        buttons.add(btn4);
        buttons.add(btn5);
        buttons.add(btn6);
        buttons.add(btn7);
        buttons.add(btn8);
        buttons.add(btn9);
        buttons.add(btn10);

        // Buttons past the end of answers become INVISIBLE and keep their space, e.g. 6 answers
        // show buttons 1-6 and hide 7-10; answers after the tenth are not shown. Visible buttons
        // are re-enabled, so one disabled before this call can be tapped again.
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            button.setTypeface(ttf);
            if (answers.size() <= i) {
                button.setVisibility(View.INVISIBLE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setEnabled(true);
                button.setOnClickListener(listener);
                button.setText(answers.get(i));
            }
        }
    }

    /**
     * Reveals the first character, or the first length - 8 for words longer than nine, so at most
     * eight positions are hidden: "elephant" gives "e_______" and the 14-letter "photosynthesis"
     * gives "photos________". An empty word gives an empty string.
     */
    public static String displayWord(String word) {
        StringBuilder sb = new StringBuilder();
        int show = 1;
        if (word.length() > 9) {
            show = word.length() - 8;
        }
        for (int i = 0; i < word.length(); i++) {
            if (i < show) {
                sb.append(word.substring(i, i + 1));
            } else {
                sb.append("_");
            }
        }
        return sb.toString();
    }

    /**
     * Counts the revealed characters by dropping underscores, e.g. "photos________" gives 6.
     */
    public static int displayWordLength(String word) {
        return word.replace("_", "").length();
    }

    /**
     * Fills the first hidden slot: underscores are removed, the letter is appended and underscores
     * pad back to the old length, e.g. "ca_" with "t" gives "cat". This relies on the revealed
     * letters forming a prefix, as displayWord makes them; with nothing hidden the result is
     * longer than word.
     */
    public static String appendWord(String word, String letter) {
        String filled = word.replace("_", "");
        StringBuilder sb = new StringBuilder();
        sb.append(filled);
        sb.append(letter);
        int length = sb.toString().length();
        for (int i = length; i < word.length(); i++) {
            sb.append("_");
        }
        return sb.toString();
    }

    /**
     * Collects the distinct characters of the hidden part in order of first appearance, e.g.
     * "apple" gives p, l, e, then tops up with lowercase letters not yet present.
     */
    public static List<String> wordsForInput(String word, int capacity) {
        List<String> strings = new ArrayList<>();
        int show = 1;
        if (word.length() > 9) {
            show = word.length() - 8;
        }
        for (int i = show; i < word.length(); i++) {
            String s = word.substring(i, i + 1);
            if (!strings.contains(s)) {
                strings.add(s);
            }
        }

        // When the hidden part alone reaches capacity the whole list is returned, so it can hold
        // more than capacity.
        if (strings.size() >= capacity) {
            return strings;
        }

        String alphabet = "abcdefghijklmnopqrstuvwxyz";

        Integer[] randomNumbers = new Integer[alphabet.length()];
        for (int i = 0; i < alphabet.length(); i++) {
            randomNumbers[i] = i;
        }

        // Each returned entry is used as an index into the alphabet, so the array must hold at
        // least 26 values in 0..25; their order decides which filler letters are picked.
        Integer[] random = HQUtil.getRandomArray(randomNumbers.length, randomNumbers);
        // Matching compares exact strings, so an uppercase hidden letter does not keep its
        // lowercase form out. If capacity is more than the letters available, the list stays short
        // once all 26 are tried.
        for (int i = 0; i < alphabet.length(); i++) {
            int position = random[i];
            String s = alphabet.substring(position, position + 1);
            if (!strings.contains(s)) {
                strings.add(s);
            }
            if (strings.size() >= capacity) {
                break;
            }
        }
        return strings;
    }

    /**
     * Works like layoutPage but puts the title in the card_word view.
     */
    public static void layoutKetCard(ViewGroup container, int groupIndex, AppCompatActivity activity, View convertView, QuizEntry item, String baseUrl) {
        TextView textView = convertView.findViewById(R.id.card_word);
        textView.setTextColor(Color.BLACK);
        textView.setText(item.getTitle().getEn());
        HQImageView imgView = convertView.findViewById(R.id.imageView);
        imgView.setUrl(baseUrl + item.getImage(), activity);
    }
}
