/*
 * Binds a list of TTS items into grid cells, sizing each cell from stored screen height and font
 * preferences. A tap sets selectedItem, resets awal and calls focusKotak, which flips orientation
 * for kode values containing ":" and stores the chosen kode in sama before the full rebind it
 * requested is laid out. During that rebind the selected cell calls the ClickListener with sama,
 * and kotak highlights every other cell whose kode, or either half of it, equals sama, recording
 * awal and akhir for blokKotak1 and blokKotak. nextPost moves the selection from code without
 * changing sama.
 */
package hu.peltafen.richter.crossword;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import hu.peltafen.richter.R;

import java.util.ArrayList;

public class TtsAdapter extends RecyclerView.Adapter<TtsAdapter.ViewHolder> {

    /**
     * -1 means no cell is selected; a tap or nextPost sets it to an adapter position.
     */
    protected int selectedItem = -1;
    /**
     * Highest position animated so far; only positions above it animate, so scrolling back does
     * not replay the animation.
     */
    protected int lastPosition;
    /**
     * Last index matched in kotak; the adapter never resets it, so it keeps its value from earlier
     * passes.
     */
    protected int akhir = -1;
    /**
     * First matching index in a bind pass; only values below zero are overwritten.
     */
    protected int awal;
    private String sama = "";
    /**
     * When true, cells whose update differs from tts show imgSalah and red text.
     */
    protected boolean bantuan = false;

    /**
     * Flipped on each focusKotak call for a kode containing ":"; true picks the first half.
     */
    private boolean orientation = false;
    /**
     * False after a tap and true after nextPost; it is passed on to the listener unchanged.
     */
    protected boolean noUbah;

    private ArrayList<TTS> item;
    private ClickListener clickListener;
    private Context context;

    private TtsPreferences pref;

    public TtsAdapter(Context mContext, ArrayList<TTS> items, ClickListener mClickListener) {
        this.item = items;
        this.clickListener = mClickListener;
        this.context = mContext;
        this.pref = new TtsPreferences(mContext);

    }

    public void Bantuan(boolean mBantuan) {
        this.bantuan = mBantuan;
    }

    public interface ClickListener {
        /**
         * Called from onBindViewHolder, so it fires again each time the selected cell is rebound.
         */
        void onClick(String kode, int positions, boolean noUbah);
    }

    @Override
    public int getItemCount() {
        return item.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final TTS it = item.get(position);
        setAnimation(holder.itemView, position);
        if (it.getUpdate() != "") {
            holder.txtItem.setText(it.getUpdate().toUpperCase());
        } else {
            holder.txtItem.setText("");
        }

        // Items with a null clue get a transparent background and skip selection and highlighting.
        if (it.getClue() != null) {
            if (bantuan) {
                // Both sides are upper-cased, so "a" and "A" count as a match.
                if (it.getTts().toUpperCase().equals(it.getUpdate().toUpperCase())) {
                    holder.imgSalah.setVisibility(View.GONE);
                    holder.txtItem.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                } else {
                    holder.imgSalah.setVisibility(View.VISIBLE);
                    holder.txtItem.setTextColor(Color.RED);
                }
            } else {
                holder.imgSalah.setVisibility(View.GONE);
                holder.txtItem.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
            }

            boolean selected = false;
            int bg = R.drawable.cell_normal;
            if (selectedItem == position) {
                selected = true;
                if (awal < 0)
                    awal = position;

                bg = R.drawable.cell;
                // White text here replaces whichever color the bantuan step set for the selected
                // cell.
                holder.txtItem.setTextColor(ContextCompat.getColor(context, R.color.white));
                clickListener.onClick(sama, position, noUbah);
            }
            holder.main_linear.setBackgroundResource(bg);
            // kotak does nothing for the selected cell, so its background stays R.drawable.cell.
            kotak(holder, it, selected, position);
        } else {
            holder.main_linear.setBackgroundColor(ContextCompat.getColor(context, R.color.trans));
        }
    }


    private void setAnimation(View itemView, int position) {
        // lastPosition starts at 0, so position 0 never animates; binding 5 then 3 animates only
        // 5.
        if (position > lastPosition) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.grid_item_anim);
            itemView.startAnimation(anim);
            lastPosition = position;
        }

    }

    @Override
    public TtsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_kotak, parent, false);
        return new ViewHolder(v);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtItem;
        public ImageView imgSalah;
        public RelativeLayout main_linear;
        private float FontKotak = 20;
        private float soal;

        public ViewHolder(View itemView) {
            super(itemView);
            txtItem = itemView.findViewById(R.id.text_item);
            imgSalah = itemView.findViewById(R.id.img_salah);
            main_linear = itemView.findViewById(R.id.linear_main);

            // Cell height: usable screen height divided by the number of rows (12 for a 144-cell grid, else 10)
            float height = Float.parseFloat(pref.loadPreference(Utils.SCREEN_HEIGHT)) - pref.loadInt(Utils.SIZE, 36);
            // The 66 is multiplied by density to turn dp into pixels. With SCREEN_HEIGHT "2000",
            // SIZE 36 and density 3: 1964 - 198 = 1766, divided by 12 rows gives 147 px per cell.
            // SCREEN_HEIGHT must already hold a numeric string, because parseFloat throws on the
            // "" default.
            float height2 = (int) height - (context.getResources().getDisplayMetrics().density * 66);
            // Row count is read when the holder is created, so it follows the list size at that
            // moment.
            if (getItemCount() == 144) {
                soal = 12;
            } else {
                soal = 10;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height2 / soal));
            main_linear.setLayoutParams(params);

            FontKotak = pref.loadInt(Utils.SIZE_FONT_KOTAK, 20);
            txtItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontKotak);
            main_linear.setOnClickListener(v -> {
                // The position is NO_POSITION while the holder is being removed or rebound.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                selectedItem = getAdapterPosition();
                noUbah = false;
                // Setting -1 lets the next bind pass record a fresh first index.
                awal = -1;
                focusKotak(selectedItem);

            });
        }
    }

    /**
     * awal, sama and orientation are left as they are, so the same word stays highlighted.
     */
    public void nextPost(int pos, int nextPos) {
        selectedItem = nextPos;
        noUbah = true;
        notifyDataSetChanged();
    }

    public void focusKotak(int index) {
        TTS ts = item.get(index);
        String kode;
        notifyDataSetChanged();
        if (ts.getKode() != null) {
            // A cell shared by two words toggles between them on each tap
            if (ts.getKode().contains(":")) {
                if (orientation)
                    orientation = false;
                else
                    orientation = true;

                // For kode "3:7" the first tap picks "3" and the next tap on that cell picks "7".
                String[] ko = ts.getKode().split(":");
                if (orientation)
                    kode = ko[0];
                else
                    kode = ko[1];
                sama = kode;
            } else {
                // A null kode leaves sama at its previous value.
                sama = ts.getKode();
            }
        }
    }

    // Highlights cells belonging to the currently focused word and tracks its first and last index
    private void kotak(ViewHolder holder, TTS it, boolean selected, int i) {
        if (!selected) {
            if (it.getKode().contains(":")) {
                String[] ko = it.getKode().split(":");
                // Matching either half lets a crossing cell light up with whichever word is
                // focused.
                if (sama.equals(ko[0])) {
                    holder.main_linear.setBackgroundResource(R.drawable.bg_kotak_focus_a);
                    // Overwritten on each match, so it ends at the last matching cell bound in the
                    // pass.
                    akhir = i;
                    if (awal < 0)
                        awal = i;
                } else if (sama.equals(ko[1])) {
                    holder.main_linear.setBackgroundResource(R.drawable.bg_kotak_focus_a);
                    akhir = i;
                    if (awal < 0)
                        awal = i;
                }

            } else {
                if (sama.equals(it.getKode())) {
                    holder.main_linear.setBackgroundResource(R.drawable.bg_kotak_focus_a);
                    akhir = i;
                    if (awal < 0)
                        awal = i;
                }

            }

        }
    }

    public int blokKotak() {
        return akhir;
    }

    public int blokKotak1() {
        // For awal 12 this returns 11; with awal at -1 it returns -2.
        return awal - 1;

    }

    public void clear() {
        // Points the adapter at a new empty list instead of emptying the caller's list.
        item = new ArrayList<>();
        notifyDataSetChanged();
    }
}
