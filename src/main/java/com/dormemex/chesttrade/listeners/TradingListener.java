/*
 * Enforces the rules of trade chests (chests and barrels that TradeChestListener marks as trade
 * chests) by listening to Bukkit open, close, click and drag events. Opening is allowed for the
 * owner and refused for buyers while the owner is jailed. The owner's placements are checked so
 * slot 0 holds a valid price item and every other slot holds an item allowed for the chest's tier.
 * A buyer pays by left-clicking a stock slot while holding exactly the price on the cursor, which
 * swaps payment and goods. Each trade updates counters stored in the block's persistent data, and
 * these can put a reward book into the last slot. When the owner takes that book, one tick later
 * its XP cost is deducted and XP orbs are given.
 */
package com.dormemex.chesttrade.listeners;

import com.dormemex.chesttrade.ChestTrade;
import com.dormemex.chesttrade.DevMode;
import com.dormemex.chesttrade.data.TradeChestRegistry;
import com.dormemex.chesttrade.items.TradabilityBookItem;
import com.dormemex.chesttrade.util.ItemValidator;
import com.dormemex.chesttrade.util.ItemValueTier;
import com.dormemex.chesttrade.util.ToastNotification;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.TileState;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles all trading mechanics in Trade Chests:
 * - Owner inventory management (with slot 0 price validation)
 * - Buyer purchases
 * - Reward slot handling
 *
 * Slot Layout (reward slot only used when XP is enabled):
 * - Small chest (27): Slot 0 = price, Slots 1-25 = available, Slot 26 = reward
 * - Large chest (54): Slot 0 = price, Slots 1-52 = available, Slot 53 = reward
 */
public class TradingListener implements Listener {

    // Inventory slot constants
    private static final int PRICE_SLOT = 0;
    /**
     * Reward slots are the last index of a 27-slot and a 54-slot inventory.
     */
    private static final int REWARD_SLOT_SINGLE = 26;
    private static final int REWARD_SLOT_DOUBLE = 53;
    // Track which players are buyers viewing a chest
    private final Set<UUID> buyersViewing = new HashSet<>();

    /**
     * Any size other than 54 falls back to 26, so both a single chest and a 27-slot barrel use
     * slot 26.
     */
    private int getRewardSlot(Inventory inv) {
        return inv.getSize() == 54 ? REWARD_SLOT_DOUBLE : REWARD_SLOT_SINGLE;
    }

    /**
     * Check if experience system is enabled.
     * XP/leveling is never enabled in 'simple' mode.
     */
    private boolean isXpEnabled() {
        // Reads the live plugin config on every call, defaulting to "simple" when the key is
        // absent.
        String mode = ChestTrade.getInstance().getConfig().getString("mode", "simple");
        // The comparison ignores case, so "SIMPLE" also turns XP off, whatever experience.enabled
        // says.
        if ("simple".equalsIgnoreCase(mode)) {
            return false;
        }
        // Otherwise respect the explicit enabled flag
        return ChestTrade.getInstance().getConfig().getBoolean("experience.enabled", true);
    }

    /**
     * Get the Block from an inventory's holder.
     */
    private Block getBlockFromHolder(InventoryHolder holder) {
        // Only chest and barrel holders resolve to a block, and every other holder yields null,
        // which makes each handler ignore that inventory.
        if (holder instanceof Chest chest) {
            return chest.getBlock();
        } else if (holder instanceof Barrel barrel) {
            return barrel.getBlock();
        } else if (holder instanceof DoubleChest doubleChest) {
            // A double chest resolves to its left half when that is a Chest, so both halves map to
            // the same block for owner, tier and data lookups.
            if (doubleChest.getLeftSide() instanceof Chest leftChest) {
                return leftChest.getBlock();
            } else if (doubleChest.getRightSide() instanceof Chest rightChest) {
                return rightChest.getBlock();
            }
        }
        return null;
    }

    /**
     * Control opening Trade Chests - owners can always open, buyers cannot open while the owner is jailed.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryOpen(InventoryOpenEvent event) {
        // A null holder fails every instanceof test in getBlockFromHolder, so holderless
        // inventories are skipped here.
        Block block = getBlockFromHolder(event.getInventory().getHolder());
        if (block == null) return;

        if (!TradeChestListener.isTradeChest(block)) return;

        // Inventory opens by anything that is not a Player are cancelled in the else branch.
        if (event.getPlayer() instanceof Player player) {
            UUID ownerUuid = TradeChestListener.getOwner(block);
            // Ownership is compared against the DevMode effective UUID, while buyersViewing below
            // stores the real account UUID.
            UUID playerUuid = DevMode.getEffectiveUUID(player);

            if (ownerUuid.equals(playerUuid)) {
                // Owner can always open their chest
                return;
            }

            // The jail check comes after the owner check, so a jailed owner can still open and
            // restock their own chest.
            if (TradeChestRegistry.getInstance().isJailed(ownerUuid)) {
                event.setCancelled(true);
                player.sendMessage(Component.text("[Trade] ", NamedTextColor.GRAY)
                    .append(Component.text("This shop is temporarily closed.", NamedTextColor.RED)));
                return;
            }

            // Keyed by the real UUID so the close handler, which only has the real UUID, can
            // remove the same entry.
            buyersViewing.add(player.getUniqueId());
        } else {
            event.setCancelled(true);
        }
    }

    /**
     * Clean up when a player closes an inventory.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        // MONITOR priority and no trade chest check: every inventory close removes the player, and
        // removing an absent UUID does nothing.
        buyersViewing.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Handle clicks in trade chests.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        // ignoreCancelled means clicks already cancelled at a lower priority never reach the owner
        // or buyer logic.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // event.getInventory() is the view's top inventory, so clicks inside the player's own
        // inventory also pass this check while a trade chest is open.
        Block block = getBlockFromHolder(event.getInventory().getHolder());
        if (block == null || !TradeChestListener.isTradeChest(block)) return;

        UUID ownerUuid = TradeChestListener.getOwner(block);
        UUID playerUuid = DevMode.getEffectiveUUID(player);

        if (ownerUuid.equals(playerUuid)) {
            handleOwnerClick(event, player, block);
        } else {
            handleBuyerClick(event, player, block);
        }
    }

    // ===== OWNER HANDLING =====

    private void handleOwnerClick(InventoryClickEvent event, Player player, Block block) {
        // In the player's own inventory only shift-clicks concern the chest, because they move the
        // stack into the top inventory.
        if (event.getClickedInventory() != event.getView().getTopInventory()) {
            if (event.isShiftClick()) {
                ItemStack item = event.getCurrentItem();
                if (item == null || item.getType().isAir()) return;

                Inventory chestInv = event.getView().getTopInventory();
                int tier = TradeChestListener.getTier(block);

                // Check reward slot reservation
                if (isXpEnabled()) {
                    // With XP on and the reward slot empty, a shift-click must have some other
                    // empty slot to land in. Example: 27-slot chest with slots 0 to 25 full and 26
                    // empty finds nothing, so it is cancelled.
                    int rewardSlot = getRewardSlot(chestInv);
                    ItemStack rewardItem = chestInv.getItem(rewardSlot);
                    if (rewardItem == null || rewardItem.getType().isAir()) {
                        boolean hasEmptySlot = false;
                        for (int i = 0; i < chestInv.getSize(); i++) {
                            if (i != rewardSlot) {
                                ItemStack slotItem = chestInv.getItem(i);
                                if (slotItem == null || slotItem.getType().isAir()) {
                                    hasEmptySlot = true;
                                    break;
                                }
                            }
                        }
                        if (!hasEmptySlot) {
                            event.setCancelled(true);
                            sendMessage(player, "Cannot shift-click - reward slot is reserved", NamedTextColor.YELLOW);
                            return;
                        }
                    }
                }

                // Check slot 0 state for the first item placement
                ItemStack slot0 = chestInv.getItem(PRICE_SLOT);
                // An empty slot 0 is treated as the slot the shifted stack lands in, so the stack
                // must also pass price validation.
                boolean slot0Empty = (slot0 == null || slot0.getType().isAir());

                if (slot0Empty) {
                    // Slot 0 is empty - this item must be valid for the price slot
                    String priceError = ItemValidator.validatePriceSlot(item);
                    if (priceError != null) {
                        event.setCancelled(true);
                        sendMessage(player, priceError, NamedTextColor.RED);
                        return;
                    }
                }

                // Validate the item for general slots (must be tradeable)
                String saleError = ItemValidator.validateSaleSlot(item, tier);
                if (saleError != null) {
                    event.setCancelled(true);
                    sendMessage(player, saleError, NamedTextColor.RED);
                }
            }
            // Ordinary clicks in the owner's own inventory are left to vanilla handling.
            return;
        }

        // getSlot is the index inside the clicked inventory, which here is the chest.
        int slot = event.getSlot();
        int tier = TradeChestListener.getTier(block);
        InventoryAction action = event.getAction();
        Inventory chestInv = event.getView().getTopInventory();

        // Reward slot handling (books can only be taken out)
        int rewardSlot = getRewardSlot(chestInv);
        // With XP off the last slot is an ordinary stock slot and goes through the sale validation
        // below.
        if (slot == rewardSlot && isXpEnabled()) {
            // Any action that would put an item into the reward slot is refused, including
            // number-key hotbar swaps.
            if (action == InventoryAction.PLACE_ALL || action == InventoryAction.PLACE_SOME ||
                action == InventoryAction.PLACE_ONE || action == InventoryAction.SWAP_WITH_CURSOR ||
                action == InventoryAction.HOTBAR_SWAP || action == InventoryAction.HOTBAR_MOVE_AND_READD) {
                event.setCancelled(true);
                sendMessage(player, "Reward slot - collect books only", NamedTextColor.YELLOW);
                return;
            }
            // Picking up from reward slot
            ItemStack rewardItem = chestInv.getItem(rewardSlot);
            // The pickup itself is not cancelled; only the stack size before the click is recorded
            // for comparison later.
            if (rewardItem != null && TradabilityBookItem.isTradabilityBook(rewardItem)) {
                // Process the pickup one tick later, once the slot has been updated
                int booksBefore = rewardItem.getAmount();
                // The slot only changes after this event finishes, so processRewardPickup runs one
                // tick later. Example: 3 books, right-click takes 2, 1 remains, so booksTaken is
                // 2.
                Bukkit.getScheduler().runTaskLater(ChestTrade.getInstance(), () -> {
                    processRewardPickup(player, block, booksBefore);
                }, 1L);
                return;
            }
            // Non-book items in the reward slot are picked up freely with no XP processing.
            return;
        }

        // Get the item being placed
        ItemStack itemBeingPlaced = null;
        // Only placing or swapping actions produce an incoming item. Pickups and other actions
        // leave it null and are allowed through.
        if (action == InventoryAction.PLACE_ALL || action == InventoryAction.PLACE_SOME ||
            action == InventoryAction.PLACE_ONE || action == InventoryAction.SWAP_WITH_CURSOR) {
            itemBeingPlaced = event.getCursor();
        } else if (action == InventoryAction.HOTBAR_SWAP || action == InventoryAction.HOTBAR_MOVE_AND_READD) {
            // A negative hotbar button is treated as the off-hand swap key, so the off-hand stack
            // is the incoming item.
            int hotbarSlot = event.getHotbarButton();
            if (hotbarSlot >= 0) {
                itemBeingPlaced = player.getInventory().getItem(hotbarSlot);
            } else {
                itemBeingPlaced = player.getInventory().getItemInOffHand();
            }
        }

        // Nothing is entering the chest (for example the owner is taking stock out), so nothing
        // needs checking.
        if (itemBeingPlaced == null || itemBeingPlaced.getType().isAir()) return;

        // The price slot accepts only what validatePriceSlot allows; every other slot uses the
        // chest tier for validateSaleSlot.
        if (slot == PRICE_SLOT) {
            // Slot 0: validate as price item
            String error = ItemValidator.validatePriceSlot(itemBeingPlaced);
            if (error != null) {
                event.setCancelled(true);
                sendMessage(player, error, NamedTextColor.RED);
            }
        } else {
            // All other slots: validate as tradeable item
            String error = ItemValidator.validateSaleSlot(itemBeingPlaced, tier);
            if (error != null) {
                event.setCancelled(true);
                sendMessage(player, error, NamedTextColor.RED);
            }
        }
    }

    // ===== BUYER HANDLING =====

    private void handleBuyerClick(InventoryClickEvent event, Player player, Block block) {
        // Buyers may not shift items into the chest, and double-click is cancelled because
        // collecting to the cursor could pull matching items out of the chest.
        if (event.getClickedInventory() != event.getView().getTopInventory()) {
            if (event.isShiftClick()) {
                event.setCancelled(true);
                sendMessage(player, "You cannot shift-click items into a Trade Chest", NamedTextColor.RED);
                return;
            }
            if (event.getClick() == ClickType.DOUBLE_CLICK) {
                event.setCancelled(true);
                return;
            }
            // Any other click in the buyer's own inventory is allowed, for example picking up the
            // payment stack.
            return;
        }

        int slot = event.getSlot();
        Inventory chestInv = event.getView().getTopInventory();

        // Slot 0 (price) - show helpful message
        if (slot == PRICE_SLOT) {
            event.setCancelled(true);
            sendMessage(player, "This is the price slot - it shows what you need to pay", NamedTextColor.YELLOW);
            return;
        }

        // Reward slot - cannot interact
        int rewardSlot = getRewardSlot(chestInv);
        // The reward slot is cancelled silently for buyers.
        if (slot == rewardSlot && isXpEnabled()) {
            event.setCancelled(true);
            return;
        }

        // Check if player has cursor item (ready to purchase)
        ItemStack cursorItem = event.getCursor();
        boolean hasCursorItem = cursorItem != null && !cursorItem.getType().isAir();

        // Only a plain left click with something on the cursor counts as a purchase attempt;
        // right, shift and other clicks fall into the cancel branch.
        if (hasCursorItem && event.getClick() == ClickType.LEFT) {
            // Player wants to trade (paying with the cursor item)
            executeTrade(event, player, block, slot);
        } else {
            // Default behavior: Cancel pick up and show instructions
            event.setCancelled(true);

            // The hint is shown only for occupied slots. "slot 1" in the message refers to index 0
            // counted from one.
            ItemStack clickedItem = chestInv.getItem(slot);
            if (clickedItem != null && !clickedItem.getType().isAir()) {
                ItemStack priceItem = chestInv.getItem(PRICE_SLOT);
                if (priceItem != null && !priceItem.getType().isAir()) {
                    sendMessage(player, "To buy this item, pick up " + priceItem.getAmount() + "x " + formatMaterial(priceItem.getType()) + " from your inventory, then click the item you want to purchase.", NamedTextColor.YELLOW);
                } else {
                    sendMessage(player, "This shop is closed (no price set in slot 1).", NamedTextColor.RED);
                }
            }
        }
    }

    /**
     * Drag rules match click rules. Raw slots below the top inventory's size are chest slots, and
     * higher raw slots belong to the player's inventory. Example: in a 27-slot chest raw slot 30
     * is the player's.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Block block = getBlockFromHolder(event.getInventory().getHolder());
        if (block == null || !TradeChestListener.isTradeChest(block)) return;

        UUID ownerUuid = TradeChestListener.getOwner(block);
        UUID playerUuid = DevMode.getEffectiveUUID(player);
        int invSize = event.getInventory().getSize();

        if (ownerUuid.equals(playerUuid)) {
            ItemStack draggedItem = event.getOldCursor();
            // getOldCursor is the stack being spread by the drag; an empty one cannot place
            // anything.
            if (draggedItem == null || draggedItem.getType().isAir()) return;

            int tier = TradeChestListener.getTier(block);
            int rewardSlot = getRewardSlot(event.getInventory());

            // One invalid chest slot anywhere in the drag cancels the whole drag, not just that
            // slot.
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot >= invSize) continue;

                if (rawSlot == rewardSlot && isXpEnabled()) {
                    event.setCancelled(true);
                    sendMessage(player, "Reward slot - collect books only", NamedTextColor.YELLOW);
                    return;
                }

                if (rawSlot == PRICE_SLOT) {
                    // Slot 0: validate as price item
                    String error = ItemValidator.validatePriceSlot(draggedItem);
                    if (error != null) {
                        event.setCancelled(true);
                        sendMessage(player, error, NamedTextColor.RED);
                        return;
                    }
                } else {
                    // Other slots: validate as tradeable item
                    String error = ItemValidator.validateSaleSlot(draggedItem, tier);
                    if (error != null) {
                        event.setCancelled(true);
                        sendMessage(player, error, NamedTextColor.RED);
                        return;
                    }
                }
            }
        } else {
            // A buyer's drag touching any chest slot is cancelled, while drags wholly inside their
            // own inventory proceed.
            for (int slot : event.getRawSlots()) {
                if (slot < invSize) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    // ===== TRADE EXECUTION =====

    /**
     * Execute a purchase when buyer clicks item with payment in cursor.
     */
    private void executeTrade(InventoryClickEvent event, Player player, Block block, int slot) {
        // Cancelled first so vanilla never moves items; every return path below leaves the chest
        // and cursor as they were, and a successful trade swaps them by hand.
        event.setCancelled(true);
        Inventory chestInv = event.getView().getTopInventory();

        // Safety check: don't allow trading with reward slot
        int rewardSlot = getRewardSlot(chestInv);
        // Keeps the reward slot unsellable within this method as well.
        if (slot == rewardSlot && isXpEnabled()) {
            return;
        }

        // Get the configured price from slot 0
        ItemStack priceItem = chestInv.getItem(PRICE_SLOT);
        // With no price item the shop counts as closed.
        if (priceItem == null || priceItem.getType().isAir()) {
            sendMessage(player, "This shop is closed (no price set in slot 1).", NamedTextColor.RED);
            return;
        }

        // Get the item they're trying to buy
        ItemStack saleItem = chestInv.getItem(slot);
        // Clicking an empty stock slot keeps the payment on the cursor and does nothing.
        if (saleItem == null || saleItem.getType().isAir()) {
            return;
        }

        // Get player's cursor item
        ItemStack cursorItem = event.getCursor();

        // Validate exact payment in cursor
        if (!isExactPayment(cursorItem, priceItem)) {
            // The message depends on the mismatch. Example: price 8 Iron Ingot, cursor 10 Iron
            // Ingot gives the wrong-amount message "You are holding 10."
            if (cursorItem.getType() != priceItem.getType()) {
                sendMessage(player, "Wrong payment! This shop requires " + priceItem.getAmount() + "x " + formatMaterial(priceItem.getType()) + " as payment. You are holding " + formatMaterial(cursorItem.getType()) + ".", NamedTextColor.RED);
            } else {
                sendMessage(player, "Wrong amount! You need exactly " + priceItem.getAmount() + "x " + formatMaterial(priceItem.getType()) + ". You are holding " + cursorItem.getAmount() + ".", NamedTextColor.RED);
            }
            return;
        }

        // Execute trade: Payment goes to chest slot, sale item goes to cursor
        chestInv.setItem(slot, cursorItem.clone());
        event.getView().setCursor(saleItem.clone());

        sendMessage(player, "Purchased " + saleItem.getAmount() + "x " + formatMaterial(saleItem.getType()) + "!", NamedTextColor.GREEN);

        // Notify shop owner
        UUID ownerUuid = TradeChestListener.getOwner(block);
        // The toast is skipped when the effective buyer is the owner or when the owner is offline.
        if (ownerUuid != null && !ownerUuid.equals(DevMode.getEffectiveUUID(player))) {
            Player owner = Bukkit.getPlayer(ownerUuid);
            if (owner != null && owner.isOnline()) {
                ToastNotification.showTradeCompleted(owner, cursorItem.getType(), cursorItem.getAmount());
            }
        }

        // Update trade count and XP
        if (block.getState() instanceof TileState tileState) {
            PersistentDataContainer pdc = tileState.getPersistentDataContainer();

            Integer trades = pdc.get(TradeChestListener.KEY_TRADES, PersistentDataType.INTEGER);
            // The trade count rises for every completed trade, including like-for-like swaps.
            pdc.set(TradeChestListener.KEY_TRADES, PersistentDataType.INTEGER, (trades != null ? trades : 0) + 1);

            // Award experience only when XP is enabled and the trade is not a like-for-like swap
            boolean isMootTrade = saleItem.getType() == priceItem.getType() && saleItem.getAmount() == priceItem.getAmount();
            // A moot trade has the same material and amount on both sides, for example 1 Diamond
            // for 1 Diamond, and earns no XP.
            if (isXpEnabled() && !isMootTrade) {
                // XP is based on the payment material, not on what was sold.
                int xpEarned = ItemValueTier.getXpValue(priceItem.getType());

                if (xpEarned > 0) {
                    Integer currentXp = pdc.get(TradeChestListener.KEY_XP, PersistentDataType.INTEGER);
                    int xpCap = ChestTrade.getInstance().getConfig().getInt("experience.xp-cap", 1000);
                    // Clamped to the cap, default 1000. Example: current 990, earned 20, cap 1000
                    // gives 1000.
                    int newXp = Math.min((currentXp != null ? currentXp : 0) + xpEarned, xpCap);
                    pdc.set(TradeChestListener.KEY_XP, PersistentDataType.INTEGER, newXp);

                    // Check if we should spawn a reward book (only if slot is empty)
                    int tier = TradeChestListener.getTier(block);
                    int threshold = ItemValueTier.getXpThreshold(tier);

                    // The data is saved before trySpawnRewardBook reads a fresh state of the
                    // block, so the new XP and trade count are not lost.
                    if (newXp >= threshold) {
                        tileState.update();
                        trySpawnRewardBook(block, tier);
                        return;
                    }
                }
            }
            tileState.update();
        }
    }

    // ===== REWARD SYSTEM =====
    /**
     * Try to spawn a reward book if the slot is empty.
     */
    private void trySpawnRewardBook(Block block, int chestTier) {
        // Works on the block's own inventory rather than the buyer's view. When the slot is
        // occupied nothing spawns and XP stays stored, so a later trade or pickup can try again.
        Inventory blockInv = getBlockInventory(block);
        if (blockInv == null) return;

        int rewardSlot = getRewardSlot(blockInv);
        ItemStack currentItem = blockInv.getItem(rewardSlot);

        if (currentItem != null && !currentItem.getType().isAir()) {
            return; // Slot occupied - don't spawn
        }

        // The book's tier is derived from the chest's tier, not from the XP total.
        int bookTier = ItemValueTier.getRewardBookTier(chestTier);
        ItemStack newBook = TradabilityBookItem.create(bookTier);

        // Writing straight into the block inventory makes the book visible to anyone viewing the
        // chest.
        blockInv.setItem(rewardSlot, newBook);

        // Notify owner
        UUID ownerUuid = TradeChestListener.getOwner(block);
        if (ownerUuid != null) {
            Player owner = Bukkit.getPlayer(ownerUuid);
            if (owner != null && owner.isOnline()) {
                ToastNotification.showBookEarned(owner, bookTier);
            }
        }
    }

    /**
     * For a double chest, Chest.getInventory() returns the combined 54-slot inventory, so
     * getRewardSlot yields 53.
     */
    private Inventory getBlockInventory(Block block) {
        if (block.getState() instanceof Chest chest) {
            return chest.getInventory();
        } else if (block.getState() instanceof Barrel barrel) {
            return barrel.getInventory();
        }
        return null;
    }

    /**
     * Process XP when player picks up a book from reward slot.
     */
    private void processRewardPickup(Player player, Block block, int booksBefore) {
        Inventory blockInv = getBlockInventory(block);
        if (blockInv == null) return;

        int rewardSlot = getRewardSlot(blockInv);
        ItemStack currentItem = blockInv.getItem(rewardSlot);
        // Books count as remaining only if the slot still holds a tradability book; anything else
        // counts as zero.
        int booksNow = (currentItem != null && TradabilityBookItem.isTradabilityBook(currentItem))
                ? currentItem.getAmount() : 0;
        // Zero or negative means the pickup did not remove books (for example the click was
        // cancelled later), so no XP is deducted.
        int booksTaken = booksBefore - booksNow;

        if (booksTaken <= 0) return;

        int chestTier = TradeChestListener.getTier(block);
        int threshold = ItemValueTier.getXpThreshold(chestTier);

        if (block.getState() instanceof TileState tileState) {
            PersistentDataContainer pdc = tileState.getPersistentDataContainer();

            // Subtract internal XP
            Integer currentXp = pdc.get(TradeChestListener.KEY_XP, PersistentDataType.INTEGER);
            // Each book costs one full threshold. Example: threshold 100, XP 250, 2 books taken
            // gives 50; the result never drops below 0.
            int xpToSubtract = threshold * booksTaken;
            int newXp = Math.max(0, (currentXp != null ? currentXp : 0) - xpToSubtract);
            pdc.set(TradeChestListener.KEY_XP, PersistentDataType.INTEGER, newXp);
            // Internal XP is saved before any orb is spawned or message sent.
            tileState.update();

            // Optional: Give real XP orbs if enabled
            boolean mcXpEnabled = ChestTrade.getInstance().getConfig().getBoolean("experience.minecraft-xp.enabled", true);
            if (mcXpEnabled) {
                // Orb XP is per book, default 5, so taking 3 books spawns a single orb worth 15,
                // centred 1.5 blocks above the block's corner.
                int mcXpPerBook = ChestTrade.getInstance().getConfig().getInt("experience.minecraft-xp.amount", 5);
                int totalMcXp = mcXpPerBook * booksTaken;

                // If the configured amount makes the total zero or less, no orb spawns and no
                // message is sent.
                if (totalMcXp > 0) {
                    Location spawnLoc = block.getLocation().add(0.5, 1.5, 0.5);
                    ExperienceOrb orb = player.getWorld().spawn(spawnLoc, ExperienceOrb.class);
                    orb.setExperience(totalMcXp);
                    sendMessage(player, "Collected " + booksTaken + " book(s)! +" + totalMcXp + " XP", NamedTextColor.GREEN);
                }
            } else {
                sendMessage(player, "Collected " + booksTaken + " book(s)!", NamedTextColor.GREEN);
            }

            // Try to spawn next book if still at threshold
            if (booksNow == 0 && newXp >= threshold) {
                trySpawnRewardBook(block, chestTier);
            }
        }
    }

    /**
     * Tiers 1 to 5 become Roman numerals; any other value is returned as plain digits.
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
     * Check if player's payment is exactly what's required (same type AND amount).
     */
    private boolean isExactPayment(ItemStack payment, ItemStack price) {
        // Only material and amount are compared, so any item meta on either stack is not checked.
        if (payment.getType() != price.getType()) return false;
        if (payment.getAmount() != price.getAmount()) return false;
        return true;
    }

    /**
     * Every message gets a gray "[Trade] " prefix followed by the text in the given color.
     */
    private void sendMessage(Player player, String message, NamedTextColor color) {
        player.sendMessage(Component.text("[Trade] ", NamedTextColor.GRAY)
            .append(Component.text(message, color)));
    }

    /**
     * Format material name with each word capitalized.
     * IRON_INGOT -> Iron Ingot, DIAMOND_SWORD -> Diamond Sword, etc.
     */
    private String formatMaterial(Material material) {
        // Example trace: IRON_INGOT becomes "iron ingot", then the loop yields "Iron Ingot".
        String name = material.name().toLowerCase().replace('_', ' ');
        StringBuilder result = new StringBuilder();
        boolean capitalizeNext = true;

        // Capitalizes the first character and each character that follows a space; spaces are
        // copied unchanged.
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
