package com.quarelin.reversevideomoviefx2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

/**
 * The start: opens the system's video picker and hands the picked video to TrimmerActivity under
 * the "uri" and "path" extras. A cancelled pick opens nothing.
 */
public class MainActivity extends AppCompatActivity {
    private static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker opens on every creation, because no saved state is checked, so a recreated
        // activity asks again.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without an Intent, starts nothing.
        if (requestCode == PICK_VIDEO && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Intent intent = new Intent(MainActivity.this, TrimmerActivity.class);
            // String concatenation writes "null" when the result carries no data Uri.
            intent.putExtra("uri", "" + uri);
            // The path is the MediaStore DATA column, read by the given lookup, which needs no
            // state of its own activity.
            intent.putExtra("path", new FinalPreviewActivity().getRealPathFromURI(this, uri));
            startActivity(intent);
        }
    }
}
