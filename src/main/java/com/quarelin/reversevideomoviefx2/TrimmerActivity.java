/*
 * Lets the user trim the video from the "path" extra with a K4LVideoTrimmer and hands the result
 * to ProgressActivity. onCreate builds a non-cancelable progress dialog, creates a dot-named
 * working directory on external storage, and registers this activity for the trimmer's callbacks.
 * onTrimStarted shows the dialog. getResult, onError and cancelAction each close it, and getResult
 * then starts ProgressActivity with the trimmed file's path and finishes.
 */
package com.quarelin.reversevideomoviefx2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.h;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.a.a;
import life.knowledge4.videotrimmer.a.d;

public class TrimmerActivity  extends AppCompatActivity implements a, d {
    String VIDEO_DIRECTORY_NAME, filepath;
    K4LVideoTrimmer videoTrimmer;
    File videoDirectory;
    g interstitialAd;

    /**
     * Only interstitialAd is prepared here; it is checked after the back handling in
     * onBackPressed.
     */
    private void LoadAdd() {
        h.a(getApplicationContext(), getString(R.string.APP_ID));

        interstitialAd = new g(this);
        interstitialAd.a(getString(R.string.INT_ID));
        c_2 adRequest1 = new c_2.a().b("TEST_DEVICE_ID_PLACEHOLDER").b(
                getString(R.string.TEST_DEVICE_ID)
        ).a();
        interstitialAd.a(adRequest1);

    }
    /**
     * Relies on mProgressDialog, which onCreate creates before the trimmer listeners are
     * registered.
     */
    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        videoTrimmer.a();
        finish();
    }
    private ProgressDialog mProgressDialog;
    private Uri fileUri;
    /**
     * Reads the DATA column of the first row for contentUri and closes the cursor in finally, on
     * return or on a throw; the query must return at least one row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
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
     * Forwards only the path part of uri, so ProgressActivity gets a plain file path. A Uri with
     * no path is sent as the text "null" because of the "" + concatenation.
     */
    @Override
    public void getResult(Uri uri) {
        Log.i("uri", "" + uri.getPath());
        Intent intent = new Intent(TrimmerActivity.this, ProgressActivity.class);
        intent.putExtra("path", "" + uri.getPath());
        // The dialog is dismissed before leaving, and finish keeps this screen out of the back
        // stack.
        mProgressDialog.dismiss();
        startActivity(intent);
        finish();
    }

      @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (interstitialAd.a()) {
            interstitialAd.b();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_trimmer);
        LoadAdd();
        mProgressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user. It closes only through getResult,
        // onError or cancelAction.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));
        VIDEO_DIRECTORY_NAME=".REverce_Trim_tmp";
        videoDirectory = new File(Environment.getExternalStorageDirectory()+"/"+VIDEO_DIRECTORY_NAME);

        if(!videoDirectory.exists()){
            videoDirectory.mkdir();
        }
        // fileUri is kept from the "uri" extra, while the trimmer itself is given the plain "path"
        // extra.
        fileUri = Uri.parse(getIntent().getStringExtra("uri"));
        filepath = getIntent().getStringExtra("path");

        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(30);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            // The trimmer writes into the working directory, using Vid_trim as the destination
            // path it is given.
            videoTrimmer.setDestinationPath(videoDirectory.getAbsolutePath() + "/Vid_trim");
            videoTrimmer.setVideoURI(Uri.parse(filepath));

            videoTrimmer.setVideoInformationVisibility(true);
        }
    }
    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }




    @Override
    public void onError(String message) {
        // After an error, the dialog closes and the message is shown, but the activity stays open.
        mProgressDialog.cancel();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVideoPrepared() {
    }
}
