// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit.inventory;

import java.util.Arrays;

/** A screen of slots; it keeps copies of what is put in, and screens are told apart by identity. */
public class Inventory {

    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        items = new ItemStack[size];
        this.title = title;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null ? null : new ItemStack(item);
    }

    public void addItem(ItemStack... add) {
        for (ItemStack item : add) {
            int slot = firstEmpty();
            if (slot >= 0) {
                setItem(slot, item);
            }
        }
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** The title, then a line per filled slot. */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(title);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                s.append("\n  ").append(i).append(' ').append(items[i]);
            }
        }
        return s.toString();
    }
}
