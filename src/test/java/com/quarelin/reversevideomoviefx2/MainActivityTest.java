/*
 * Checks MainActivity's pick round trip under Robolectric. Setup starts an ACTION_PICK for
 * external videos. An OK result carrying a MediaStore row opens TrimmerActivity with the row's uri
 * and a file path, and a cancelled result starts nothing.
 */
package com.quarelin.reversevideomoviefx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void aPickedVideoOpensTheTrimmerAndACancelledPickNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        // Clearing drops the picker from the started queue, so the next getNextStartedActivity
        // returns only what the result starts.
        shadowOf(activity).clearNextStartedActivities();

        // The host's MediaStore holds the picked video's row and names its file.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
        // The path read back for this new row is expected in external storage's Movies folder,
        // with a name starting with the display name.
        Uri picked = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        // receiveResult routes this to onActivityResult as if the picker had answered.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent trimmer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(picked.toString(), trimmer.getStringExtra("uri"));
        File path = new File(trimmer.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies"), path.getParentFile());
        assertTrue(path.getName().startsWith("clip"));

        // A cancel with null data must neither throw nor start the trimmer.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
