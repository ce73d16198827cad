package com.dormemex.chesttrade.listeners;

import com.dormemex.chesttrade.ChestTrade;
import com.dormemex.chesttrade.items.TradabilityBookItem;
import com.dormemex.chesttrade.items.TradeChestItem;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Handles crafting recipe validation for Trade Chests.
 * Outside simple mode, ensures Tradability book tier matches container requirements:
 * - Chest: Tier I+
 * - Barrel/Trapped Chest: Tier II+
 * Also blocks all anvil interactions with Tradability books.
 */
public class CraftingListener implements Listener {

    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        AnvilInventory inv = event.getInventory();
        ItemStack firstItem = inv.getFirstItem();
        ItemStack secondItem = inv.getSecondItem();

        // Block anvil result if either slot has a Tradability book
        if (TradabilityBookItem.isTradabilityBook(firstItem) ||
            TradabilityBookItem.isTradabilityBook(secondItem)) {
            event.setResult(null);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        ItemStack result = event.getInventory().getResult();
        if (result == null || result.getType().isAir()) {
            return;
        }

        // Check if result is a Trade Chest (any container type)
        if (TradeChestItem.isTradeChest(result)) {
            handleTradeChestCraft(event);
        }
    }

    private void handleTradeChestCraft(PrepareItemCraftEvent event) {
        CraftingInventory inv = event.getInventory();
        String mode = ChestTrade.getInstance().getConfig().getString("mode", "simple");

        // Simple mode: keep the recipe result as is
        if ("simple".equalsIgnoreCase(mode)) {
            return;
        }

        // Advanced mode: check tier requirement
        ItemStack[] matrix = inv.getMatrix();

        int bookTier = 0;
        Material containerType = null;

        // Find the Tradability book and container in the recipe
        for (ItemStack item : matrix) {
            if (item == null || item.getType().isAir()) continue;

            if (TradabilityBookItem.isTradabilityBook(item)) {
                bookTier = TradabilityBookItem.getTier(item);
            }

            if (TradeChestItem.isValidContainer(item.getType())) {
                containerType = item.getType();
            }
        }

        // Must have a Tradability book
        if (bookTier == 0) {
            inv.setResult(null);
            return;
        }

        // Check if tier is sufficient for this container
        if (containerType != null) {
            int minTier = TradeChestItem.getMinTierForContainer(containerType);
            if (bookTier < minTier) {
                // Block the craft - tier too low
                inv.setResult(null);
                return;
            }
        }

        // Create the Trade Chest with the specified container type and tier
        if (containerType != null) {
            inv.setResult(TradeChestItem.create(containerType, bookTier));
        }
    }
}
