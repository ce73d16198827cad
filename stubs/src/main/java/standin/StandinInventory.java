// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import java.util.HashMap;
import java.util.function.Supplier;
import org.bukkit.Material;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A row of slots: a container's, a player's, a crafting grid (with its result) or an anvil's. */
public class StandinInventory implements PlayerInventory, CraftingInventory, AnvilInventory {
    private final ItemStack[] items;
    private final Supplier<InventoryHolder> holder;
    private ItemStack result;
    /** A player's off-hand item. */
    public ItemStack offHand;

    public StandinInventory(int size, Supplier<InventoryHolder> holder) {
        this.items = new ItemStack[size];
        this.holder = holder;
    }

    @Override
    public int getSize() { return items.length; }

    @Override
    public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int amount = add[i].getAmount();
            for (int slot = 0; slot < getSize() && amount > 0; slot++) {
                ItemStack here = getItem(slot);
                if (here != null && here.isSimilar(add[i]) && here.getAmount() < 64) {
                    int moved = Math.min(amount, 64 - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    amount -= moved;
                }
            }
            // Stacks fill only up to 64 whatever the item, and the remainder goes whole into the
            // first empty slot even above 64, where Paper uses the item's maximum stack size and
            // splits the rest over several slots.
            for (int slot = 0; slot < getSize() && amount > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack put = add[i].clone();
                    put.setAmount(amount);
                    setItem(slot, put);
                    amount = 0;
                }
            }
            if (amount > 0) {
                ItemStack rest = add[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[getSize()];
        for (int i = 0; i < contents.length; i++) contents[i] = getItem(i);
        return contents;
    }

    @Override
    public void clear() {
        for (int i = 0; i < getSize(); i++) setItem(i, null);
    }

    @Override
    public InventoryHolder getHolder() { return holder == null ? null : holder.get(); }

    @Override
    public ItemStack getResult() { return result; }

    @Override
    public void setResult(ItemStack newResult) { result = newResult; }

    @Override
    public ItemStack[] getMatrix() { return getContents(); }

    @Override
    public ItemStack getItemInOffHand() { return offHand == null ? new ItemStack(Material.AIR) : offHand; }

    @Override
    public ItemStack getFirstItem() { return getItem(0); }

    @Override
    public ItemStack getSecondItem() { return getItem(1); }

    /** A double chest: the left side's 27 slots, then the right side's. */
    static class Joined extends StandinInventory {
        private final StandinInventory left;
        private final StandinInventory right;

        Joined(StandinInventory left, StandinInventory right, Supplier<InventoryHolder> holder) {
            super(0, holder);
            this.left = left;
            this.right = right;
        }

        @Override
        public int getSize() { return left.getSize() + right.getSize(); }

        @Override
        public ItemStack getItem(int index) {
            return index < left.getSize() ? left.getItem(index) : right.getItem(index - left.getSize());
        }

        @Override
        public void setItem(int index, ItemStack item) {
            if (index < left.getSize()) left.setItem(index, item);
            else right.setItem(index - left.getSize(), item);
        }
    }
}
