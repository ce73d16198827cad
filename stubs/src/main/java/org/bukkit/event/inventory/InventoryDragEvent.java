// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final ItemStack oldCursor;
    private final Map<Integer, ItemStack> addedItems;

    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor,
                              boolean right, Map<Integer, ItemStack> slots) {
        // Drops newCursor and right, which Bukkit keeps for getCursor and getType.
        super(what);
        this.oldCursor = oldCursor;
        this.addedItems = slots;
    }

    public Set<Integer> getRawSlots() { return addedItems.keySet(); }

    public ItemStack getOldCursor() { return oldCursor.clone(); }
}
