// Stand-in of Vault for building and running Smileys: only what it calls, working on the stand-in server.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.entity.Player;

/** A balance per player, starting at 0. */
public class Economy {

    private final Map<String, Double> balances = new HashMap<>();

    public double getBalance(Player player) {
        return balances.getOrDefault(player.getName(), 0.0);
    }

    public void depositPlayer(Player player, double amount) {
        balances.put(player.getName(), getBalance(player) + amount);
    }

    public void withdrawPlayer(Player player, double amount) {
        depositPlayer(player, -amount);
    }
}
