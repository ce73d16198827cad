// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final Inventory inventory;
    private final InventoryHolder left;
    private final InventoryHolder right;

    /**
     * Stores the two sides as given; Bukkit reads them from the double chest inventory.
     */
    public DoubleChest(Inventory inventory, InventoryHolder left, InventoryHolder right) {
        this.inventory = inventory;
        this.left = left;
        this.right = right;
    }

    @Override
    public Inventory getInventory() { return inventory; }

    public InventoryHolder getLeftSide() { return left; }

    public InventoryHolder getRightSide() { return right; }
}
