package com.renrarix.music.util;

import com.renrarix.music.util.MediaTypes.MediaCategory;

import java.io.Serializable;

/**
 * One library item (an album, artist, genre, folder, playlist or track) handed to a screen in the
 * intent extra "packet".
 */
public class MediaPacket implements Serializable {
    private final long id;
    private final MediaCategory type;
    private final String title;
    private String subtitle;

    public MediaPacket(long id, MediaCategory type, String title) {
        this(id, type, title, null);
    }

    public MediaPacket(long id, MediaCategory type, String title, String subtitle) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
    }

    public long getId() {
        return id;
    }

    public MediaCategory getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
