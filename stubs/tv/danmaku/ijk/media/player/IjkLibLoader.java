/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media:ijkplayer-java), no part of the app.
 * The type of IjkMediaPlayer.loadLibrariesOnce's argument; the stand-in has no native libraries.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
