/*
 * Mutable record for one track, holding media-store fields and display flags. Equality compares
 * only the id, so two Songs with the same id are equal whatever their other fields hold.
 */
package me.renberia.colorqq.music.model;

public class Song {
    public long id;
    public String title;
    public String artist;
    public String album;
    public String path;
    public long duration;
    public long size;
    public long albumId;
    public boolean valid;
    public boolean selected;
    public boolean isLocal = true; // false for a track of an online playlist
    public String coverUrl;

    @Override
    public boolean equals(Object o) {
        return o instanceof Song && ((Song) o).id == id;
    }
}
