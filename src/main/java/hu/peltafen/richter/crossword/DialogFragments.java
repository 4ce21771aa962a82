/*
 * Shows one of two pop-ups over the crossword screen, chosen by the "kode" argument. "bantuan"
 * fills in a help prompt with two buttons, "berhasil" shows the success panel, plays the winner
 * sound and closes itself after four seconds, and any other value cancels the dialog at once.
 * Results go back through ClickListener.myDialogOnClick, to either a listener set before showing
 * or the hosting CrosswordActivity, which must also supply the preferences and the sound player.
 * Dialog text is looked up in the language from LocaleHelper rather than in the device locale.
 */
package hu.peltafen.richter.crossword;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import hu.peltafen.richter.R;
import hu.peltafen.richter.RichterApp;
import hu.peltafen.richter.manage.LocaleHelper;
import hu.peltafen.richter.ui.CrosswordActivity;

import java.util.Locale;

public class DialogFragments extends DialogFragment {

    /**
     * Receives "bantuan_true" or "berhasil"; if it is unset when the view is built, the host
     * activity is cast to this type, so that activity must implement it.
     */
    private ClickListener clickListener;
    private String kode;
    private RelativeLayout berhasil, mintaBantuan;
    private Button btn1, btn2, btn3;
    private TextView txt1, txt2, txt3;
    private int point=0;
    private Integer FontKotak=20, FontPetunjuk=16;
    private TtsPreferences pref;

    public void setClickListener(ClickListener mClickListener){
        clickListener = mClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        // The arguments must hold a CharSequence under "kode"; without one this line throws before
        // any panel is set up.
        kode = getArguments().getCharSequence("kode").toString();
        berhasil = view.findViewById(R.id.berhasil);
        mintaBantuan = view.findViewById(R.id.minta_bantuan);
        pref = ((CrosswordActivity)getActivity()).getPref();
        if (clickListener == null) clickListener = (ClickListener) getActivity(); // restored with its screen

        if(kode != "pengaturan" || kode != "berhasil"){
            btn1 = view.findViewById(R.id.btn1);
            btn2 = view.findViewById(R.id.btn2);
            btn3 = view.findViewById(R.id.btn3);
            txt1 = view.findViewById(R.id.txt1);
            txt2 = view.findViewById(R.id.txt2);
            txt3 = view.findViewById(R.id.txt3);

        }
        // Only "bantuan" and "berhasil" show content; for "berhasil" the help panel is hidden so
        // that just the success panel remains.
        if(kode.equals("bantuan")){
            mintaBantuan(view);
        }else if(kode.equals("berhasil")){
            berhasil.setVisibility(View.VISIBLE);
            mintaBantuan.setVisibility(View.GONE);
            berhasil();
        }else{
            this.getDialog().cancel();
        }
        return view;
    }

    /**
     * Runs once for 4000 ms; the 1000 ms ticks do nothing, so only onFinish matters: it reports
     * "berhasil" and then closes the dialog.
     */
    private CountDownTimer timerDown = new CountDownTimer(4000, 1000) {

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            clickListener.myDialogOnClick("berhasil");
            getDialog().dismiss();
        }
    };

    @Override
    public void onDestroyView() {
        // Stops the countdown so that onFinish does not fire on a dialog whose view is already
        // gone.
        timerDown.cancel();
        super.onDestroyView();
    }

    private void berhasil(){
        timerDown.start();
        ((CrosswordActivity)getActivity()).getRaw().playWinner();
    }

    private void mintaBantuan(View view) {
        // Strings come from the saved app language, not from the dialog's context, so the prompt
        // follows the language chosen in the app.
        String lng = LocaleHelper.getLanguage(RichterApp.Companion.getApp());
        txt1.setText(getResStringLanguage(R.string.crossword_help_dialog_title, lng));
        txt2.setText(getResStringLanguage(R.string.crossword_help_dialog_message, lng));
        txt3.setText("");
        btn1.setText(getResStringLanguage(R.string.crossword_help_dialog_help_button, lng));
        // Help accepted: "bantuan" is stored as true in the preferences before the listener is
        // told, so the saved flag is already in place when the listener runs.
        btn1.setOnClickListener(v -> {
            ((CrosswordActivity)getActivity()).getRaw().playKlik();
            pref.savedBoolean("bantuan", true);
            clickListener.myDialogOnClick("bantuan_true");
            getDialog().dismiss();
        });

        btn2.setText(getResStringLanguage(R.string.crossword_help_dialog_cancel_button, lng));
        // Cancel only plays the click and cancels the dialog; the listener is not called.
        btn2.setOnClickListener(v -> {
            ((CrosswordActivity) getActivity()).getRaw().playKlik();
            this.getDialog().cancel();
        });
    }

    /**
     * Builds a temporary Resources over the app assets with the locale set to lang and empty
     * DisplayMetrics, and reads id from it. It then writes the saved locale back and calls
     * updateConfiguration, so the app's own resources keep their former locale. For example, lang
     * "en" returns the text from the English resources whatever locale the app currently uses.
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
        conf.locale = savedLocale;
        res.updateConfiguration(conf, null);
        return text;
    }

    /**
     * A single callback; kode names the outcome, using the values passed above.
     */
    public interface ClickListener{
        void myDialogOnClick(String kode);
    }

}
