package com.quarelin.reversevideomoviefx2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Test helpers: clips made by ffmpeg, their frames, and waiting for the app's background work. */
final class Videos {
    private Videos() {
    }

    /** Writes the clip that the lavfi source describes. */
    static File make(File file, String source) throws Exception {
        ffmpeg("-f", "lavfi", "-i", source, "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    /** The mean brightness of each frame, in order. */
    static byte[] lumas(File video) throws Exception {
        // Scaling every frame to one gray pixel leaves one byte per frame, so the array length is
        // the frame count.
        return ffmpeg("-i", video.getPath(), "-vf", "scale=1:1", "-f", "rawvideo", "-pix_fmt", "gray", "-");
    }

    private static byte[] ffmpeg(String... args) throws Exception {
        // -y overwrites the empty file that TemporaryFolder made. -nostdin keeps ffmpeg from
        // waiting on input it would never get.
        ArrayList<String> command = new ArrayList<>(java.util.List.of("ffmpeg", "-nostdin", "-v", "error", "-y"));
        command.addAll(java.util.List.of(args));
        // Errors go to the test's stderr, so stdout holds only the raw frames. stdout is read
        // fully before waitFor, so a full pipe cannot stall ffmpeg.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        byte[] out = process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new AssertionError("ffmpeg failed: " + command);
        }
        return out;
    }

    /** Runs the main looper until done holds, for at most a minute. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // 6000 rounds of 10 ms give the one-minute limit.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs what background work posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The button with the given word under root. */
    static View button(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Matching is on text containing the word, ignoring case. No match throws
        // IndexOutOfBoundsException.
        return found.get(0);
    }
}
