/*
 * Places Trade containers under a config with a density limit of one Tier II within radius 8 and
 * at most 3 per player. It checks the block data written on success and each refusal message.
 * Success and refusal both arrive on the player's action bar, which refusal() reads. The server is
 * shared, so tests use separate z rows and player names.
 */
package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dormemex.chesttrade.data.TradeChestRegistry;
import com.dormemex.chesttrade.listeners.TradeChestListener;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.block.TileState;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinPlayer;

/** J4 placing, in standard mode with a density limit for Tier II and a global limit of 3. */
class PlacingTest {

    @BeforeAll
    static void boot() throws IOException {
        Running.boot("mode: standard\ndensity:\n  radius: 8\n  tier-2: 1\nlimits:\n  max-per-player: 3\n");
    }

    static StandinBlock placeFor(String owner, Material type, int tier, int x, int z) {
        return placeTrade(join(owner), type, tier, x, 64, z);
    }

    /**
     * Reads the last action bar, whether it reports success or refusal.
     */
    static String refusal(String owner) {
        return last(server.player(owner).actionBars);
    }

    @Test
    void j4_placedContainerCarriesOwnerTierAndName() {
        StandinBlock chest = placeFor("Placer", Material.CHEST, 3, 0, 0);
        assertEquals("Trade Chest placed! Set your price in slot 1.", refusal("Placer"));
        // The block's persistent data holds the owner UUID as text, the owner's name, the tier and
        // a trade count starting at 0.
        PersistentDataContainer pdc = ((TileState) chest.getState()).getPersistentDataContainer();
        assertEquals(server.player("Placer").getUniqueId().toString(), pdc.get(TradeChestListener.KEY_OWNER, PersistentDataType.STRING));
        assertEquals("Placer", pdc.get(TradeChestListener.KEY_OWNER_NAME, PersistentDataType.STRING));
        assertEquals(3, pdc.get(TradeChestListener.KEY_TIER, PersistentDataType.INTEGER));
        assertEquals(0, pdc.get(TradeChestListener.KEY_TRADES, PersistentDataType.INTEGER));
        assertEquals("Trade Chest", chest.customName());
        assertTrue(TradeChestRegistry.getInstance().isRegistered(chest.getLocation()));

        // A barrel at Tier II meets its minimum and is named Trade Barrel.
        assertEquals("Trade Barrel", placeFor("Placer", Material.BARREL, 2, 20, 0).customName());
        placeFor("Trapper", Material.TRAPPED_CHEST, 4, 40, 0);
        assertEquals("Trade Trapped Chest placed! Set your price in slot 1.", refusal("Trapper"));
    }

    @Test
    void j4_tierBelowContainerMinimumIsRefused() {
        StandinBlock barrel = placeFor("Low", Material.BARREL, 1, 0, 20);
        assertEquals("Barrel requires Tier II+", refusal("Low"));
        // A refused placement leaves air, and the item stays in slot 0 of the player's inventory.
        assertEquals(Material.AIR, barrel.getType());
        assertEquals(Material.BARREL, server.player("Low").getInventory().getItem(0).getType(), "item stays in hand");
    }

    @Test
    void j4_neighbourRules() {
        StandinPlayer owner = join("Neighbour");
        // A plain chest at x 0, then a Trade Chest beside it at x 1, which is refused.
        place(owner, new ItemStack(Material.CHEST), 0, 64, 40);
        placeTrade(owner, Material.CHEST, 3, 1, 64, 40);
        assertEquals("Cannot place Trade Chest next to a regular chest", refusal("Neighbour"));

        // Other's Trade Chest at x 10, then Neighbour's at x 11 beside it.
        placeFor("Other", Material.CHEST, 3, 10, 40);
        placeTrade(owner, Material.CHEST, 3, 11, 64, 40);
        assertEquals("Cannot place next to another player's Trade Chest", refusal("Neighbour"));

        placeTrade(owner, Material.TRAPPED_CHEST, 2, 20, 64, 40);
        // Two adjacent Tier II trapped chests are refused; a double trapped chest needs Tier III.
        placeTrade(owner, Material.TRAPPED_CHEST, 3, 21, 64, 40);
        assertEquals("Double Trade Trapped Chests require Tier III or higher", refusal("Neighbour"));

        placeTrade(owner, Material.CHEST, 3, 30, 64, 40);
        // Tier III and Tier IV side by side do not pair, and the second block is removed.
        placeTrade(owner, Material.CHEST, 4, 31, 64, 40);
        assertEquals("Double Trade Chests must be the same tier", refusal("Neighbour"));
        assertEquals(Material.AIR, block(31, 64, 40).getType());
    }

    @Test
    void j4_doubleTradeChestOfTierIIIAndRegularChestBesideIt() {
        StandinPlayer owner = join("Doubler");
        StandinBlock left = placeTrade(owner, Material.CHEST, 3, 0, 64, 60);
        // Two Tier III chests side by side join into one 54-slot double chest.
        placeTrade(owner, Material.CHEST, 3, 1, 64, 60);
        assertEquals(Material.CHEST, block(1, 64, 60).getType());
        assertEquals(54, host.inventory(left).getSize());

        // A plain chest at z 61 beside the Trade Chest is refused from this side too.
        place(owner, new ItemStack(Material.CHEST), 0, 64, 61);
        assertEquals("Cannot place Chest next to a Trade Chest", refusal("Doubler"));
        assertEquals(Material.AIR, block(0, 64, 61).getType());
    }

    @Test
    void j4_densityLimitPerTierWithTierVExempt() {
        placeFor("Dense", Material.CHEST, 2, 0, 80);
        // The second Tier II lies 4 blocks from the first, inside radius 8, which exceeds the
        // limit of 1.
        placeFor("Dense", Material.CHEST, 2, 4, 80);
        assertEquals("Tier II limit: 1/1 in 8 blocks", refusal("Dense"));
        // Tier V at the same spot is placed, since it is exempt from the density limit.
        placeFor("Dense", Material.CHEST, 5, 4, 80);
        assertEquals("Trade Chest placed! Set your price in slot 1.", refusal("Dense"));
    }

    @Test
    void j4_globalLimitPerPlayer() {
        for (int i = 0; i < 3; i++) {
            // Three Tier V chests 20 blocks apart reach the limit of 3.
            placeFor("Greedy", Material.CHEST, 5, 20 * i, 100);
        }
        placeFor("Greedy", Material.CHEST, 5, 60, 100);
        assertEquals("Global limit reached: 3/3 Trade Chests", refusal("Greedy"));
    }
}
