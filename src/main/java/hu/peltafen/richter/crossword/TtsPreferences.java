/*
 * Wraps one private SharedPreferences file with typed loads that fall back to "", 0, false or a
 * supplied default. Single-key saves write with commit, which blocks the calling thread. The reset
 * methods blank the string keys "0" to "499" and turn BANTUAN off in one batch written with apply.
 * resetAllPreference also restores the font sizes.
 */
package hu.peltafen.richter.crossword;

import android.content.Context;
import android.content.SharedPreferences;

public class TtsPreferences {
    SharedPreferences mPreferences;
    /**
     * The file name is the fully qualified class name, so every instance reads and writes the same
     * file.
     */
    public static final String PREFERENCES = TtsPreferences.class.getName();
    Context c;
    SharedPreferences.Editor editor;

   public TtsPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
    public String loadPreference(String id) {
        return mPreferences.getString(id, "");
    }
    public int loadInt(String id) {
        return mPreferences.getInt(id, 0);
    }
    public boolean loadBoolean(String id) {
        return mPreferences.getBoolean(id, false);
    }

    public int loadInt(String id, int no) {
        return mPreferences.getInt(id, no);
    }
    public String loadPreference(String id, String nilai) {
        return mPreferences.getString(id, nilai);
    }

    public void savedPreference(String id, String txt) {
        editor = mPreferences.edit();
        editor.putString(id, txt);
        editor.commit();
    }
    public void savedInt(String id, int txt) {
        editor = mPreferences.edit();
        editor.putInt(id, txt);
        editor.commit();
    }
    public void savedBoolean(String id, boolean b) {
        editor = mPreferences.edit();
        editor.putBoolean(id, b);
        editor.commit();
    }
    public void resetPreference() {
        editor = mPreferences.edit();
        // Keys are set to "" rather than removed; loadPreference(id) returns "" either way.
        for(int i=0; i<500; i++) {
            editor.putString(""+i, "");
        }
        editor.putBoolean(Utils.BANTUAN,  false);
        editor.apply();
    }

    public void resetAllPreference() {
        editor = mPreferences.edit();
        for(int i=0; i<500; i++) {
            editor.putString(""+i, "");
        }
        editor.putBoolean(Utils.BANTUAN,  false);
        // 20 matches the fallback that ViewHolder passes to loadInt for SIZE_FONT_KOTAK.
        editor.putInt(Utils.SIZE_FONT_KOTAK,  20);
        editor.putInt(Utils.SIZE_FONT_PETUNJUK,  16);
        editor.apply();
    }

}
