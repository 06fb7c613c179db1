// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A written book's meta; pages count from 1. */
public class BookMeta extends ItemMeta {

    private String title;
    private String author;
    private List<String> pages = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void addPage(String... add) {
        pages.addAll(Arrays.asList(add));
    }

    public String getPage(int page) {
        return pages.get(page - 1);
    }

    public void setPage(int page, String text) {
        pages.set(page - 1, text);
    }

    public int getPageCount() {
        return pages.size();
    }

    @Override
    public BookMeta clone() {
        BookMeta copy = (BookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }

    /** Title, author, then the pages split by | . */
    @Override
    public String toString() {
        return "book " + title + " by " + author + ": " + String.join(" | ", pages);
    }
}
