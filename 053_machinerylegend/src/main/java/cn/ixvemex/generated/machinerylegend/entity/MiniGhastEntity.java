/*
 * Overrides registerGoals without calling super, so none of the ghast's own goals are added; only
 * a player-targeting goal and ShootFireballGoal are added. While it has a target, the goal looks
 * at it and counts up each tick the target is within 64 blocks and in sight, counting down
 * otherwise. Every 40 counted ticks it fires through shootAt, and near the end of each count it
 * sets the charging flag. shootAt spawns a MiniGhastFireballEntity that carries the current
 * fireballDamage.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * A small fire-immune ghast: floats, and shoots MiniGhastFireballEntity at its target (charging for
 * the last 10 ticks of every 40, which the renderer shows). The summoning magic chest raises its
 * fireball damage (setFireballDamageOverride). Health and fireball damage are the vanilla ghast's
 * (10 and 6): the tree names no other numbers.
 */
public class MiniGhastEntity extends Ghast {
    static final float DEFAULT_FIREBALL_DAMAGE = 6.0F;
    private static final int SHOT_INTERVAL = 40;
    private static final int CHARGE_TICKS = 10;
    /**
     * Starts at the ghast default of 6 and is copied into each fireball as it is fired, so an
     * override affects only shots made after it is set.
     */
    private float fireballDamage = DEFAULT_FIREBALL_DAMAGE;

    public MiniGhastEntity(EntityType<? extends MiniGhastEntity> type, net.minecraft.world.level.Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Ghast.createAttributes();
    }

    /** The monster rules (not in peaceful, dark enough, on the ground); a ghast is no Monster, so they are spelt out. */
    public static boolean checkMiniGhastSpawnRules(EntityType<MiniGhastEntity> type, ServerLevelAccessor level,
                                                   MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Checks run left to right and stop at the first failure. With light level L, the
        // brightness test passes when a random 0 to 7 is at least L: light 0 always passes, light
        // 4 passes half the time, and 8 or more never passes. Spawners skip the brightness test.
        return level.getLevel().getDifficulty() != Difficulty.PEACEFUL
                && (spawnType == MobSpawnType.SPAWNER || level.getMaxLocalRawBrightness(pos) <= random.nextInt(8))
                && Mob.checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    public void setFireballDamageOverride(float damage) {
        this.fireballDamage = damage;
    }

    @Override
    protected void registerGoals() {
        // Shooting and targeting sit in separate selectors; the true argument is mustSee, so only
        // players the mob can see are chosen as targets.
        this.goalSelector.addGoal(7, new ShootFireballGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    void shootAt(LivingEntity target) {
        // create can return null, in which case no shot is made, but the goal still resets its
        // counter to 0 after calling this.
        MiniGhastFireballEntity fireball = GeneratedMod.MINI_GHAST_FIREBALL.get().create(level());
        if (fireball == null) {
            return;
        }
        Vec3 look = getViewVector(1.0F);
        fireball.setOwner(this);
        fireball.setDamage(fireballDamage);
        // The fireball starts one view-vector step ahead horizontally, at half the ghast's height,
        // and is aimed at the target's middle; shoot normalises the direction, so the speed of 1.0
        // and spread of 0 apply whatever the distance.
        fireball.setPos(getX() + look.x, getY(0.5D), getZ() + look.z);
        fireball.shoot(target.getX() - fireball.getX(), target.getY(0.5D) - fireball.getY(), target.getZ() - fireball.getZ(), 1.0F, 0.0F);
        level().addFreshEntity(fireball);
    }

    private static final class ShootFireballGoal extends Goal {
        private final MiniGhastEntity ghast;
        private int chargeTime;

        ShootFireballGoal(MiniGhastEntity ghast) {
            this.ghast = ghast;
            // Claims only the LOOK flag, so it does not block goals that need movement.
            setFlags(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Runs while any target is set; range and sight are checked each tick in tick, so a
            // distant target keeps the goal running while the count winds down.
            return ghast.getTarget() != null;
        }

        /**
         * Called when the goal ends, for example when the target is cleared; it drops the charging
         * flag and zeroes the count, so a new target starts from a full 40-tick wait.
         */
        @Override
        public void stop() {
            ghast.setCharging(false);
            chargeTime = 0;
        }

        @Override
        public void tick() {
            LivingEntity target = ghast.getTarget();
            if (target == null) {
                return;
            }
            ghast.getLookControl().setLookAt(target, 10.0F, ghast.getMaxHeadXRot());
            // 4096 is 64 squared, so the target must be within 64 blocks. Example: 40 counted
            // ticks fire one shot, but if sight is lost at a count of 25 the count falls by one
            // per tick instead of resetting.
            if (ghast.distanceToSqr(target) < 4096.0D && ghast.hasLineOfSight(target)) {
                chargeTime++;
                if (chargeTime >= SHOT_INTERVAL) {
                    ghast.shootAt(target);
                    chargeTime = 0;
                }
            } else if (chargeTime > 0) {
                chargeTime--;
            }
            // True while the count is above 30; reaching 40 fires and resets the count to 0 before
            // this line, so the flag drops in the same tick as the shot.
            ghast.setCharging(chargeTime > SHOT_INTERVAL - CHARGE_TICKS);
        }
    }
}
