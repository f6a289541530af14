/*
 * Stand-in for the Nokia sound API's Sound, a device API that no registry serves. It is a plain
 * device stand-in: it keeps the data, gain, listener and play state that it is given and plays no
 * audio.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private int type;
    private int gain;
    private int loop;
    private boolean playing;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.type = type;
        playing = false;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public void play(int loop) {
        this.loop = loop;
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
