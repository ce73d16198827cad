// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Chest extends Container {
    Inventory getBlockInventory();
}
