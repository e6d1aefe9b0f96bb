/*
 * Holds the service base address, image keys and sound keys, and maps sound keys to relative file
 * paths. fileForSound resolves each known sound key to a path under sound/. Any other key falls
 * through to fileForAlpha, which maps a single letter to its clip under alpha/.
 */
package com.ixlevex.hnm.common;

public class HQConst {
    public static final String BASE_API =
            "https://service.example";
    public static final String IMG_SOUND = "sound_icon";
    public static final String IMG_BG_WHITE = "@bg_white.jpg";
    public static final String IMG_QUIZ = "@hnm_icon_quiz.png";
    public static final String IMG_CARD = "@hnm_icon_card.png";
    public static final String O_IT_IS= "@o_itis.mp3";
    public static final String FLIP = "@flip.mp3";
    public static final String SPELL = "@spell_the_word.mp3";
    public static final String WHAT_IS_IT= "@what_is_it.mp3";
    public static final String TRY_AGAIN= "@try_again.mp3";
    public static final String GREAT= "@great_itis.mp3";
    public static final String SUCCESS= "@success_sound.mp3";
    public static final String WHICH_IS= "@which_one_is.mp3";
    public static final String GOOD = "@good.mp3";
    public static final String TAP_OK = "@tap_ok.mp3";
    public static final String TAP_WRONG = "@tap_wrong.mp3";

    /**
     * Several keys map to files with a different base name, such as GREAT to great_itis_salli.mp3,
     * so a path cannot be derived from the key text. A null key throws, because a switch on a
     * String calls hashCode.
     */
    public static String fileForSound(String key) {
        switch (key) {
            case HQConst.GREAT:
                return "sound/great_itis_salli.mp3";
            case HQConst.FLIP:
                return "sound/flip.mp3";
            case HQConst.O_IT_IS:
                return "sound/o_itis_salli.mp3";
            case HQConst.SUCCESS:
                return "sound/success_sound.mp3";
            case HQConst.WHAT_IS_IT:
                return "sound/what_is_it.mp3";
            case HQConst.SPELL:
                return "sound/spell_the_word.mp3";
            case HQConst.WHICH_IS:
                return "sound/which_one_is_salli.mp3";
            case HQConst.GOOD:
                return "sound/good.mp3";
            case HQConst.TRY_AGAIN:
                return "sound/try_again.mp3";
            case HQConst.TAP_OK:
                return "sound/tap_ok.mp3";
            case HQConst.TAP_WRONG:
                return "sound/tap_wrong.mp3";
            default:
                // Any other key, including the image keys, goes to the letter lookup, which
                // returns null unless the key is one letter.
                return fileForAlpha(key);
        }
    }

    /**
     * Accepts one ASCII letter in either case: "B" gives alpha/word_b.mp3. Longer keys and
     * non-letters give null, and an empty key throws at charAt(0).
     */
    public static String fileForAlpha(String key) {

        if (key.length() > 1){
            return null;
        }
        String l = key.toLowerCase();
        if (l.charAt(0) >= 'a' && l.charAt(0) <= 'z') {
            return "alpha/word_" + l.charAt(0) + ".mp3";
        } else {
            return null;
        }
    }
}
