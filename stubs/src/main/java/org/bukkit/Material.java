// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit;

public enum Material {
    AIR, WRITTEN_BOOK, VINE, SKULL_ITEM, STAINED_GLASS_PANE
}
