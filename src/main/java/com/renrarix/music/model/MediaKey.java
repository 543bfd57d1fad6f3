/*
 * Identifies a media item by a numeric type and id; equality and hash use only these two, so path
 * and label may differ between equal keys.
 */
package com.renrarix.music.model;

/**
 * Identifier made of a type and an id
 */
public class MediaKey {
    public final long id;
    public final int type;
    public final int cachedHash;
    public String path;
    public String label;

    public MediaKey(int type, long id) {
        this.type = type;
        this.id = id;
        this.cachedHash = hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final MediaKey mediaKey = (MediaKey) o;
        return id == mediaKey.id && type == mediaKey.type;
    }

    @Override
    public int hashCode() {
        int result = type;
        // Folds the id's high and low 32 bits; type 1 with id 5 gives 31*1+5 = 36.
        result = 31 * result + (int) (id ^ id >>> 32);
        return result;
    }
}
