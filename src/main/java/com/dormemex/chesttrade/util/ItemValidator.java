/*
 * Decides whether an item stack may sit in a trade chest's price slot or sale slot, returning a
 * player-facing reason string when it may not and null when it may. The price check rejects whole
 * material groups first and then inspects item meta for enchantments, custom names, lore and
 * stored enchantments, while the sale check only gates bundles and shulker boxes behind a minimum
 * chest tier. The fixed material sets are shared by both checks, and isShulkerBox and isBundle
 * expose the same membership tests so callers can apply the sale-slot tier rules themselves.
 */
package com.dormemex.chesttrade.util;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemValidator {

    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private ItemValidator() {}

    // ========================================================================
    // Variable-data items
    // ========================================================================

    private static final Set<Material> COMPLEX_MATERIALS = Set.of(
        Material.BUNDLE,
        Material.POTION, Material.SPLASH_POTION, Material.LINGERING_POTION, Material.TIPPED_ARROW,
        Material.WRITTEN_BOOK, Material.WRITABLE_BOOK,
        Material.FILLED_MAP,
        Material.FIREWORK_ROCKET, Material.FIREWORK_STAR,
        Material.SUSPICIOUS_STEW,
        Material.PLAYER_HEAD,
        Material.DECORATED_POT,
        Material.SHIELD,
        Material.CROSSBOW,
        Material.KNOWLEDGE_BOOK,
        Material.GOAT_HORN
    );

    /**
     * Used in two ways: the price slot rejects these outright, and the sale slot accepts them only
     * from tier 5. Set.of throws on duplicate entries, so listing a colour twice would fail class
     * initialization.
     */
    private static final Set<Material> SHULKER_BOXES = Set.of(
        Material.SHULKER_BOX,
        Material.WHITE_SHULKER_BOX, Material.ORANGE_SHULKER_BOX, Material.MAGENTA_SHULKER_BOX,
        Material.LIGHT_BLUE_SHULKER_BOX, Material.YELLOW_SHULKER_BOX, Material.LIME_SHULKER_BOX,
        Material.PINK_SHULKER_BOX, Material.GRAY_SHULKER_BOX, Material.LIGHT_GRAY_SHULKER_BOX,
        Material.CYAN_SHULKER_BOX, Material.PURPLE_SHULKER_BOX, Material.BLUE_SHULKER_BOX,
        Material.BROWN_SHULKER_BOX, Material.GREEN_SHULKER_BOX, Material.RED_SHULKER_BOX,
        Material.BLACK_SHULKER_BOX
    );

    /**
     * Only the price slot consults this set, so banners can still be sold at any tier.
     */
    private static final Set<Material> BANNERS = Set.of(
        Material.WHITE_BANNER, Material.ORANGE_BANNER, Material.MAGENTA_BANNER,
        Material.LIGHT_BLUE_BANNER, Material.YELLOW_BANNER, Material.LIME_BANNER,
        Material.PINK_BANNER, Material.GRAY_BANNER, Material.LIGHT_GRAY_BANNER,
        Material.CYAN_BANNER, Material.PURPLE_BANNER, Material.BLUE_BANNER,
        Material.BROWN_BANNER, Material.GREEN_BANNER, Material.RED_BANNER,
        Material.BLACK_BANNER
    );

    // ========================================================================
    // Price slot validation
    // ========================================================================

    /**
     * Returns an error reason if the item is NOT valid for the price slot, else null.
     */
    public static String validatePriceSlot(ItemStack item) {
        // An empty slot counts as valid, so a null result does not by itself mean a price item is
        // present.
        if (item == null || item.getType().isAir()) return null;

        Material type = item.getType();

        // The first matching check decides the message. BUNDLE is in the complex set, so it is
        // always refused as payment, even though the sale slot allows it from tier 4.
        if (COMPLEX_MATERIALS.contains(type)) {
            return "This item cannot be used as payment (has variable data).";
        }
        if (SHULKER_BOXES.contains(type)) {
            return "Shulker boxes cannot be used as payment.";
        }
        if (BANNERS.contains(type)) {
            return "Banners cannot be used as payment.";
        }

        // Plain stacks without meta skip every meta check and are accepted.
        if (item.hasItemMeta()) {
            ItemMeta meta = item.getItemMeta();

            if (meta.hasEnchants()) {
                return "Enchanted items cannot be used as payment.";
            }

            if (meta.hasDisplayName()) {
                return "Items with custom names cannot be used as payment.";
            }

            if (meta.hasLore()) {
                return "Items with custom lore cannot be used as payment.";
            }

            // Enchanted books keep their enchantments in stored-enchantment meta rather than as
            // applied enchantments, so the hasEnchants test above does not catch them.
            if (meta instanceof EnchantmentStorageMeta esm && esm.hasStoredEnchants()) {
                return "Enchanted books cannot be used as payment.";
            }
        }

        return null;
    }

    // ========================================================================
    // Sale slot validation
    // ========================================================================

    /**
     * Returns an error reason if the item is NOT valid for the sale slot, else null.
     * Accounts for chest tier restrictions.
     */
    public static String validateSaleSlot(ItemStack item, int tier) {
        // An empty sale slot is valid here, as in the price check.
        if (item == null || item.getType().isAir()) return null;

        Material type = item.getType();

        // Tiers below 4 are refused. For example, tier 3 returns the message, while tiers 4 and 5
        // fall through.
        if (type == Material.BUNDLE && tier < 4) {
            return "Selling bundles requires a Tier IV or higher Trade Chest.";
        }

        // Only tier 5 or higher passes, so a tier 4 chest can sell bundles but not shulker boxes.
        if (SHULKER_BOXES.contains(type) && tier < 5) {
            return "Selling shulker boxes requires a Tier V Trade Chest.";
        }

        return null;
    }

    /**
     * Checks if the material is a shulker box and requires Tier V to sell.
     */
    public static boolean isShulkerBox(Material material) {
        return SHULKER_BOXES.contains(material);
    }

    /**
     * Checks if the material is a bundle and requires Tier IV to sell.
     */
    public static boolean isBundle(Material material) {
        return material == Material.BUNDLE;
    }
}
