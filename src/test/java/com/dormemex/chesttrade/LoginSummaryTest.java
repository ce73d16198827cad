/*
 * Checks the summary an owner gets on joining. It arrives 60 ticks after the join, lists trades,
 * XP and reward books since the last visit, and is not sent when nothing new happened.
 */
package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinPlayer;

/** J12: the login summary, in standard mode (XP on). */
class LoginSummaryTest {

    @BeforeAll
    static void boot() throws IOException {
        Running.boot("mode: standard\n");
    }

    @Test
    void j12_summaryComesSixtyTicksAfterJoinOnlyWithSomethingNew() {
        StandinPlayer owner = join("Merchant");
        StandinBlock chest = placeTrade(owner, Material.CHEST, 1, 0, 64, 0);
        Inventory shop = host.inventory(chest);
        shop.setItem(0, new ItemStack(Material.DIAMOND));
        for (int slot = 1; slot <= 3; slot++) {
            shop.setItem(slot, new ItemStack(Material.GOLD_INGOT, 2));
        }
        server.quit(owner);
        // The owner is offline while the buyer makes three trades.
        server.tick(60);
        StandinPlayer buyer = join("Customer");
        for (int slot = 1; slot <= 3; slot++) {
            buy(buyer, chest, slot, new ItemStack(Material.DIAMOND));
        }

        int before = owner.messages.size();
        join("Merchant");
        // Nothing arrives 59 ticks in; the 60th tick brings the summary.
        server.tick(59);
        assertEquals(before, owner.messages.size());
        server.tick(1);
        assertEquals(List.of("", "=== Trade Activity Summary ===", " • 3 trades completed", " • 30 XP earned",
            " • 1 reward book waiting in 1 chest", ""), owner.messages.subList(before, owner.messages.size()));

        // Taking the reward book from slot 26 leaves nothing new to report on the next join.
        host.inventory(chest).setItem(26, null);
        server.quit(owner);
        join("Merchant");
        server.tick(60);
        assertEquals(before + 6, owner.messages.size(), "nothing new, no summary");
    }
}
