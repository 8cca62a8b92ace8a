/*
 * On the server, attaches one flee goal to each pathfinding mob that joins a level and passes
 * WitherZombie.isInfectable. Villagers are skipped, as are mobs that already carry the goal.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class WitherZombiePreyFleeHandler {

    /**
     * Priority 1 is near the front of the goal selector, so fleeing wins over most other movement
     * goals.
     */
    private static final int FLEE_GOAL_PRIORITY = 1;
    private static final float FLEE_RADIUS = 8.0F;
    private static final double FLEE_WALK_SPEED = 1.0D;
    private static final double FLEE_SPRINT_SPEED = 1.2D;

    private WitherZombiePreyFleeHandler() {}

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Goals run only on the server, so client-side joins are ignored.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof PathfinderMob mob)) {
            return;
        }
        if (mob instanceof AbstractVillager) {
            return;
        }
        if (!WitherZombie.isInfectable(mob)) {
            return;
        }

        // The join event can fire more than once for the same mob, so an existing flee goal is
        // left alone rather than duplicated.
        for (WrappedGoal wrapped : mob.goalSelector.getAvailableGoals()) {
            if (wrapped.getGoal() instanceof WitherZombiePreyFleeGoal) {
                return;
            }
        }

        mob.goalSelector.addGoal(FLEE_GOAL_PRIORITY, new WitherZombiePreyFleeGoal(
            mob,
            FLEE_RADIUS,
            FLEE_WALK_SPEED,
            FLEE_SPRINT_SPEED
        ));
    }
}
