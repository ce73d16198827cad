/*
 * Checks what breaking a Trade container does. The owner gets its contents and the trade item
 * back, one half of a double chest leaves the other half's stock in place, and others are refused
 * until the owner counts as abandoned. The server boots once with a 30-day abandonment window,
 * shared by all three tests.
 */
package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dormemex.chesttrade.data.TradeChestRegistry;
import com.dormemex.chesttrade.items.TradeChestItem;

import java.io.IOException;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinPlayer;

/** J5 breaking, with abandonment after 30 days. */
class BreakingTest {

    @BeforeAll
    static void boot() throws IOException {
        Running.boot("abandonment:\n  enabled: true\n  days: 30\n");
    }

    @Test
    void j5_ownerGetsContentsAndTheTradeItemWithTierAndTradeCount() {
        StandinPlayer owner = join("Breaker");
        // Tier IV barrel with the price in slot 0 and diamonds for sale in slot 5, so one purchase
        // swaps the diamonds for an emerald.
        StandinBlock barrel = placeTrade(owner, Material.BARREL, 4, 0, 64, 0);
        host.inventory(barrel).setItem(0, new ItemStack(Material.EMERALD));
        host.inventory(barrel).setItem(5, new ItemStack(Material.DIAMOND, 2));
        // One trade happens before the break, so the dropped item carries a trade count of 1.
        buy(join("Client"), barrel, 5, new ItemStack(Material.EMERALD));

        // The drop count is taken first, so only drops from this break are compared.
        int before = server.world.drops().size();
        assertTrue(host.breakBlock(owner, barrel));
        assertEquals("Trade Barrel retrieved!", last(owner.actionBars));
        assertEquals(Material.AIR, barrel.getType());
        assertFalse(TradeChestRegistry.getInstance().isRegistered(barrel.getLocation()));
        List<ItemStack> drops = server.world.drops().subList(before, server.world.drops().size());
        ItemStack item = last(drops);
        assertEquals(Material.BARREL, item.getType());
        assertEquals(4, TradeChestItem.getTier(item));
        assertEquals(1, item.getItemMeta().getPersistentDataContainer().get(TradeChestItem.KEY_TRADES, PersistentDataType.INTEGER));
        // The diamonds went to the buyer. The drops are therefore the price emerald, the paid
        // emerald from slot 5, and last the barrel item.
        assertEquals(List.of(Material.EMERALD, Material.EMERALD, Material.BARREL), drops.stream().map(ItemStack::getType).toList(),
            "price, payment and the Trade Barrel");
    }

    @Test
    void j5_breakingOneHalfOfADoubleChestLeavesTheOtherHalfStocked() {
        StandinPlayer owner = join("Halver");
        StandinBlock left = placeTrade(owner, Material.CHEST, 5, 0, 64, 20);
        StandinBlock right = placeTrade(owner, Material.CHEST, 5, 1, 64, 20);
        host.inventory(left).setItem(2, new ItemStack(Material.EMERALD));
        // Slot 27 + 3 is the fourth slot of the right half in the 54-slot double inventory; the
        // left half holds slots 0 to 26.
        host.inventory(left).setItem(27 + 3, new ItemStack(Material.DIAMOND, 2));

        int before = server.world.drops().size();
        assertTrue(host.breakBlock(owner, left));
        List<ItemStack> drops = server.world.drops().subList(before, server.world.drops().size());
        // Only the left half's emerald and its chest item drop.
        assertEquals(List.of(Material.EMERALD, Material.CHEST), drops.stream().map(ItemStack::getType).toList());
        // The right half, now a single chest, shows the diamonds at its own slot 3.
        assertEquals(2, host.inventory(right).getItem(3).getAmount(), "the half that stays keeps its diamonds");
    }

    @Test
    void j5_othersAreRefusedUnlessTheOwnerAbandonedIt() {
        StandinPlayer owner = join("Absent");
        StandinBlock chest = placeTrade(owner, Material.CHEST, 5, 0, 64, 10);
        StandinPlayer stranger = join("Stranger");
        assertFalse(host.breakBlock(stranger, chest));
        assertEquals("This Trade Chest belongs to Absent", last(stranger.actionBars));
        assertEquals(Material.CHEST, chest.getType());

        // The last login is set 31 days back, one day past the window, so the owner counts as
        // abandoned.
        TradeChestRegistry.getInstance().setLastLoginForTesting(owner.getUniqueId(),
            System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        // The stranger can now break it and is told whose it was.
        assertTrue(host.breakBlock(stranger, chest));
        assertTrue(stranger.actionBars.contains("Breaking abandoned Trade Chest (was Absent's)"));
        assertEquals(Material.AIR, chest.getType());
    }
}
