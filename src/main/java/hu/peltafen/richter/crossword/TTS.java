/*
 * Plain mutable holder of six values: a text, a code, an id, a clue, an update text and an
 * orientation flag, each with a getter and setter and no checks. orientation is a Boolean object,
 * so getOrie returns null until setOrie is called.
 */
package hu.peltafen.richter.crossword;

public class TTS {

	private String tts;
	private String kode;
	private int id;
	private String clue, up;
	private Boolean orientation;
	
	public void setTts(String mTts) {
		tts = mTts;
	}

	public void setKode(String wKode) {
		kode = wKode;
	}

	public String getTts() {
		return tts;
	}

	public String getKode() {
		return kode;
	}

	public int getId() {
		return id;
	}

	public void setId(int i) {
		id = i;
	}

	public void setClue(String mClue) {
		clue = mClue;		
	}

	public String getClue() {
		return clue;
	}

	public void setUpdate(String text) {
		up = text;		
	}

	public String getUpdate() {
		return up;
	}

	public void setOrie(boolean orie) {
		orientation = orie;		
	}

	public Boolean getOrie(){
		return orientation;
	}

}
