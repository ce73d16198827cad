// Stand-in for a Paper server, not Paper's code: plays the host's part for ChestTrade (see README.md).
package standin;

import io.papermc.paper.event.entity.ItemTransportingEntityValidateTargetEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;

/** What players and the world do: each action fires its event and carries out the vanilla outcome unless cancelled. */
public class Host {
    private final StandinServer server;

    public Host(StandinServer server) {
        this.server = server;
    }

    private boolean fire(Event event) {
        server.callEvent(event);
        return !(event instanceof Cancellable c && c.isCancelled());
    }

    /** Places the item in hotbar slot 0 against a face of a block (a sign on a side becomes a wall sign). */
    public boolean place(StandinPlayer player, Block against, BlockFace face) {
        // Only hotbar slot 0 is ever used, not the slot the player holds as in Paper, and the item
        // is used up whatever the player's game mode.
        ItemStack hand = player.getInventory().getItem(0);
        StandinBlock target = ((StandinBlock) against).getRelative(face);
        if (hand == null || !target.getType().isAir()) return false;
        Material type = hand.getType();
        boolean wallSign = type.name().endsWith("_SIGN") && face.getModY() == 0;
        target.setType(wallSign ? Material.valueOf(type.name().replace("_SIGN", "_WALL_SIGN")) : type, wallSign ? face : null);
        if (!fire(new BlockPlaceEvent(target, against, hand, player))) {
            target.setType(Material.AIR, null);
            return false;
        }
        hand.setAmount(hand.getAmount() - 1);
        player.getInventory().setItem(0, hand);
        return true;
    }

    /** Breaks a block: its item and contents drop unless the event turned drops off. */
    public boolean breakBlock(StandinPlayer player, Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        if (!fire(event)) return false;
        if (event.isDropItems()) return block.breakNaturally();
        ((StandinBlock) block).setType(Material.AIR, null);
        return true;
    }

    /** Right-clicks a block. */
    public boolean interact(StandinPlayer player, Block block) {
        return fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block));
    }

    /** Opens a container; null when refused. */
    public View open(StandinPlayer player, Block block) {
        StandinWorld.Tile tile = ((StandinBlock) block).tile();
        View view = new View(((StandinBlock) block).inventory(tile), player);
        if (!fire(new InventoryOpenEvent(view))) return null;
        player.view = view;
        return view;
    }

    public void close(StandinPlayer player) {
        server.callEvent(new InventoryCloseEvent(player.view));
        player.view = null;
    }

    /** Clicks a raw slot of the open view (top inventory first, then the player's 36 slots). */
    public boolean click(StandinPlayer player, int rawSlot, ClickType click) {
        return click(player, rawSlot, click, -1);
    }

    /** Presses a number key (hotbar slot 0-8) over a raw slot. */
    public boolean numberKey(StandinPlayer player, int rawSlot, int hotbarSlot) {
        return click(player, rawSlot, ClickType.NUMBER_KEY, hotbarSlot);
    }

    /** Presses the off-hand swap key over a raw slot: no hotbar button, the off-hand item swaps. */
    public boolean offhandKey(StandinPlayer player, int rawSlot) {
        return click(player, rawSlot, ClickType.SWAP_OFFHAND, -1);
    }

    private boolean click(StandinPlayer player, int rawSlot, ClickType click, int key) {
        View view = player.view;
        Inventory inv = view.getInventory(rawSlot);
        int slot = view.convertSlot(rawSlot);
        ItemStack current = inv.getItem(slot);
        ItemStack cursor = player.cursor;
        ItemStack hand = click == ClickType.SWAP_OFFHAND ? player.getInventory().offHand
            : key < 0 ? null : player.getInventory().getItem(key);
        InventoryAction action = action(click, current, cursor, hand);
        if (!fire(new InventoryClickEvent(view, rawSlot, click, action, key))) return false;
        switch (action) {
            case PICKUP_ALL -> {
                player.cursor = current;
                inv.setItem(slot, null);
            }
            case PICKUP_HALF -> {
                player.cursor = split(current, (current.getAmount() + 1) / 2);
                inv.setItem(slot, current);
            }
            case PLACE_ALL, PLACE_SOME, PLACE_ONE -> {
                // Room is always counted against 64 whatever the item, unlike Paper, where a slot
                // takes only up to the item's own maximum stack size (16 for signs, 1 for tools).
                int room = current == null ? 64 : 64 - current.getAmount();
                int moved = Math.min(action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount(), room);
                ItemStack placed = split(cursor, moved);
                if (current != null) placed.setAmount(current.getAmount() + moved);
                inv.setItem(slot, placed);
                player.cursor = cursor.getAmount() > 0 ? cursor : null;
            }
            case SWAP_WITH_CURSOR -> {
                inv.setItem(slot, cursor);
                player.cursor = current;
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = inv == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                inv.setItem(slot, other.addItem(current).get(0));
            }
            case HOTBAR_SWAP -> {
                inv.setItem(slot, hand);
                if (key < 0) player.getInventory().offHand = current;
                else player.getInventory().setItem(key, current);
            }
            case COLLECT_TO_CURSOR -> {
                for (Inventory from : List.of(view.getTopInventory(), view.getBottomInventory())) {
                    for (int i = 0; i < from.getSize() && cursor.getAmount() < 64; i++) {
                        ItemStack item = from.getItem(i);
                        if (item != null && item.isSimilar(cursor)) {
                            int moved = Math.min(item.getAmount(), 64 - cursor.getAmount());
                            cursor.setAmount(cursor.getAmount() + moved);
                            item.setAmount(item.getAmount() - moved);
                            from.setItem(i, item);
                        }
                    }
                }
            }
            default -> { }
        }
        return true;
    }

    private static InventoryAction action(ClickType click, ItemStack current, ItemStack cursor, ItemStack hotbar) {
        boolean hasCurrent = current != null;
        boolean hasCursor = cursor != null;
        return switch (click) {
            case SHIFT_LEFT, SHIFT_RIGHT -> hasCurrent ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
            case NUMBER_KEY, SWAP_OFFHAND -> hasCurrent || hotbar != null ? InventoryAction.HOTBAR_SWAP : InventoryAction.NOTHING;
            case DOUBLE_CLICK -> hasCursor ? InventoryAction.COLLECT_TO_CURSOR : InventoryAction.NOTHING;
            // Every other click type, such as a drop key or the middle button, lands here and is
            // handled as a plain left or right click, unlike Paper, which gives such clicks their
            // own actions such as DROP_ONE_SLOT.
            default -> {
                if (!hasCursor) {
                    yield !hasCurrent ? InventoryAction.NOTHING
                        : click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
                }
                if (hasCurrent && !current.isSimilar(cursor)) yield InventoryAction.SWAP_WITH_CURSOR;
                if (click == ClickType.RIGHT) yield InventoryAction.PLACE_ONE;
                yield !hasCurrent || current.getAmount() + cursor.getAmount() <= 64
                    ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
            }
        };
    }

    /** Takes amount items off a stack into a new one. */
    private static ItemStack split(ItemStack stack, int amount) {
        ItemStack part = stack.clone();
        part.setAmount(amount);
        stack.setAmount(stack.getAmount() - amount);
        return part;
    }

    /** Drags the cursor stack evenly over raw slots (left button). */
    public boolean drag(StandinPlayer player, int... rawSlots) {
        View view = player.view;
        ItemStack old = player.cursor;
        int each = old.getAmount() / rawSlots.length;
        Map<Integer, ItemStack> added = new LinkedHashMap<>();
        for (int raw : rawSlots) {
            ItemStack item = old.clone();
            ItemStack there = view.getInventory(raw).getItem(view.convertSlot(raw));
            // Each slot gets its share added to what already lies there with no cap, so a slot can
            // end above 64, where Paper stops at the item's maximum stack size and leaves the rest
            // on the cursor.
            item.setAmount(each + (there != null && there.isSimilar(old) ? there.getAmount() : 0));
            added.put(raw, item);
        }
        ItemStack rest = old.clone();
        rest.setAmount(old.getAmount() - each * rawSlots.length);
        if (!fire(new InventoryDragEvent(view, rest.getAmount() > 0 ? rest : null, old, false, added))) return false;
        added.forEach((raw, item) -> view.getInventory(raw).setItem(view.convertSlot(raw), item));
        player.cursor = rest.getAmount() > 0 ? rest : null;
        return true;
    }

    /** Crafts a 3x3 grid (row by row, null for empty): the matching recipe's result after the prepare event. */
    public ItemStack craft(StandinPlayer player, ItemStack... grid) {
        StandinInventory inv = new StandinInventory(9, null);
        for (int i = 0; i < grid.length; i++) inv.setItem(i, grid[i]);
        // Only shaped recipes are tried, and only as written, while vanilla also matches shapeless
        // recipes and the mirror image of a shaped one; when several shaped recipes match here,
        // the last one in the list sets the result.
        for (Recipe recipe : server.recipes) {
            if (recipe instanceof ShapedRecipe shaped && matches(shaped, grid)) inv.setResult(shaped.getResult());
        }
        server.callEvent(new PrepareItemCraftEvent(inv, new View(inv, player), false));
        return inv.getResult();
    }

    private static boolean matches(ShapedRecipe recipe, ItemStack[] grid) {
        Map<Character, ItemStack> ingredients = recipe.getIngredientMap();
        List<String> shape = trim(Arrays.asList(recipe.getShape()), c -> c != ' ');
        List<String> cells = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            StringBuilder line = new StringBuilder();
            for (int col = 0; col < 3; col++) {
                ItemStack item = row * 3 + col < grid.length ? grid[row * 3 + col] : null;
                line.append(item == null ? ' ' : (char) (0x100 + item.getType().ordinal()));
            }
            cells.add(line.toString());
        }
        cells = trim(cells, c -> c != ' ');
        if (cells.size() != shape.size()) return false;
        for (int row = 0; row < shape.size(); row++) {
            if (cells.get(row).length() != shape.get(row).length()) return false;
            for (int col = 0; col < shape.get(row).length(); col++) {
                ItemStack wanted = ingredients.get(shape.get(row).charAt(col));
                char have = cells.get(row).charAt(col);
                char want = wanted == null ? ' ' : (char) (0x100 + wanted.getType().ordinal());
                if (have != want) return false;
            }
        }
        return true;
    }

    /** Drops blank rows and columns around a pattern. */
    private static List<String> trim(List<String> rows, java.util.function.IntPredicate filled) {
        int width = rows.stream().mapToInt(String::length).max().orElse(0);
        List<String> padded = rows.stream().map(r -> String.format("%-" + Math.max(width, 1) + "s", r)).toList();
        int top = 0;
        int bottom = padded.size();
        while (top < bottom && padded.get(top).chars().noneMatch(filled)) top++;
        while (bottom > top && padded.get(bottom - 1).chars().noneMatch(filled)) bottom--;
        int left = width;
        int right = 0;
        for (String row : padded.subList(top, bottom)) {
            for (int i = 0; i < width; i++) {
                if (filled.test(row.charAt(i))) {
                    left = Math.min(left, i);
                    right = Math.max(right, i + 1);
                }
            }
        }
        int from = left;
        int to = right;
        return padded.subList(top, bottom).stream().map(r -> r.substring(from, to)).toList();
    }

    /** Puts two items in an anvil: the result after the prepare event (the first item stands for the repair). */
    public ItemStack anvil(StandinPlayer player, ItemStack first, ItemStack second) {
        StandinInventory inv = new StandinInventory(3, null);
        inv.setItem(0, first);
        inv.setItem(1, second);
        PrepareAnvilEvent event = new PrepareAnvilEvent(new View(inv, player), first == null ? null : first.clone());
        server.callEvent(event);
        return event.getResult();
    }

    /** An explosion of an entity (or, with a null entity, of the first block): what is left in its list is destroyed. */
    public List<Block> explode(Entity source, List<Block> blocks) {
        List<Block> list = new ArrayList<>(blocks);
        if (!fire(source != null ? new EntityExplodeEvent(source, list) : new BlockExplodeEvent(blocks.get(0), list))) return List.of();
        // Every block left in the list breaks with all its drops, unlike Paper, where the event's
        // yield decides how many of them drop.
        list.forEach(Block::breakNaturally);
        return list;
    }

    /** A piston pushes (extend) or pulls (retract) blocks one step in a direction. */
    public boolean piston(Block piston, BlockFace direction, boolean extend, List<Block> blocks) {
        if (!fire(extend ? new BlockPistonExtendEvent(piston, blocks) : new BlockPistonRetractEvent(piston, blocks))) return false;
        List<Block> order = new ArrayList<>(blocks);
        if (extend) java.util.Collections.reverse(order);
        // Any block is moved, containers with their contents included, unlike vanilla, where
        // chests, barrels and other block entities cannot be pushed or pulled by a piston.
        for (Block block : order) server.world.move((StandinBlock) block, ((StandinBlock) block).getRelative(direction));
        return true;
    }

    /** A hopper moves one item of the first stack of the source into the destination. */
    public boolean hopper(Inventory source, Inventory destination) {
        for (int i = 0; i < source.getSize(); i++) {
            ItemStack item = source.getItem(i);
            if (item == null) continue;
            ItemStack one = item.clone();
            one.setAmount(1);
            if (!fire(new InventoryMoveItemEvent(source, one, destination, true))) return false;
            item.setAmount(item.getAmount() - 1);
            source.setItem(i, item);
            // The item is added whatever room the destination has, and what does not fit is lost,
            // while a Paper hopper does not move an item the destination cannot take.
            destination.addItem(one);
            return true;
        }
        return false;
    }

    /** The inventory of a container block, as a hopper beside it sees it. */
    public Inventory inventory(Block block) {
        return ((StandinBlock) block).inventory(((StandinBlock) block).tile());
    }

    /** A player hangs an item frame on a face of a block; null when refused. */
    public StandinEntity.Frame placeFrame(StandinPlayer player, Block on, BlockFace face) {
        Block in = on.getRelative(face);
        StandinEntity.Frame frame = new StandinEntity.Frame(new Location(server.world, in.getX() + 0.5, in.getY() + 0.5, in.getZ() + 0.5), face.getOppositeFace());
        if (!fire(new HangingPlaceEvent(frame, player, on))) return null;
        server.world.entities.add(frame);
        return frame;
    }

    public boolean interactEntity(StandinPlayer player, Entity entity) {
        return fire(new PlayerInteractEntityEvent(player, entity));
    }

    public boolean damage(Entity damager, Entity entity) {
        return fire(new EntityDamageByEntityEvent(damager, entity));
    }

    public boolean breakFrame(Entity remover, StandinEntity.Frame frame) {
        if (!fire(new HangingBreakByEntityEvent(frame, remover))) return false;
        return server.world.entities.remove(frame);
    }

    /** A copper golem checks whether it may use a container as its target. */
    public boolean golemTarget(Block container) {
        ItemTransportingEntityValidateTargetEvent event =
            new ItemTransportingEntityValidateTargetEvent(new StandinEntity(container.getLocation().add(1, 0, 0)), container);
        server.callEvent(event);
        return event.isAllowed();
    }
}
