// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit.event;

public interface Listener {
}
