package com.dormemex.chesttrade.items;

import com.dormemex.chesttrade.ChestTrade;

import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Factory for creating and identifying Trade Chest items.
 * Trade Chests can be created from Chest, Barrel, or Trapped Chest.
 * They contain PDC data for tier and trade count.
 */
public class TradeChestItem {

    public static final NamespacedKey KEY_IS_TRADE_CHEST =
        new NamespacedKey("chesttrade", "is_trade_chest");
    public static final NamespacedKey KEY_TIER =
        new NamespacedKey("chesttrade", "tier");
    public static final NamespacedKey KEY_TRADES =
        new NamespacedKey("chesttrade", "trades");

    private static final Set<Material> VALID_CONTAINERS = Set.of(
        Material.CHEST,
        Material.TRAPPED_CHEST,
        Material.BARREL
    );

    private static final String[] TIER_NUMERALS = {"I", "II", "III", "IV", "V"};
    private static final NamedTextColor[] TIER_COLORS = {
        NamedTextColor.WHITE,      // I
        NamedTextColor.GREEN,      // II
        NamedTextColor.AQUA,       // III
        NamedTextColor.LIGHT_PURPLE, // IV
        NamedTextColor.GOLD        // V
    };

    /**
     * Creates a tier V Trade Chest item (using Chest material).
     * @return Trade Chest item
     */
    public static ItemStack create() {
        return create(Material.CHEST, 5);
    }

    /**
     * Creates a Trade Chest item with specified tier (using Chest material).
     * @param tier Tier level (I-V) as integer (1-5)
     * @return Trade Chest item
     */
    public static ItemStack create(int tier) {
        return create(Material.CHEST, tier);
    }

    /**
     * Creates a Trade Chest item with specified container type and tier.
     * The container type retains its visual appearance but has Trade Chest metadata.
     * @param containerType Material to use as base (CHEST, TRAPPED_CHEST, or BARREL)
     * @param tier Tier level (1-5)
     * @return Trade Chest item
     */
    public static ItemStack create(Material containerType, int tier) {
        if (!VALID_CONTAINERS.contains(containerType)) {
            containerType = Material.CHEST;
        }

        tier = Math.max(1, Math.min(5, tier)); // Clamp to 1-5

        ItemStack item = new ItemStack(containerType);
        ItemMeta meta = item.getItemMeta();

        String numeral = TIER_NUMERALS[tier - 1];
        NamedTextColor tierColor = TIER_COLORS[tier - 1];
        String containerName = getContainerName(containerType);

        // Display name with tier indicator
        meta.displayName(Component.text("Trade " + containerName + " ")
            .color(NamedTextColor.GOLD)
            .decoration(TextDecoration.ITALIC, false)
            .append(Component.text("[" + numeral + "]")
                .color(tierColor)
                .decoration(TextDecoration.ITALIC, false)));

        // Lore
        meta.lore(List.of(
            Component.text("A " + containerName.toLowerCase() + " for trading")
                .color(NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false),
            Component.empty(),
            getTierDescription(tier)
        ));

        // Store PDC data
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(KEY_IS_TRADE_CHEST, PersistentDataType.BOOLEAN, true);
        pdc.set(KEY_TIER, PersistentDataType.INTEGER, tier);
        pdc.set(KEY_TRADES, PersistentDataType.INTEGER, 0);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Checks if an item is a Trade Chest (any container type).
     */
    public static boolean isTradeChest(ItemStack item) {
        if (item == null || !VALID_CONTAINERS.contains(item.getType())) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        return pdc.has(KEY_IS_TRADE_CHEST, PersistentDataType.BOOLEAN);
    }

    /**
     * Checks if a material can be a Trade Chest base.
     */
    public static boolean isValidContainer(Material material) {
        return VALID_CONTAINERS.contains(material);
    }

    /**
     * Gets the tier of a Trade Chest item.
     */
    public static int getTier(ItemStack item) {
        if (!isTradeChest(item)) {
            return 0;
        }
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        Integer tier = pdc.get(KEY_TIER, PersistentDataType.INTEGER);
        return tier != null ? tier : 5; // Default to tier 5 when no tier is stored
    }

    /**
     * Returns the minimum tier required for a given container type.
     * @return minimum tier (1-5)
     */
    public static int getMinTierForContainer(Material containerType) {
        return switch (containerType) {
            case CHEST -> 1;
            case TRAPPED_CHEST, BARREL -> 2;
            default -> 1;
        };
    }

    private static String getContainerName(Material material) {
        return switch (material) {
            case CHEST -> "Chest";
            case TRAPPED_CHEST -> "Trapped Chest";
            case BARREL -> "Barrel";
            default -> "Chest";
        };
    }

    private static Component getTierDescription(int tier) {
        int density = ChestTrade.getInstance()
            .getConfig().getInt("density.tier-" + tier, 0);

        String densityText = density == 0 ? "unlimited" : density + " per area";
        String desc = switch (tier) {
            case 1 -> "Single chest, " + densityText;
            case 2 -> "+ Barrels, Trapped chests, " + densityText;
            case 3 -> "+ Double chests, " + densityText;
            case 4 -> "+ Sell bundles, " + densityText;
            case 5 -> "+ Sell shulkers, " + densityText;
            default -> "Unknown";
        };

        return Component.text(desc)
            .color(NamedTextColor.DARK_GRAY)
            .decoration(TextDecoration.ITALIC, false);
    }
}
