package com.dormemex.chesttrade.util;

import com.dormemex.chesttrade.ChestTrade;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.Player;

/**
 * Shows vanilla toast notifications to players using the Advancement API.
 * Creates a temporary advancement, triggers it to show the toast, then
 * revokes and removes it to prevent it from showing again.
 */
public class ToastNotification {

    public enum Frame {
        TASK, GOAL, CHALLENGE
    }

    /**
     * Shows a toast notification to a player.
     *
     * @param player      the player to notify
     * @param icon        the material for the toast icon
     * @param title       the toast header text
     * @param description the toast body text
     * @param frame       the toast frame style
     */
    public static void show(Player player, Material icon, String title, String description, Frame frame) {
        NamespacedKey key = new NamespacedKey(ChestTrade.getInstance(),
            "toast_" + UUID.randomUUID().toString().replace("-", ""));

        String json = buildAdvancementJson(icon, title, description, frame);

        try {
            // Load the temporary advancement
            Bukkit.getUnsafe().loadAdvancement(key, json);

            Advancement advancement = Bukkit.getAdvancement(key);
            if (advancement != null) {
                // Award the criteria to show the toast
                AdvancementProgress progress = player.getAdvancementProgress(advancement);
                for (String criteria : progress.getRemainingCriteria()) {
                    progress.awardCriteria(criteria);
                }

                // Revoke and remove after a short delay to prevent re-showing
                Bukkit.getScheduler().runTaskLater(ChestTrade.getInstance(), () -> {
                    try {
                        for (String criteria : progress.getAwardedCriteria()) {
                            progress.revokeCriteria(criteria);
                        }
                        Bukkit.getUnsafe().removeAdvancement(key);
                    } catch (Exception ignored) {
                    }
                }, 100L); // Remove after 5 seconds
            }
        } catch (Exception ignored) {
            // Silently fail
        }
    }

    /**
     * Shows a toast that a Tradability book was earned.
     */
    public static void showBookEarned(Player player, int bookTier) {
        String tierName = toRoman(bookTier);
        show(player, Material.ENCHANTED_BOOK,
            "Tradability " + tierName + " Earned!",
            "Check your Trade Chest", Frame.GOAL);
    }

    /**
     * Shows a toast that a trade was completed.
     */
    public static void showTradeCompleted(Player player, Material item, int amount) {
        show(player, item,
            amount + "x " + formatMaterial(item) + " Earned!",
            "Trade completed", Frame.GOAL);
    }

    private static String formatMaterial(Material material) {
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

    private static String buildAdvancementJson(Material icon, String title, String description, Frame frame) {
        String iconId = "minecraft:" + icon.name().toLowerCase();
        String frameStr = frame.name().toLowerCase();

        // Escape title and description for JSON
        title = escapeJson(title);
        description = escapeJson(description);

        return """
            {
                "parent": "minecraft:recipes/root",
                "criteria": {
                    "trigger": {
                        "trigger": "minecraft:impossible"
                    }
                },
                "display": {
                    "icon": {
                        "id": "%s"
                    },
                    "title": "%s",
                    "description": "%s",
                    "frame": "%s",
                    "show_toast": true,
                    "announce_to_chat": false,
                    "hidden": false
                }
            }
            """.formatted(iconId, title, description, frameStr);
    }

    private static String escapeJson(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String toRoman(int tier) {
        return switch (tier) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(tier);
        };
    }
}
