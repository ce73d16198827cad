/*
 * On each join, this records the player's login in the registry and, three seconds later, scans
 * each of their registered trade containers. It totals the trades and XP gained since the last
 * summary, and the reward books left in each container's final slot. Each container keeps
 * "notified" counters in its persistent data as a watermark: every scan copies the current
 * counters into them, so the next join reports only the difference. A summary is sent only when
 * there is new activity or books are waiting.
 */
package com.dormemex.chesttrade.listeners;

import com.dormemex.chesttrade.ChestTrade;
import com.dormemex.chesttrade.data.TradeChestRegistry;
import com.dormemex.chesttrade.items.TradabilityBookItem;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.TileState;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles player login events to show trade notifications and activity summaries.
 * Scans player's Trade Chests for new activity since the last notification.
 */
public class PlayerLoginListener implements Listener {

    /**
     * MONITOR priority runs this after other handlers of the event. The login time is written at
     * once, while the container scan is deferred to a scheduled task.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Always update last login time
        TradeChestRegistry.getInstance().updateLastLogin(player.getUniqueId());

        // Delay notifications after joining
        Bukkit.getScheduler().runTaskLater(
            ChestTrade.getInstance(),
            () -> showTradeNotifications(player),
            60L // 3 seconds delay
        );
    }

    /**
     * Reads and rewrites block data on the main thread, because the task is scheduled through the
     * server scheduler rather than asynchronously.
     */
    private void showTradeNotifications(Player player) {
        List<Location> chestLocations = TradeChestRegistry.getInstance()
            .getPlayerChests(player.getUniqueId());

        if (chestLocations.isEmpty()) {
            return; // No Trade Chests, no notification
        }

        int totalNewTrades = 0;
        int totalNewXp = 0;
        int chestsWithRewards = 0;
        int totalRewardBooks = 0;

        // Scan each Trade Chest for activity since last notification
        for (Location loc : chestLocations) {
            Block block = loc.getBlock();
            Material type = block.getType();

            if (type != Material.CHEST && type != Material.TRAPPED_CHEST && type != Material.BARREL) {
                continue; // Block is no longer a supported container
            }

            // getState returns a snapshot, so the writes to its container below take effect only
            // when update() is called at the end of the loop.
            if (!(block.getState() instanceof TileState tileState)) {
                continue;
            }

            PersistentDataContainer pdc = tileState.getPersistentDataContainer();

            // Get current values
            int currentTrades = pdc.getOrDefault(
                TradeChestListener.KEY_TRADES,
                PersistentDataType.INTEGER,
                0
            );
            int currentXp = pdc.getOrDefault(
                TradeChestListener.KEY_XP,
                PersistentDataType.INTEGER,
                0
            );

            // Get last notified values (use separate keys for notification tracking)
            int notifiedTrades = pdc.getOrDefault(
                TradeChestListener.KEY_TRADES_NOTIFIED,
                PersistentDataType.INTEGER,
                0
            );
            int notifiedXp = pdc.getOrDefault(
                TradeChestListener.KEY_XP_NOTIFIED,
                PersistentDataType.INTEGER,
                0
            );

            // Calculate deltas
            int newTrades = currentTrades - notifiedTrades;
            // With 5 trades recorded and 3 already notified, this yields 2 new trades. A negative
            // delta, such as when the counters were lowered, is skipped by the checks below rather
            // than subtracted from the totals.
            int newXp = currentXp - notifiedXp;

            if (newTrades > 0) {
                totalNewTrades += newTrades;
            }

            if (newXp > 0) {
                totalNewXp += newXp;
            }

            // Check for reward books in the last slot
            Inventory inv = getBlockInventory(block);
            if (inv != null) {
                // A double chest's inventory has 54 slots, so its last index is 53. A single chest
                // or a barrel has 27 slots, so its last index is 26.
                int rewardSlot = (inv.getSize() == 54) ? 53 : 26;
                ItemStack rewardItem = inv.getItem(rewardSlot);
                if (rewardItem != null && TradabilityBookItem.isTradabilityBook(rewardItem)) {
                    chestsWithRewards++;
                    // This adds the stack size, so one chest holding a stack of 3 books counts as
                    // 1 chest but 3 books.
                    totalRewardBooks += rewardItem.getAmount();
                }
            }

            // Update notification tracking to current values
            pdc.set(TradeChestListener.KEY_TRADES_NOTIFIED, PersistentDataType.INTEGER, currentTrades);
            // The watermark is reset even when a delta was negative, which brings the notified
            // values back in line with the current counters.
            pdc.set(TradeChestListener.KEY_XP_NOTIFIED, PersistentDataType.INTEGER, currentXp);

            // Without this write-back, the notified keys would not persist, and the same activity
            // would be reported again on every join.
            tileState.update();
        }

        // Send notifications if there's any activity
        if (totalNewTrades > 0 || totalNewXp > 0 || chestsWithRewards > 0) {
            sendSummary(player, totalNewTrades, totalNewXp, chestsWithRewards, totalRewardBooks);
        }
    }

    private void sendSummary(Player player, int newTrades, int newXp, int chestsWithRewards, int totalRewardBooks) {
        // A blank line before and after the summary sets it apart from other chat.
        player.sendMessage(Component.text(""));
        player.sendMessage(Component.text("=== Trade Activity Summary ===", NamedTextColor.GOLD));

        if (newTrades > 0) {
            String tradeWord = (newTrades == 1) ? "trade" : "trades";
            player.sendMessage(Component.text(" • ", NamedTextColor.GRAY)
                .append(Component.text(newTrades + " " + tradeWord + " completed", NamedTextColor.GREEN)));
        }

        if (newXp > 0) {
            player.sendMessage(Component.text(" • ", NamedTextColor.GRAY)
                .append(Component.text(newXp + " XP earned", NamedTextColor.AQUA)));
        }

        if (chestsWithRewards > 0) {
            // The two plurals are chosen independently: 3 books in 1 chest gives "3 reward books
            // waiting in 1 chest".
            String bookWord = (totalRewardBooks == 1) ? "book" : "books";
            String chestWord = (chestsWithRewards == 1) ? "chest" : "chests";
            player.sendMessage(Component.text(" • ", NamedTextColor.GRAY)
                .append(Component.text(totalRewardBooks + " reward " + bookWord + " waiting in " + chestsWithRewards + " " + chestWord, NamedTextColor.YELLOW)));
        }

        player.sendMessage(Component.text(""));
    }

    /**
     * Trapped chests also match Chest here. Returning null makes the caller skip the reward check
     * for that block.
     */
    private Inventory getBlockInventory(Block block) {
        if (block.getState() instanceof Chest chest) {
            return chest.getInventory();
        }
        if (block.getState() instanceof Barrel barrel) {
            return barrel.getInventory();
        }
        return null;
    }
}
