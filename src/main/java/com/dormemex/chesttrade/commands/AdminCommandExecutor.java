/*
 * Handles the /ctadmin command tree: after a permission check, the first argument is lower-cased
 * and sent to one handler per subcommand. The handlers read and change the shared
 * TradeChestRegistry singleton, and some also edit block persistent data or break blocks in the
 * world. Purge runs in two steps: a request stores a timed PendingPurge keyed by the sender's
 * name, and a later "purge confirm" consumes it and destroys the chests. Every path of onCommand
 * returns true, so Bukkit never prints the plugin.yml usage text. Tab completion offers the same
 * subcommand and argument words that the handlers accept.
 */
package com.dormemex.chesttrade.commands;

import com.dormemex.chesttrade.ChestTrade;
import com.dormemex.chesttrade.data.TradeChestRegistry;
import com.dormemex.chesttrade.items.TradabilityBookItem;
import com.dormemex.chesttrade.items.TradeChestItem;
import com.dormemex.chesttrade.listeners.TradeChestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles /ctadmin commands for server administration.
 */
public class AdminCommandExecutor implements CommandExecutor, TabCompleter {

    /**
     * Entries shown per list page. For example, 17 chests give ceil(17/8) = 3 pages, and page 3
     * holds only entry 17.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Keyed by sender name, so each sender has at most one pending purge and a new request
     * replaces the old one. An entry is removed only when that sender types "purge confirm", so an
     * expired entry stays in the map until then.
     */
    private final Map<String, PendingPurge> pendingPurges = new HashMap<>();

    /**
     * Target name and UUID are captured when the purge is requested; expiresAt is a wall-clock
     * time in epoch milliseconds.
     */
    private record PendingPurge(String playerName, UUID playerUuid, long expiresAt) {}

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                              @NotNull String label, String[] args) {
        // The permission check comes before everything else, including the help text, so senders
        // without it learn nothing about the subcommands.
        if (!sender.hasPermission("chesttrade.admin")) {
            sender.sendMessage(Component.text("You don't have permission to use this command.",
                    NamedTextColor.RED));
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lower-casing makes subcommands case-insensitive; an unknown word falls through to the
        // help text rather than an error.
        String subCommand = args[0].toLowerCase();
        return switch (subCommand) {
            case "give" -> handleGive(sender, args);
            case "cleanup" -> handleCleanup(sender);
            case "list" -> handleList(sender, args);
            case "jail" -> handleJail(sender, args);
            case "unjail" -> handleUnjail(sender, args);
            case "purge" -> handlePurge(sender, args);
            case "transfer" -> handleTransfer(sender, args);
            case "stats" -> handleStats(sender);
            case "reload" -> handleReload(sender);
            case "inspect" -> handleInspect(sender);
            default -> { sendHelp(sender); yield true; }
        };
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Component.text("=== ChestTrade Admin Commands ===", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/ctadmin give <book|chest|barrel|trapped> [tier]", NamedTextColor.YELLOW)
                .append(Component.text(" - Give Trade items", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ctadmin cleanup", NamedTextColor.YELLOW)
                .append(Component.text(" - Remove orphaned chest entries", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ctadmin list [player] [page]", NamedTextColor.YELLOW)
                .append(Component.text(" - List Trade Chests", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ctadmin jail <player>", NamedTextColor.YELLOW)
                .append(Component.text(" - Prevent player from creating chests", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ctadmin unjail <player>", NamedTextColor.YELLOW)
                .append(Component.text(" - Allow player to create chests again", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ctadmin purge <player>", NamedTextColor.YELLOW)
                .append(Component.text(" - Destroy all chests for a player (requires confirm)", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ctadmin transfer <from> <to>", NamedTextColor.YELLOW)
                .append(Component.text(" - Transfer chest ownership", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ctadmin stats", NamedTextColor.YELLOW)
                .append(Component.text(" - Show server statistics", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ctadmin reload", NamedTextColor.YELLOW)
                .append(Component.text(" - Reload configuration", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/ctadmin inspect", NamedTextColor.YELLOW)
                .append(Component.text(" - Inspect chest you're looking at", NamedTextColor.GRAY)));
    }

    /**
     * Gives a trade item to the sender's own inventory; the optional tier defaults to 5 and is
     * clamped into 1..5.
     */
    private boolean handleGive(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("This command can only be used by players.", NamedTextColor.RED));
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /ctadmin give <book|chest|barrel|trapped> [tier 1-5]",
                    NamedTextColor.RED));
            return true;
        }

        String itemType = args[1].toLowerCase();
        int tier = 5;

        // Parse tier if provided
        if (args.length >= 3) {
            try {
                tier = Integer.parseInt(args[2]);
                // Out-of-range numbers are clamped rather than rejected: "9" becomes 5, and "0" or
                // "-3" become 1. Only non-numeric text is refused.
                tier = Math.max(1, Math.min(5, tier));
            } catch (NumberFormatException e) {
                sender.sendMessage(Component.text("Invalid tier. Use 1-5.", NamedTextColor.RED));
                return true;
            }
        }

        switch (itemType) {
            case "book" -> {
                player.getInventory().addItem(TradabilityBookItem.create(tier));
                sender.sendMessage(Component.text("Gave you a Tradability " + toRoman(tier) + " book.",
                        NamedTextColor.GREEN));
            }
            case "chest" -> {
                player.getInventory().addItem(TradeChestItem.create(Material.CHEST, tier));
                sender.sendMessage(Component.text("Gave you a Tier " + toRoman(tier) + " Trade Chest.",
                        NamedTextColor.GREEN));
            }
            case "barrel" -> {
                // Barrels have a minimum tier supplied by TradeChestItem; a lower requested tier
                // is raised to that minimum with a warning instead of failing. For instance, with
                // a minimum of 3, asking for tier 1 yields a tier 3 barrel.
                int minTier = TradeChestItem.getMinTierForContainer(Material.BARREL);
                if (tier < minTier) {
                    sender.sendMessage(Component.text("Trade Barrel requires Tier " + toRoman(minTier) + "+. Giving Tier " + toRoman(minTier) + ".",
                            NamedTextColor.YELLOW));
                    tier = minTier;
                }
                player.getInventory().addItem(TradeChestItem.create(Material.BARREL, tier));
                sender.sendMessage(Component.text("Gave you a Tier " + toRoman(tier) + " Trade Barrel.",
                        NamedTextColor.GREEN));
            }
            case "trapped" -> {
                // Same minimum-tier raise as for barrels, using the trapped chest's own minimum.
                int minTier = TradeChestItem.getMinTierForContainer(Material.TRAPPED_CHEST);
                if (tier < minTier) {
                    sender.sendMessage(Component.text("Trade Trapped Chest requires Tier " + toRoman(minTier) + "+. Giving Tier " + toRoman(minTier) + ".",
                            NamedTextColor.YELLOW));
                    tier = minTier;
                }
                player.getInventory().addItem(TradeChestItem.create(Material.TRAPPED_CHEST, tier));
                sender.sendMessage(Component.text("Gave you a Tier " + toRoman(tier) + " Trade Trapped Chest.",
                        NamedTextColor.GREEN));
            }
            default -> sender.sendMessage(Component.text(
                    "Unknown item type. Use: book, chest, barrel, trapped", NamedTextColor.RED));
        }

        return true;
    }

    /**
     * Only 1 to 5 have numerals; any other value prints as plain digits, so 7 shows as "7".
     */
    private String toRoman(int tier) {
        return switch (tier) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(tier);
        };
    }

    /**
     * The registry performs the scan and returns how many entries it removed; zero selects the
     * "none found" message.
     */
    private boolean handleCleanup(CommandSender sender) {
        sender.sendMessage(Component.text("Scanning for orphaned chest entries...", NamedTextColor.YELLOW));
        int removed = TradeChestRegistry.getInstance().cleanup();
        if (removed == 0) {
            sender.sendMessage(Component.text("No orphaned entries found.", NamedTextColor.GREEN));
        } else {
            sender.sendMessage(Component.text("Removed " + removed + " orphaned entry(s).", NamedTextColor.GREEN));
        }
        return true;
    }

    /**
     * Lists registry entries, optionally filtered to one owner, in pages of PAGE_SIZE with
     * clickable teleport and navigation links.
     */
    private boolean handleList(CommandSender sender, String[] args) {
        UUID filterPlayer = null;
        int page = 1;

        // Parse arguments: /ctadmin list [player] [page]
        for (int i = 1; i < args.length; i++) {
            // Each argument is tried as a number first, so argument order does not matter. A
            // player whose name is all digits would be read as a page number. If several numbers
            // are given, the last one wins.
            try {
                page = Integer.parseInt(args[i]);
            } catch (NumberFormatException e) {
                // Try to find player
                OfflinePlayer player = Bukkit.getOfflinePlayer(args[i]);
                // A name counts as a known player only if they have joined before or are online;
                // any unknown name aborts the whole listing.
                if (player.hasPlayedBefore() || player.isOnline()) {
                    filterPlayer = player.getUniqueId();
                } else {
                    sender.sendMessage(Component.text("Player not found: " + args[i], NamedTextColor.RED));
                    return true;
                }
            }
        }

        List<Map.Entry<Location, TradeChestRegistry.ChestData>> chests =
                TradeChestRegistry.getInstance().getAllChests();

        // Filter by player if specified
        if (filterPlayer != null) {
            // Copied into an effectively final local so the filter lambda can capture it.
            UUID finalFilter = filterPlayer;
            chests = chests.stream()
                    .filter(e -> e.getValue().owner.equals(finalFilter))
                    .toList();
        }

        // Returning here also protects the code below: totalPages would be 0 and chests.get(0)
        // would throw on an empty list.
        if (chests.isEmpty()) {
            sender.sendMessage(Component.text("No Trade Chests found.", NamedTextColor.YELLOW));
            return true;
        }

        int totalPages = (int) Math.ceil((double) chests.size() / PAGE_SIZE);
        // Out-of-range pages are clamped. With 3 pages, page 99 shows page 3, and page 0 or a
        // negative number shows page 1.
        page = Math.max(1, Math.min(page, totalPages));

        // For page 3 of 17 entries, start = 16 and end = min(24, 17) = 17, so one line is printed.
        int start = (page - 1) * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, chests.size());

        // After filtering, every entry has the same owner, so the first entry's stored ownerName
        // names them all.
        String header = filterPlayer != null
                ? "=== Trade Chests for " + chests.get(0).getValue().ownerName + " ==="
                : "=== All Trade Chests ===";
        sender.sendMessage(Component.text(header, NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Page " + page + "/" + totalPages + " (" + chests.size() + " total)",
                NamedTextColor.GRAY));

        for (int i = start; i < end; i++) {
            Map.Entry<Location, TradeChestRegistry.ChestData> entry = chests.get(i);
            Location loc = entry.getKey();
            TradeChestRegistry.ChestData data = entry.getValue();

            String coords = String.format("%s @ %d,%d,%d",
                    loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());

            // Numbering uses the index in the whole list, so page 2 starts at 9 and not 1.
            Component line = Component.text((i + 1) + ". ", NamedTextColor.GRAY)
                    .append(Component.text(data.ownerName, NamedTextColor.WHITE))
                    .append(Component.text(" T" + data.tier + " ", NamedTextColor.AQUA))
                    .append(Component.text(coords, NamedTextColor.GRAY));

            // Add click-to-teleport if sender is player
            if (sender instanceof Player) {
                // The click runs the vanilla /execute in <world key> so the teleport lands in the
                // chest's own dimension. It is only attached for players because console output
                // cannot be clicked.
                line = line.clickEvent(ClickEvent.runCommand(
                        "/execute in " + loc.getWorld().getKey() + " run tp " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ()))
                        .hoverEvent(Component.text("Click to teleport"));
            }

            sender.sendMessage(line);
        }

        // Navigation
        if (totalPages > 1) {
            // Prev and Next links rebuild the list command with the owner name and the adjacent
            // page number, so paging keeps the same filter.
            Component nav = Component.empty();
            if (page > 1) {
                String prevCmd = filterPlayer != null
                        ? "/ctadmin list " + chests.get(0).getValue().ownerName + " " + (page - 1)
                        : "/ctadmin list " + (page - 1);
                nav = nav.append(Component.text("[< Prev] ", NamedTextColor.AQUA)
                        .clickEvent(ClickEvent.runCommand(prevCmd)));
            }
            if (page < totalPages) {
                String nextCmd = filterPlayer != null
                        ? "/ctadmin list " + chests.get(0).getValue().ownerName + " " + (page + 1)
                        : "/ctadmin list " + (page + 1);
                nav = nav.append(Component.text("[Next >]", NamedTextColor.AQUA)
                        .clickEvent(ClickEvent.runCommand(nextCmd)));
            }
            sender.sendMessage(nav);
        }

        return true;
    }

    private boolean handleJail(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /ctadmin jail <player>", NamedTextColor.RED));
            return true;
        }

        // Resolves by name, then rejects players who have never joined and are not online, the
        // same check the other player arguments use.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(Component.text("Player not found: " + args[1], NamedTextColor.RED));
            return true;
        }

        // Jailing an already jailed player is reported and skipped, so the target gets no second
        // notice.
        if (TradeChestRegistry.getInstance().isJailed(target.getUniqueId())) {
            sender.sendMessage(Component.text(target.getName() + " is already jailed.", NamedTextColor.YELLOW));
            return true;
        }

        TradeChestRegistry.getInstance().jail(target.getUniqueId());
        sender.sendMessage(Component.text("Jailed " + target.getName() + ". All trade activities suspended.",
                NamedTextColor.GREEN));

        // Notify player if online
        if (target.isOnline()) {
            // isOnline was just checked, so getPlayer returns the live Player here.
            Player onlineTarget = target.getPlayer();
            onlineTarget.sendMessage(Component.text("[ChestTrade] ", NamedTextColor.GOLD)
                    .append(Component.text("You have been restricted from all trade activities (creating chests, selling items).",
                            NamedTextColor.RED)));
        }

        return true;
    }

    private boolean handleUnjail(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /ctadmin unjail <player>", NamedTextColor.RED));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(Component.text("Player not found: " + args[1], NamedTextColor.RED));
            return true;
        }

        // Mirrors jail: unjailing someone not jailed only prints a notice and changes nothing.
        if (!TradeChestRegistry.getInstance().isJailed(target.getUniqueId())) {
            sender.sendMessage(Component.text(target.getName() + " is not jailed.", NamedTextColor.YELLOW));
            return true;
        }

        TradeChestRegistry.getInstance().unjail(target.getUniqueId());
        sender.sendMessage(Component.text("Unjailed " + target.getName() + ". Trade activities restored.",
                NamedTextColor.GREEN));

        // Notify player if online
        if (target.isOnline()) {
            Player onlineTarget = target.getPlayer();
            onlineTarget.sendMessage(Component.text("[ChestTrade] ", NamedTextColor.GOLD)
                    .append(Component.text("Your trade restrictions have been lifted.", NamedTextColor.GREEN)));
        }

        return true;
    }

    /**
     * First step of a two-step purge: it validates the target and counts their chests, then stores
     * a 30-second PendingPurge. The destruction itself happens in executePurge when confirmed.
     */
    private boolean handlePurge(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /ctadmin purge <player>", NamedTextColor.RED));
            return true;
        }

        String senderName = sender.getName();

        // Check for confirmation
        if (args[1].equalsIgnoreCase("confirm")) {
            // The entry is removed before the expiry check, so a pending purge can be confirmed
            // only once, and an expired one is discarded by this attempt.
            PendingPurge pending = pendingPurges.remove(senderName);
            if (pending == null || System.currentTimeMillis() > pending.expiresAt()) {
                sender.sendMessage(Component.text("No pending purge to confirm (expired or none requested).",
                        NamedTextColor.RED));
                return true;
            }
            // Uses the UUID captured at request time, so the confirmation acts on the same player
            // even if names change in between.
            return executePurge(sender, pending.playerName(), pending.playerUuid());
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(Component.text("Player not found: " + args[1], NamedTextColor.RED));
            return true;
        }

        List<Location> chests = TradeChestRegistry.getInstance().getPlayerChests(target.getUniqueId());
        if (chests.isEmpty()) {
            sender.sendMessage(Component.text(target.getName() + " has no Trade Chests.", NamedTextColor.YELLOW));
            return true;
        }

        // Store pending purge with 30 second expiry
        int count = chests.size();
        // 30000 ms is the 30-second window stated in the message. A second request by the same
        // sender overwrites the first.
        pendingPurges.put(senderName, new PendingPurge(
                target.getName(),
                target.getUniqueId(),
                System.currentTimeMillis() + 30000
        ));

        sender.sendMessage(Component.text("WARNING: ", NamedTextColor.RED, TextDecoration.BOLD)
                .append(Component.text("This will permanently destroy " + count + " Trade Chest(s) belonging to ",
                        NamedTextColor.RED).decoration(TextDecoration.BOLD, false))
                .append(Component.text(target.getName(), NamedTextColor.WHITE))
                .append(Component.text("!", NamedTextColor.RED)));
        sender.sendMessage(Component.text("All chest contents will be dropped as items.", NamedTextColor.YELLOW));
        // suggestCommand only fills the chat box, so the admin still has to send the confirmation
        // by hand.
        sender.sendMessage(Component.text("Type ", NamedTextColor.GRAY)
                .append(Component.text("/ctadmin purge confirm", NamedTextColor.AQUA)
                        .clickEvent(ClickEvent.suggestCommand("/ctadmin purge confirm")))
                .append(Component.text(" within 30 seconds to proceed.", NamedTextColor.GRAY)));

        return true;
    }

    /**
     * Looks up the chests again rather than reusing the request's count, because chests may have
     * been added or removed during the confirmation window.
     */
    private boolean executePurge(CommandSender sender, String playerName, UUID playerUuid) {
        List<Location> chests = TradeChestRegistry.getInstance().getPlayerChests(playerUuid);

        if (chests.isEmpty()) {
            sender.sendMessage(Component.text(playerName + " no longer has any Trade Chests.",
                    NamedTextColor.YELLOW));
            return true;
        }

        int count = chests.size();
        for (Location loc : chests) {
            // Drop contents
            var block = loc.getBlock();
            // Contents are dropped one stack at a time at the chest's location. Clearing the
            // inventory afterwards keeps breakNaturally from spilling the same items a second time
            // with the block.
            if (block.getState() instanceof org.bukkit.block.Container container) {
                for (ItemStack item : container.getInventory().getContents()) {
                    if (item != null && !item.getType().isAir()) {
                        block.getWorld().dropItemNaturally(loc, item);
                    }
                }
                container.getInventory().clear();
            }

            // Unregister and break block
            TradeChestRegistry.getInstance().unregister(loc);
            block.breakNaturally();
        }

        sender.sendMessage(Component.text("Purged " + count + " Trade Chest(s) belonging to " + playerName + ".",
                NamedTextColor.GREEN));
        return true;
    }

    /**
     * Moves every registry chest of one player to another by rewriting the owner data on each
     * block and re-registering each location with the new owner.
     */
    private boolean handleTransfer(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage(Component.text("Usage: /ctadmin transfer <from> <to>", NamedTextColor.RED));
            return true;
        }

        OfflinePlayer fromPlayer = Bukkit.getOfflinePlayer(args[1]);
        OfflinePlayer toPlayer = Bukkit.getOfflinePlayer(args[2]);

        if (!fromPlayer.hasPlayedBefore() && !fromPlayer.isOnline()) {
            sender.sendMessage(Component.text("Player not found: " + args[1], NamedTextColor.RED));
            return true;
        }
        if (!toPlayer.hasPlayedBefore() && !toPlayer.isOnline()) {
            sender.sendMessage(Component.text("Player not found: " + args[2], NamedTextColor.RED));
            return true;
        }

        List<Location> chests = TradeChestRegistry.getInstance().getPlayerChests(fromPlayer.getUniqueId());
        if (chests.isEmpty()) {
            sender.sendMessage(Component.text(fromPlayer.getName() + " has no Trade Chests.",
                    NamedTextColor.YELLOW));
            return true;
        }

        int count = chests.size();
        for (Location loc : chests) {
            // Update block's PDC
            var block = loc.getBlock();
            // getState returns a snapshot, so the PDC edits take effect only after
            // tileState.update() writes them back to the block.
            if (block.getState() instanceof org.bukkit.block.TileState tileState) {
                org.bukkit.persistence.PersistentDataContainer pdc = tileState.getPersistentDataContainer();
                pdc.set(TradeChestListener.KEY_OWNER,
                        org.bukkit.persistence.PersistentDataType.STRING, toPlayer.getUniqueId().toString());
                pdc.set(TradeChestListener.KEY_OWNER_NAME,
                        org.bukkit.persistence.PersistentDataType.STRING, toPlayer.getName());
                tileState.update();
            }

            // Update registry (need to re-register with new owner)
            TradeChestRegistry.ChestData oldData = TradeChestRegistry.getInstance().getChestData(loc);
            if (oldData != null) {
                TradeChestRegistry.getInstance().unregister(loc);
                TradeChestRegistry.getInstance().register(loc, toPlayer.getUniqueId(),
                        toPlayer.getName(), oldData.tier);
            }
        }

        // The count is the size of the original list, including any location that had no registry
        // entry to move.
        sender.sendMessage(Component.text("Transferred " + count + " Trade Chest(s) from " +
                fromPlayer.getName() + " to " + toPlayer.getName() + ".", NamedTextColor.GREEN));
        return true;
    }

    /**
     * Builds the totals in one pass over all registry entries and prints them.
     */
    private boolean handleStats(CommandSender sender) {
        TradeChestRegistry registry = TradeChestRegistry.getInstance();
        List<Map.Entry<Location, TradeChestRegistry.ChestData>> allChests = registry.getAllChests();

        sender.sendMessage(Component.text("=== ChestTrade Statistics ===", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Total Trade Chests: ", NamedTextColor.YELLOW)
                .append(Component.text(String.valueOf(allChests.size()), NamedTextColor.WHITE)));

        // Count by tier and owner
        Map<Integer, Integer> tierCounts = new HashMap<>();
        Map<UUID, Integer> playerCounts = new HashMap<>();
        int abandonedCount = 0;

        for (var entry : allChests) {
            TradeChestRegistry.ChestData data = entry.getValue();
            // merge starts each key at 1 and adds 1 for each further chest with the same tier or
            // owner.
            tierCounts.merge(data.tier, 1, Integer::sum);
            playerCounts.merge(data.owner, 1, Integer::sum);
            // Abandoned chests are always counted here, but the count is printed only when
            // abandonment is enabled in config.
            if (registry.isAbandoned(entry.getKey())) {
                abandonedCount++;
            }
        }

        Component tierLine = Component.text("By Tier: ", NamedTextColor.YELLOW);
        // Only tiers 1 to 5 are printed, and tiers with a zero count are left out. A chest with a
        // tier outside that range is still in the total but on no tier line.
        for (int tier = 1; tier <= 5; tier++) {
            int count = tierCounts.getOrDefault(tier, 0);
            if (count > 0) {
                tierLine = tierLine.append(Component.text("T" + tier + "=" + count + " ", NamedTextColor.AQUA));
            }
        }
        sender.sendMessage(tierLine);

        sender.sendMessage(Component.text("Unique Owners: ", NamedTextColor.YELLOW)
                .append(Component.text(String.valueOf(playerCounts.size()), NamedTextColor.WHITE)));

        // The abandonment line is hidden unless the config key is set; a missing key counts as
        // false.
        if (ChestTrade.getInstance().getConfig().getBoolean("abandonment.enabled", false)) {
            sender.sendMessage(Component.text("Abandoned: ", NamedTextColor.YELLOW)
                    .append(Component.text(String.valueOf(abandonedCount), NamedTextColor.RED)));
        }

        int jailedCount = registry.getJailedCount();
        sender.sendMessage(Component.text("Jailed Players: ", NamedTextColor.YELLOW)
                .append(Component.text(String.valueOf(jailedCount), NamedTextColor.WHITE)));

        // Top players
        if (!playerCounts.isEmpty()) {
            sender.sendMessage(Component.text("Top Owners:", NamedTextColor.YELLOW));
            // Owners are sorted by chest count, highest first, and the top five are printed.
            // Owners with equal counts come out in HashMap order, which is not fixed.
            playerCounts.entrySet().stream()
                    .sorted(Map.Entry.<UUID, Integer>comparingByValue().reversed())
                    .limit(5)
                    .forEach(e -> {
                        OfflinePlayer p = Bukkit.getOfflinePlayer(e.getKey());
                        sender.sendMessage(Component.text("  " + p.getName() + ": " + e.getValue(), NamedTextColor.GRAY));
                    });
        }

        return true;
    }

    /**
     * Reloads the config and then reloads the registry. Recipes are not registered again, which
     * the second message tells the admin.
     */
    private boolean handleReload(CommandSender sender) {
        ChestTrade.getInstance().reloadConfig();
        TradeChestRegistry.getInstance().load();
        sender.sendMessage(Component.text("ChestTrade configuration reloaded.", NamedTextColor.GREEN));
        sender.sendMessage(Component.text("Note: Recipe changes require a server restart.", NamedTextColor.YELLOW));
        return true;
    }

    /**
     * Shows registry and block data for the container the player is looking at.
     */
    private boolean handleInspect(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("This command can only be used by players.", NamedTextColor.RED));
            return true;
        }

        // Ray-casts at most 5 blocks from the player's eyes; null means no block was hit in that
        // range.
        org.bukkit.block.Block target = player.getTargetBlockExact(5);
        if (target == null) {
            sender.sendMessage(Component.text("Look at a block to inspect it.", NamedTextColor.RED));
            return true;
        }

        Material type = target.getType();
        // Only chests, trapped chests and barrels can be trade containers, so other blocks are
        // turned away before the registry lookup.
        if (type != Material.CHEST && type != Material.TRAPPED_CHEST && type != Material.BARREL) {
            sender.sendMessage(Component.text("That's not a container.", NamedTextColor.RED));
            return true;
        }

        TradeChestRegistry.ChestData data = TradeChestRegistry.getInstance().getChestData(target.getLocation());
        if (data == null) {
            sender.sendMessage(Component.text("That's not a Trade Chest.", NamedTextColor.YELLOW));
            return true;
        }

        // Get additional data from PDC
        int xp = 0;
        if (target.getState() instanceof org.bukkit.block.TileState tileState) {
            org.bukkit.persistence.PersistentDataContainer pdc = tileState.getPersistentDataContainer();
            xp = pdc.getOrDefault(TradeChestListener.KEY_XP,
                    org.bukkit.persistence.PersistentDataType.INTEGER, 0);
        }

        sender.sendMessage(Component.text("=== Trade Chest Info ===", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Owner: ", NamedTextColor.YELLOW)
                .append(Component.text(data.ownerName, NamedTextColor.WHITE)));
        sender.sendMessage(Component.text("Tier: ", NamedTextColor.YELLOW)
                .append(Component.text(String.valueOf(data.tier), NamedTextColor.AQUA)));
        sender.sendMessage(Component.text("XP: ", NamedTextColor.YELLOW)
                .append(Component.text(String.valueOf(xp), NamedTextColor.GREEN)));
        sender.sendMessage(Component.text("Created: ", NamedTextColor.YELLOW)
                .append(Component.text(formatAge(data.created), NamedTextColor.GRAY)));

        if (ChestTrade.getInstance().getConfig().getBoolean("abandonment.enabled", false)) {
            boolean abandoned = TradeChestRegistry.getInstance().isAbandoned(target.getLocation());
            if (abandoned) {
                sender.sendMessage(Component.text("Status: ", NamedTextColor.YELLOW)
                        .append(Component.text("ABANDONED", NamedTextColor.RED, TextDecoration.BOLD)));
            } else {
                // A result of zero or less prints no countdown line.
                int daysUntil = TradeChestRegistry.getInstance().getDaysUntilAbandonment(target.getLocation());
                if (daysUntil > 0) {
                    sender.sendMessage(Component.text("Abandonment in: ", NamedTextColor.YELLOW)
                            .append(Component.text(daysUntil + " days", NamedTextColor.GRAY)));
                }
            }
        }

        sender.sendMessage(Component.text("Location: ", NamedTextColor.YELLOW)
                .append(Component.text(String.format("%s @ %d,%d,%d",
                        target.getWorld().getName(), target.getX(), target.getY(), target.getZ()),
                        NamedTextColor.GRAY)));

        return true;
    }

    /**
     * Integer division floors the age into whole days of 86,400,000 ms each. For example, 23 hours
     * shows "Today" and 47 hours shows "1 day ago".
     */
    private String formatAge(long created) {
        long age = System.currentTimeMillis() - created;
        long days = age / (24 * 60 * 60 * 1000);
        if (days == 0) return "Today";
        if (days == 1) return "1 day ago";
        return days + " days ago";
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                       @NotNull String label, @NotNull String[] args) {
        // Senders without the admin permission get no suggestions, matching the command's own
        // check.
        if (!sender.hasPermission("chesttrade.admin")) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            return filterStartsWith(args[0],
                    "give", "cleanup", "list", "jail", "unjail", "purge", "transfer", "stats", "reload", "inspect");
        }

        String subCommand = args[0].toLowerCase();

        if (subCommand.equals("give")) {
            if (args.length == 2) {
                return filterStartsWith(args[1], "book", "chest", "barrel", "trapped");
            }
            if (args.length == 3) {
                return filterStartsWith(args[2], "1", "2", "3", "4", "5");
            }
        }

        // Only the second argument gets player names; the page number for list is not suggested.
        if (subCommand.equals("jail") || subCommand.equals("unjail") || subCommand.equals("list")) {
            if (args.length == 2) {
                return getOnlinePlayerNames(args[1]);
            }
        }

        if (subCommand.equals("purge")) {
            if (args.length == 2) {
                // Copied into an ArrayList because the stream's toList result cannot be changed,
                // and "confirm" may need to be added.
                List<String> options = new ArrayList<>(getOnlinePlayerNames(args[1]));
                if ("confirm".startsWith(args[1].toLowerCase())) {
                    options.add("confirm");
                }
                return options;
            }
        }

        if (subCommand.equals("transfer")) {
            if (args.length == 2 || args.length == 3) {
                // Both the from and to arguments complete from online names, using whichever
                // argument is being typed as the prefix.
                return getOnlinePlayerNames(args[args.length - 1]);
            }
        }

        return Collections.emptyList();
    }

    /**
     * Prefix match ignoring case; an empty prefix matches every option.
     */
    private List<String> filterStartsWith(String prefix, String... options) {
        return Arrays.stream(options)
                .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
                .toList();
    }

    /**
     * Suggests online players only, even though the commands also accept players who are offline
     * but have joined before.
     */
    private List<String> getOnlinePlayerNames(String prefix) {
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(prefix.toLowerCase()))
                .toList();
    }
}
