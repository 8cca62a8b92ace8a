/*
 * Static checks deciding whether an entity or a pair of UUIDs counts as the owner or an ally,
 * reading team data from TeamManager.get(). isOwnerOrAlly accepts the owner itself, otherwise only
 * players on the owner's team under the strict rule.
 */
package cn.ixvemex.generated.swarmdrones.util;

import cn.ixvemex.generated.swarmdrones.team.TeamManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TeamFilter {
    private TeamFilter() {}

    public static boolean isOwnerOrAlly(LivingEntity e, @Nullable UUID ownerId) {
        if (e == null || ownerId == null) return false;
        if (e.m_20148_().equals(ownerId)) return true;
        // Non-player entities with a different UUID are never allies.
        if (!(e instanceof Player)) return false;
        return sameTeamStrict(ownerId, e.m_20148_());
    }

    public static boolean sameTeamLoose(@Nullable UUID a, @Nullable UUID b) {
        if (a == null || b == null) return false;
        // Identical UUIDs match without consulting TeamManager.
        if (a.equals(b)) return true;
        return TeamManager.get().sameTeam(a, b);
    }

    // Unlike sameTeamLoose, a player without a team is never treated as an ally.
    public static boolean sameTeamStrict(@Nullable UUID a, @Nullable UUID b) {
        if (a == null || b == null) return false;
        if (a.equals(b)) return true;
        TeamManager manager = TeamManager.get();
        String teamA = manager.teamNameOf(a);
        // An empty name for a means no team; without this, two teamless UUIDs would both yield
        // empty names and match.
        if (teamA.isEmpty()) return false;
        return teamA.equals(manager.teamNameOf(b));
    }
}
