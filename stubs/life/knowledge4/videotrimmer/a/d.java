// Replacement of the video trimmer library: told when the trimmer's video is ready.
package life.knowledge4.videotrimmer.a;

public interface d {
    void onVideoPrepared();
}
