// Stand-in of the server API (1.12 era) for building and running Smileys: only what it calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** An item; its meta goes in and out as copies. The amount is not kept. */
public class ItemStack {

    private final Material type;
    private final short data;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short data) {
        this.type = type;
        this.data = data;
    }

    public ItemStack(ItemStack item) {
        this(item.type, 1, item.data);
        setItemMeta(item.meta);
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return type == Material.WRITTEN_BOOK ? new BookMeta() : new ItemMeta();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
    }

    @Override
    public String toString() {
        return type + (data == 0 ? "" : ":" + data) + (meta == null ? "" : " " + meta);
    }
}
