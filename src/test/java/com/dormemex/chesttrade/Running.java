package com.dormemex.chesttrade;

import com.dormemex.chesttrade.items.TradeChestItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

import standin.Host;
import standin.StandinBlock;
import standin.StandinPlayer;
import standin.StandinServer;

/**
 * ChestTrade as the server stand-in loads it from plugin.yml: one server per test JVM,
 * with config.yml holding the given settings (null for the plugin's own).
 */
final class Running {

    /**
     * Set again by each boot, so each test class gets its own server and folder.
     */
    static File root;
    static StandinServer server;
    static Host host;

    private Running() {}

    static void boot(String config) throws IOException {
        // A fresh folder on each boot keeps one class's config.yml from reaching the next.
        root = Files.createTempDirectory("chesttrade").toFile();
        // With nothing written here, the plugin writes its own config on enable.
        if (config != null) {
            File folder = new File(root, "plugins/ChestTrade");
            folder.mkdirs();
            Files.writeString(new File(folder, "config.yml").toPath(), config);
        }
        start();
    }

    /**
     * Kept apart from boot so a test can stop the server and start a new one on the same folder.
     */
    static void start() throws IOException {
        server = new StandinServer(root);
        server.load(Running.class.getClassLoader());
        host = new Host(server);
    }

    static StandinPlayer join(String name) {
        return server.join(name);
    }

    static StandinBlock block(int x, int y, int z) {
        return server.world.getBlockAt(x, y, z);
    }

    /** The player places an item on the ground at x, y, z; the placed block. */
    static StandinBlock place(StandinPlayer player, ItemStack item, int x, int y, int z) {
        // The stone below gives the item something to be placed on; placing uses its top face.
        block(x, y - 1, z).setType(Material.STONE, null);
        player.getInventory().setItem(0, item);
        host.place(player, block(x, y - 1, z), BlockFace.UP);
        return block(x, y, z);
    }

    static StandinBlock placeTrade(StandinPlayer player, Material type, int tier, int x, int y, int z) {
        return place(player, TradeChestItem.create(type, tier), x, y, z);
    }

    /** The buyer opens the chest, holds the payment on the cursor and left-clicks the slot. */
    static void buy(StandinPlayer buyer, StandinBlock chest, int slot, ItemStack payment) {
        host.open(buyer, chest);
        buyer.cursor = payment;
        host.click(buyer, slot, ClickType.LEFT);
        host.close(buyer);
    }

    static <T> T last(List<T> lines) {
        // Null for an empty list, so an assertEquals fails rather than throwing.
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    static void run(StandinPlayer player, String command) {
        server.dispatch(player, command);
    }
}
