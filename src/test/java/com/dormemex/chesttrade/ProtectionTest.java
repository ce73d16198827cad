package com.dormemex.chesttrade;

import static com.dormemex.chesttrade.Running.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandinBlock;
import standin.StandinEntity;
import standin.StandinInventory;
import standin.StandinPlayer;

/** J6 protection of Trade Chests. */
class ProtectionTest {

    /**
     * Shared by every test. Each test places its chest at its own z (0, 10, 20 … 50), so blocks
     * from one test never touch another's.
     */
    static StandinPlayer owner;
    static StandinPlayer stranger;

    @BeforeAll
    static void boot() throws IOException {
        // Null keeps the plugin's own config.yml.
        Running.boot(null);
        owner = join("Guard");
        stranger = join("Thief");
    }

    @Test
    void j6_onlyTheOwnerPlacesEditsAndBreaksWallSigns() {
        StandinBlock chest = placeTrade(owner, Material.CHEST, 5, 0, 64, 0);
        // Slot 0 is the slot Running.place also fills before calling host.place.
        stranger.getInventory().setItem(0, new ItemStack(Material.OAK_SIGN));
        assertFalse(host.place(stranger, chest, BlockFace.NORTH));
        assertEquals("Only the owner can place signs on this Trade Chest", last(stranger.actionBars));

        owner.getInventory().setItem(0, new ItemStack(Material.OAK_SIGN));
        assertTrue(host.place(owner, chest, BlockFace.NORTH));
        // The sign must land one block north, on the face clicked, as the wall variant.
        StandinBlock sign = chest.getRelative(BlockFace.NORTH);
        assertEquals(Material.OAK_WALL_SIGN, sign.getType());
        assertFalse(host.interact(stranger, sign));
        assertEquals("Only the owner can edit signs on this Trade Chest", last(stranger.actionBars));
        assertFalse(host.breakBlock(stranger, sign));
        assertEquals("Only the owner can remove signs from this Trade Chest", last(stranger.actionBars));
        // The owner's checks come after the stranger's. Breaking comes last because it removes the
        // sign.
        assertTrue(host.interact(owner, sign));
        assertTrue(host.breakBlock(owner, sign));
    }

    @Test
    void j6_onlyTheOwnerPlacesTurnsPunchesAndBreaksItemFrames() {
        StandinBlock chest = placeTrade(owner, Material.CHEST, 5, 0, 64, 10);
        assertNull(host.placeFrame(stranger, chest, BlockFace.NORTH));
        assertEquals("Only the owner can place item frames on this Trade Chest", last(stranger.actionBars));

        StandinEntity.Frame frame = host.placeFrame(owner, chest, BlockFace.NORTH);
        assertNotNull(frame);
        assertFalse(host.interactEntity(stranger, frame));
        assertEquals("Only the owner can modify item frames on this Trade Chest", last(stranger.actionBars));
        assertFalse(host.damage(stranger, frame));
        // A plain entity, not a player, at the chest. It may neither damage nor break the frame.
        StandinEntity creeper = new StandinEntity(chest.getLocation());
        assertFalse(host.damage(creeper, frame));
        assertFalse(host.breakFrame(stranger, frame));
        assertEquals("Only the owner can remove item frames from this Trade Chest", last(stranger.actionBars));
        assertFalse(host.breakFrame(creeper, frame));
        assertTrue(host.interactEntity(owner, frame));
        // Breaking comes last because it removes the frame.
        assertTrue(host.breakFrame(owner, frame));
    }

    @Test
    void j6_explosionsLeaveTradeChestsStanding() {
        StandinBlock chest = placeTrade(owner, Material.CHEST, 5, 0, 64, 20);
        StandinBlock stone = block(3, 64, 20);
        stone.setType(Material.STONE, null);
        // First the chest is listed first with a source entity, then last with no source. The
        // chest stays either way, while the stone beside it is still blown to air.
        host.explode(new StandinEntity(chest.getLocation()), List.of(chest, stone));
        assertEquals(Material.CHEST, chest.getType());
        assertEquals(Material.AIR, stone.getType());
        // Restored because the first explosion cleared it.
        stone.setType(Material.STONE, null);
        host.explode(null, List.of(stone, chest));
        assertEquals(Material.CHEST, chest.getType());
        assertEquals(Material.AIR, stone.getType());
    }

    @Test
    void j6_hoppersMoveNothingInOrOutOfTradeContainers() {
        StandinBlock chest = placeTrade(owner, Material.CHEST, 5, 0, 64, 30);
        StandinBlock barrel = placeTrade(owner, Material.BARREL, 5, 4, 64, 30);
        StandinBlock left = placeTrade(owner, Material.CHEST, 5, 8, 64, 30);
        // This trade chest at x 9 sits beside the one at x 8, so left is checked as part of a
        // double chest.
        placeTrade(owner, Material.CHEST, 5, 9, 64, 30);
        // A 5-slot inventory with no holder acts as the hopper.
        Inventory hopper = new StandinInventory(5, null);
        for (Block block : List.of(chest, barrel, left)) {
            Inventory inv = host.inventory(block);
            // Both sides are refilled on each pass, so each direction has an item to carry.
            inv.setItem(3, new ItemStack(Material.DIAMOND, 2));
            hopper.setItem(0, new ItemStack(Material.COAL, 2));
            assertFalse(host.hopper(inv, hopper), block.getType() + " emptied");
            assertFalse(host.hopper(hopper, inv), block.getType() + " filled");
        }
        // Made with setType, not the trade item, so it is an ordinary barrel. The move out of it
        // must succeed, showing that the refusal applies only to trade containers.
        StandinBlock plain = block(20, 64, 30);
        plain.setType(Material.BARREL, null);
        host.inventory(plain).setItem(0, new ItemStack(Material.DIAMOND));
        assertTrue(host.hopper(host.inventory(plain), hopper));
    }

    @Test
    void j6_pistonsCannotMoveTradeChests() {
        StandinBlock chest = placeTrade(owner, Material.CHEST, 5, 0, 64, 40);
        StandinBlock piston = block(-1, 64, 40);
        // Refused facing east with true and facing west with false, and the chest stays put.
        assertFalse(host.piston(piston, BlockFace.EAST, true, List.of(chest)));
        assertFalse(host.piston(piston, BlockFace.WEST, false, List.of(chest)));
        assertEquals(Material.CHEST, chest.getType());
        StandinBlock stone = block(-1, 64, 41);
        stone.setType(Material.STONE, null);
        // Control: a piston at x -2 moves plain stone from x -1 one block east, to x 0.
        assertTrue(host.piston(block(-2, 64, 41), BlockFace.EAST, true, List.of(stone)));
        assertEquals(Material.STONE, block(0, 64, 41).getType());
    }

    @Test
    void j6_copperGolemsCannotTargetTradeChests() {
        StandinBlock chest = placeTrade(owner, Material.CHEST, 5, 0, 64, 50);
        // Made with setType, so it is an ordinary chest, which golems may still target.
        StandinBlock plain = block(5, 64, 50);
        plain.setType(Material.CHEST, null);
        assertFalse(host.golemTarget(chest));
        assertTrue(host.golemTarget(plain));
    }
}
