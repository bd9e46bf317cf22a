package com.quarelin.reversevideomoviefx2;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that build ffmpeg command lines. Subclasses say how a length in whole
 * seconds is written.
 */
public abstract class FFmpegVideoBinder extends AppCompatActivity {

    public abstract String getDurationString(int duration);

    /**
     * Returns the command that plays input backwards into output, video and sound. The length is
     * rounded up to whole seconds so that nothing is cut.
     */
    public String[] reverseVideo(String input, int durationMs, String output) {
        String length = getDurationString(wholeSeconds(durationMs));
        // The length is at index 4, where ProgressActivityTest reads it.
        return new String[]{"ffmpeg", "-i", input, "-t", length, "-vf", "reverse", "-af", "areverse", output};
    }

    /** The length given to ffmpeg: durationMs in whole seconds, rounded up. */
    static int wholeSeconds(int durationMs) {
        // Adding 999 before the integer division rounds up: 2001 ms gives 3 s, 2000 ms gives 2 s,
        // and 0 gives 0.
        return (durationMs + 999) / 1000;
    }
}
