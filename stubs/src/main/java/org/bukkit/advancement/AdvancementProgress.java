// Stand-in for the Paper API, not Paper's code: only what ChestTrade calls (see README.md).
package org.bukkit.advancement;

import java.util.Collection;

public interface AdvancementProgress {
    Collection<String> getRemainingCriteria();

    Collection<String> getAwardedCriteria();

    boolean awardCriteria(String criteria);

    boolean revokeCriteria(String criteria);
}
