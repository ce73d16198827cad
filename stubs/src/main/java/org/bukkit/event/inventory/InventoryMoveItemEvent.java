// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory sourceInventory;
    private final Inventory destinationInventory;
    private boolean cancel;

    public InventoryMoveItemEvent(Inventory sourceInventory, ItemStack itemStack,
                                  Inventory destinationInventory, boolean didSourceInitiate) {
        // Ignores itemStack and didSourceInitiate, which Bukkit keeps for getItem and
        // getInitiator.
        this.sourceInventory = sourceInventory;
        this.destinationInventory = destinationInventory;
    }

    public Inventory getSource() { return sourceInventory; }

    public Inventory getDestination() { return destinationInventory; }

    @Override
    public boolean isCancelled() { return cancel; }

    @Override
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
