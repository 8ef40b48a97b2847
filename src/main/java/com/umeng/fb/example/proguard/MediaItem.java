/*
 * A selectable media entry shared by the loaders and fragments. It holds a type (set to 2 for
 * images, 3 for audio and 4 for video by the shown code), a name, path, size, formatted add date,
 * thumbnail, label and flag. Equality and hash use only the path, so two items with the same path
 * count as equal in contains.
 */
package com.umeng.fb.example.proguard;

import android.graphics.drawable.Drawable;

public class MediaItem {

    public int type;
    private String name;
    /**
     * Starts false; the fragments toggle it on tap and set it across a range.
     */
    private boolean selected = false;
    private Drawable thumbnail;
    private String path;
    private long size;
    private String dateAdded;
    private String label;
    private boolean flag;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnail(Drawable thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Drawable getThumbnail() {
        return thumbnail;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFlag(boolean f) {
        flag = f;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPath() {
        return path;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        MediaItem mediaItem = (MediaItem) o;

        // Both items need a non-null path. Every shown loader sets a path on each item it creates.
        if (!path.equals(mediaItem.path))
            return false;

        return true;
    }

    public long getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

    public boolean isFlag() {
        return flag;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares only the path.
        return path.hashCode();
    }

    public String getDateAdded() {
        return dateAdded;
    }
}
