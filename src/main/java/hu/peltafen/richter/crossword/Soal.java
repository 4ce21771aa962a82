/*
 * Holds built-in crossword puzzles in Hungarian and English as static tables for ManagerLevel: one
 * level each, with ten entries of answer, clue, row, column and orientation flag. The texts are
 * fetched through getResStringLanguage when the class is first loaded, so each table keeps the
 * language named in it whatever the app language later becomes. RichterApp.Companion.getApp() must
 * already return the app at that point.
 */
package hu.peltafen.richter.crossword;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import hu.peltafen.richter.R;
import hu.peltafen.richter.RichterApp;

import java.util.Locale;

public class Soal {

    /**
     * Hungarian grid; for example, crossword_3 starts at row 6, column 16 with flag false. A true
     * flag matches the "mendatar" value that ManagerLevel.soalJson maps to true.
     */
    public static Object[][][] hu_soal18x19 = new Object[][][]{
            {
                    // soalnya
                    {getResStringLanguage(R.string.crossword_1, "hu"), getResStringLanguage(R.string.crossword_1_desc, "hu"), 1, 12, false},
                    {getResStringLanguage(R.string.crossword_2, "hu"), getResStringLanguage(R.string.crossword_2_desc, "hu"), 1, 9, true},
                    {getResStringLanguage(R.string.crossword_3, "hu"), getResStringLanguage(R.string.crossword_3_desc, "hu"), 6, 16, false},
                    {getResStringLanguage(R.string.crossword_4, "hu"), getResStringLanguage(R.string.crossword_4_desc, "hu"), 7, 18, false},
                    {getResStringLanguage(R.string.crossword_5, "hu"), getResStringLanguage(R.string.crossword_5_desc, "hu"), 8, 6, true},
                    {getResStringLanguage(R.string.crossword_6, "hu"), getResStringLanguage(R.string.crossword_6_desc, "hu"), 10, 6, false},
                    {getResStringLanguage(R.string.crossword_7, "hu"), getResStringLanguage(R.string.crossword_7_desc, "hu"), 10, 6, true},
                    {getResStringLanguage(R.string.crossword_8, "hu"), getResStringLanguage(R.string.crossword_8_desc, "hu"), 13, 6, true},
                    {getResStringLanguage(R.string.crossword_9, "hu"), getResStringLanguage(R.string.crossword_9_desc, "hu"), 15, 1, true},
                    {getResStringLanguage(R.string.crossword_10, "hu"), getResStringLanguage(R.string.crossword_10_desc, "hu"), 17, 3, true}
            }
    };

    /**
     * Uses the same ten string ids as the Hungarian table, but in another order and at other
     * positions, so the layout differs by language; here crossword_8 starts at row 10, column 11
     * with flag false.
     */
    public static Object[][][] en_soal18x19 = new Object[][][]{
            {
                    // soalnya
                    {getResStringLanguage(R.string.crossword_1, "en"), getResStringLanguage(R.string.crossword_1_desc, "en"), 2, 4, false},
                    {getResStringLanguage(R.string.crossword_6, "en"), getResStringLanguage(R.string.crossword_6_desc, "en"), 1, 12, false},
                    {getResStringLanguage(R.string.crossword_8, "en"), getResStringLanguage(R.string.crossword_8_desc, "en"), 10, 11, false},
                    {getResStringLanguage(R.string.crossword_2, "en"), getResStringLanguage(R.string.crossword_2_desc, "en"), 6, 14, false},
                    {getResStringLanguage(R.string.crossword_3, "en"), getResStringLanguage(R.string.crossword_3_desc, "en"), 11, 9, true},
                    {getResStringLanguage(R.string.crossword_4, "en"), getResStringLanguage(R.string.crossword_4_desc, "en"), 7, 4, true},
                    {getResStringLanguage(R.string.crossword_5, "en"), getResStringLanguage(R.string.crossword_5_desc, "en"), 5, 3, true},
                    {getResStringLanguage(R.string.crossword_7, "en"), getResStringLanguage(R.string.crossword_7_desc, "en"), 9, 4, true},
                    {getResStringLanguage(R.string.crossword_9, "en"), getResStringLanguage(R.string.crossword_9_desc, "en"), 11, 3, true},
                    {getResStringLanguage(R.string.crossword_10, "en"), getResStringLanguage(R.string.crossword_10_desc, "en"), 3, 1, true}
            }
    };

    /**
     * Same steps as DialogFragments.getResStringLanguage: reads id from a temporary Resources set
     * to lang, then puts the saved locale back on the app configuration. Each table entry calls it
     * twice, once for the answer and once for the clue, so building both tables makes forty calls.
     */
    public static String getResStringLanguage(int id, String lang) {

        Resources res = RichterApp.Companion.getApp().getResources();

        Configuration conf = res.getConfiguration();
        Locale savedLocale = conf.locale;

        Configuration conf2 =  RichterApp.Companion.getApp().getResources().getConfiguration();
        conf2.locale = new Locale(lang);
        DisplayMetrics metrics = new DisplayMetrics();

        Resources resources = new Resources(RichterApp.Companion.getApp().getAssets(), metrics, conf2);

        String text = resources.getString(id);
        // Restoring after the read keeps the app's own strings in their previous locale.
        conf.locale = savedLocale;
        res.updateConfiguration(conf, null);
        return text;
    }
}
