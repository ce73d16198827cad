// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;

public class BlockPistonRetractEvent extends BlockPistonEvent {
    public BlockPistonRetractEvent(Block piston, List<Block> blocks) {
        super(piston, blocks);
    }
}
