package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public class SoundPlayer extends BaseSoundPlayer implements SoundListener {
    private Sound sound[];
       
    public SoundPlayer(){
        // Sound starts enabled.
        this.soundEnabled=true;
    }
    
     /**
      * volume and panning are ignored, and the gain is always 50. An index out of range, or a call
      * before loadSequences, is swallowed silently.
      */
     public final void playSound(int soundNum, int volume, int panning, int loop)
    {
		try{
	        if (soundEnabled)
	        {
	            this.sound[soundNum].setGain(50);
	            this.sound[soundNum].play(loop);
	        }
		}
		catch(Exception e)
		{
			
		}
    }

	public void soundStateChanged(Sound s, int state) 
	{
	}

    /**
     * Stops sound num; token is unused. A bad index is ignored.
     */
    public final void stopSound(int num,int token){
		try{
            this.sound[num].stop();
		}catch(Exception e){}
    }
    
    /**
     * Replaces any earlier sounds with one tone-format Sound per data entry, in the same index
     * order playSound uses.
     */
    public final void loadSequences(byte[][] data)
    {
        this.sound = new Sound[data.length];
        for (int i=0;i<data.length;i++)
        {
            this.sound[i]=new Sound(data[i], Sound.FORMAT_TONE);
            this.sound[i].setSoundListener(this);
            this.sound[i].init(data[i],Sound.FORMAT_TONE);
        }           
    }   
}
