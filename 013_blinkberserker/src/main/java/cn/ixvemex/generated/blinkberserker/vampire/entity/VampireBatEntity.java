/*
 * Flying mob that chases and bites living targets; each landed bite can infect the victim through
 * Infection and heal the bat. The constructor installs a custom flight move control and a flying
 * navigator. The bite goal and the air-wander goal both steer by handing target points to that
 * same flight control, and the wander goal asks whether it is still chasing to decide when to pick
 * a new point. Each tick measures how far the bat moved, which feeds the flip timer and
 * getTickSpeed, and burns the bat in direct sun.
 */
package cn.ixvemex.generated.blinkberserker.vampire.entity;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Aerial bloodsucker whose bites may infect its victims. */
public class VampireBatEntity extends PathfinderMob {

    /**
     * Seconds of infection per landed bite; Infection.apply turns 30 into 600 ticks.
     */
    private static final int BITE_INFECTION_SECONDS = 30;
    /**
     * Chance per landed bite to infect: a random roll below 0.85 applies the curse.
     */
    private static final float BITE_INFECTION_CHANCE = 0.85F;
    private static final double BITE_CHASE_SPEED = 1.9D;
    private static final double CRUISE_SPEED = 0.8D;

    /**
     * Shared by the constructor, both goals and isActivelyFlying, so every movement request goes
     * through this one controller.
     */
    private final VampireBatFlightControl flight;
    private int fliptimer = 20;
    private float tickSpeed;

    public VampireBatEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.flight = new VampireBatFlightControl(this);
        this.f_21342_ = flight;
        this.f_21344_ = new FlyingPathNavigation(this, level);
        // Gravity is turned off so the bat stays aloft between flight-control moves.
        this.m_20242_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .m_22268_(Attributes.f_22280_, 0.5D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22277_, 24.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // No extra synced data; animation timing is derived from fliptimer and tickSpeed.
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new BatBiteGoal());
        this.f_21345_.m_25352_(3, new WanderAirGoal());
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Vampire girls and other bats are filtered out of the mob targets; the player target goal
        // has no filter.
        Predicate<LivingEntity> swarmTarget = this::canBite;
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Mob.class, true, swarmTarget));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Also guards the bite goal and the infection roll, so fellow vampires are never chased by the
     * bite goal or infected by a bite.
     */
    private boolean canBite(LivingEntity entity) {
        return !(entity instanceof AbstractVampireGirl) && !(entity instanceof VampireBatEntity);
    }

    /**
     * Reports true while fliptimer is above zero; the tick method keeps setting the timer back to
     * 8.
     */
    public boolean m_142039_() {
        return this.fliptimer > 0;
    }

    public float getTickSpeed() {
        return this.tickSpeed;
    }

    public boolean isActivelyFlying() {
        return this.flight.isChasing();
    }

    @Override
    public void m_8119_() {
        // Position is sampled before and after the superclass tick, so tickSpeed is the
        // straight-line distance moved during this tick. For example, moves of 0.3 and 0.4 on two
        // axes give 0.5.
        double previousX = this.m_20185_();
        double previousY = this.m_20186_();
        double previousZ = this.m_20189_();
        super.m_8119_();
        double dx = this.m_20185_() - previousX;
        double dy = this.m_20186_() - previousY;
        double dz = this.m_20189_() - previousZ;
        this.tickSpeed = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Every 40 ticks in daytime, at light level 15 with neither excluding check true, the bat
        // is set on fire for 4 seconds, the same rule the vampire girls use.
        if (!this.m_9236_().f_46443_ && this.m_9236_().m_46461_() && this.f_19797_ % 40 == 0 && this.isExposedToSun()) {
            this.m_20254_(4);
        }
        // A running timer, a 20-tick boundary or a speed above 0.12 blocks per tick each set the
        // timer back to 8.
        if (this.fliptimer > 0 || this.f_19797_ % 20 == 0 || this.tickSpeed > 0.12F) {
            this.fliptimer = 8;
        }
    }

    @Override
    public void m_7023_(Vec3 input) {
        // While this instance runs the AI or controls the entity, the bat moves by its current
        // velocity alone, so whatever velocity the flight control set is applied as-is instead of
        // going through the superclass travel logic.
        if (this.m_21515_() || this.m_6109_()) {
            this.m_6478_(MoverType.SELF, this.m_20184_());
        } else {
            super.m_7023_(input);
        }
    }

    private boolean isExposedToSun() {
        return this.m_9236_().m_46803_(this.m_20183_()) >= 15 && !this.m_20071_() && !this.m_6060_();
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Distance from players never despawns the bat.
        return false;
    }

    /**
     * Left empty, so the superclass fall handling is skipped for this flier.
     */
    @Override
    protected void m_7840_(double fallDistance, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public boolean m_6094_() {
        // Other entities cannot push the bat.
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11731_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11733_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11732_;
    }

    @Override
    protected float m_6121_() {
        return 0.8F;
    }

    @Override
    public float m_6100_() {
        return 0.8F + this.f_19796_.m_188501_() * 0.4F;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Only a landed melee hit on a non-vampire rolls infection, heals the bat by 1 and shows
        // blood particles.
        boolean hit = super.m_7327_(target);
        if (hit && target instanceof LivingEntity living && this.canBite(living)) {
            if (this.f_19796_.m_188501_() < BITE_INFECTION_CHANCE) {
                Infection.apply(living, BITE_INFECTION_SECONDS);
            }
            this.m_5634_(1.0F);
            Infection.bloodParticles(this.m_9236_(), living);
        }
        return hit;
    }

    /**
     * Claims MOVE and LOOK, so the wander goal, which also uses MOVE, cannot run at the same time
     * as a bite chase.
     */
    private class BatBiteGoal extends Goal {
        private int attackCooldown;

        BatBiteGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = VampireBatEntity.this.m_5448_();
            return target != null && target.m_6084_() && VampireBatEntity.this.canBite(target);
        }

        @Override
        public void m_8037_() {
            LivingEntity target = VampireBatEntity.this.m_5448_();
            if (target == null || !target.m_6084_()) {
                return;
            }
            VampireBatEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            // Aims 0.65 above the target's position at the faster chase speed.
            VampireBatEntity.this.flight.m_6849_(
                    target.m_20185_(), target.m_20186_() + 0.65D, target.m_20189_(), BITE_CHASE_SPEED);
            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }
            // 2.56 is 1.6 squared, so the bite fires within 1.6 blocks. The 20-tick cooldown
            // counts down only while this goal ticks, which limits bites to one per 20 goal ticks.
            if (VampireBatEntity.this.m_20280_(target) < 2.56D && this.attackCooldown == 0) {
                this.attackCooldown = 20;
                VampireBatEntity.this.m_7327_(target);
            }
        }
    }

    private class WanderAirGoal extends Goal {
        /**
         * Counts down on each canUse check, so the first wander can start only after about 20
         * checks.
         */
        private int remaining = 20;

        WanderAirGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // The counter decrements even while a target exists, but wandering only begins when
            // there is no target.
            return --this.remaining <= 0 && VampireBatEntity.this.m_5448_() == null;
        }

        @Override
        public void m_8056_() {
            // Sets the countdown to a value from 100 to 219 and picks the first waypoint.
            this.remaining = 100 + VampireBatEntity.this.f_19796_.m_188503_(120);
            this.pickWaypoint();
        }

        @Override
        public void m_8037_() {
            // Picks a fresh point whenever the flight control reports it is no longer chasing one.
            if (!VampireBatEntity.this.isActivelyFlying()) {
                this.pickWaypoint();
            }
        }

        private void pickWaypoint() {
            VampireBatEntity bat = VampireBatEntity.this;
            // Makes up to 12 random tries at a point 8 to 22 blocks away in a random direction (a
            // roll of 0.5 gives radius 15). The height is shifted by up to 5 blocks either way and
            // clamped to 62..120.
            for (int attempt = 0; attempt < 12; attempt++) {
                double angle = bat.f_19796_.m_188500_() * Math.PI * 2.0D;
                double radius = 8.0D + bat.f_19796_.m_188500_() * 14.0D;
                double x = bat.m_20185_() + Math.cos(angle) * radius;
                double z = bat.m_20189_() + Math.sin(angle) * radius;
                double y = Mth.m_14008_(bat.m_20186_() + (bat.f_19796_.m_188500_() - 0.5D) * 10.0D, 62.0D, 120.0D);
                BlockPos candidate = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
                // A point is accepted only when its block position passes both level checks; the
                // first success is flown to at cruise speed.
                if (bat.m_9236_().m_46749_(candidate) && bat.m_9236_().m_46859_(candidate)) {
                    bat.flight.m_6849_(x, y, z, CRUISE_SPEED);
                    return;
                }
            }
            // If all 12 tries fail, the bat drifts up to 2 blocks sideways on each axis and 1.5 to
            // 2.5 blocks up from where it is.
            bat.flight.m_6849_(
                    bat.m_20185_() + (bat.f_19796_.m_188500_() - 0.5D) * 4.0D,
                    bat.m_20186_() + 1.5D + bat.f_19796_.m_188500_(),
                    bat.m_20189_() + (bat.f_19796_.m_188500_() - 0.5D) * 4.0D,
                    CRUISE_SPEED);
        }
    }
}
