/*
 * Acts as the plugin's entry point: at enable it publishes itself as a static instance, prepares
 * config and the chest registry, adds crafting recipes for the configured mode, registers event
 * listeners and optional display tasks, and binds the two commands. Player commands under
 * /chesttrade are handled here, where the give subcommand parses an item type and tier and hands
 * out containers or books built by TradeChestItem and TradabilityBookItem. The startup order
 * matters because the registry and other components reach the plugin through getInstance().
 */
package com.dormemex.chesttrade;

import com.dormemex.chesttrade.items.TradabilityBookItem;
import com.dormemex.chesttrade.items.TradeChestItem;
import com.dormemex.chesttrade.listeners.CraftingListener;
import com.dormemex.chesttrade.listeners.PlayerLoginListener;
import com.dormemex.chesttrade.listeners.TradeChestListener;
import com.dormemex.chesttrade.listeners.TradingListener;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * ChestTrade
 * Main plugin class
 */
public class ChestTrade extends JavaPlugin {

    /**
     * Holds the running plugin; it is null until onEnable assigns it, and getInstance() exposes it
     * to code with no plugin reference.
     */
    private static ChestTrade instance;

    @Override
    public void onEnable() {
        // Has to come first, because the TradeChestRegistry constructor and its load() call
        // ChestTrade.getInstance() for the data folder and logger, and would fail if the field
        // were still null.
        instance = this;

        // Load config
        saveDefaultConfig();

        // Initialize Trade Chest Registry
        com.dormemex.chesttrade.data.TradeChestRegistry.getInstance(); // Initialize singleton

        // Register recipes
        registerRecipes();

        // Register listeners
        registerListeners();

        // Start Trade Chest particle effects if enabled
        if (getConfig().getBoolean("display.particles-enabled", true)) {
            // Both display tasks are optional; each config flag defaults to true, so a config
            // without the key still starts the task.
            new com.dormemex.chesttrade.listeners.TradeChestParticleTask(this).start();
            getLogger().info("Trade Chest particles enabled");
        }

        // Start Trade Chest ActionBar display if enabled
        if (getConfig().getBoolean("display.actionbar-enabled", true)) {
            new com.dormemex.chesttrade.listeners.TradeChestDisplayTask(this).start();
            getLogger().info("Trade Chest ActionBar display enabled");
        }

        // Log operating mode
        String mode = getConfig().getString("mode", "simple");
        // The mode is only logged here; registerRecipes reads the same key again to decide which
        // recipes to add.
        getLogger().info("Operating mode: " + mode.toUpperCase());

        // Register command
        getCommand("chesttrade").setExecutor(this);

        // Register admin commands
        com.dormemex.chesttrade.commands.AdminCommandExecutor adminExecutor =
            new com.dormemex.chesttrade.commands.AdminCommandExecutor();
        // One executor object serves as both command handler and tab completer for the admin
        // command.
        getCommand("ctadmin").setExecutor(adminExecutor);
        getCommand("ctadmin").setTabCompleter(adminExecutor);

        getLogger().info("ChestTrade enabled!");
    }

    /**
     * Register all event listeners
     */
    private void registerListeners() {
        // Chest protection listener
        getServer().getPluginManager().registerEvents(new TradeChestListener(), this);

        // Trading listener
        getServer().getPluginManager().registerEvents(new TradingListener(), this);

        // Crafting listener
        getServer().getPluginManager().registerEvents(new CraftingListener(), this);

        // Player login listener
        getServer().getPluginManager().registerEvents(new PlayerLoginListener(), this);

        // Copper Golem protection (1.21.10+)
        if (com.dormemex.chesttrade.listeners.CopperGolemListener.isSupported()) {
            // Registered only when CopperGolemListener.isSupported() reports true, and it gets the
            // plugin so it can reach config and scheduling.
            getServer().getPluginManager().registerEvents(
                new com.dormemex.chesttrade.listeners.CopperGolemListener(this), this
            );
            getLogger().info("Copper Golem protection enabled (Paper 1.21.10+)");
        } else {
            getLogger().info("Copper Golem protection not available (requires Paper 1.21.10+)");
        }

        // Abandonment system
        if (getConfig().getBoolean("abandonment.enabled", false)) {
            // Only logs the setting; the registry reads abandonment.enabled and abandonment.days
            // again on every isAbandoned and getDaysUntilAbandonment call, so a config change
            // there does not depend on this startup check.
            int days = getConfig().getInt("abandonment.days", 30);
            getLogger().info("Abandonment system enabled (" + days + " days)");
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // Senders that are not players, such as the console, get a message and nothing else;
        // returning true keeps Bukkit from printing the plugin.yml usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players");
            return true;
        }

        if (args.length == 0) {
            sendUsage(player);
            return true;
        }

        // Lower-casing makes subcommands and item types case-insensitive, so "GIVE Chest" behaves
        // like "give chest".
        String subCommand = args[0].toLowerCase();

        // Give command
        if (subCommand.equals("give") && args.length >= 2) {
            String itemType = args[1].toLowerCase();

            if (itemType.equals("chest") || itemType.equals("barrel") || itemType.equals("trapped")) {
                // Give Trade Chest/Barrel of specified tier
                int tier = 5; // Default to Tier V
                if (args.length >= 3) {
                    try {
                        tier = Integer.parseInt(args[2]);
                        // Out-of-range tiers are clamped rather than rejected: "9" gives 5 and "0"
                        // gives 1, while a non-numeric value leaves the default of 5.
                        tier = Math.max(1, Math.min(5, tier)); // Clamp to 1-5
                    } catch (NumberFormatException e) {
                        // Use default tier
                    }
                }

                Material containerType;
                String containerName;
                switch (itemType) {
                    case "barrel" -> {
                        containerType = Material.BARREL;
                        containerName = "Trade Barrel";
                    }
                    case "trapped" -> {
                        containerType = Material.TRAPPED_CHEST;
                        containerName = "Trade Trapped Chest";
                    }
                    default -> {
                        containerType = Material.CHEST;
                        containerName = "Trade Chest";
                    }
                }

                // Containers may require a minimum tier
                int minTier = TradeChestItem.getMinTierForContainer(containerType);
                // The container's minimum tier comes from TradeChestItem; if the requested tier is
                // lower, the player gets an error with the tier in Roman numerals and receives no
                // item.
                if (tier < minTier) {
                    player.sendMessage("Error: " + itemType + " requires Tier " + toRoman(minTier) + "+");
                    return true;
                }

                player.getInventory().addItem(TradeChestItem.create(containerType, tier));
                player.sendMessage("Gave you a Tier " + toRoman(tier) + " " + containerName + "!");
                return true;
            } else if (itemType.equals("book")) {
                // Give Tradability Book at specified tier
                int tier = 1; // Default to first book
                if (args.length >= 3) {
                    try {
                        // Unlike containers, book tiers are not clamped, so any integer goes to
                        // TradabilityBookItem.create, and the message shows tiers outside 1–5 as
                        // plain digits.
                        tier = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        // Use default tier
                    }
                }

                player.getInventory().addItem(TradabilityBookItem.create(tier));
                player.sendMessage("Gave you a Tradability " + toRoman(tier) + " book!");
                return true;
            }
        }

        // Unknown command
        sendUsage(player);
        // Reached for unknown subcommands, for "give" with no item type, and for unrecognised item
        // types; each of these just shows usage and still returns true.
        return true;
    }

    /**
     * Send command usage to player
     */
    private void sendUsage(Player player) {
        player.sendMessage("ChestTrade Commands:");
        player.sendMessage("  /chesttrade give <chest|barrel|trapped|book> [tier]");
    }

    /**
     * Convert tier number to Roman numeral for display
     */
    private String toRoman(int tier) {
        // Only 1–5 have Roman forms; any other value falls back to its decimal text, so 7 becomes
        // "7" and -1 becomes "-1".
        return switch (tier) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(tier);
        };
    }

    @Override
    public void onDisable() {
        // Only logs here; the registry saves itself after each change, so there is nothing left to
        // write at shutdown.
        getLogger().info("ChestTrade disabled!");
    }

    /**
     * Register crafting recipes
     */
    private void registerRecipes() {
        // The mode is compared case-insensitively, and any other value, a misspelling included,
        // selects the Standard Mode recipes.
        String mode = getConfig().getString("mode", "simple");

        if ("simple".equalsIgnoreCase(mode)) {
            // Simple Mode: Emerald + Chest only
            NamespacedKey key = new NamespacedKey(this, "trade_chest_simple");
            // Simple Mode crafts the item from the no-argument create(), with no tier or container
            // passed in.
            ShapedRecipe recipe = new ShapedRecipe(key, TradeChestItem.create());

            // Pattern:
            //   E
            //   C
            recipe.shape("E", "C", " ");
            recipe.setIngredient('E', Material.EMERALD);
            recipe.setIngredient('C', Material.CHEST);

            getServer().addRecipe(recipe);
            getLogger().info("Registered Simple Mode Trade Chest recipe");

        } else {
            // Standard Mode: Multiple recipes for different tiers
            registerStandardModeRecipes();
        }
    }

    /**
     * Register all Standard Mode recipes
     * Tradability Book Tier II-V is earned through trading XP, not crafting
     */
    private void registerStandardModeRecipes() {
        // Tradability Book Recipe: Emerald + Lapis + Book
        // Pattern:
        //   E
        //   L
        //   B
        NamespacedKey bookKey = new NamespacedKey(this, "tradability_book_1");
        // Only the tier 1 book is craftable; higher book tiers have no recipe here.
        ShapedRecipe bookRecipe = new ShapedRecipe(bookKey, TradabilityBookItem.create(1));
        bookRecipe.shape("E", "L", "B");
        bookRecipe.setIngredient('E', Material.EMERALD);
        bookRecipe.setIngredient('L', Material.LAPIS_LAZULI);
        bookRecipe.setIngredient('B', Material.BOOK);

        getServer().addRecipe(bookRecipe);
        getLogger().info("Registered Tradability Book I recipe (Tier II-V earned via trading XP)");

        // Trade Chest Recipe: Emerald + Enchanted Book + Chest
        // Pattern:
        //   E
        //   T
        //   C
        NamespacedKey chestKey = new NamespacedKey(this, "trade_chest_standard");
        ShapedRecipe chestRecipe = new ShapedRecipe(chestKey, TradeChestItem.create(Material.CHEST, 1));
        chestRecipe.shape("E", "T", "C");
        chestRecipe.setIngredient('E', Material.EMERALD);
        chestRecipe.setIngredient('T', Material.ENCHANTED_BOOK);
        // An ingredient set by Material alone matches any enchanted book, whatever its
        // enchantments.
        chestRecipe.setIngredient('C', Material.CHEST);

        getServer().addRecipe(chestRecipe);
        getLogger().info("Registered Trade Chest recipe (Standard Mode)");

        // Trade Trapped Chest Recipe: Emerald + Enchanted Book + Trapped Chest (Tier II)
        NamespacedKey trappedKey = new NamespacedKey(this, "trade_trapped_chest");
        // This recipe and the barrel recipe reuse the same E/T/C layout and letter keys; only the
        // bottom ingredient and the result differ.
        ShapedRecipe trappedRecipe = new ShapedRecipe(trappedKey, TradeChestItem.create(Material.TRAPPED_CHEST, 2));
        trappedRecipe.shape("E", "T", "C");
        trappedRecipe.setIngredient('E', Material.EMERALD);
        trappedRecipe.setIngredient('T', Material.ENCHANTED_BOOK);
        trappedRecipe.setIngredient('C', Material.TRAPPED_CHEST);

        getServer().addRecipe(trappedRecipe);
        getLogger().info("Registered Trade Trapped Chest recipe");

        // Trade Barrel Recipe: Emerald + Enchanted Book + Barrel (Tier II)
        NamespacedKey barrelKey = new NamespacedKey(this, "trade_barrel");
        ShapedRecipe barrelRecipe = new ShapedRecipe(barrelKey, TradeChestItem.create(Material.BARREL, 2));
        barrelRecipe.shape("E", "T", "C");
        barrelRecipe.setIngredient('E', Material.EMERALD);
        barrelRecipe.setIngredient('T', Material.ENCHANTED_BOOK);
        barrelRecipe.setIngredient('C', Material.BARREL);

        getServer().addRecipe(barrelRecipe);
        getLogger().info("Registered Trade Barrel recipe");
    }

    /**
     * Returns null if called before onEnable has run.
     */
    public static ChestTrade getInstance() {
        return instance;
    }
}
