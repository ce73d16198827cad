package com.dormemex.chesttrade.items;

import com.dormemex.chesttrade.ChestTrade;

import java.util.List;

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
 * Factory for creating and identifying Tradability books (Enchanted Books).
 * Tradability books come in 5 tiers (I-V) and are used to craft Trade Chests.
 */
public class TradabilityBookItem {

    public static final NamespacedKey KEY_TRADABILITY_TIER =
        new NamespacedKey("chesttrade", "tradability_tier");

    private static final String[] TIER_NUMERALS = {"I", "II", "III", "IV", "V"};
    private static final NamedTextColor[] TIER_COLORS = {
        NamedTextColor.WHITE,      // I
        NamedTextColor.GREEN,      // II
        NamedTextColor.AQUA,       // III
        NamedTextColor.LIGHT_PURPLE, // IV
        NamedTextColor.GOLD        // V
    };

    /**
     * Creates a Tradability book of the specified tier.
     * @param tier Tier level (1-5, where 5 is highest)
     * @return Enchanted Book with tier data
     */
    public static ItemStack create(int tier) {
        tier = Math.max(1, Math.min(5, tier)); // Clamp to 1-5

        ItemStack item = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = item.getItemMeta();

        String numeral = TIER_NUMERALS[tier - 1];
        NamedTextColor color = TIER_COLORS[tier - 1];

        // Display name: "Tradability I", "Tradability II", etc.
        meta.displayName(Component.text("Tradability " + numeral)
            .color(color)
            .decoration(TextDecoration.ITALIC, false));

        // Lore with tier info
        meta.lore(createLore(tier));

        // Store tier in PDC
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(KEY_TRADABILITY_TIER, PersistentDataType.INTEGER, tier);

        item.setItemMeta(meta);
        return item;
    }

    private static List<Component> createLore(int tier) {
        Component description = Component.text("Used to craft Trade Chests")
            .color(NamedTextColor.GRAY)
            .decoration(TextDecoration.ITALIC, false);

        // Tier-specific info from config
        int density = ChestTrade.getInstance()
            .getConfig().getInt("density.tier-" + tier, 0);

        String densityText = density == 0 ? "unlimited" : density + " per area";
        Component tierInfo;

        switch (tier) {
            case 1 -> tierInfo = Component.text("Single chest, " + densityText)
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false);
            case 2 -> tierInfo = Component.text("+ Barrels, Trapped chests, " + densityText)
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false);
            case 3 -> tierInfo = Component.text("+ Double chests, " + densityText)
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false);
            case 4 -> tierInfo = Component.text("+ Sell bundles, " + densityText)
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false);
            case 5 -> tierInfo = Component.text("+ Sell shulkers, " + densityText)
                .color(NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, false);
            default -> tierInfo = Component.empty();
        }

        return List.of(description, tierInfo);
    }

    /**
     * Checks if an item is a Tradability book (any tier).
     */
    public static boolean isTradabilityBook(ItemStack item) {
        if (item == null || item.getType() != Material.ENCHANTED_BOOK) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        return pdc.has(KEY_TRADABILITY_TIER, PersistentDataType.INTEGER);
    }

    /**
     * Gets the tier of a Tradability book.
     * @return Stored tier level or 0 if not a Tradability book
     */
    public static int getTier(ItemStack item) {
        if (!isTradabilityBook(item)) {
            return 0;
        }
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        Integer tier = pdc.get(KEY_TRADABILITY_TIER, PersistentDataType.INTEGER);
        return tier != null ? tier : 0;
    }
}
