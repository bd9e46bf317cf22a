// Replacement of the ffmpeg library: how loading the binary ended.
package com.github.hiteshsondhi88.libffmpeg;

public interface k {
    void onSuccess();

    void onFailure();
}
