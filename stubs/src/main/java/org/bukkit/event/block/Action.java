// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
