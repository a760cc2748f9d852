package me.renberia.colorqq.music.ub22;

/**
 * Plain mutable data holder with public fields and no behavior.
 */
public class Playlist {
    public int position;
    public String title;
    public String artistName;
    public String albumName;
    public String id;
    public String coverUrl;
    public int trackCount;
}
