// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    private final String name;
    private final boolean op;
    private final Set<String> granted = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private Inventory openInventory;

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    /** True for an op, otherwise only for what was granted. */
    public boolean hasPermission(String permission) {
        // An op passes every check here, unlike Bukkit, where a permission whose default is false
        // is denied to ops unless granted.
        return op || granted.contains(permission);
    }

    public boolean grant(String permission) {
        return granted.add(permission);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public void chat(String message) {
        Bukkit.getServer().chat(this, message);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        Bukkit.getServer().print(name + " opens " + inventory);
    }

    public void closeInventory() {
        openInventory = null;
    }
}
