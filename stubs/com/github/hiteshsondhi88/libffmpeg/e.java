// Replacement of the ffmpeg library, handing on to the ffmpeg found on the PATH.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class e {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    /**
     * Here the context is ignored and each call builds a new instance, so the running check holds
     * per instance; the library's getInstance returns one shared instance.
     */
    public static e a(Context context) {
        return new e();
    }

    /** Loads the binary: succeeds when ffmpeg starts, else throws. */
    public void a(k handler) throws com.github.hiteshsondhi88.libffmpeg.a.b {
        try {
            new ProcessBuilder("ffmpeg", "-version").start().waitFor();
        } catch (IOException | InterruptedException ex) {
            throw new com.github.hiteshsondhi88.libffmpeg.a.b();
        }
        handler.onSuccess();
    }

    /** Runs ffmpeg with args off the main thread and reports through handler by its exit code. */
    public void a(final String[] args, final d handler) throws com.github.hiteshsondhi88.libffmpeg.a.a {
        if (running) {
            throw new com.github.hiteshsondhi88.libffmpeg.a.a();
        }
        running = true;
        handler.onStart();
        new Thread(() -> {
            List<String> command = new ArrayList<>(Arrays.asList(args));
            command.add(0, "ffmpeg");
            StringBuilder output = new StringBuilder();
            int exit;
            try {
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    output.append(line).append('\n');
                    final String progress = line;
                    main.post(() -> handler.onProgress(progress));
                }
                exit = process.waitFor();
            } catch (IOException | InterruptedException ex) {
                output.append(ex);
                exit = -1;
            }
            final boolean success = exit == 0;
            main.post(() -> {
                running = false;
                if (success) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }).start();
    }
}
