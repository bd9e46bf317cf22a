package com.quarelin.reversevideomoviefx2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.VideoView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class FinalPreviewActivityTest {
    private static final String VIDEO = "/sdcard/Reverse Video/Video1.mp4";

    private static FinalPreviewActivity start() {
        // setup() runs create, start and resume, so the checks below see the screen as first
        // shown.
        return Robolectric.buildActivity(FinalPreviewActivity.class, new Intent().putExtra("uri", VIDEO)).setup().get();
    }

    @Test
    public void playsAtOnceAndAgainFromThePlayImage() {
        FinalPreviewActivity activity = start();
        assertEquals("Share Video", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        VideoView video = (VideoView) activity.findViewById(R.id.video_preview);
        View play = activity.findViewById(R.id.img_play);
        ShadowVideoView player = shadowOf(video);
        assertEquals(VIDEO, player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, play.getVisibility());

        // Pausing first means the START state checked after the click comes from the play image,
        // not from setup.
        video.pause();
        // The activity's own completion listener is called by hand with no player, so that
        // listener must not use its argument.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void sharesTheVideoOrSaysNoAppTakesIt() {
        FinalPreviewActivity activity = start();
        activity.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        // The stream is a file Uri built from the path, not the path string itself.
        assertEquals(Uri.fromFile(new File(VIDEO)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // checkActivities(true) makes an intent that no registered activity resolves throw, so the
        // second click takes the failure branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals("Unable to share video try again.", ShadowToast.getTextOfLatestToast());
    }
}
