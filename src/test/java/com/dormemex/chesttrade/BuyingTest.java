/*
 * Drives purchases from a Trade Chest in standard mode. The buyer holds payment on the cursor and
 * clicks a stock slot, and the chest swaps the item for the payment. Slot 0 is the price, the
 * slots after it are stock, and slot 26 is a reward slot that buyers cannot take from. The buyer
 * and owner are shared by all tests, so each test that changes the cursor, jail state or open view
 * restores it.
 */
package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dormemex.chesttrade.listeners.TradeChestListener;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.block.TileState;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinPlayer;

/** J8 buying, in standard mode. */
class BuyingTest {

    static StandinPlayer owner;
    static StandinPlayer buyer;

    @BeforeAll
    static void boot() throws IOException {
        Running.boot("mode: standard\n");
        owner = join("Vendor");
        buyer = join("Shopper");
    }

    /**
     * Tier V chest at x, z 0: a price of 4 emeralds in slot 0, one diamond for sale in slot 1, and
     * stone in the last of the 27 slots.
     */
    static StandinBlock shop(int x) {
        StandinBlock chest = placeTrade(owner, Material.CHEST, 5, x, 64, 0);
        Inventory inv = host.inventory(chest);
        inv.setItem(0, new ItemStack(Material.EMERALD, 4));
        inv.setItem(1, new ItemStack(Material.DIAMOND));
        inv.setItem(26, new ItemStack(Material.STONE));
        return chest;
    }

    /**
     * Sets the cursor, then clicks; a false result from host.click counts as refused, which every
     * case here expects.
     */
    static String click(int slot, ClickType click, ItemStack cursor) {
        buyer.cursor = cursor;
        assertFalse(host.click(buyer, slot, click), "refused");
        return last(buyer.messages);
    }

    @Test
    void j8_exactPaymentSwapsForTheItemAndCountsTheTrade() {
        StandinBlock chest = shop(0);
        // Exactly 4 emeralds on the cursor pays for slot 1.
        buy(buyer, chest, 1, new ItemStack(Material.EMERALD, 4));
        assertEquals("[Trade] Purchased 1x Diamond!", last(buyer.messages));
        assertEquals(Material.DIAMOND, buyer.cursor.getType());
        // The paid emeralds now sit where the diamond was: 4 in slot 1.
        assertEquals(4, host.inventory(chest).getItem(1).getAmount());
        assertEquals(Material.EMERALD, host.inventory(chest).getItem(1).getType());
        // The trade count in the block's data goes from 0 to 1.
        assertEquals(1, ((TileState) chest.getState()).getPersistentDataContainer().get(TradeChestListener.KEY_TRADES, PersistentDataType.INTEGER));
        assertEquals("4x Emerald Earned! / Trade completed", last(owner.toasts));
    }

    @Test
    void j8_wrongPaymentAndRefusedClicks() {
        StandinBlock chest = shop(10);
        host.open(buyer, chest);
        // A wrong item type is named against the price.
        assertEquals("[Trade] Wrong payment! This shop requires 4x Emerald as payment. You are holding Gold Ingot.",
            click(1, ClickType.LEFT, new ItemStack(Material.GOLD_INGOT, 4)));
        // The right item with 3 of 4: the amount must match exactly, not just reach the price.
        assertEquals("[Trade] Wrong amount! You need exactly 4x Emerald. You are holding 3.",
            click(1, ClickType.LEFT, new ItemStack(Material.EMERALD, 3)));
        assertEquals("[Trade] To buy this item, pick up 4x Emerald from your inventory, then click the item you want to purchase.",
            click(1, ClickType.LEFT, null));
        assertEquals("[Trade] This is the price slot - it shows what you need to pay", click(0, ClickType.LEFT, null));
        int before = buyer.messages.size();
        // Slot 26 is refused without a chat line, so the message count must not change.
        click(26, ClickType.LEFT, null);
        assertEquals(before, buyer.messages.size(), "reward slot refused quietly");
        buyer.getInventory().setItem(9, new ItemStack(Material.COAL));
        // The click lands in the buyer's part of the view, after the 27 chest slots;
        // shift-clicking coal from there is refused.
        assertEquals("[Trade] You cannot shift-click items into a Trade Chest", click(27 + 9, ClickType.SHIFT_LEFT, null));
        // A double click with a diamond on the cursor must not gather from the chest.
        click(27 + 10, ClickType.DOUBLE_CLICK, new ItemStack(Material.DIAMOND));
        buyer.cursor = new ItemStack(Material.COAL, 2);
        // A drag over chest slot 5 and a slot on the player's side is refused.
        assertFalse(host.drag(buyer, 5, 27 + 5));
        // After the double click and the drag, the diamond for sale is still in slot 1.
        assertEquals(Material.DIAMOND, host.inventory(chest).getItem(1).getType());
        buyer.cursor = null;

        // With the price removed, the shop is closed whatever the cursor holds.
        host.inventory(chest).setItem(0, null);
        assertEquals("[Trade] This shop is closed (no price set in slot 1).", click(1, ClickType.LEFT, null));
        assertEquals("[Trade] This shop is closed (no price set in slot 1).", click(1, ClickType.LEFT, new ItemStack(Material.EMERALD, 4)));
        // Closing the view and clearing the cursor leave the shared buyer ready for other tests.
        host.close(buyer);
        buyer.cursor = null;
    }

    @Test
    void j8_shopOfAJailedOwnerIsClosed() {
        StandinBlock chest = shop(20);
        // Jailing from the console closes the owner's shop to buyers, so open returns null.
        server.dispatch(server.console, "ctadmin jail Vendor");
        assertNull(host.open(buyer, chest));
        assertEquals("[Trade] This shop is temporarily closed.", last(buyer.messages));
        assertNotNull(host.open(owner, chest), "the owner still opens it");
        host.close(owner);
        // Unjailing frees the shared owner for the other tests.
        server.dispatch(server.console, "ctadmin unjail Vendor");
    }
}
