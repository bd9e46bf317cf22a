/*
 * Checks TrimmerActivity around its trimmer view, using clips made by ffmpeg. Save on a 35 s clip
 * must write at most 30 s into the hidden trim folder and open ProgressActivity with that file. A
 * Save that ffmpeg rejects must close the progress dialog and keep the screen open, and Cancel
 * must finish the activity.
 */
package com.quarelin.reversevideomoviefx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static TrimmerActivity start(File video) {
        // Both extras name the same file, one as a file Uri and one as a plain path.
        Intent intent = new Intent().putExtra("uri", Uri.fromFile(video).toString()).putExtra("path", video.getPath());
        return Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
    }

    private static View trimmer(TrimmerActivity activity) {
        return activity.findViewById(R.id.timeLine);
    }

    @Test
    public void savesAClipOfAtMostThirtySeconds() throws Exception {
        // 35 s of white at 5 fps is 175 frames, more than the 30 s limit allows.
        File input = Videos.make(folder.newFile("long.mp4"), "color=c=white:s=32x24:r=5:d=35");
        TrimmerActivity activity = start(input);
        VideoView video = (VideoView) ((ViewGroup) trimmer(activity)).getChildAt(0);
        // The prepared callback is fired by hand with a player reporting 35000 ms, which sets the
        // bars' range and puts the end handle at the limit.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getDuration() {
                return 35000;
            }
        });

        Videos.button(trimmer(activity), "Save").performClick();
        Videos.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), next.getComponent().getClassName());
        File clip = new File(next.getStringExtra("path"));
        // The clip is written to the activity's trim folder under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".REverce_Trim_tmp/Vid_trim"), clip.getParentFile());
        // 150 frames is 30 s at 5 fps, so the cut ran from 0 to the 30 s end handle.
        assertEquals(150, Videos.lumas(clip).length);
    }

    @Test
    public void aFailedTrimClosesTheProgressDialog() throws Exception {
        File notVideo = folder.newFile("notes.mp4");
        Files.writeString(notVideo.toPath(), "not a video");
        TrimmerActivity activity = start(notVideo);

        Videos.button(trimmer(activity), "Save").performClick();
        // The progress dialog must be up as soon as Save is pressed, before ffmpeg ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Videos.await(() -> !progress.isShowing());
        // A failed trim starts nothing and leaves the screen open for another try.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cancelEndsTheScreen() throws Exception {
        // Cancel needs no real video, so an empty file is enough.
        TrimmerActivity activity = start(folder.newFile("any.mp4"));
        Videos.button(trimmer(activity), "Cancel").performClick();
        assertTrue(activity.isFinishing());
    }
}
