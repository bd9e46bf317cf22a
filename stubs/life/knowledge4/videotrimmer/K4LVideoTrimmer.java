// Replacement of the video trimmer library: a view that shows a video, lets the user pick the part
// to keep (at most the max duration) and writes that part with the ffmpeg found on the PATH.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import life.knowledge4.videotrimmer.a.a;
import life.knowledge4.videotrimmer.a.d;

public class K4LVideoTrimmer extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final VideoView video;
    private final TextView information;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private a trimListener;
    private d videoListener;
    private Uri source;
    private String destination;
    private int maxMs;
    private int durationMs;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        information = new TextView(context);
        information.setVisibility(GONE);
        addView(information);
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        // Two plain seek bars take the place of the library's single range bar with two handles.
        for (SeekBar bar : new SeekBar[]{startBar, endBar}) {
            bar.setMax(0);
            bar.setOnSeekBarChangeListener(this);
            addView(bar);
        }
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(view -> trimListener.cancelAction());
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(view -> save());
        buttons.addView(cancel);
        buttons.addView(save);
        addView(buttons);
        video.setOnPreparedListener(player -> {
            durationMs = player.getDuration();
            startBar.setMax(durationMs);
            endBar.setMax(durationMs);
            endBar.setProgress(Math.min(durationMs, maxMs));
            showRange();
            if (videoListener != null) {
                videoListener.onVideoPrepared();
            }
        });
    }

    public void setMaxDuration(int seconds) {
        maxMs = seconds * 1000;
    }

    public void setOnTrimVideoListener(a listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(d listener) {
        videoListener = listener;
    }

    public void setDestinationPath(String path) {
        destination = path;
    }

    public void setVideoURI(Uri uri) {
        source = uri;
        video.setVideoURI(uri);
    }

    public void setVideoInformationVisibility(boolean visible) {
        information.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Stops and releases the video. */
    public void a() {
        video.stopPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        if (end < start || end - start > maxMs) {
            // The handle not moved follows the one moved, so the part stays within the maximum.
            if (bar == startBar) {
                endBar.setProgress(Math.min(start + maxMs, durationMs));
            } else {
                startBar.setProgress(Math.max(end - maxMs, 0));
            }
        }
        if (fromUser) {
            video.seekTo(progress);
        }
        showRange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    private void showRange() {
        information.setText(String.format(Locale.US, "%s - %s of %s", time(startBar.getProgress()),
                time(endBar.getProgress()), time(durationMs)));
    }

    private static String time(int ms) {
        return String.format(Locale.US, "%.1f s", ms / 1000f);
    }

    private void save() {
        trimListener.onTrimStarted();
        final String start = String.format(Locale.US, "%.3f", startBar.getProgress() / 1000f);
        final String length = String.format(Locale.US, "%.3f", (endBar.getProgress() - startBar.getProgress()) / 1000f);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File folder = new File(destination);
            folder.mkdirs();
            File clip = new File(folder, "trim_" + System.currentTimeMillis() + ".mp4");
            String error = null;
            try {
                // This stub re-encodes the part with the ffmpeg on the PATH, whereas the library
                // cuts the MP4 with mp4parser without re-encoding.
                Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-ss", start, "-i", source.getPath(),
                        "-t", length, clip.getPath()).redirectErrorStream(true).start();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String last = null;
                for (String line; (line = reader.readLine()) != null; ) {
                    last = line;
                }
                if (process.waitFor() != 0) {
                    error = "ffmpeg failed: " + last;
                }
            } catch (IOException | InterruptedException ex) {
                error = ex.toString();
            }
            final String message = error;
            main.post(() -> {
                if (message == null) {
                    trimListener.getResult(Uri.fromFile(clip));
                } else {
                    trimListener.onError(message);
                }
            });
        }).start();
    }
}
