// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action, int key) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
        this.hotbarKey = key;
    }

    public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }

    public int getSlot() { return getView().convertSlot(rawSlot); }

    /**
     * If getClickedInventory gives null, this throws, whereas Bukkit returns null for a click
     * outside.
     */
    public ItemStack getCurrentItem() { return getClickedInventory().getItem(getSlot()); }

    public ItemStack getCursor() { return getView().getCursor(); }

    public boolean isShiftClick() { return click.isShiftClick(); }

    public ClickType getClick() { return click; }

    public InventoryAction getAction() { return action; }

    public int getHotbarButton() { return hotbarKey; }
}
