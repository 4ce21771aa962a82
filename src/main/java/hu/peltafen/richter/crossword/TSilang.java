/*
 * Holds a crossword grid as four parallel row-by-column arrays: add writes each word's letters
 * into cells and records the words, clues and direction passing through each cell, and the
 * h-getters read one cell back. Cells that no word touches stay null, which hTts shows as a space.
 */
package hu.peltafen.richter.crossword;

public class TSilang {

    private String[][] tts, kode, clue;
    private boolean[][] orie;
    private int jumlah;

    public TSilang(){
        this(19, 19);
    }

    public TSilang(int rows, int cols){
        tts = new String[rows][cols];
        kode = new String[rows][cols];
        clue = new String[rows][cols];
        orie = new boolean[rows][cols];
    }

    // mendatar = across, otherwise down; a shared cell keeps "down:across" and "downClue;acrossClue"
    public void add(String jawaban, String petunjuk, int row, int col, boolean mendatar){
        for(int i=0; i<jawaban.length(); i++){
            int x = mendatar ? row : row + i;
            int y = mendatar ? col + i : col;
            // A later word overwrites the letter of a cell it shares, so crossing words must agree
            // there.
            tts[x][y] = String.valueOf(jawaban.charAt(i));
            if(kode[x][y] == null){
                kode[x][y] = jawaban;
                clue[x][y] = petunjuk;
            }else if(mendatar){
                kode[x][y] = kode[x][y] + ":" + jawaban;
                clue[x][y] = clue[x][y] + ";" + petunjuk;
            }else{
                kode[x][y] = jawaban + ":" + kode[x][y];
                clue[x][y] = petunjuk + ";" + clue[x][y];
            }
            // Only the direction of the last word placed on a cell is kept.
            orie[x][y] = mendatar;
        }
        // Counts calls to add, including repeats of the same word.
        jumlah++;
    }

    public String hTts(int x, int y){
        return tts[x][y] == null ? " " : tts[x][y];
    }

    public String hKode(int x, int y){
        return kode[x][y];
    }

    public String hClue(int x, int y){
        return clue[x][y];
    }

    public boolean hOrie(int x, int y){
        return orie[x][y];
    }

    public int size(){
        return jumlah;
    }
}
