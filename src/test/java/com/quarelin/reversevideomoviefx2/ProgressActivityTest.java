/*
 * Runs ProgressActivity against a real ffmpeg on the test machine. A clip that fades from black to
 * white is reversed and its frames compared. A file ffmpeg can't read must fall back to the input
 * with a toast. Back and home must ask before cancelling a running reversal. The duration string
 * and the rounding in the command are checked directly. The duration the activity reads is the
 * metadata the test registers with ShadowMediaMetadataRetriever for the file's path.
 */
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
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ProgressActivity start(String path) {
        return Robolectric.buildActivity(ProgressActivity.class, new Intent().putExtra("path", path)).setup().get();
    }

    @Test
    public void reversesTheVideoAndOpensThePreview() throws Exception {
        // The fade over the first 30 frames at 10 fps spans the whole 3 s, so frame brightness
        // rises from black to white.
        File input = Videos.make(folder.newFile("in.mp4"), "color=c=white:s=32x24:r=10:d=3,fade=in:0:30");
        // 3000 ms is the clip's real length, which reverseVideo turns into 00:00:03.
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ProgressActivity activity = start(input.getPath());
        assertEquals("Reversing Video", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        // await keeps idling the main looper, so ffmpeg's callbacks posted there arrive until the
        // preview is started.
        Videos.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The "uri" extra carries the output as a plain path, which must lie in external storage's
        // "Reverse Video" folder.
        File output = new File(next.getStringExtra("uri"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Reverse Video"), output.getParentFile());
        assertTrue(output.getName().matches("Video\\d+\\.mp4"));
        byte[] in = Videos.lumas(input);
        byte[] out = Videos.lumas(output);
        assertEquals(in.length, out.length);
        // Reversed, the first frame is the bright end and the last the dark start, and a gap over
        // 100 grey levels tells this from a plain copy.
        assertTrue((out[0] & 0xff) > (out[out.length - 1] & 0xff) + 100);
        // The activity finishes itself once the preview is started.
        assertTrue(activity.isFinishing());
        // The bar follows ffmpeg's "time=" reports up to the clip's length.
        List<ShadowLog.LogItem> progress = ShadowLog.getLogsForTag("numArr");
        // Each value logged under "numArr" is a percentage of the clip's length, and none may pass
        // 100. The last need only reach 80, which allows ffmpeg's final time= report to fall short
        // of the full length.
        assertTrue(progress.stream().allMatch(item -> Integer.parseInt(item.msg) <= 100));
        assertTrue(Integer.parseInt(progress.get(progress.size() - 1).msg) >= 80);
    }

    @Test
    public void aFailedReversalSaysSoAndOpensTheInput() throws Exception {
        File notVideo = folder.newFile("notes.mp4");
        Files.writeString(notVideo.toPath(), "not a video");
        // First no duration is known, so nothing runs; then ffmpeg runs and fails on the file.
        for (String duration : new String[] {null, "3000"}) {
            ShadowMediaMetadataRetriever.addMetadata(notVideo.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            // Resetting keeps the first round's toast from passing the second round's check.
            ShadowToast.reset();
            ProgressActivity activity = start(notVideo.getPath());
            Videos.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // Both failures fall back to opening the preview with the input path.
            assertEquals(notVideo.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
            assertEquals("Unable to reverse video try again.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void backAsksBeforeCancellingTheReversal() throws Exception {
        File input = Videos.make(folder.newFile("long.mp4"), "testsrc=s=320x240:r=25:d=30");
        ShadowMediaMetadataRetriever.addMetadata(input.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        // The task is held back until the last dialog is up, so that only the dialog's answers act
        // on it; then it runs, and Yes comes as soon as ffmpeg has opened its output.
        Runnable[] held = new Runnable[1];
        // The executor only stores the runnable, so the task does nothing until the test starts it
        // on its own thread below.
        ShadowPausedAsyncTask.overrideExecutor(task -> held[0] = task);
        ProgressActivity activity = start(input.getPath());
        // generateVideo is the reversal task begun in setup; the test reads that field directly.
        AsyncTask<?, ?, ?> reversal = activity.generateVideo;

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No must close the dialog and leave both the activity and the task running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle() runs the click's posted work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(reversal.isCancelled());

        // The toolbar's up arrow must raise the same dialog as back.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        new Thread(held[0]).start();
        File outputs = new File(Environment.getExternalStorageDirectory(), "Reverse Video");
        // Waiting for the output file means listFiles()[0] below finds a file cut short rather
        // than nothing.
        Videos.await(() -> outputs.list().length > 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(reversal.isCancelled());
        // ffmpeg is stopped as well, so no whole reversed video is written.
        Videos.await(() -> reversal.getStatus() == AsyncTask.Status.FINISHED);
        // A 30 s 320x240 pattern keeps ffmpeg busy past the cancel, and half the input's size
        // bounds a file that was stopped early.
        assertTrue(outputs.listFiles()[0].length() < input.length() / 2);
    }

    @Test
    public void lengthsAreWholeSecondsRoundedUp() {
        // Built with new and no lifecycle, since these two methods need no views.
        ProgressActivity activity = new ProgressActivity();
        assertEquals("00:00:00", activity.getDurationString(0));
        assertEquals("00:00:07", activity.getDurationString(7));
        // 3725 s is 1 h, 2 min and 5 s, each written with two digits.
        assertEquals("01:02:05", activity.getDurationString(3725));
        // Index 4 is the -t value: 2001 ms gives (2001 + 999) / 1000 = 3 s, while 2000 ms gives
        // exactly 2 s.
        assertEquals("00:00:03", activity.reverseVideo("in.mp4", 2001, "out.mp4")[4]);
        assertEquals("00:00:02", activity.reverseVideo("in.mp4", 2000, "out.mp4")[4]);
    }
}
