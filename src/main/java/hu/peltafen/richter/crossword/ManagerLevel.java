/*
 * Loads crossword clues into a TSilang held by this object, either from a table indexed by level,
 * then entry, then field, or from JSON objects. Each entry is passed to tts.add as answer text,
 * clue text, row, column and an orientation flag. One of the constructors that takes the table
 * must run first, since the loaders read the table and write into tts.
 */
package hu.peltafen.richter.crossword;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerLevel {

    /**
     * Table of levels; each entry holds String, String, Integer, Integer and Boolean in that
     * order, and any other type fails the casts in the loaders with a ClassCastException.
     */
    Object[][][] level;
    private TSilang tts;
    private boolean orientation;

    public ManagerLevel(){}

    public ManagerLevel(Object soal[][][]){
        tts = new TSilang();
        level = soal;
    }

    public ManagerLevel(Object soal[][][], int Kotak){
        level = soal;
        tts = new TSilang(Kotak, Kotak);
    }

    /**
     * Adds every entry of the given level in table order; for example, Soal(0) on
     * Soal.hu_soal18x19 adds ten entries. A level index outside the table throws.
     */
    public void Soal(int level){
        for(int i=0; i< this.level[level].length; i++){
            tts.add((String)this.level[level][i][0],
                    (String)this.level[level][i][1],
                    (Integer)this.level[level][i][2],
                    (Integer)this.level[level][i][3],
                    (Boolean)this.level[level][i][4]
            );
        }
    }

    public void Soal10x10(int level){
        for(int i=0; i< this.level[level].length; i++){
            tts.add((String)this.level[level][i][0],
                    (String)this.level[level][i][1],
                    (Integer)this.level[level][i][2],
                    (Integer)this.level[level][i][3],
                    (Boolean)this.level[level][i][4]
            );
        }
    }

    public TSilang Tts(){
        return tts;
    }

    /**
     * Returns the number of levels in the table, not the number of entries loaded.
     */
    public int getJumlah(){
        return level.length;
    }

    public int getSize(){
        return tts.size();
    }

    public void soalLoadJson(int level){

    }

    public void soalJson(JSONObject json){
        try {
            JSONArray datas = json.getJSONArray(null);

            for (int i = 0; i < datas.length(); i++) {
                JSONObject data = datas.getJSONObject(i);
                String orie = data.getString("orientation");

                // Any other orientation value keeps the flag from the previous entry, because
                // orientation is a field and is not reset for each entry.
                if(orie.equals("mendatar")){
                    orientation = true;
                }else if(orie.equals("menurun")){
                    orientation = false;
                }
                tts.add(data.getString("textJawaban"),
                        data.getString("textPetunjuk"),
                        data.getInt("rows"),
                        data.getInt("colms"),
                        orientation
                );

            }
        } catch (JSONException e) {
            // On a JSON error the loop stops, and entries already added stay in tts.
            e.printStackTrace();
        }
    }
}
