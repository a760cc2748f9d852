/*
 * Plain mutable record for a playlist: position, title, artist and album names, id, cover URL and
 * track count.
 */
package me.renberia.colorqq.music.model;

public class Playlist {
    public int position;
    public String title;
    public String artistName;
    public String albumName;
    public String id;
    public String coverUrl;
    public int trackCount;
}
