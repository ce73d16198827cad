// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.event.hanging;

import org.bukkit.block.Block;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Unlike Bukkit, records no block face, hand or placed item.
 */
public class HangingPlaceEvent extends HangingEvent implements Cancellable {
    private final Player player;
    private final Block block;
    private boolean cancel;

    public HangingPlaceEvent(Hanging hanging, Player player, Block block) {
        super(hanging);
        this.player = player;
        this.block = block;
    }

    public Player getPlayer() { return player; }

    public Block getBlock() { return block; }

    @Override
    public boolean isCancelled() { return cancel; }

    @Override
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
