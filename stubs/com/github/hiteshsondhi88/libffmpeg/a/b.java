// Replacement of the ffmpeg library: thrown when ffmpeg can't run on this machine.
package com.github.hiteshsondhi88.libffmpeg.a;

public class b extends Exception {
}
