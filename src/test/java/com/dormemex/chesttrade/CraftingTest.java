/*
 * Crafts the book and Trade container recipes in standard mode, and checks that an anvil gives
 * nothing when a Tradability book is in either slot. column() lays three items down the middle
 * column of a 3x3 grid; every recipe tested here uses that shape.
 */
package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dormemex.chesttrade.items.TradabilityBookItem;
import com.dormemex.chesttrade.items.TradeChestItem;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

/** J3 crafting in standard mode, and anvils. */
class CraftingTest {

    static StandinPlayer player;

    @BeforeAll
    static void boot() throws IOException {
        Running.boot("mode: standard\n");
        player = join("Smith");
    }

    static ItemStack column(ItemStack top, ItemStack middle, ItemStack bottom) {
        // Grid arguments run row by row, so positions 2, 5 and 8 form the middle column.
        return host.craft(player, null, top, null, null, middle, null, null, bottom, null);
    }

    static ItemStack item(Material type) {
        return new ItemStack(type);
    }

    @Test
    void j3_bookThenTradeChestOfTheBooksTier() {
        // Four recipes are registered in standard mode.
        assertEquals(4, server.recipes.size());
        ItemStack book = column(item(Material.EMERALD), item(Material.LAPIS_LAZULI), item(Material.BOOK));
        // Emerald, lapis and book make a Tier 1 book.
        assertEquals(1, TradabilityBookItem.getTier(book));

        // The chest takes the tier of the book in the middle, here 3.
        ItemStack chest = column(item(Material.EMERALD), TradabilityBookItem.create(3), item(Material.CHEST));
        assertEquals(Material.CHEST, chest.getType());
        assertEquals(3, TradeChestItem.getTier(chest));
    }

    @Test
    void j3_containerMinimumAndTradabilityBookAreRequired() {
        assertNull(column(item(Material.EMERALD), TradabilityBookItem.create(1), item(Material.BARREL)));
        assertNull(column(item(Material.EMERALD), TradabilityBookItem.create(1), item(Material.TRAPPED_CHEST)));
        ItemStack trapped = column(item(Material.EMERALD), TradabilityBookItem.create(2), item(Material.TRAPPED_CHEST));
        assertEquals(Material.TRAPPED_CHEST, trapped.getType());
        assertEquals(2, TradeChestItem.getTier(trapped));
        assertNull(column(item(Material.EMERALD), item(Material.ENCHANTED_BOOK), item(Material.CHEST)),
            "a plain enchanted book is no Tradability book");
    }

    @Test
    void j3_anvilGivesNoResultWithATradabilityBook() {
        // The book is refused in either anvil slot, while two plain enchanted books still combine.
        assertNull(host.anvil(player, TradabilityBookItem.create(2), item(Material.DIAMOND)));
        assertNull(host.anvil(player, item(Material.ENCHANTED_BOOK), TradabilityBookItem.create(5)));
        assertNotNull(host.anvil(player, item(Material.ENCHANTED_BOOK), item(Material.ENCHANTED_BOOK)));
    }
}
