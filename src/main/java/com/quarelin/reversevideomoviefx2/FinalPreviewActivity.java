package com.quarelin.reversevideomoviefx2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.h;

import java.io.File;

public class FinalPreviewActivity extends AppCompatActivity {
    VideoView vid_preview;
    ImageView img_play;
    String vid_uri;
    Button btn_share;
    /**
     * Assigned in LoadAdd, which onCreate calls before the user can press back, so onBackPressed
     * finds it set.
     */
    g interstitialAd;

    /**
     * Starts three separate loads, each with its own request built by the same builder chain:
     * interstitialAd, kept in a field for onBackPressed; the adView banner; and a second g object
     * that exists only in this method and its listener.
     */
    private void LoadAdd() {
        h.a(getApplicationContext(), getString(R.string.APP_ID));

        interstitialAd = new g(this);
        interstitialAd.a(getString(R.string.INT_ID));
        c_2 adRequest1 = new c_2.a().b("TEST_DEVICE_ID_PLACEHOLDER").b(
                getString(R.string.TEST_DEVICE_ID)
        ).a();
        interstitialAd.a(adRequest1);
        final AdView adView = (AdView) findViewById(R.id.adView);
        c_2 adRequest = new c_2.a().b("TEST_DEVICE_ID_PLACEHOLDER").b(
                getString(R.string.TEST_DEVICE_ID)
        ).a();
        adView.a(adRequest);
        // The banner is set VISIBLE only after a successful load, so it keeps whatever visibility
        // the layout gives it until then.
        adView.setAdListener(new a_2() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }
        });
        // Held in a final local so the anonymous listener below can call it; no other method
        // refers to it.
        final g secondInterstitialAd = new g(this);
        secondInterstitialAd.a(getString(R.string.INT_ID));
        c_2 secondAdRequest = new c_2.a().b("TEST_DEVICE_ID_PLACEHOLDER").b(
                getString(R.string.TEST_DEVICE_ID)
        ).a();
        secondInterstitialAd.a(secondAdRequest);
        // the second interstitial is shown as soon as it has loaded
        secondInterstitialAd.a(new a_2() {
            @Override
            public void onAdLoaded() {
                secondInterstitialAd.b();


                super.onAdLoaded();
            }
        });

    }

    /**
     * Reads the DATA column of the first row that the content resolver returns for contentUri. The
     * finally block closes the cursor both on return and on a throw. The method expects the query
     * to return at least one row.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Calls b() on interstitialAd only when its a() returns true, and then always runs the normal
     * back handling.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.a()) {
            interstitialAd.b();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, so the window is configured
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_final_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Share Video");
            setSupportActionBar(toolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LoadAdd();
        // This is the "uri" extra written by ProgressActivity, which holds a plain file path.
        // Uri.parse below keeps it as a path-only Uri, which the player reads as a file; the share
        // sends it as a file Uri, which receiving apps can open.
        vid_uri = getIntent().getStringExtra("uri");
        img_play = (ImageView) findViewById(R.id.img_play);
        btn_share = (Button) findViewById(R.id.btn_share);
        vid_preview = (VideoView) findViewById(R.id.video_preview);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(vid_preview);
        vid_preview.setMediaController(mediaController);
        // VideoView accepts start before the media is prepared and begins playback once it is, so
        // no prepared listener is needed.
        vid_preview.setVideoURI(Uri.parse(vid_uri));
        vid_preview.requestFocus();
        vid_preview.start();
        vid_preview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // img_play is the replay control: it is shown only after playback ends and is
                // hidden again when tapped.
                img_play.setVisibility(View.VISIBLE);
            }
        });
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_play.setVisibility(View.GONE);
                vid_preview.start();

            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sent By: " + getString(R.string.launch_name) + " Download Now From Google Play Store https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(vid_uri)));
                try {
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(FinalPreviewActivity.this, "Unable to share video try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is routed through onBackPressed so it goes through the same interstitial check
            // as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
