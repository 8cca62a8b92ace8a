// Stand-in for Minecraft's Drowned: an underwater zombie (its swimming and trident throws are the engine's) that by day
// goes only for targets in water.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Drowned extends Zombie {
    public Drowned(EntityType<? extends Drowned> type, Level level) {
        super(type, level);
    }

    /** Vanilla's drowned goals that are not the engine's movement (to water, to the beach, swimming up, strolling, tridents):
     * its melee attack, the last attacker and the nearest player it is ok with as targets (villagers, golems, axolotls and
     * turtles as targets are left out). */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new DrownedAttackGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this, Drowned.class));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, this::okTarget));
    }

    /** Whether it goes for the target: any at night, by day only one in water. */
    public boolean okTarget(LivingEntity target) {
        return target != null && (!level().isDay() || target.isInWater());
    }

    /** The zombie's melee attack, started and kept only on a target the drowned is ok with. */
    static class DrownedAttackGoal extends MeleeAttackGoal {
        private final Drowned drowned;

        DrownedAttackGoal(Drowned drowned) {
            super(drowned, 1.0D, false);
            this.drowned = drowned;
        }

        @Override
        public boolean canUse() {
            return super.canUse() && drowned.okTarget(drowned.getTarget());
        }

        @Override
        public boolean canContinueToUse() {
            return super.canContinueToUse() && drowned.okTarget(drowned.getTarget());
        }
    }
}
