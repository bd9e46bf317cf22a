/*
 * Reverses the video whose path arrives in the "path" extra. onCreate reads the video's duration
 * into a field and starts GenerateVideo. GenerateVideo runs an external process with the command
 * from reverseVideo and turns the "time=" reports on its error stream into percentages for
 * numberProgressBar. When the task ends, the preview opens with the new file, or with the input
 * file after a failure toast, and this activity finishes. The back key and toolbar home open a
 * confirmation whose Yes cancels the task and destroys its process, so the process field is shared
 * between the worker thread and the UI thread.
 */
package com.quarelin.reversevideomoviefx2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.hiteshsondhi88.libffmpeg.a.a;
import com.github.hiteshsondhi88.libffmpeg.a.b;
import com.github.hiteshsondhi88.libffmpeg.d;
import com.github.hiteshsondhi88.libffmpeg.k;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.google.android.gms.ads.h;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;
import java.util.regex.Pattern;

public class ProgressActivity extends FFmpegVideoBinder {
    public static ProgressDialog pd;
    NumberProgressBar numberProgressBar;
    MediaMetadataRetriever mediaMetadataRetriever;
    /**
     * videoPath starts as the "path" extra and becomes the output path after a successful
     * reversal. duration is the retriever's string in milliseconds, such as "12500" for 12.5
     * seconds, or null when it could not be read.
     */
    String videoPath, duration;
    private com.github.hiteshsondhi88.libffmpeg.e ffmpeg;
    /**
     * Destination used only by execFFmpegBinary's success callback. GenerateVideo builds its own
     * path under the launch_name directory.
     */
    String outputPath;
    GenerateVideo generateVideo;
    /**
     * interstitialAd is prepared in LoadAdd and checked again in ShowConfirmation's Yes handler.
     */
    g interstitialAd, secondInterstitialAd;

    /**
     * Sends one shared request object to all five native views, and separate requests to the
     * banner and to interstitialAd. Only the first native view has a listener, and its onAdLoaded
     * makes scroll_native VISIBLE. The banner is made VISIBLE by its own onAdLoaded.
     */
    private void LoadAdd() {
        h.a(getApplicationContext(), getString(R.string.APP_ID));
        NativeExpressAdView TopNativeAdView1 = (NativeExpressAdView) findViewById(R.id.adView_native1);
        NativeExpressAdView TopNativeAdView2 = (NativeExpressAdView) findViewById(R.id.adView_native2);
        NativeExpressAdView TopNativeAdView3 = (NativeExpressAdView) findViewById(R.id.adView_native3);
        NativeExpressAdView TopNativeAdView4 = (NativeExpressAdView) findViewById(R.id.adView_native4);
        NativeExpressAdView TopNativeAdView5 = (NativeExpressAdView) findViewById(R.id.adView_native5);
        c_2 TopNativeAdRequest = new c_2.a()
                .b("TEST_DEVICE_ID_PLACEHOLDER").b(
                        getString(R.string.TEST_DEVICE_ID)
                )
                .a();
        TopNativeAdView1.a(TopNativeAdRequest);
        TopNativeAdView2.a(TopNativeAdRequest);
        TopNativeAdView3.a(TopNativeAdRequest);
        TopNativeAdView4.a(TopNativeAdRequest);
        TopNativeAdView5.a(TopNativeAdRequest);

        TopNativeAdView1.setAdListener(new a_2() {
            @Override
            public void onAdLoaded() {
                HorizontalScrollView scroll_native = (HorizontalScrollView) findViewById(R.id.scroll_native);
                scroll_native.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });


        final AdView adView = (AdView) findViewById(R.id.adView);

        c_2 adRequest = new c_2.a().b("TEST_DEVICE_ID_PLACEHOLDER").b(
                getString(R.string.TEST_DEVICE_ID)
        ).a();
        adView.a(adRequest);
        adView.setAdListener(new a_2() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }
        });


        interstitialAd = new g(this);
        interstitialAd.a(getString(R.string.INT_ID));
        c_2 adRequest1 = new c_2.a().b("TEST_DEVICE_ID_PLACEHOLDER").b(
                getString(R.string.TEST_DEVICE_ID)
        ).a();
        interstitialAd.a(adRequest1);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("Reversing Video");
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LoadAdd();

        videoPath = getIntent().getStringExtra("path");
        Log.i("videoPath", "" + videoPath);

        mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
        } catch (Exception e) {
            // A failed setDataSource is only printed; the code still goes on to read the duration.
            System.out.println("Exception= " + e);
        }
        duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Log.i("duration", "" + duration);
        // release must be wrapped because it declares a checked IOException; the retriever is no
        // longer needed once duration is read.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
        }

        numberProgressBar = (NumberProgressBar) findViewById(R.id.number_progress_bar);
        numberProgressBar.setProgress(0);
        generateVideo = new GenerateVideo();
        // The task is started before pd and outputPath are set; it reads only videoPath and
        // duration, which are both assigned above.
        generateVideo.execute();
        pd = new ProgressDialog(this);
        outputPath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.Folder_name);
        File dir = new File(outputPath);
        if (!dir.exists()) {
            // mkdir creates only the last directory level below external storage.
            dir.mkdir();
        }
        // The file name is Video plus the current time in whole epoch seconds, so two paths built
        // within the same second are equal.
        outputPath = dir.getAbsolutePath() + "/Video" + System.currentTimeMillis() / 1000 + ".mp4";

    }

    /**
     * Back never leaves directly: it opens the confirmation dialog, and the activity closes from
     * there only if the user picks Yes.
     */
    @Override
    public void onBackPressed() {
        ShowConfirmation();
    }

    /**
     * Runs the reversal off the UI thread. The result passed to onPostExecute is the output path,
     * or null if the reversal failed.
     */
    private class GenerateVideo extends AsyncTask<String, Integer, String> {
        // The running ffmpeg, destroyed when the user cancels.
        volatile Process process;

        /**
         * Reads the process's error stream and publishes the percentage of totalTime (in
         * milliseconds) that its "time=" reports have reached. It returns when the stream reports
         * end of input.
         */
        private void convertStream(InputStream input, int totalTime) throws IOException {
            BufferedReader br = new BufferedReader(new InputStreamReader(input));
            String line;
            // The divisor for every percentage is computed once, before any line is read.
            int total = wholeSeconds(totalTime);
            try {
                // The outer loop only retries after a failed read. Once the inner loop ends, or a
                // read fails after cancellation, both streams are closed and the method returns.
                while (true) {
                    try {
                        // readLine returns null when the process closes its error stream, which is
                        // the normal end of a run.
                        while ((line = br.readLine()) != null) {
                            processDuration(line, total);
                        }
                    } catch (IOException e) {
                        // A failed read is retried, unless the task was cancelled: its process
                        // is then destroyed, which closes the stream.
                        if (!isCancelled()) {
                            continue;
                        }
                    }
                    br.close();
                    input.close();
                    return;
                }
            } catch (IOException e) {
                // Only a failure while closing reaches here. It is printed, so convertStream never
                // actually throws IOException to its caller.
                e.printStackTrace();
            }
        }

        /**
         * Scans one line for each "time=" value and publishes it as a percentage of secs. The
         * lookbehind pattern takes the run of digits, colons and dots after "time=", which is
         * split as hours:minutes:seconds. Example: "time=00:01:30.50" gives 0*3600 + 1*60 + 30.5 =
         * 90.5, and with secs 181 it publishes (int)(90.5 / 181 * 100) = 50. Values are not
         * capped, so a time past secs gives more than 100.
         */
        private void processDuration(String text, int secs) {
            try {
                Scanner sc = new Scanner(text);
                Pattern pt = Pattern.compile("(?<=time=)[\\d:.]*");
                while (true) {
                    String s;
                    if ((s = sc.findWithinHorizon(pt, 0)) == null) break;
                    String[] split = s.split(":");
                    // Fewer than three parts, or an empty match, throws here; the catch below
                    // prints it and skips the rest of the line.
                    double val = (Integer.parseInt(split[0]) * 60 * 60) + (Integer.parseInt(split[1]) * 60) + (Double.parseDouble(split[2]));
                    // The division is done in double, so a secs of 0 does not throw. It yields
                    // Infinity, which the cast turns into Integer.MAX_VALUE, or NaN, which the
                    // cast turns into 0 when val is also 0.
                    int num = (int) ((val / secs) * 100.0);
                    publishProgress(num);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the destination path, runs the command from reverseVideo as a separate process,
         * feeds its error stream to convertStream for progress, and waits for the process to exit.
         * Returns dest only when the process exits with 0; every exception and every other exit
         * code yields null. params is not read.
         */
        @Override

        protected String doInBackground(String... params) {
            String dest = null;

            try {
                // The output directory comes from launch_name, and mkdir creates only that last
                // level.
                String dir = Environment.getExternalStorageDirectory() + "/" + getString(R.string.launch_name);
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdir();
                }
                dest = file.getAbsolutePath() + "/Video" + System.currentTimeMillis() / 1000 + ".mp4";

                try {

                    // If duration is null or not numeric, parseInt throws. The inner Throwable
                    // catch absorbs that and clears dest, since no process ran.
                    ProcessBuilder pb = new ProcessBuilder(reverseVideo(videoPath, Integer.parseInt(duration), dest));
                    // process is stored before the cancel check so ShowConfirmation can destroy it
                    // from the UI thread; the check catches a cancel that arrived while start was
                    // running.
                    process = pb.start();
                    if (isCancelled()) {
                        process.destroy();
                    }
                    // Blocks until the error stream ends, which normally happens when the process
                    // finishes or is destroyed.
                    convertStream(process.getErrorStream(), Integer.parseInt(duration));

                    // Starts at 1 so that an exception from waitFor is treated as a failure.
                    int errCode = 1;
                    try {
                        // A nonzero exit code means there is no reversed file to return.
                        errCode = process.waitFor();
                    } catch (Exception e) {
                    }
                    if (errCode != 0) {
                        dest = null;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    dest = null;
                }
            } catch (Exception e) {
                dest = null;
            }
            return dest;
        }

        @Override
        protected void onPostExecute(String dest) {
            super.onPostExecute(dest);

            Log.i("errrrrrrrrrrr", "post  " + dest);
            try {
                // Tops the bar up to 100 when the last published value fell short, for example
                // when the final report reached only 97.
                if (numberProgressBar.getProgress() < 100) {
                    numberProgressBar.setProgress(100);
                }
                // Both branches open the preview. With a null dest, the user is told that the
                // reversal failed, and videoPath still holds the input path, so the original video
                // is shown.
                if (dest != null) {
                    videoPath = dest;
                    File file = new File(videoPath);
                    // The scan broadcast asks the media scanner to index the file so gallery apps
                    // can find it.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                    Intent newintent = new Intent(ProgressActivity.this, FinalPreviewActivity.class);
                    // Passed as a plain path under "uri", which is the form FinalPreviewActivity
                    // reads.
                    newintent.putExtra("uri", "" + videoPath);
                    startActivity(newintent);
                    // finish removes this screen from the back stack, so pressing back in the
                    // preview does not return to the finished progress view.
                    finish();
                } else {
                    Toast.makeText(ProgressActivity.this, "Unable to reverse video try again.", Toast.LENGTH_LONG).show();
                    File file = new File(videoPath);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                    Intent newintent = new Intent(ProgressActivity.this, FinalPreviewActivity.class);
                    newintent.putExtra("uri", "" + videoPath);
                    startActivity(newintent);
                    finish();
                }

            } catch (Exception e) {
                // A failure here is only printed, and the activity stays open.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * values[0] is the percentage from processDuration. AsyncTask already calls this on the UI
         * thread, where runOnUiThread runs the Runnable at once.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.i("numArr", "" + values[0]);

            ProgressActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    numberProgressBar.setProgress(values[0]);
                }
            });
        }
    }
    /**
     * On "Yes", the interstitial is shown if it is ready, the task is cancelled with interruption,
     * its ffmpeg process is destroyed, and the activity finishes. "No" only closes the dialog.
     */
    private void ShowConfirmation() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Are You Sure?");
        dialog.setMessage("Are you sure want to cancel process?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(interstitialAd.a()){
                    interstitialAd.b();
                }
                try{
                    // Any exception from cancel is swallowed, so finish still runs. Interrupting
                    // the task does not end ffmpeg, so its process is destroyed as well.
                    generateVideo.cancel(true);
                    if (generateVideo.process != null) {
                        generateVideo.process.destroy();
                    }
                }catch (Exception ee){}
              finish();
                dialogInterface.dismiss();

            }
        });
        // No leaves the task and its process running.
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = dialog.create();
        alert.show();
    }
    /**
     * Runs command through the ffmpeg field, so loadFFMpegBinary must have assigned it first. On
     * success it indexes outputPath, opens FinalPreviewActivity with it and finishes, as
     * onPostExecute does for the task's path. onFailure only logs the output.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.a(command, new d() {
                @Override
                public void onFailure(String s) {
                    Log.i("onFailure", "FAILED with output : " + s);
                }

                @Override
                public void onSuccess(String s) {
                    Log.i("onSuccess", "concatVideoCommand");

                    File file = new File(outputPath);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                    Intent newintent = new Intent(ProgressActivity.this, FinalPreviewActivity.class);
                    newintent.putExtra("uri", "" + outputPath);
                    startActivity(newintent);
                    finish();
                }

                @Override
                public void onProgress(String s) {
                    Log.d("", "Started command : ffmpeg " + command);
                }

                @Override
                public void onStart() {
                    Log.d("", "Started command : ffmpeg " + command);
                }

                @Override
                public void onFinish() {
                    Log.d("", "Finished command : ffmpeg " + command);
                }
            });
        } catch (a e) {
        }
    }

    /**
     * Creates the ffmpeg instance only while the field is null, so later calls reuse it, then
     * calls its a with a callback. A failure callback and a thrown b both lead to the
     * unsupported-device dialog; any other exception is only logged.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d("", "ffmpeg : era nulo");
                ffmpeg = com.github.hiteshsondhi88.libffmpeg.e.a(ProgressActivity.this);
            }

            ffmpeg.a(new k() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("", "ffmpeg : correct Loaded");
                }
            });
        } catch (b e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            Log.d("", "EXception no controlada : " + e);
        }
    }

    /**
     * setCancelable(false) blocks back and outside taps, so OK, which finishes the activity, is
     * the only way to close the dialog.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(ProgressActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ProgressActivity.this.finish();
                            }
                        }).create().show();
    }

    /**
     * Pads a non-negative value below 10 with one leading zero: 0 gives "00", 7 gives "07", 42
     * gives "42", and 125 stays "125".
     */
    private String twoDigitString(int number) {
        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * Formats seconds as hh:mm:ss. Example: 3725 gives 3725 / 3600 = 1 hour, 125 / 60 = 2 minutes
     * and 3725 % 60 = 5 seconds, so "01:02:05".
     */
    @Override
    public String getDurationString(int duration) {
        return twoDigitString(duration / 3600) + ":" + twoDigitString((duration % 3600) / 60) + ":" + twoDigitString(duration % 60);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed, so it opens the same cancel confirmation as the back
        // key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
