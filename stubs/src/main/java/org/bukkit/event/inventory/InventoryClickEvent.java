// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A click on a slot of the screen that the player has open, which is both the clicked and the top inventory. */
public class InventoryClickEvent {

    private final Player whoClicked;
    private final Inventory inventory;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(Player whoClicked, Inventory inventory, int slot) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getClickedInventory() {
        return inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getCurrentItem() {
        return inventory == null ? null : inventory.getItem(slot);
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
