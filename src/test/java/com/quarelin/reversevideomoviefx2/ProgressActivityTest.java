package com.quarelin.reversevideomoviefx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ProgressActivity start(String path) {
        return Robolectric.buildActivity(ProgressActivity.class, new Intent().putExtra("path", path)).setup().get();
    }

    @Test
    public void reversesTheVideoAndOpensThePreview() throws Exception {
        File input = Videos.make(folder.newFile("in.mp4"), "color=c=white:s=32x24:r=10:d=3,fade=in:0:30");
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ProgressActivity activity = start(input.getPath());
        assertEquals("Reversing Video", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        Videos.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalPreviewActivity.class.getName(), next.getComponent().getClassName());
        File output = new File(next.getStringExtra("uri"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Reverse Video"), output.getParentFile());
        assertTrue(output.getName().matches("Video\\d+\\.mp4"));
        byte[] in = Videos.lumas(input);
        byte[] out = Videos.lumas(output);
        assertEquals(in.length, out.length);
        assertTrue((out[0] & 0xff) > (out[out.length - 1] & 0xff) + 100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeCancellingTheReversal() {
        // The task is held back so that only the dialog's answers act.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ProgressActivity activity = start(folder.getRoot().getPath());
        AsyncTask<?, ?, ?> reversal = activity.generateVideo;

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(reversal.isCancelled());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(reversal.isCancelled());
    }

    @Test
    public void lengthsAreWholeSecondsRoundedUp() {
        ProgressActivity activity = new ProgressActivity();
        assertEquals("00:00:00", activity.getDurationString(0));
        assertEquals("00:00:07", activity.getDurationString(7));
        assertEquals("01:02:05", activity.getDurationString(3725));
        assertEquals("00:00:03", activity.reverseVideo("in.mp4", 2001, "out.mp4")[4]);
        assertEquals("00:00:02", activity.reverseVideo("in.mp4", 2000, "out.mp4")[4]);
    }
}
