// Replacement of the ffmpeg library: thrown when a command is asked for while another still runs.
package com.github.hiteshsondhi88.libffmpeg.a;

public class a extends Exception {
}
