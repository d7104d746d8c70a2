// Stand-in for ijkplayer's IjkLibLoader (tv.danmaku.ijk.media.player): how the player's native libraries would be
// loaded. The stand-in player has none.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {

    void loadLibrary(String libName);
}
