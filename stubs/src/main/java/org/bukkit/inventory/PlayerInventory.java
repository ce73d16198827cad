// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInOffHand();
}
