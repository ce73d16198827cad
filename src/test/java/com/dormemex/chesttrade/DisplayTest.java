/*
 * Checks what a player sees near Trade containers: the action bar text while looking at one, and
 * particles sent above those within 16 blocks. Both come from server ticks, so each check moves a
 * player, clears what that player received and runs ticks before reading it.
 */
package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dormemex.chesttrade.data.TradeChestRegistry;

import java.io.IOException;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinPlayer;

/** J10 action bar and J11 particles, in standard mode with abandonment on. */
class DisplayTest {

    @BeforeAll
    static void boot() throws IOException {
        Running.boot("mode: standard\nabandonment:\n  enabled: true\n");
    }

    /** The player stands 1.5 blocks in front of x, z looking down at it; what the action bar shows next. */
    static String lookAt(StandinPlayer player, int x, int z) {
        // The player stands 1.5 blocks before the block's center on the negative z side, with yaw
        // 0 facing it and pitch 30 looking down.
        player.location = new Location(server.world, x + 0.5, 64, z - 1.5, 0, 30);
        player.actionBars.clear();
        server.tick(5);
        return last(player.actionBars);
    }

    @Test
    void j10_actionBarForOwnerBuyerSoldOutAndAbandoned() {
        StandinPlayer owner = join("Lookout");
        StandinPlayer buyer = join("Passer");
        StandinBlock chest = placeTrade(owner, Material.CHEST, 3, 0, 64, 0);
        Inventory inv = host.inventory(chest);
        inv.setItem(0, new ItemStack(Material.EMERALD, 4));
        inv.setItem(1, new ItemStack(Material.DIAMOND));

        // The owner sees XP out of 100 for Tier III, while a buyer sees the price.
        assertEquals("Your Trade Chest [III] - XP: 0/100", lookAt(owner, 0, 0));
        assertEquals("Lookout's Trade Chest [III] - Price: 4x Emerald", lookAt(buyer, 0, 0));
        inv.setItem(1, new ItemStack(Material.EMERALD, 4));
        // With slot 1 holding only the price item, nothing is for sale, so the bar shows SOLD OUT.
        assertEquals("Lookout's Trade Chest [III] - SOLD OUT", lookAt(buyer, 0, 0));

        // A last login at epoch zero is far past any window, so the chest shows as abandoned.
        TradeChestRegistry.getInstance().setLastLoginForTesting(owner.getUniqueId(), 0);
        assertEquals("Lookout's [III] ABANDONED - Break to claim!", lookAt(buyer, 0, 0));
        // At z -5 the chest is out of reach, so no action bar is sent and last returns null.
        assertNull(lookAt(buyer, 0, -5), "out of reach");
    }

    @Test
    void j11_particlesAboveTradeChestsWithin16BlocksToThatPlayerOnly() {
        StandinPlayer near = join("Near");
        StandinPlayer far = join("Far");
        // Near stands 10 blocks from the barrel and Far 30, on either side of the 16-block limit.
        placeTrade(near, Material.BARREL, 5, 100, 64, 100);
        near.location = new Location(server.world, 110, 64, 100);
        far.location = new Location(server.world, 130, 64, 100);
        near.particles.clear();
        far.particles.clear();
        server.tick(20);
        // The particles sit at the block's center, 1.2 above its base, with a count of 3.
        assertEquals("HAPPY_VILLAGER 100.5 65.2 100.5 x3", last(near.particles));
        assertTrue(far.particles.stream().noneMatch(p -> p.startsWith("HAPPY_VILLAGER 100.5 ")));
    }
}
