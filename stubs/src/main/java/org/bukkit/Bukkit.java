// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit;

import java.util.logging.Logger;
import org.bukkit.inventory.Inventory;

public final class Bukkit {

    private static final Logger logger = Logger.getLogger("Minecraft");
    private static Server server;

    public static Logger getLogger() {
        return logger;
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, title);
    }
}
