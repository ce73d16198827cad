package com.dormemex.chesttrade;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Dev Mode - Testing & Development Tool
 *
 * WARNING: This is a development/testing tool ONLY!
 *
 * Features:
 * - Switch between fake player identities
 */
public class DevMode {

    // Global dev mode toggle
    private static boolean enabled = false;

    // Fake UUIDs for testing
    private static final Map<UUID, UUID> fakeIdentities = new HashMap<>(); // Real UUID -> Fake UUID
    private static final Map<UUID, String> fakeNames = new HashMap<>(); // Real UUID -> Fake name

    // Test player UUIDs
    public static final UUID PLAYER_A = UUID.fromString("00000000-0000-0000-0000-000000000001");
    public static final UUID PLAYER_B = UUID.fromString("00000000-0000-0000-0000-000000000002");
    public static final UUID PLAYER_C = UUID.fromString("00000000-0000-0000-0000-000000000003");

    /**
     * Check if dev mode is enabled
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Enable/disable dev mode
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            fakeIdentities.clear();
            fakeNames.clear();
        }
    }

    /**
     * Set fake identity for a player
     * @param player player
     * @param identity "A", "B", "C", or anything else for the real identity
     */
    public static void setIdentity(Player player, String identity) {
        UUID realUuid = player.getUniqueId();

        switch (identity.toLowerCase()) {
            case "a" -> {
                fakeIdentities.put(realUuid, PLAYER_A);
                fakeNames.put(realUuid, "TestPlayer_A");
            }
            case "b" -> {
                fakeIdentities.put(realUuid, PLAYER_B);
                fakeNames.put(realUuid, "TestPlayer_B");
            }
            case "c" -> {
                fakeIdentities.put(realUuid, PLAYER_C);
                fakeNames.put(realUuid, "TestPlayer_C");
            }
            default -> {
                fakeIdentities.remove(realUuid);
                fakeNames.remove(realUuid);
            }
        }
    }

    /**
     * Get effective UUID (fake if dev mode enabled)
     */
    public static UUID getEffectiveUUID(Player player) {
        if (!enabled) {
            return player.getUniqueId();
        }
        return fakeIdentities.getOrDefault(player.getUniqueId(), player.getUniqueId());
    }

    /**
     * Get effective name (fake if dev mode enabled)
     */
    public static String getEffectiveName(Player player) {
        if (!enabled) {
            return player.getName();
        }
        return fakeNames.getOrDefault(player.getUniqueId(), player.getName());
    }

    /**
     * Get current identity label
     */
    public static String getCurrentIdentityLabel(Player player) {
        if (!enabled) {
            return "Dev mode disabled";
        }

        UUID fakeUuid = fakeIdentities.get(player.getUniqueId());
        if (fakeUuid == null) {
            return "Your real identity";
        }

        if (fakeUuid.equals(PLAYER_A)) return "TestPlayer_A";
        if (fakeUuid.equals(PLAYER_B)) return "TestPlayer_B";
        if (fakeUuid.equals(PLAYER_C)) return "TestPlayer_C";

        return "Unknown";
    }
}
