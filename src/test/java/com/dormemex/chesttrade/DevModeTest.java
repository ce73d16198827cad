/*
 * Checks dev mode, in which a player given identity A or B places, buys and breaks as TestPlayer_A
 * or TestPlayer_B instead of as themselves. Turning dev mode off clears every identity, so
 * identities must be set again after it is turned back on.
 */
package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dormemex.chesttrade.listeners.TradeChestListener;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinPlayer;

/** J15: dev mode identities stand in for ownership. */
class DevModeTest {

    @Test
    void j15_identitiesActAsTestPlayersUntilDevModeIsOff() throws IOException {
        Running.boot(null);
        StandinPlayer first = join("Dev1");
        StandinPlayer second = join("Dev2");
        DevMode.setEnabled(true);
        DevMode.setIdentity(first, "A");
        DevMode.setIdentity(second, "B");
        // Placed while first acts as A, so the owner recorded is DevMode.PLAYER_A.
        StandinBlock chest = placeTrade(first, Material.CHEST, 5, 0, 64, 0);
        assertEquals("[Dev] Placed as: TestPlayer_A", last(first.messages));
        assertEquals(DevMode.PLAYER_A, TradeChestListener.getOwner(chest));

        host.inventory(chest).setItem(0, new ItemStack(Material.EMERALD));
        host.inventory(chest).setItem(1, new ItemStack(Material.DIAMOND));
        buy(second, chest, 1, new ItemStack(Material.EMERALD));
        assertEquals("[Trade] Purchased 1x Diamond!", last(second.messages));
        // Second acts as B, a different owner, and is refused.
        assertFalse(host.breakBlock(second, chest));
        assertEquals("This Trade Chest belongs to TestPlayer_A", last(second.actionBars));

        DevMode.setIdentity(second, "A");
        DevMode.setEnabled(false);
        // With dev mode off, first is judged as itself, not as A, and is refused.
        assertFalse(host.breakBlock(first, chest), "identities dropped with dev mode");
        DevMode.setEnabled(true);
        assertFalse(host.breakBlock(second, chest), "setEnabled(false) forgot identity A");
        // Lower-case a is accepted as A, which lets second break the chest as its owner.
        DevMode.setIdentity(second, "a");
        assertTrue(host.breakBlock(second, chest));
        assertEquals("Trade Chest retrieved!", last(second.actionBars));
    }
}
