package com.quarelin.reversevideomoviefx2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app with Robolectric as its host: mvn test -Dtest=StartExample -Dvideo=FILE. The host
 * answers the video picker with FILE, filed in its MediaStore, and the screen that opens is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Without -Dvideo, getProperty gives null, and new File(null) throws NullPointerException.
        File video = new File(System.getProperty("video"));
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(launcher).getNextStartedActivityForResult();

        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        // Only the display name is put, so the host chooses the path that the trimmer gets.
        Uri picked = launcher.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(launcher).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The device keeps the picked file where its MediaStore row says.
        File path = new File(next.getStringExtra("path"));
        // That folder need not exist on the host yet.
        path.getParentFile().mkdirs();
        // Without REPLACE_EXISTING, Files.copy throws if the path already exists.
        Files.copy(video.toPath(), path.toPath());

        // setup() runs the screen through onResume, so the trimmer is given the copied file.
        Robolectric.buildActivity(TrimmerActivity.class, next).setup();
        System.out.println("Opened " + next.getComponent().getShortClassName() + " with uri "
                + next.getStringExtra("uri") + " and path " + path);
    }
}
