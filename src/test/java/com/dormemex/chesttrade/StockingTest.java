package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Meta;
import standin.StandinBlock;
import standin.StandinPlayer;

/** J7 stocking by the owner, in standard mode (XP on, so the last slot is the reward slot). */
class StockingTest {

    static StandinPlayer owner;

    @BeforeAll
    static void boot() throws IOException {
        Running.boot("mode: standard\n");
        owner = join("Stocker");
    }

    /**
     * Each chest gets its own x so it never merges with another. The view stays open for put.
     */
    static StandinBlock openNew(Material type, int tier, int x) {
        StandinBlock chest = placeTrade(owner, type, tier, x, 64, 0);
        host.open(owner, chest);
        return chest;
    }

    /** The owner puts the item from the cursor into a slot; the message it got, or null when accepted. */
    static String put(int slot, ItemStack item) {
        // A click counts as refused exactly when it adds a message, and the assert holds both
        // ways.
        int before = owner.messages.size();
        owner.cursor = item;
        boolean done = host.click(owner, slot, ClickType.LEFT);
        assertEquals(done, owner.messages.size() == before);
        // Cleared so the next put starts with an empty cursor.
        owner.cursor = null;
        return done ? null : last(owner.messages);
    }

    static ItemStack with(Material type, java.util.function.Consumer<Meta> change) {
        ItemStack item = new ItemStack(type);
        // The change only takes effect once the meta is set back on the item.
        Meta meta = (Meta) item.getItemMeta();
        change.accept(meta);
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void j7_priceSlotRefusesEachKindOfVariableItem() {
        openNew(Material.CHEST, 5, 0);
        // Plain potions get the general variable-data message, while each other kind has its own.
        assertEquals("[Trade] This item cannot be used as payment (has variable data).", put(0, new ItemStack(Material.POTION)));
        assertEquals("[Trade] Shulker boxes cannot be used as payment.", put(0, new ItemStack(Material.RED_SHULKER_BOX)));
        assertEquals("[Trade] Banners cannot be used as payment.", put(0, new ItemStack(Material.WHITE_BANNER)));
        assertEquals("[Trade] Enchanted items cannot be used as payment.", put(0, with(Material.DIAMOND, m -> m.enchant("sharpness"))));
        assertEquals("[Trade] Items with custom names cannot be used as payment.", put(0, with(Material.DIAMOND, m -> m.displayName(Component.text("Gem")))));
        assertEquals("[Trade] Items with custom lore cannot be used as payment.", put(0, with(Material.DIAMOND, m -> m.lore(List.of(Component.text("shiny"))))));
        // An enchanted book gets its own message, not the one for enchanted items.
        assertEquals("[Trade] Enchanted books cannot be used as payment.", put(0, with(Material.ENCHANTED_BOOK, m -> m.enchant("mending"))));
        // A stack of four is accepted as the price.
        assertNull(put(0, new ItemStack(Material.EMERALD, 4)));
        assertEquals(Material.EMERALD, owner.view.getTopInventory().getItem(0).getType());
        host.close(owner);
    }

    @Test
    void j7_saleSlotsNeedTierIVForBundlesAndTierVForShulkers() {
        // Bundles go in at tier IV and up, shulker boxes only at V. Each tier gets a fresh chest.
        openNew(Material.CHEST, 3, 10);
        assertEquals("[Trade] Selling bundles requires a Tier IV or higher Trade Chest.", put(5, new ItemStack(Material.BUNDLE)));
        host.close(owner);
        openNew(Material.CHEST, 4, 20);
        assertNull(put(5, new ItemStack(Material.BUNDLE)));
        assertEquals("[Trade] Selling shulker boxes requires a Tier V Trade Chest.", put(6, new ItemStack(Material.SHULKER_BOX)));
        host.close(owner);
        openNew(Material.CHEST, 5, 30);
        assertNull(put(6, new ItemStack(Material.SHULKER_BOX)));
        host.close(owner);
    }

    @Test
    void j7_numberKeysAndDragsAreCheckedToo() {
        openNew(Material.CHEST, 3, 40);
        owner.getInventory().setItem(2, new ItemStack(Material.BUNDLE));
        // Number key 2 would swap hotbar slot 2 into sale slot 5.
        assertFalse(host.numberKey(owner, 5, 2));
        assertEquals("[Trade] Selling bundles requires a Tier IV or higher Trade Chest.", last(owner.messages));
        owner.getInventory().offHand = new ItemStack(Material.POTION);
        // The off-hand swap into price slot 0 is checked the same way.
        assertFalse(host.offhandKey(owner, 0));
        assertEquals("[Trade] This item cannot be used as payment (has variable data).", last(owner.messages));
        owner.cursor = new ItemStack(Material.POTION, 2);
        // A drag that covers the price slot is refused as a whole.
        assertFalse(host.drag(owner, 0, 1));
        assertEquals("[Trade] This item cannot be used as payment (has variable data).", last(owner.messages));
        owner.cursor = new ItemStack(Material.COAL, 2);
        assertTrue(host.drag(owner, 1, 2));
        // Two coal dragged over slots 1 and 2 split to 1 each.
        assertEquals(1, owner.view.getTopInventory().getItem(2).getAmount());
        host.close(owner);
    }

    @Test
    void j7_rewardSlotIsReservedIn27And54Slots() {
        openNew(Material.CHEST, 5, 50);
        assertEquals("[Trade] Reward slot - collect books only", put(26, new ItemStack(Material.COAL)));
        owner.getInventory().setItem(1, new ItemStack(Material.COAL));
        // Number-key swaps into the reward slot are refused too.
        assertFalse(host.numberKey(owner, 26, 1));
        owner.cursor = new ItemStack(Material.COAL, 2);
        assertFalse(host.drag(owner, 25, 26));
        assertEquals("[Trade] Reward slot - collect books only", last(owner.messages));
        owner.cursor = null;

        // With slots 0 to 25 full, the reward slot is the only free one.
        for (int slot = 0; slot < 26; slot++) {
            owner.view.getTopInventory().setItem(slot, new ItemStack(Material.STONE));
        }
        owner.getInventory().setItem(9, new ItemStack(Material.COAL));
        // View slot 36 is player inventory slot 9, after the 27 chest slots.
        assertFalse(host.click(owner, 27 + 9, ClickType.SHIFT_LEFT));
        assertEquals("[Trade] Cannot shift-click - reward slot is reserved", last(owner.messages));
        // Once slot 25 is free, the shift-click lands there instead.
        owner.view.getTopInventory().setItem(25, null);
        assertTrue(host.click(owner, 27 + 9, ClickType.SHIFT_LEFT));
        assertEquals(Material.COAL, owner.view.getTopInventory().getItem(25).getType());
        host.close(owner);

        StandinBlock left = openNew(Material.CHEST, 5, 60);
        // The neighbour at x 61 joins the open chest into 54 slots; only the reopened view shows
        // them.
        placeTrade(owner, Material.CHEST, 5, 61, 64, 0);
        host.close(owner);
        host.open(owner, left);
        // In 54 slots, 26 is an ordinary slot and 53 is the reward slot.
        assertNull(put(26, new ItemStack(Material.COAL)));
        assertEquals("[Trade] Reward slot - collect books only", put(53, new ItemStack(Material.COAL)));
        host.close(owner);
    }
}
