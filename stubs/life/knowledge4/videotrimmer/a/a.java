// Replacement of the video trimmer library: what the trimmer view reports of a trim.
package life.knowledge4.videotrimmer.a;

import android.net.Uri;

public interface a {
    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
