// Replacement of the ffmpeg library: what a running command reports, on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public interface d {
    void onStart();

    void onProgress(String line);

    void onSuccess(String output);

    void onFailure(String output);

    void onFinish();
}
