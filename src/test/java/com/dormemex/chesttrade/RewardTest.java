package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dormemex.chesttrade.items.TradabilityBookItem;
import com.dormemex.chesttrade.listeners.TradeChestListener;
import com.dormemex.chesttrade.util.ItemValueTier;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.block.TileState;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinEntity;
import standin.StandinPlayer;

/** J9 trading XP and reward books, in standard mode with an XP cap of 60 and useful items worth 3. */
class RewardTest {

    static StandinPlayer owner;
    static StandinPlayer buyer;

    @BeforeAll
    static void boot() throws IOException {
        // Sets the tier-2 threshold to 30. Tier 1 keeps 25, as the last test checks.
        Running.boot("mode: standard\nexperience:\n  xp-cap: 60\n  xp-per-item-tier:\n    useful: 3\n"
            + "  xp-threshold:\n    tier-2: 30\n");
        owner = join("Earner");
        buyer = join("Payer");
    }

    /**
     * Price goes in slot 0 and goods in slots 1 to 5, in the price's amount. x keeps shops apart;
     * all sit at z 0.
     */
    static StandinBlock shop(int x, int tier, ItemStack price, Material goods) {
        StandinBlock chest = placeTrade(owner, Material.CHEST, tier, x, 64, 0);
        Inventory inv = host.inventory(chest);
        inv.setItem(0, price);
        for (int slot = 1; slot <= 5; slot++) {
            inv.setItem(slot, new ItemStack(goods, price.getAmount()));
        }
        return chest;
    }

    static PersistentDataContainer data(StandinBlock chest) {
        return ((TileState) chest.getState()).getPersistentDataContainer();
    }

    static Integer xp(StandinBlock chest) {
        // Null when no XP was ever stored, as with a like-for-like swap.
        return data(chest).get(TradeChestListener.KEY_XP, PersistentDataType.INTEGER);
    }

    static void takeReward(StandinBlock chest) {
        host.open(owner, chest);
        // Slot 26 is the last of 27 and, with XP on, the reward slot.
        host.click(owner, 26, ClickType.LEFT);
        host.close(owner);
        server.tick(1);
    }

    @Test
    void j9_thresholdBringsABookOneTierUpAndTakingItPaysXp() {
        StandinBlock chest = shop(0, 1, new ItemStack(Material.DIAMOND), Material.GOLD_INGOT);
        buy(buyer, chest, 1, new ItemStack(Material.DIAMOND));
        buy(buyer, chest, 2, new ItemStack(Material.DIAMOND));
        // Ten XP per diamond bought: 2 buys give 20, still under the tier-1 threshold of 25.
        assertEquals(20, xp(chest));
        assertNull(host.inventory(chest).getItem(26));
        buy(buyer, chest, 3, new ItemStack(Material.DIAMOND));
        assertEquals(2, TradabilityBookItem.getTier(host.inventory(chest).getItem(26)));
        assertEquals("Tradability II Earned! / Check your Trade Chest", last(owner.toasts));

        takeReward(chest);
        assertEquals(2, TradabilityBookItem.getTier(owner.cursor));
        // Taking the book costs the threshold: 30 - 25 leaves 5.
        assertEquals(5, xp(chest));
        assertEquals("[Trade] Collected 1 book(s)! +5 XP", last(owner.messages));
        StandinEntity.Orb orb = (StandinEntity.Orb) last(server.world.entities);
        assertEquals(5, orb.experience);
        // The orb appears 1.5 above the chest's y of 64.
        assertEquals(65.5, orb.getLocation().getY());
        assertNull(host.inventory(chest).getItem(26));
        // Cleared so the book does not stay on the cursor into the next test.
        owner.cursor = null;
    }

    @Test
    void j9_capNextBookOverridesAndLikeForLikeSwaps() {
        StandinBlock chest = shop(10, 1, new ItemStack(Material.NETHERITE_INGOT), Material.GOLD_INGOT);
        for (int slot = 1; slot <= 3; slot++) {
            buy(buyer, chest, slot, new ItemStack(Material.NETHERITE_INGOT));
        }
        // Three netherite buys would pass 60, so the total stops at the cap.
        assertEquals(60, xp(chest), "capped");
        takeReward(chest);
        // 60 - 25 = 35, still at least 25, so another book takes slot 26 at once.
        assertEquals(35, xp(chest));
        assertEquals(2, TradabilityBookItem.getTier(host.inventory(chest).getItem(26)), "still at the threshold");
        owner.cursor = null;

        StandinBlock iron = shop(20, 2, new ItemStack(Material.IRON_INGOT, 2), Material.COAL);
        buy(buyer, iron, 1, new ItemStack(Material.IRON_INGOT, 2));
        // Two ingots still give 3, not 6.
        assertEquals(3, xp(iron), "config value of useful items");

        StandinBlock swap = shop(30, 5, new ItemStack(Material.DIAMOND), Material.DIAMOND);
        buy(buyer, swap, 1, new ItemStack(Material.DIAMOND));
        // Paying with the item sold gives no XP, yet the trade still counts.
        assertNull(xp(swap));
        assertEquals(1, data(swap).get(TradeChestListener.KEY_TRADES, PersistentDataType.INTEGER));
    }

    @Test
    void valueTiersThresholdsAndRewardTier() {
        assertEquals(0, ItemValueTier.getXpValue(Material.DIRT));
        assertEquals(1, ItemValueTier.getXpValue(Material.COAL));
        assertEquals(1, ItemValueTier.getXpValue(Material.CHEST), "unlisted items are basic");
        assertEquals(3, ItemValueTier.getXpValue(Material.BOOK));
        assertEquals(5, ItemValueTier.getXpValue(Material.ENDER_PEARL));
        assertEquals(10, ItemValueTier.getXpValue(Material.EMERALD));
        assertEquals(25, ItemValueTier.getXpValue(Material.ELYTRA));
        // Tier 1 keeps its default, while tier 2 shows the configured 30.
        assertEquals(25, ItemValueTier.getXpThreshold(1));
        assertEquals(30, ItemValueTier.getXpThreshold(2));
        assertEquals(100, ItemValueTier.getXpThreshold(3));
        assertEquals(150, ItemValueTier.getXpThreshold(5));
        // A reward book is one tier above the chest, but never above V.
        assertEquals(4, ItemValueTier.getRewardBookTier(3));
        assertEquals(5, ItemValueTier.getRewardBookTier(5));
    }
}
