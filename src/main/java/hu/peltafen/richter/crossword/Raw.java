/*
 * Plays short sound effects from raw resources, using one MediaPlayer at a time. Each play method
 * releases the current player and creates a new one for its sound, so a new sound cuts off one
 * that is still playing. The constructor's empty player gives the first release something to free.
 */
package hu.peltafen.richter.crossword;

import android.content.Context;
import android.media.MediaPlayer;

import hu.peltafen.richter.R;

public class Raw {
    private Context context;
    private MediaPlayer player;

    public Raw(Context context){
        this.context = context;
        player = new MediaPlayer();
    }

    public void playKlik(){
        player.release();
        player = MediaPlayer.create(context, R.raw.click);
        player.start();
    }

    public void playKlikBasic(){
        player.release();
        player = MediaPlayer.create(context, R.raw.click_basic);
        player.start();
    }

    public void playPopKlik(){
        player.release();
        player = MediaPlayer.create(context, R.raw.pop_click);
        player.start();
    }

    public void playWinner(){
        player.release();
        player = MediaPlayer.create(context, R.raw.winner);
        player.start();
    }
}
