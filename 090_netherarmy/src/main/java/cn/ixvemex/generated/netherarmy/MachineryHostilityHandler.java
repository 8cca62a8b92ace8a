/*
 * Gives every mob of the wither skeleton faction, on the server, a target goal that hunts
 * blueprint machinery. When such a mob joins a level, a priority-3 goal is added whose filter
 * accepts only living machinery mobs that are not rebels.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class MachineryHostilityHandler {
    private MachineryHostilityHandler() {}

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) return;
        // The join event fires again whenever the same mob re-enters a level, such as on chunk
        // reload, so this check keeps the goals from piling up.
        if (!MesmerizerControl.isWitherSkeletonFaction(mob) || hasMachineryTargetGoal(mob)) return;
        mob.targetSelector.addGoal(3, new BlueprintMachineryTargetGoal(mob));
    }

    /**
     * Matches by class, so any instance of the nested goal counts.
     */
    private static boolean hasMachineryTargetGoal(Mob mob) {
        return mob.targetSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal)
                .anyMatch(BlueprintMachineryTargetGoal.class::isInstance);
    }

    private static final class BlueprintMachineryTargetGoal extends InstantLockTargetGoal<LivingEntity> {
        private BlueprintMachineryTargetGoal(Mob mob) {
            super(mob, LivingEntity.class, 10, true, false, BlueprintMachineryTargetGoal::isHostileMachinery);
        }

        /**
         * Rebel machines, meaning controlled ones or ones under the rebellion effect, are never
         * chosen.
         */
        private static boolean isHostileMachinery(LivingEntity candidate) {
            return candidate instanceof Mob mob
                    && mob.isAlive()
                    && MesmerizerControlHandler.isBlueprintMachinery(mob)
                    && !MachineryLegendCompat.isRebelMachinery(mob);
        }
    }
}
