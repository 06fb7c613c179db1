// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit.inventory;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/** A player's own inventory; slot 0 is the main hand. */
public class PlayerInventory extends Inventory {

    private final Player owner;

    public PlayerInventory(Player owner) {
        super(36, owner.getName());
        this.owner = owner;
    }

    @Override
    public void addItem(ItemStack... add) {
        super.addItem(add);
        for (ItemStack item : add) {
            Bukkit.getServer().print(owner.getName() + " gets " + item);
        }
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(0, item);
    }
}
