// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** What a player has open: a top inventory above the player's own, raw slots counted top first. */
public class View implements InventoryView {
    private final Inventory top;
    private final StandinPlayer player;

    public View(Inventory top, StandinPlayer player) {
        this.top = top;
        this.player = player;
    }

    @Override
    public Inventory getTopInventory() { return top; }

    @Override
    public Inventory getBottomInventory() { return player.getInventory(); }

    @Override
    public HumanEntity getPlayer() { return player; }

    @Override
    public ItemStack getCursor() { return player.cursor; }

    @Override
    public void setCursor(ItemStack item) { player.cursor = item == null || item.getType().isAir() ? null : item; }

    @Override
    public Inventory getInventory(int rawSlot) { return rawSlot < top.getSize() ? top : getBottomInventory(); }

    @Override
    public int convertSlot(int rawSlot) { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }
}
