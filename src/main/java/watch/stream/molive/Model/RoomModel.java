/*
 * Describes one live room: its vid, title and Author, a sort key, current and total viewer counts,
 * category, type and source. Setters let a caller fill or adjust most fields, while type and
 * source can only be read. Serializing it works because Author is Serializable too.
 */
package watch.stream.molive.Model;

import java.io.Serializable;

/**
 * A live room, stored under videos/idol/<vid> or videos/game/<vid>. The viewer counts are kept
 * negative.
 */
public class RoomModel implements Serializable {
    /**
     * vid is the room's key under videos/idol or videos/game and ties it to the chats, bullets,
     * gift messages and last likes stored under the same vid.
     */
    private String vid;
    private String title;
    private Author author;
    private String key_sort;
    private long viewer;
    private long viewer_total;
    private int category;
    private int type;
    private String source;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public String getKey_sort() {
        return key_sort;
    }

    public void setKey_sort(String key_sort) {
        this.key_sort = key_sort;
    }

    public long getViewer() {
        return viewer;
    }

    public void setViewer(long viewer) {
        this.viewer = viewer;
    }

    public long getViewer_total() {
        return viewer_total;
    }

    public void setViewer_total(long viewer_total) {
        this.viewer_total = viewer_total;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        // Lists only vid, title, viewer, category and type; the author, sort key, total viewers
        // and source are left out.
        return "RoomModel{vid=" + vid + ", title=" + title + ", viewer=" + viewer + ", category=" + category + ", type=" + type + "}";
    }
}
