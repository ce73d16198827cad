/*
 * Runs on a repeating server timer and, for each online player, ray-traces up to 5 blocks for a
 * chest, trapped chest or barrel that TradeChestListener marks as a trade chest, then sends an
 * action bar line describing it. Owner name and tier come from the block's persistent data,
 * ownership from TradeChestListener.getOwner compared with DevMode's effective UUID, and
 * abandonment from TradeChestRegistry. Other players see an abandoned notice, "SOLD OUT", or the
 * price held in slot 0. Owners see their tier and, when XP is enabled in config, XP progress
 * against the tier threshold. Nothing is kept between runs, so each message reflects the block on
 * that tick.
 */
package com.dormemex.chesttrade.listeners;

import com.dormemex.chesttrade.ChestTrade;
import com.dormemex.chesttrade.DevMode;
import com.dormemex.chesttrade.data.TradeChestRegistry;
import com.dormemex.chesttrade.util.ItemValueTier;

import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.TileState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;

/**
 * Periodically checks what trade chest each player is looking at
 * and displays the result on their action bar.
 *
 * - Abandoned chests: shows "ABANDONED" message
 * - Another player's chest: shows price or "SOLD OUT"
 * - Owner's chest: shows "Your Trade ..." with tier and, if enabled, XP progress
 */
public class TradeChestDisplayTask extends BukkitRunnable {

    /**
     * Slot 0 holds the price item; checkSoldOut treats every slot from 1 onward as stock.
     */
    private static final int PRICE_SLOT = 0;
    /**
     * Cheap material filter applied before the persistent-data trade chest check.
     */
    private static final Set<Material> VALID_CONTAINERS = Set.of(
        Material.CHEST,
        Material.TRAPPED_CHEST,
        Material.BARREL
    );

    private final Plugin plugin;

    public TradeChestDisplayTask(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts the display task to run every 5 ticks (0.25 seconds).
     */
    public void start() {
        // No initial delay, then every 5 ticks; Bukkit rejects scheduling the same runnable twice,
        // so start should be called once.
        runTaskTimer(plugin, 0L, 5L);
    }

    @Override
    public void run() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            checkPlayerLookingAt(player);
        }
    }

    private void checkPlayerLookingAt(Player player) {
        // Fluids are ignored, so a player looking through water still hits the container behind
        // it.
        RayTraceResult result = player.rayTraceBlocks(5, FluidCollisionMode.NEVER);
        // When nothing is hit, no message is sent this tick.
        if (result == null || result.getHitBlock() == null) {
            return;
        }

        Block block = result.getHitBlock();
        if (!VALID_CONTAINERS.contains(block.getType())) {
            return;
        }

        if (!TradeChestListener.isTradeChest(block)) {
            return;
        }

        // Check if we can get the TileState
        if (!(block.getState() instanceof TileState tileState)) {
            return;
        }

        // Get chest info
        String ownerName = tileState.getPersistentDataContainer().get(
            TradeChestListener.KEY_OWNER_NAME, PersistentDataType.STRING);
        // Tier may be absent; the numeral below falls back to 5, while the XP threshold falls back
        // to tier 1.
        Integer tier = tileState.getPersistentDataContainer().get(
            TradeChestListener.KEY_TIER, PersistentDataType.INTEGER);

        // Check ownership
        UUID ownerUuid = TradeChestListener.getOwner(block);
        UUID playerUuid = DevMode.getEffectiveUUID(player);

        // A chest with no stored owner never matches, so every viewer is treated as a non-owner.
        boolean isOwner = ownerUuid != null && ownerUuid.equals(playerUuid);
        // The registry is only consulted for non-owners, so an owner always gets the normal owner
        // view.
        boolean isAbandoned = !isOwner && TradeChestRegistry.getInstance().isAbandoned(block.getLocation());

        if (isAbandoned) {
            // A missing tier is shown as "V".
            String tierNumeral = getTierNumeral(tier != null ? tier : 5);
            Component message = Component.text(ownerName + "'s ", NamedTextColor.GRAY)
                .append(Component.text("[" + tierNumeral + "] ", NamedTextColor.GRAY))
                .append(Component.text("ABANDONED", NamedTextColor.RED, TextDecoration.BOLD))
                .append(Component.text(" - Break to claim!", NamedTextColor.YELLOW));
            player.sendActionBar(message);
            return;
        }

        // For active chests, check inventory
        Inventory containerInv = getInventory(block);
        // Only Chest and Barrel states yield an inventory; anything else ends without a message.
        if (containerInv == null) {
            return;
        }

        ItemStack priceItem = containerInv.getItem(PRICE_SLOT);
        // Computed for every viewer, but only the non-owner message uses it.
        boolean isSoldOut = checkSoldOut(containerInv, priceItem);

        // Get XP info for owner (only if XP is enabled)
        Integer currentXp = null;
        Integer xpThreshold = null;
        if (isOwner && isXpEnabled()) {
            PersistentDataContainer pdc = tileState.getPersistentDataContainer();
            currentXp = pdc.get(TradeChestListener.KEY_XP, PersistentDataType.INTEGER);
            // Missing XP counts as 0, so a chest without stored XP shows "0/threshold".
            if (currentXp == null) currentXp = 0;
            xpThreshold = ItemValueTier.getXpThreshold(tier != null ? tier : 1);
        }

        // Get container name based on type
        String containerName = getContainerName(block.getType());

        // Build action bar message
        Component message = buildActionBarMessage(ownerName, tier, priceItem, isSoldOut, isOwner, containerName, currentXp, xpThreshold);
        player.sendActionBar(message);
    }

    private boolean isXpEnabled() {
        // Simple mode always has XP disabled
        String mode = ChestTrade.getInstance().getConfig().getString("mode", "simple");
        // Mode defaults to "simple" when unset, so XP stays off unless another mode is configured;
        // then experience.enabled decides, defaulting to true.
        if ("simple".equalsIgnoreCase(mode)) {
            return false;
        }
        return ChestTrade.getInstance().getConfig().getBoolean("experience.enabled", true);
    }

    private Inventory getInventory(Block block) {
        if (block.getState() instanceof Chest chest) {
            return chest.getInventory();
        } else if (block.getState() instanceof Barrel barrel) {
            return barrel.getInventory();
        }
        return null;
    }

    private String getContainerName(Material type) {
        return switch (type) {
            case TRAPPED_CHEST -> "Trapped Chest";
            case BARREL -> "Barrel";
            // CHEST is the only remaining valid type that reaches this branch.
            default -> "Chest";
        };
    }

    private boolean checkSoldOut(Inventory inv, ItemStack priceItem) {
        if (priceItem == null || priceItem.getType().isAir()) {
            return true; // No price = sold out
        }

        Material priceType = priceItem.getType();
        // Starts at 1 to skip the price slot. Example: price is diamond, the other slots hold only
        // diamonds or nothing, so the result is sold out; a single emerald in slot 4 makes it
        // false.
        for (int i = 1; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && !item.getType().isAir() && item.getType() != priceType) {
                return false; // Has different item = not sold out
            }
        }
        return true; // No non-price items = sold out
    }

    private Component buildActionBarMessage(String ownerName, Integer tier, ItemStack priceItem, boolean isSoldOut, boolean isOwner, String containerName, Integer currentXp, Integer xpThreshold) {
        String tierNumeral = getTierNumeral(tier != null ? tier : 5);

        Component message;
        if (isOwner) {
            message = Component.text("Your Trade " + containerName + " ", NamedTextColor.GREEN)
                .append(Component.text("[" + tierNumeral + "]", NamedTextColor.GRAY));

            // Show XP progress for owner (only if XP is enabled)
            if (currentXp != null && xpThreshold != null) {
                // Both values are set only for an owner with XP enabled, so other viewers never
                // see this part.
                message = message.append(Component.text(" - XP: ", NamedTextColor.WHITE))
                    .append(Component.text(currentXp + "/" + xpThreshold, NamedTextColor.LIGHT_PURPLE));
            }
        } else {
            message = Component.text(ownerName + "'s Trade " + containerName + " ", NamedTextColor.AQUA)
                .append(Component.text("[" + tierNumeral + "]", NamedTextColor.GRAY));

            if (isSoldOut) {
                message = message.append(Component.text(" - ", NamedTextColor.GRAY))
                    .append(Component.text("SOLD OUT", NamedTextColor.RED, TextDecoration.BOLD));
            } else {
                // priceItem is non-null here because checkSoldOut returns true whenever the price
                // slot is null or air.
                String priceText = priceItem.getAmount() + "x " + formatMaterial(priceItem.getType());
                message = message.append(Component.text(" - Price: ", NamedTextColor.WHITE))
                    .append(Component.text(priceText, NamedTextColor.YELLOW));
            }
        }

        return message;
    }

    private String getTierNumeral(int tier) {
        return switch (tier) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            // Tiers outside 1 to 5 print as plain numbers, e.g. 7 becomes "7" and 0 becomes "0".
            default -> String.valueOf(tier);
        };
    }

    /**
     * Formats a material name for display.
     * e.g., DIAMOND -> Diamond, ANCIENT_DEBRIS -> Ancient Debris
     */
    private String formatMaterial(Material material) {
        // Example: NETHERITE_INGOT becomes "netherite ingot", and the loop then gives "Netherite
        // Ingot".
        String name = material.name().toLowerCase().replace('_', ' ');
        // Capitalize first letter of each word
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
}
