/*
 * Maps materials to named value tiers and turns those into experience amounts, experience
 * thresholds and reward book tiers. getXpValue resolves a material to a tier name through
 * getTierName, then reads the config key for that name, with getDefaultXp as the fallback.
 * getXpThreshold does the same for the per-chest-tier threshold key. The config is read through
 * the plugin singleton on every call, so these methods need ChestTrade's instance to be
 * initialized first.
 */
package com.dormemex.chesttrade.util;

import com.dormemex.chesttrade.ChestTrade;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;

/**
 * Classifies materials into tiers used by the experience system
 * and the book reward system.
 */
public class ItemValueTier {

    /**
     * EnumSet gives fast membership tests for the lookups in getTierName.
     */
    private static final Set<Material> TIER_COMMON = EnumSet.of(
        Material.DIRT, Material.COARSE_DIRT, Material.ROOTED_DIRT,
        Material.COBBLESTONE, Material.MOSSY_COBBLESTONE, Material.COBBLED_DEEPSLATE,
        Material.GRAVEL, Material.SAND, Material.RED_SAND,
        Material.NETHERRACK, Material.STONE, Material.DEEPSLATE,
        Material.ANDESITE, Material.DIORITE, Material.GRANITE,
        Material.TUFF, Material.MUD, Material.CLAY_BALL,
        Material.CLAY
    );

    private static final Set<Material> TIER_BASIC = EnumSet.of(
        Material.COAL, Material.CHARCOAL, Material.COPPER_INGOT,
        Material.RAW_COPPER, Material.RAW_IRON, Material.RAW_GOLD,
        Material.LEATHER, Material.STICK
    );

    private static final Set<Material> TIER_USEFUL = EnumSet.of(
        Material.IRON_INGOT, Material.REDSTONE, Material.LAPIS_LAZULI,
        Material.BONE, Material.GUNPOWDER, Material.STRING,
        Material.FEATHER, Material.PAPER, Material.BOOK,
        Material.INK_SAC, Material.GLOW_INK_SAC
    );

    private static final Set<Material> TIER_VALUABLE = EnumSet.of(
        Material.GOLD_INGOT, Material.QUARTZ, Material.PRISMARINE_SHARD,
        Material.PRISMARINE_CRYSTALS, Material.HONEY_BOTTLE,
        Material.SLIME_BALL, Material.MAGMA_CREAM,
        Material.BLAZE_ROD, Material.BLAZE_POWDER, Material.ENDER_PEARL,
        Material.GHAST_TEAR, Material.PHANTOM_MEMBRANE,
        Material.NAUTILUS_SHELL, Material.RABBIT_FOOT
    );

    private static final Set<Material> TIER_PRECIOUS = EnumSet.of(
        Material.DIAMOND, Material.EMERALD,
        Material.AMETHYST_SHARD, Material.ECHO_SHARD,
        Material.SHULKER_SHELL, Material.WITHER_SKELETON_SKULL
    );

    private static final Set<Material> TIER_RARE = EnumSet.of(
        Material.NETHERITE_INGOT, Material.NETHERITE_SCRAP, Material.ANCIENT_DEBRIS,
        Material.NETHER_STAR, Material.HEART_OF_THE_SEA,
        Material.TOTEM_OF_UNDYING, Material.DRAGON_BREATH,
        Material.DRAGON_EGG, Material.ELYTRA
    );

    /**
     * Gets the XP value for a material from config, falling back to defaults.
     */
    public static int getXpValue(Material material) {
        // For example, DIAMOND resolves to "precious", which reads
        // experience.xp-per-item-tier.precious and falls back to 10 if that key is absent.
        String tierName = getTierName(material);
        return ChestTrade.getInstance().getConfig()
            .getInt("experience.xp-per-item-tier." + tierName, getDefaultXp(tierName));
    }

    private static String getTierName(Material material) {
        // The sets are tested in the order rare, precious, valuable, useful, common, basic, and
        // the first match wins if a material is listed in more than one set.
        if (TIER_RARE.contains(material)) return "rare";
        if (TIER_PRECIOUS.contains(material)) return "precious";
        if (TIER_VALUABLE.contains(material)) return "valuable";
        if (TIER_USEFUL.contains(material)) return "useful";
        if (TIER_COMMON.contains(material)) return "common";
        if (TIER_BASIC.contains(material)) return "basic";

        // Default: anything not explicitly listed but valid is at least "basic"
        if (material.name().endsWith("_LOG") || material.name().endsWith("_WOOD")) return "basic";
        if (material.name().endsWith("_PLANKS")) return "basic";
        if (material.name().endsWith("_WOOL")) return "basic";
        
        // Any material in no set resolves to "basic", for example OAK_LOG or BARRIER, which is
        // worth 1 XP by default.
        return "basic";
    }

    /**
     * The value for "common" is 0, so common items grant no XP unless the config overrides it.
     * Names that are not listed get 1.
     */
    private static int getDefaultXp(String tierName) {
        return switch (tierName) {
            case "common" -> 0;
            case "basic" -> 1;
            case "useful" -> 2;
            case "valuable" -> 5;
            case "precious" -> 10;
            case "rare" -> 25;
            default -> 1;
        };
    }

    /**
     * Gets the XP threshold for a given tier, from config or defaults.
     */
    public static int getXpThreshold(int currentTier) {
        // Tier 4, tier 5 and any other value such as 0 or 6 default to 150. The config key uses
        // the raw number, so tier 3 reads experience.xp-threshold.tier-3 with a default of 100.
        int defaultThreshold = switch (currentTier) {
            case 1 -> 25;
            case 2 -> 50;
            case 3 -> 100;
            case 4, 5 -> 150;
            default -> 150;
        };
        return ChestTrade.getInstance().getConfig()
            .getInt("experience.xp-threshold.tier-" + currentTier, defaultThreshold);
    }

    /**
     * Gets the book tier rewarded based on current chest tier.
     */
    public static int getRewardBookTier(int currentTier) {
        // Rewards the next tier, capped at 5, so tier 2 gives 3 and tier 5 gives 5. There is no
        // lower bound, so tier 0 gives 1.
        return Math.min(currentTier + 1, 5);
    }
}
