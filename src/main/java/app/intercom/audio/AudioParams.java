/*
 * One shared instance is created on first use of InstanceHolder, and its fields are public and
 * mutable.
 */
package app.intercom.audio;

/**
 * Audio format of the intercom talk path: AMR, 8 kHz, mono.
 */
public class AudioParams {
    public int sampleRate = 8000;
    public int channels = 1;

    public static class InstanceHolder {
        public static final AudioParams instance = new AudioParams();
    }
}
