/*
 * Exercises the /ctadmin command end to end: each test sends commands as an operator named Admin,
 * or from the console, and compares the chat lines, action bars, block states and registry
 * contents that follow. One boot in boot() serves every test, so chests, players and jail state
 * made by one test remain for the others. Each test therefore uses its own player names and
 * coordinates. Message checks read either the last message or the slice gathered since a recorded
 * index, so a test sees only the output of its own commands.
 */
package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dormemex.chesttrade.data.TradeChestRegistry;
import com.dormemex.chesttrade.listeners.TradeChestListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinPlayer;

/** J13 /ctadmin, with abandonment on. */
class AdminCommandTest {

    /**
     * Created once in boot(). Its message list grows across all tests, which is why checks go
     * through since() or last().
     */
    static StandinPlayer admin;

    @BeforeAll
    static void boot() throws IOException {
        // Abandonment is on with a 30-day window; the inspect check later expects "Abandonment in:
        // 30 days" from this setting.
        Running.boot("abandonment:\n  enabled: true\n  days: 30\n");
        // Admin is made an operator before joining. The refusal test shows that a player without
        // this gets no access.
        server.dispatch(server.console, "op Admin");
        admin = join("Admin");
    }

    /**
     * Returns Admin's messages from index from to the end, so the caller sees only lines sent
     * after it recorded the size; a size of 40 before a command that sends 11 lines gives a list
     * of 11. By the List contract, read the result before the next command adds messages.
     */
    static List<String> since(int from) {
        return admin.messages.subList(from, admin.messages.size());
    }

    @Test
    void j13_refusedWithoutAdminPermission() {
        // A fresh non-operator player: the command and its tab completion must both give nothing
        // beyond the refusal.
        StandinPlayer player = join("Nobody");
        run(player, "ctadmin stats");
        assertEquals(List.of("You don't have permission to use this command."), player.messages);
        assertEquals(List.of(), server.tabComplete(player, "ctadmin "));
    }

    @Test
    void j13_giveAppliesTierDefaultAndContainerMinimum() {
        run(admin, "ctadmin give chest 3");
        assertEquals("Gave you a Tier III Trade Chest.", last(admin.messages));
        int from = admin.messages.size();
        // A barrel asked for below its minimum tier is raised to Tier II. The notice comes before
        // the give line, so both lines are compared in order.
        run(admin, "ctadmin give barrel 1");
        assertEquals(List.of("Trade Barrel requires Tier II+. Giving Tier II.", "Gave you a Tier II Trade Barrel."), since(from));
        // With no tier given, the book comes at Tier V.
        run(admin, "ctadmin give book");
        assertEquals("Gave you a Tradability V book.", last(admin.messages));
        run(admin, "ctadmin give chest x");
        assertEquals("Invalid tier. Use 1-5.", last(admin.messages));
        run(admin, "ctadmin give sword");
        assertEquals("Unknown item type. Use: book, chest, barrel, trapped", last(admin.messages));
        // The console cannot be handed an item, so the player-only refusal goes to the console's
        // own messages.
        server.dispatch(server.console, "ctadmin give chest");
        assertEquals("This command can only be used by players.", last(server.console.messages));
    }

    @Test
    void j13_listPagesEightAndFiltersByPlayer() {
        StandinPlayer owner = join("Lister");
        // Nine Tier V chests along x at z 0, with one empty block between each, so none sit side
        // by side. That is one more than a page holds.
        for (int i = 0; i < 9; i++) {
            placeTrade(owner, Material.CHEST, 5, 100 + 2 * i, 64, 0);
        }
        int from = admin.messages.size();
        run(admin, "ctadmin list Lister");
        List<String> page = since(from);
        assertEquals("=== Trade Chests for Lister ===", page.get(0));
        assertEquals("Page 1/2 (9 total)", page.get(1));
        // Header, page line, eight entries and the next-page link: 2 + 8 + 1 = 11 lines.
        assertEquals(11, page.size());
        assertTrue(page.get(2).startsWith("1. Lister T5 world @ "));
        assertEquals("[Next >]", page.get(10));
        from = admin.messages.size();
        run(admin, "ctadmin list Lister 2");
        // Page 2 holds only the ninth chest and ends with a previous-page link instead of a next
        // one.
        assertEquals(List.of("=== Trade Chests for Lister ===", "Page 2/2 (9 total)"), since(from).subList(0, 2));
        assertTrue(since(from).get(2).startsWith("9. Lister T5 "));
        assertEquals("[< Prev] ", last(admin.messages));
        // A name that never joined is reported as not found.
        run(admin, "ctadmin list Ghost");
        assertEquals("Player not found: Ghost", last(admin.messages));
    }

    @Test
    void j13_jailAndUnjailTellTheOnlinePlayer() {
        StandinPlayer convict = join("Convict");
        run(admin, "ctadmin jail Convict");
        assertEquals("Jailed Convict. All trade activities suspended.", last(admin.messages));
        // The online player is told directly, in the plugin's prefixed message.
        assertEquals("[ChestTrade] You have been restricted from all trade activities (creating chests, selling items).",
            last(convict.messages));
        run(admin, "ctadmin jail Convict");
        assertEquals("Convict is already jailed.", last(admin.messages));
        // Placing while jailed is refused on the action bar, not in chat.
        placeTrade(convict, Material.CHEST, 5, 0, 64, 40);
        assertEquals("You are restricted from creating Trade Chests", last(convict.actionBars));

        run(admin, "ctadmin unjail Convict");
        assertEquals("Unjailed Convict. Trade activities restored.", last(admin.messages));
        assertEquals("[ChestTrade] Your trade restrictions have been lifted.", last(convict.messages));
        run(admin, "ctadmin unjail Convict");
        assertEquals("Convict is not jailed.", last(admin.messages));
    }

    @Test
    void j13_purgeNeedsConfirmationAndDropsContents() {
        // Confirm with nothing pending is refused, since no purge was requested yet.
        run(admin, "ctadmin purge confirm");
        assertEquals("No pending purge to confirm (expired or none requested).", last(admin.messages));
        StandinPlayer owner = join("Purgee");
        StandinBlock first = placeTrade(owner, Material.CHEST, 5, 0, 64, 20);
        placeTrade(owner, Material.BARREL, 5, 3, 64, 20);
        // The diamonds put into the first chest must reach the world as drops when the purge
        // breaks it.
        host.inventory(first).setItem(4, new ItemStack(Material.DIAMOND, 3));

        run(admin, "ctadmin purge Purgee");
        // The warning counts both the chest and the barrel.
        assertTrue(admin.messages.contains("WARNING: This will permanently destroy 2 Trade Chest(s) belonging to Purgee!"));
        run(admin, "ctadmin purge confirm");
        assertEquals("Purged 2 Trade Chest(s) belonging to Purgee.", last(admin.messages));
        assertEquals(Material.AIR, first.getType());
        assertEquals(0, TradeChestRegistry.getInstance().countPlayerChests(owner.getUniqueId()));
        // The three diamonds are among the world's drops rather than gone with the block.
        assertTrue(server.world.drops().stream().anyMatch(i -> i.getType() == Material.DIAMOND && i.getAmount() == 3));
        run(admin, "ctadmin purge Purgee");
        assertEquals("Purgee has no Trade Chests.", last(admin.messages));
    }

    @Test
    void j13_transferHandsChestsOverInBlockAndRegistry() {
        StandinPlayer seller = join("Seller");
        StandinPlayer heir = join("Heir");
        StandinBlock chest = placeTrade(seller, Material.CHEST, 4, 0, 64, 30);
        // Ownership moves in two places, the block's owner and the registry entry's name, while
        // the tier stays 4.
        run(admin, "ctadmin transfer Seller Heir");
        assertEquals("Transferred 1 Trade Chest(s) from Seller to Heir.", last(admin.messages));
        assertEquals(heir.getUniqueId(), TradeChestListener.getOwner(chest));
        assertEquals("Heir", TradeChestRegistry.getInstance().getChestData(chest.getLocation()).ownerName);
        assertEquals(4, TradeChestRegistry.getInstance().getChestData(chest.getLocation()).tier);

        // The old owner is now a stranger and cannot break the chest.
        host.breakBlock(seller, chest);
        assertEquals("This Trade Chest belongs to Heir", last(seller.actionBars));
        // Seller owns nothing after the transfer, so a second transfer finds no chests.
        run(admin, "ctadmin transfer Seller Heir");
        assertEquals("Seller has no Trade Chests.", last(admin.messages));
        run(admin, "ctadmin transfer Seller Ghost");
        assertEquals("Player not found: Ghost", last(admin.messages));
    }

    @Test
    void j13_statsInspectCleanupAndReload() throws IOException {
        StandinPlayer owner = join("Statler");
        // One Tier III trapped chest at x 0, z 50 gives stats a T3 count.
        StandinBlock chest = placeTrade(owner, Material.TRAPPED_CHEST, 3, 0, 64, 50);
        int from = admin.messages.size();
        run(admin, "ctadmin stats");
        List<String> stats = since(from);
        assertEquals("=== ChestTrade Statistics ===", stats.get(0));
        // Only the T3 part of the per-tier line is checked, because other tests add chests to the
        // shared server.
        assertTrue(stats.get(2).contains("T3="));
        assertTrue(stats.contains("Abandoned: 0"));
        assertTrue(stats.contains("Top Owners:"));

        // Admin stands at z 48.5 with yaw 0, which faces positive z, and pitch 30, looking down
        // toward the chest at z 50, so inspect finds it by line of sight.
        admin.location = new Location(server.world, 0.5, 64, 48.5, 0, 30);
        from = admin.messages.size();
        run(admin, "ctadmin inspect");
        // The chest was just placed, so Created is Today. With the owner just joined and a 30-day
        // window, it shows 30 days.
        assertEquals(List.of("=== Trade Chest Info ===", "Owner: Statler", "Tier: 3", "XP: 0", "Created: Today",
            "Abandonment in: 30 days", "Location: world @ 0,64,50"), since(from));

        // An entry is written straight into data.yml and loaded by reload. The entry is in
        // world_nether, a world this server does not have loaded.
        File data = new File(root, "plugins/ChestTrade/data.yml");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(data);
        // Keys under chests take the form world:x:y:z, here world_nether at 0,64,0, owned by
        // Statler.
        saved.set("chests.world_nether:0:64:0.owner", owner.getUniqueId().toString());
        saved.save(data);
        run(admin, "ctadmin reload");
        // The trapped chest becomes air without a break, leaving its registry entry with no block.
        chest.setType(Material.AIR, null);
        run(admin, "ctadmin cleanup");
        // Only the emptied location in the loaded world is removed; the world_nether entry cannot
        // be checked, so it is kept.
        assertEquals("Removed 1 orphaned entry(s).", last(admin.messages));
        run(admin, "ctadmin cleanup");
        assertEquals("No orphaned entries found.", last(admin.messages));
        // Statler's remaining count is the world_nether entry alone.
        assertEquals(1, TradeChestRegistry.getInstance().countPlayerChests(owner.getUniqueId()), "the chest in a world not loaded stays");

        // config.yml is rewritten with days 7. The reload must pick it up, and its last line notes
        // that recipes need a restart.
        Files.writeString(new File(root, "plugins/ChestTrade/config.yml").toPath(), "abandonment:\n  enabled: true\n  days: 7\n");
        run(admin, "ctadmin reload");
        assertEquals("Note: Recipe changes require a server restart.", last(admin.messages));
        // The value is read back with 30 as the fallback, so a result of 7 shows the file was
        // reloaded.
        assertEquals(7, ChestTrade.getInstance().getConfig().getInt("abandonment.days", 30));
    }

    @Test
    void j13_tabCompletionOffersSubcommandsTypesTiersAndNames() {
        // Ten subcommands are offered for an empty argument.
        assertEquals(10, server.tabComplete(admin, "ctadmin ").size());
        assertEquals(List.of("give"), server.tabComplete(admin, "ctadmin gi"));
        assertEquals(List.of("book", "chest", "barrel", "trapped"), server.tabComplete(admin, "ctadmin give "));
        assertEquals(List.of("1", "2", "3", "4", "5"), server.tabComplete(admin, "ctadmin give chest "));
        // Player names complete by prefix; Admin is the only joined player starting with Adm.
        assertEquals(List.of("Admin"), server.tabComplete(admin, "ctadmin jail Adm"));
        // contains rather than equals, since joined names such as Convict can also start with con,
        // depending on test order.
        assertTrue(server.tabComplete(admin, "ctadmin purge con").contains("confirm"));
    }
}
