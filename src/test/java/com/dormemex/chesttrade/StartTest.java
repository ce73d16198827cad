package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dormemex.chesttrade.items.TradeChestItem;
import com.dormemex.chesttrade.listeners.TradeChestListener;

import java.io.File;
import java.io.IOException;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.TileState;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinPlayer;

/** J1 start and J2 /chesttrade give, in simple mode (the plugin's own config.yml). */
class StartTest {

    @BeforeAll
    static void boot() throws IOException {
        Running.boot(null);
    }

    @Test
    void j1_enableWritesConfigAndStartsEverythingDisableSaysSo() throws IOException {
        // Written on enable even though boot was given no config.
        assertTrue(new File(root, "plugins/ChestTrade/config.yml").isFile());
        assertTrue(server.log.contains("[ChestTrade] Operating mode: SIMPLE"));
        assertTrue(server.log.contains("[ChestTrade] Copper Golem protection enabled (Paper 1.21.10+)"));
        assertEquals("[ChestTrade] ChestTrade enabled!", last(server.log));
        assertEquals(1, server.recipes.size());

        StandinPlayer player = join("Starter");
        placeTrade(player, Material.CHEST, 5, 2, 64, 0);
        assertEquals("Trade Chest placed! Set your price in slot 1.", last(player.actionBars));
        // Twenty ticks give the particle task time to run at least once.
        server.tick(20);
        assertFalse(player.particles.isEmpty(), "particle task runs");

        // Restarted on the same root, so tests that run after this one still find a running
        // server.
        server.stop();
        assertEquals("[ChestTrade] ChestTrade disabled!", last(server.log));
        Running.start();
    }

    @Test
    void j2_giveChestDefaultsToTierVAndClampsTier() {
        StandinPlayer player = join("Giver");
        run(player, "chesttrade give chest");
        assertEquals("Gave you a Tier V Trade Chest!", last(player.messages));
        assertEquals(5, TradeChestItem.getTier(player.getInventory().getItem(0)));
        // Tier 9 clamps down to V, and below, 0 clamps up to I.
        run(player, "chesttrade give trapped 9");
        assertEquals("Gave you a Tier V Trade Trapped Chest!", last(player.messages));
        run(player, "chesttrade give chest 0");
        assertEquals("Gave you a Tier I Trade Chest!", last(player.messages));
        run(player, "chesttrade give book");
        // The book defaults to Tradability I.
        assertEquals("Gave you a Tradability I book!", last(player.messages));
    }

    @Test
    void j2_barrelAndTrappedNeedTierII() {
        StandinPlayer player = join("Cooper");
        run(player, "chesttrade give barrel 1");
        assertEquals("Error: barrel requires Tier II+", last(player.messages));
        run(player, "chesttrade give trapped 1");
        assertEquals("Error: trapped requires Tier II+", last(player.messages));
        // Neither refusal put anything into the new player's inventory.
        assertNull(player.getInventory().getItem(0));
    }

    @Test
    void j2_consoleAndUnknownArgumentsAreRefused() {
        server.dispatch(server.console, "chesttrade give chest");
        assertEquals("This command can only be used by players", last(server.console.messages));
        StandinPlayer player = join("Typo");
        run(player, "chesttrade give sword");
        assertEquals("  /chesttrade give <chest|barrel|trapped|book> [tier]", last(player.messages));
        run(player, "chesttrade");
        // The header is the second-to-last message, so help sends more than one line.
        assertEquals("ChestTrade Commands:", player.messages.get(player.messages.size() - 2));
    }

    @Test
    void j3_simpleModeEmeraldOverChestCraftsTradeChestV() {
        StandinPlayer player = join("Crafter");
        // The nine grid slots run row by row: emerald top middle (1), chest centre (4).
        ItemStack result = host.craft(player, null, new ItemStack(Material.EMERALD), null,
            null, new ItemStack(Material.CHEST), null, null, null, null);
        assertEquals(5, TradeChestItem.getTier(result));
        // Chest above emerald in the same column is refused, so the order matters.
        assertNull(host.craft(player, new ItemStack(Material.CHEST), null, null,
            new ItemStack(Material.EMERALD), null, null, null, null, null));
    }

    @Test
    void j9_simpleModeHasNoXpNoRewardSlotAndNoXpOnTheActionBar() {
        StandinPlayer owner = join("Plain");
        StandinBlock chest = placeTrade(owner, Material.CHEST, 5, 0, 64, 30);
        host.inventory(chest).setItem(0, new ItemStack(Material.DIAMOND));
        host.inventory(chest).setItem(1, new ItemStack(Material.GOLD_INGOT));
        buy(join("Payer"), chest, 1, new ItemStack(Material.DIAMOND));
        assertNull(((TileState) chest.getState()).getPersistentDataContainer().get(TradeChestListener.KEY_XP, PersistentDataType.INTEGER));

        host.open(owner, chest);
        owner.cursor = new ItemStack(Material.COAL);
        // Simple mode keeps no reward slot, so slot 26 takes coal like any other.
        assertTrue(host.click(owner, 26, ClickType.LEFT), "the last slot is a plain slot");
        host.close(owner);
        // Yaw 0 faces +z: the owner stands north of the chest at z 30, looking 30 degrees down
        // toward it.
        owner.location = new Location(server.world, 0.5, 64, 28.5, 0, 30);
        server.tick(5);
        // The action bar shows only owner and tier, with no XP.
        assertEquals("Your Trade Chest [V]", last(owner.actionBars));
    }
}
