// Stand-in of Vault for building and running Smileys: only what it calls, working on the stand-in server.
package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/** Grants that the player's hasPermission then sees. */
public class Permission {

    public boolean playerAdd(Player player, String permission) {
        return player.grant(permission);
    }
}
