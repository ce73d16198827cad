/*
 * Enforces ownership rules for Trade Chests: chests, trapped chests and barrels whose tile-entity
 * persistent data holds an owner UUID. When a Trade Chest item is placed, checks run in a fixed
 * order: container minimum tier, jail status, double-chest neighbour rules, per-tier density
 * within a radius, then the global per-player cap. The first failure cancels the placement with a
 * red action-bar message; otherwise owner, name, tier and a zero trade count are written to the
 * block and its location is registered. Breaking by the owner, or by anyone once the registry
 * marks the chest abandoned, drops its contents and a fresh Trade Chest item carrying tier and
 * trades, then unregisters the location. The remaining handlers limit signs and item frames on a
 * Trade Chest to its owner and keep Trade Chests out of explosions, automatic item moves and
 * piston moves.
 */
package com.dormemex.chesttrade.listeners;

import com.dormemex.chesttrade.ChestTrade;
import com.dormemex.chesttrade.DevMode;
import com.dormemex.chesttrade.data.TradeChestRegistry;
import com.dormemex.chesttrade.items.TradeChestItem;

import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Nameable;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.TileState;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class TradeChestListener implements Listener {

    /**
     * The key's presence in a block's PersistentDataContainer is what isTradeChest tests, so
     * writing KEY_OWNER is what turns a placed container into a Trade Chest.
     */
    public static final NamespacedKey KEY_OWNER = new NamespacedKey("chesttrade", "owner");
    public static final NamespacedKey KEY_OWNER_NAME = new NamespacedKey("chesttrade", "owner_name");
    public static final NamespacedKey KEY_TIER = new NamespacedKey("chesttrade", "tier");
    public static final NamespacedKey KEY_TRADES = new NamespacedKey("chesttrade", "trades");
    public static final NamespacedKey KEY_XP = new NamespacedKey("chesttrade", "xp");
    // Notification thresholds tracked
    public static final NamespacedKey KEY_TRADES_NOTIFIED = new NamespacedKey("chesttrade", "trades_notified");
    public static final NamespacedKey KEY_XP_NOTIFIED = new NamespacedKey("chesttrade", "xp_notified");

    /**
     * Only the four sideways neighbours are checked because chests join into double chests only
     * horizontally.
     */
    private static final BlockFace[] HORIZONTAL_FACES = {
        BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    /**
     * Blocks of any other type are never reported as Trade Chests by isTradeChest and are ignored
     * by the break handler.
     */
    private static final Set<Material> VALID_CONTAINERS = Set.of(
        Material.CHEST,
        Material.TRAPPED_CHEST,
        Material.BARREL
    );

    /**
     * Barrels are left out because they never merge, so barrel placements skip every neighbour
     * check.
     */
    private static final Set<Material> DOUBLE_CHEST_CONTAINERS = Set.of(
        Material.CHEST,
        Material.TRAPPED_CHEST
    );

    /**
     * Every block placement passes through here, including plain chests and all non-container
     * blocks. Each rejection cancels the event and returns at once, so later checks only run when
     * the earlier ones pass.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        Block block = event.getBlockPlaced();
        Material blockType = block.getType();

        // A plain chest or trapped chest placed beside a Trade Chest of the same material is
        // refused, so an ordinary chest can never merge into a Trade Chest's double chest. Once
        // that loop finishes, any plain chest placement ends here without further checks.
        if (DOUBLE_CHEST_CONTAINERS.contains(blockType) && !TradeChestItem.isTradeChest(item)) {
            for (BlockFace face : HORIZONTAL_FACES) {
                Block adjacent = block.getRelative(face);
                if (isTradeChest(adjacent) && adjacent.getType() == blockType) {
                    event.setCancelled(true);
                    event.getPlayer().sendActionBar(
                        net.kyori.adventure.text.Component.text(
                            "Cannot place " + formatMaterial(blockType) + " next to a Trade " + formatMaterial(blockType)
                        ).color(NamedTextColor.RED));
                    return;
                }
            }
            return;
        }

        // Beyond this point the held item is a Trade Chest item.
        if (!TradeChestItem.isTradeChest(item)) {
            return;
        }

        // If a Trade Chest item places a block outside the valid containers, the block is placed
        // normally and gets no owner data.
        if (!VALID_CONTAINERS.contains(blockType)) {
            return;
        }

        Player player = event.getPlayer();
        // DevMode may substitute the player's identity, so ownership is recorded under the
        // effective UUID and name, and every owner comparison in this class uses the same
        // effective UUID.
        UUID ownerUuid = DevMode.getEffectiveUUID(player);
        String ownerName = DevMode.getEffectiveName(player);
        int placingTier = TradeChestItem.getTier(item);

        // Tier / container compatibility check
        int minTier = TradeChestItem.getMinTierForContainer(blockType);
        // For example, if the minimum tier for BARREL were 3 and the item were tier 2, placement
        // would be cancelled with "Barrel requires Tier III+".
        if (placingTier < minTier) {
            event.setCancelled(true);
            player.sendActionBar(
                net.kyori.adventure.text.Component.text(
                    formatMaterial(blockType) + " requires Tier " + toRoman(minTier) + "+"
                ).color(NamedTextColor.RED)
            );
            return;
        }

        // Jailed players cannot create Trade Chests
        if (TradeChestRegistry.getInstance().isJailed(ownerUuid)) {
            event.setCancelled(true);
            player.sendActionBar(net.kyori.adventure.text.Component.text("You are restricted from creating Trade Chests").color(NamedTextColor.RED));
            return;
        }

        // Check if this is a double chest placement (container-specific check)
        if (DOUBLE_CHEST_CONTAINERS.contains(blockType)) {
            // Returns the message for the first neighbour rule broken, or null when every
            // same-type neighbour is acceptable.
            String placementError = checkAdjacentChests(block, ownerUuid, placingTier);
            if (placementError != null) {
                event.setCancelled(true);
                player.sendActionBar(net.kyori.adventure.text.Component.text(placementError).color(NamedTextColor.RED));
                return;
            }
        }

        // Check density limits (simple mode bypasses limits)
        String densityError = checkDensityLimit(block, ownerUuid, placingTier);
        // A non-null result names the tier, the current count, the limit and the radius.
        // checkDensityLimit returns null in simple mode, for tier V, or when no positive limit is
        // configured.
        if (densityError != null) {
            event.setCancelled(true);
            player.sendActionBar(net.kyori.adventure.text.Component.text(densityError).color(NamedTextColor.RED));
            return;
        }

        // Check global limit
        String globalLimitError = checkGlobalLimit(ownerUuid);
        // This check runs last, so it reads the registry count as it stands before the new chest
        // is registered.
        if (globalLimitError != null) {
            event.setCancelled(true);
            player.sendActionBar(net.kyori.adventure.text.Component.text(globalLimitError).color(NamedTextColor.RED));
            return;
        }

        // Store owner data in PDC
        if (block.getState() instanceof TileState tileState) {
            PersistentDataContainer pdc = tileState.getPersistentDataContainer();

            pdc.set(KEY_OWNER, PersistentDataType.STRING, ownerUuid.toString());
            pdc.set(KEY_OWNER_NAME, PersistentDataType.STRING, ownerName);
            pdc.set(KEY_TIER, PersistentDataType.INTEGER, placingTier);
            // The trade counter starts at zero. The break handler copies it onto the returned item
            // only when it is positive.
            pdc.set(KEY_TRADES, PersistentDataType.INTEGER, 0);

            String containerName = formatMaterial(blockType);
            if (tileState instanceof Nameable nameable) {
                nameable.customName(net.kyori.adventure.text.Component.text("Trade " + containerName));
            }

            // Writes the modified snapshot back to the world. Without this call the owner data and
            // custom name would stay only on the copy and the block would not count as a Trade
            // Chest.
            tileState.update();

            // The registry entry is what checkGlobalLimit counts and what the break handler asks
            // about abandonment.
            TradeChestRegistry.getInstance().register(block.getLocation(), ownerUuid, ownerName, placingTier);

            player.sendActionBar(
                net.kyori.adventure.text.Component.text("Trade " + containerName + " placed! Set your price in slot 1.").color(NamedTextColor.GREEN)
            );

            if (DevMode.isEnabled()) {
                player.sendMessage(
                    net.kyori.adventure.text.Component.text("[Dev] Placed as: " + ownerName).color(NamedTextColor.YELLOW)
                );
            }
        }
    }

    /**
     * Lowercases the enum name, turns underscores into spaces and capitalises the first letter
     * after each space, so TRAPPED_CHEST becomes "trapped chest" and then "Trapped Chest".
     */
    private String formatMaterial(Material material) {
        String name = material.name().toLowerCase().replace('_', ' ');
        StringBuilder result = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : name.toCharArray()) {
            if (c == ' ') {
                capitalizeNext = true;
                result.append(c);
            } else if (capitalizeNext) {
                result.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Only valid containers that carry an owner key are handled; any other break is left to
     * vanilla.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Material blockType = block.getType();

        if (!VALID_CONTAINERS.contains(blockType)) {
            return;
        }

        if (block.getState() instanceof TileState tileState) {
            PersistentDataContainer pdc = tileState.getPersistentDataContainer();

            String ownerString = pdc.get(KEY_OWNER, PersistentDataType.STRING);
            if (ownerString == null) {
                return;
            }

            Player player = event.getPlayer();
            // UUID.fromString throws IllegalArgumentException if the stored owner string is not a
            // well-formed UUID.
            UUID ownerUuid = UUID.fromString(ownerString);
            UUID playerUuid = DevMode.getEffectiveUUID(player);
            String containerName = formatMaterial(blockType);

            boolean isAbandoned = TradeChestRegistry.getInstance().isAbandoned(block.getLocation());

            // A non-owner is refused unless the registry reports this location as abandoned. In
            // that case the break goes ahead and the non-owner receives the Trade Chest item.
            if (!ownerUuid.equals(playerUuid) && !isAbandoned) {
                String ownerName = pdc.get(KEY_OWNER_NAME, PersistentDataType.STRING);
                player.sendActionBar(
                    net.kyori.adventure.text.Component.text("This Trade " + containerName + " belongs to " + ownerName).color(NamedTextColor.RED)
                );
                event.setCancelled(true);

                if (DevMode.isEnabled()) {
                    player.sendMessage(
                        net.kyori.adventure.text.Component.text(
                            "[Dev] Your identity: " + DevMode.getEffectiveName(player) + ", Owner: " + ownerName
                        ).color(NamedTextColor.YELLOW)
                    );
                }
                return;
            }

            // Allow breaking abandoned chests
            if (isAbandoned && !ownerUuid.equals(playerUuid)) {
                String ownerName = pdc.get(KEY_OWNER_NAME, PersistentDataType.STRING);
                player.sendActionBar(
                    net.kyori.adventure.text.Component.text("Breaking abandoned Trade " + containerName + " (was " + ownerName + "'s)").color(NamedTextColor.YELLOW)
                );
            }

            // Stops the vanilla block item from dropping, so the tagged Trade Chest item created
            // below is the only container item that comes out.
            event.setDropItems(false);

            Integer tier = pdc.get(KEY_TIER, PersistentDataType.INTEGER);
            Integer trades = pdc.get(KEY_TRADES, PersistentDataType.INTEGER);
            // A missing tier value falls back to tier 5 on the returned item.
            ItemStack tradeContainer = TradeChestItem.create(blockType, tier != null ? tier : 5);

            if (trades != null && trades > 0) {
                ItemMeta meta = tradeContainer.getItemMeta();
                // Carries the trade count over to the item's own KEY_TRADES, a key from
                // TradeChestItem rather than this class's block key.
                meta.getPersistentDataContainer().set(TradeChestItem.KEY_TRADES, PersistentDataType.INTEGER, trades);
                tradeContainer.setItemMeta(meta);
            }

            // getBlockInventory covers only this half of a double chest, so the other half keeps
            // its items. Each inventory is cleared after its items are dropped so nothing remains
            // in it when the block is removed.
            if (block.getState() instanceof org.bukkit.block.Chest chest) {
                for (ItemStack content : chest.getBlockInventory().getContents()) {
                    if (content != null && !content.getType().isAir()) {
                        block.getWorld().dropItemNaturally(block.getLocation(), content);
                    }
                }
                chest.getBlockInventory().clear();
            } else if (block.getState() instanceof org.bukkit.block.Barrel barrel) {
                for (ItemStack content : barrel.getInventory().getContents()) {
                    if (content != null && !content.getType().isAir()) {
                        block.getWorld().dropItemNaturally(block.getLocation(), content);
                    }
                }
                barrel.getInventory().clear();
            }

            // The Trade Chest item is dropped after the contents, at the same location, and the
            // registry entry is removed only after both drops.
            block.getWorld().dropItemNaturally(block.getLocation(), tradeContainer);
            TradeChestRegistry.getInstance().unregister(block.getLocation());

            player.sendActionBar(
                net.kyori.adventure.text.Component.text("Trade " + containerName + " retrieved!").color(NamedTextColor.GREEN)
            );
        }
    }

    /**
     * Each horizontal neighbour of the same material must be a Trade Chest owned by the placer,
     * and both tiers must be at least III and equal. Neighbours are tried in NORTH, SOUTH, EAST,
     * WEST order, so the first failing neighbour supplies the message. For example, tier 4 placed
     * beside the owner's tier 3 passes the tier III test but fails with "must be the same tier",
     * while tier 2 beside tier 4 fails with "require Tier III or higher".
     */
    private String checkAdjacentChests(Block block, UUID placingOwner, int placingTier) {
        Material placingType = block.getType();
        String containerName = formatMaterial(placingType);

        for (BlockFace face : HORIZONTAL_FACES) {
            Block adjacent = block.getRelative(face);

            if (adjacent.getType() == placingType) {
                if (!isTradeChest(adjacent)) {
                    return "Cannot place Trade " + containerName + " next to a regular " + containerName.toLowerCase();
                }

                UUID adjacentOwner = getOwner(adjacent);
                // If getOwner returns null, equals is false, so a same-type neighbour with
                // unreadable owner data counts as another player's.
                if (!placingOwner.equals(adjacentOwner)) {
                    return "Cannot place next to another player's Trade " + containerName;
                }

                int adjacentTier = getTier(adjacent);
                if (placingTier < 3 || adjacentTier < 3) {
                    return "Double Trade " + containerName + "s require Tier III or higher";
                }

                if (placingTier != adjacentTier) {
                    return "Double Trade " + containerName + "s must be the same tier";
                }
            }
        }
        return null;
    }

    /**
     * The mode defaults to "simple" when unset and is compared without case. The limit key is
     * built from the tier, such as "density.tier-2", and a missing or non-positive value means no
     * limit. For example, with radius 100 and a tier-2 limit of 3, a player who already owns three
     * tier-2 chests in range is refused with "Tier II limit: 3/3 in 100 blocks".
     */
    private String checkDensityLimit(Block block, UUID ownerUuid, int tier) {
        FileConfiguration config = ChestTrade.getInstance().getConfig();
        String mode = config.getString("mode", "simple");

        // Simple mode skips all density limiting
        if ("simple".equalsIgnoreCase(mode)) {
            return null;
        }

        // Tier V is always exempt from density limits
        if (tier >= 5) {
            return null;
        }
        int radius = config.getInt("density.radius", 100);
        // Only chests of the same tier and owner are counted, so chests of other tiers never use
        // up this tier's allowance.
        int limit = config.getInt("density.tier-" + tier, 0);

        if (limit <= 0) {
            return null;
        }

        int count = countOwnedTradeChestsInRadius(block.getLocation(), ownerUuid, tier, radius);

        if (count >= limit) {
            return "Tier " + toRoman(tier) + " limit: " + count + "/" + limit + " in " + radius + " blocks";
        }

        return null;
    }

    /**
     * A limit of zero or below, which is also the default, turns the cap off. Otherwise placement
     * is refused once the registry count for the owner reaches the limit.
     */
    private String checkGlobalLimit(UUID ownerUuid) {
        int limit = ChestTrade.getInstance()
            .getConfig().getInt("limits.max-per-player", 0);
        if (limit <= 0) {
            return null;
        }
        int count = TradeChestRegistry.getInstance().countPlayerChests(ownerUuid);
        if (count >= limit) {
            return "Global limit reached: " + count + "/" + limit + " Trade Chests";
        }
        return null;
    }

    /**
     * Visits every offset in the cube from -radius to +radius on each axis and skips those outside
     * the sphere of that radius. For radius 100 that is 201³, about 8.1 million offsets. The block
     * being placed has no owner key yet, so it is not counted.
     */
    private int countOwnedTradeChestsInRadius(Location center, UUID ownerUuid, int tier, int radius) {
        int count = 0;
        int radiusSq = radius * radius;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > radiusSq) continue;

                    Block block = center.getBlock().getRelative(x, y, z);
                    if (isTradeChest(block)) {
                        UUID blockOwner = getOwner(block);
                        int blockTier = getTier(block);
                        if (ownerUuid.equals(blockOwner) && blockTier == tier) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Only tiers 1 to 5 have numerals; any other value is shown as plain digits.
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
     * Tests the cheap material check before reading the tile state, so blocks outside the valid
     * containers never have their state read.
     */
    public static boolean isTradeChest(Block block) {
        if (!VALID_CONTAINERS.contains(block.getType())) {
            return false;
        }
        if (block.getState() instanceof TileState tileState) {
            PersistentDataContainer pdc = tileState.getPersistentDataContainer();
            return pdc.has(KEY_OWNER, PersistentDataType.STRING);
        }
        return false;
    }

    /**
     * Returns null when the block has no tile state or no owner key, and throws if the stored
     * string is not a valid UUID.
     */
    public static UUID getOwner(Block block) {
        if (block.getState() instanceof TileState tileState) {
            PersistentDataContainer pdc = tileState.getPersistentDataContainer();
            String ownerString = pdc.get(KEY_OWNER, PersistentDataType.STRING);
            return ownerString != null ? UUID.fromString(ownerString) : null;
        }
        return null;
    }

    /**
     * A missing tier reads as 0, which fails the tier III requirement in checkAdjacentChests.
     */
    public static int getTier(Block block) {
        if (block.getState() instanceof TileState tileState) {
            PersistentDataContainer pdc = tileState.getPersistentDataContainer();
            Integer tier = pdc.get(KEY_TIER, PersistentDataType.INTEGER);
            return tier != null ? tier : 0;
        }
        return 0;
    }

    /**
     * A second handler for BlockPlaceEvent, run alongside onBlockPlace. Both name checks are
     * needed because "WALL_HANGING_SIGN" does not contain the text "WALL_SIGN". For a wall sign,
     * the block it was placed against is the block it hangs on.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSignPlace(BlockPlaceEvent event) {
        Block placed = event.getBlockPlaced();
        Material type = placed.getType();

        if (!type.name().contains("WALL_SIGN") && !type.name().contains("WALL_HANGING_SIGN")) {
            return;
        }

        Block attachedTo = event.getBlockAgainst();
        if (!isTradeChest(attachedTo)) {
            return;
        }

        Player player = event.getPlayer();
        UUID ownerUuid = getOwner(attachedTo);
        UUID playerUuid = DevMode.getEffectiveUUID(player);

        // isTradeChest has already confirmed the owner key, so ownerUuid is non-null here unless
        // the stored string is missing.
        if (!ownerUuid.equals(playerUuid)) {
            event.setCancelled(true);
            player.sendActionBar(net.kyori.adventure.text.Component.text("Only the owner can place signs on this Trade Chest").color(NamedTextColor.RED));
        }
    }

    /**
     * Finds the supporting block through getAttachedBlock. Non-directional signs resolve to null
     * and are ignored.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSignBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Material type = block.getType();

        if (!type.name().contains("WALL_SIGN") && !type.name().contains("WALL_HANGING_SIGN")) {
            return;
        }

        Block attachedTo = getAttachedBlock(block);
        if (attachedTo == null || !isTradeChest(attachedTo)) {
            return;
        }

        Player player = event.getPlayer();
        UUID ownerUuid = getOwner(attachedTo);
        UUID playerUuid = DevMode.getEffectiveUUID(player);

        if (!ownerUuid.equals(playerUuid)) {
            event.setCancelled(true);
            player.sendActionBar(net.kyori.adventure.text.Component.text("Only the owner can remove signs from this Trade Chest").color(NamedTextColor.RED));
        }
    }

    /**
     * getPlayer can be null for frames placed without a player. On a Trade Chest such placements
     * are always cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onItemFramePlace(org.bukkit.event.hanging.HangingPlaceEvent event) {
        if (!(event.getEntity() instanceof ItemFrame)) {
            return;
        }

        Block attachedTo = event.getBlock(); // HangingPlaceEvent.getBlock() is the block the frame hangs on

        if (!isTradeChest(attachedTo)) {
            return;
        }

        Player player = event.getPlayer();
        if (player == null) {
            event.setCancelled(true);
            return;
        }
        UUID ownerUuid = getOwner(attachedTo);
        if (ownerUuid == null) return;
        UUID playerUuid = DevMode.getEffectiveUUID(player);

        if (!ownerUuid.equals(playerUuid)) {
            event.setCancelled(true);
            player.sendActionBar(net.kyori.adventure.text.Component.text("Only the owner can place item frames on this Trade Chest").color(NamedTextColor.RED));
        }
    }

    /**
     * The supporting block is found by stepping from the frame's own block toward its attached
     * face. A removal on a Trade Chest by anything other than a player is cancelled outright.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onItemFrameBreak(org.bukkit.event.hanging.HangingBreakByEntityEvent event) {
        if (!(event.getEntity() instanceof ItemFrame itemFrame)) {
            return;
        }

        Block attachedTo = itemFrame.getLocation().getBlock().getRelative(itemFrame.getAttachedFace());

        if (!isTradeChest(attachedTo)) {
            return;
        }

        Entity remover = event.getRemover();
        if (!(remover instanceof Player player)) {
            event.setCancelled(true);
            return;
        }

        UUID ownerUuid = getOwner(attachedTo);
        UUID playerUuid = DevMode.getEffectiveUUID(player);

        if (!ownerUuid.equals(playerUuid)) {
            event.setCancelled(true);
            player.sendActionBar(net.kyori.adventure.text.Component.text("Only the owner can remove item frames from this Trade Chest").color(NamedTextColor.RED));
        }
    }

    /**
     * Right-clicking a frame can insert or rotate its item, so on a Trade Chest only the owner may
     * do it.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onItemFrameInteract(org.bukkit.event.player.PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof ItemFrame itemFrame)) {
            return;
        }

        Block attachedTo = itemFrame.getLocation().getBlock().getRelative(itemFrame.getAttachedFace());

        if (!isTradeChest(attachedTo)) {
            return;
        }

        Player player = event.getPlayer();
        UUID ownerUuid = getOwner(attachedTo);
        UUID playerUuid = DevMode.getEffectiveUUID(player);

        if (!ownerUuid.equals(playerUuid)) {
            event.setCancelled(true);
            player.sendActionBar(net.kyori.adventure.text.Component.text("Only the owner can modify item frames on this Trade Chest").color(NamedTextColor.RED));
        }
    }

    /**
     * Blocks whose data is Directional, such as wall signs, face away from their support, so the
     * opposite face points to the block behind. Other blocks return null, which callers treat as
     * not attached to a Trade Chest.
     */
    private Block getAttachedBlock(Block signBlock) {
        if (signBlock.getBlockData() instanceof org.bukkit.block.data.Directional directional) {
            BlockFace facing = directional.getFacing();
            return signBlock.getRelative(facing.getOppositeFace());
        }
        return null;
    }

    /**
     * Matches any material whose name contains "SIGN", but only signs with Directional data lead
     * to a Trade Chest through getAttachedBlock. A non-owner's right-click on such a sign is
     * cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSignInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }

        Material type = block.getType();
        if (!type.name().contains("SIGN")) {
            return;
        }

        Block attachedTo = getAttachedBlock(block);
        if (attachedTo == null || !isTradeChest(attachedTo)) {
            return;
        }

        Player player = event.getPlayer();
        UUID ownerUuid = getOwner(attachedTo);
        UUID playerUuid = DevMode.getEffectiveUUID(player);

        if (ownerUuid != null && !ownerUuid.equals(playerUuid)) {
            event.setCancelled(true);
            player.sendActionBar(net.kyori.adventure.text.Component.text("Only the owner can edit signs on this Trade Chest").color(NamedTextColor.RED));
        }
    }

    /**
     * Damaging an item frame can knock its item out, so on a Trade Chest damage from non-players
     * is always cancelled and damage from players is cancelled unless they own it.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onItemFramePunch(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof ItemFrame itemFrame)) {
            return;
        }

        Block attachedTo = itemFrame.getLocation().getBlock().getRelative(itemFrame.getAttachedFace());

        if (!isTradeChest(attachedTo)) {
            return;
        }

        Entity damager = event.getDamager();
        if (!(damager instanceof Player player)) {
            event.setCancelled(true);
            return;
        }

        UUID ownerUuid = getOwner(attachedTo);
        UUID playerUuid = DevMode.getEffectiveUUID(player);

        // A null owner lets the hit through, unlike onItemFrameBreak and onItemFrameInteract,
        // which compare without a null check.
        if (ownerUuid == null || ownerUuid.equals(playerUuid)) {
            return;
        }

        event.setCancelled(true);
        player.sendActionBar(net.kyori.adventure.text.Component.text("Only the owner can modify item frames on this Trade Chest").color(NamedTextColor.RED));
    }

    /**
     * Removing Trade Chests from the explosion's block list leaves them standing while every other
     * block in the list is still destroyed.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        event.blockList().removeIf(block -> isTradeChest(block));
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        event.blockList().removeIf(block -> isTradeChest(block));
    }

    /**
     * Blocks automatic transfers such as hoppers in both directions: the source is checked first,
     * and if either end belongs to a Trade Chest the move is cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        InventoryHolder sourceHolder = event.getSource().getHolder();
        if (isTradeChestHolder(sourceHolder)) {
            event.setCancelled(true);
            return;
        }

        InventoryHolder destHolder = event.getDestination().getHolder();
        if (isTradeChestHolder(destHolder)) {
            event.setCancelled(true);
        }
    }

    /**
     * For a double chest only the left half's block is tested.
     */
    private boolean isTradeChestHolder(InventoryHolder holder) {
        if (holder instanceof org.bukkit.block.Chest chest) {
            return isTradeChest(chest.getBlock());
        }
        if (holder instanceof org.bukkit.block.Barrel barrel) {
            return isTradeChest(barrel.getBlock());
        }
        if (holder instanceof org.bukkit.block.DoubleChest doubleChest) {
            InventoryHolder leftSide = doubleChest.getLeftSide();
            if (leftSide instanceof org.bukkit.block.Chest leftChest) {
                return isTradeChest(leftChest.getBlock());
            }
        }
        return false;
    }

    /**
     * A single Trade Chest among the moved blocks cancels the whole push.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        for (Block block : event.getBlocks()) {
            if (isTradeChest(block)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Retraction applies the same rule to the blocks being pulled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        for (Block block : event.getBlocks()) {
            if (isTradeChest(block)) {
                event.setCancelled(true);
                return;
            }
        }
    }
}
