/*
 * Defines the shadow apostle as a plain hostile mob. It supplies the attribute values used at
 * registration and a standard melee goal set that targets players and anything that hurts it.
 * isCharging is worked out from the AI state and the current target only, so the class keeps no
 * field of its own.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The shadow apostle, a faction melee mob. Only its registration, attributes call, charge flag (read by
 * the flare renderer) and the snowball rule name it; it charges while it closes in on a target.
 */
public class ShadowApostle extends Monster {
    public ShadowApostle(EntityType<? extends ShadowApostle> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 20 health is ten hearts. A follow range of 35 blocks limits how far away it can pick up
        // and keep a target.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.FOLLOW_RANGE, 35.0D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers mean higher priority; FloatGoal at 0 makes it swim upward in water
        // whatever other goal is running.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The false argument means it stops chasing a target it can no longer see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        // Both look goals share priority 6 and the look control, so only one of them runs at a
        // time.
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // Retaliating against whatever hurt it, at priority 1, takes precedence over seeking the
        // nearest player at 2.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true argument means only players in line of sight are chosen.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Charging: aggressive toward a live target. */
    public boolean isCharging() {
        // MeleeAttackGoal sets aggressive to true when it starts and back to false when it stops,
        // so this is true only while that goal is attacking a live target.
        return this.isAggressive() && this.getTarget() != null && this.getTarget().isAlive();
    }
}
