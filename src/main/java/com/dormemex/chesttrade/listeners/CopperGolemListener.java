package com.dormemex.chesttrade.listeners;

import io.papermc.paper.event.entity.ItemTransportingEntityValidateTargetEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * Keeps copper golems from taking items out of or putting items into Trade Chests.
 * Needs Paper 1.21.10+, where ItemTransportingEntityValidateTargetEvent exists.
 */
public class CopperGolemListener implements Listener {

    private static final String EVENT_CLASS = "io.papermc.paper.event.entity.ItemTransportingEntityValidateTargetEvent";

    private final Plugin plugin;

    public CopperGolemListener(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Check if the server has the copper golem target event, looked up by name so that
     * nothing links to it on servers that lack it
     */
    public static boolean isSupported() {
        try {
            Class.forName(EVENT_CLASS);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onValidateTarget(ItemTransportingEntityValidateTargetEvent event) {
        if (TradeChestListener.isTradeChest(event.getBlock())) {
            event.setAllowed(false);
        }
    }
}
