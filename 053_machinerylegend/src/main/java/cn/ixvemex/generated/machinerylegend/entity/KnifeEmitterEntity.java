/*
 * Emitter whose ranged attack throws single aimed knives and whose empowered attack locks up to
 * ten nearby targets in place, surrounding each with a ring of knives that fire inward after a
 * charge delay. triggerEmpowered plans the rings into pendingRings, slows the targets and
 * publishes the plan through a synced string. tick counts the charge down on the server and calls
 * fireRings, which spawns the knives and clears the plan. A short circuit cancels a pending plan,
 * and both attacks build their knives through newLauncherKnife.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class KnifeEmitterEntity extends EmitterEntity {
    /**
     * Synced to clients so the renderer can draw the charging rings; the server fills it when a
     * plan starts and empties it when the plan ends.
     */
    private static final EntityDataAccessor<String> DATA_RING_STATE =
            SynchedEntityData.defineId(KnifeEmitterEntity.class, EntityDataSerializers.STRING);
    private static final int RING_CHARGE_TICKS = 60; // 3s charge before the rings fire
    private static final int RING_LOCK_TICKS = 80; // 4s slowness that holds targets in place
    private static final int RING_MAX_TARGETS = 10; // at most this many targets get a ring
    private static final int RING_TOTAL_KNIVES = 60; // split across the rings, never more in total
    private static final float RING_KNIFE_SPEED = 2.6F;
    private static final int KNIFE_LIFETIME_TICKS = 300; // 15s — a knife that misses expires
    /**
     * Applied by inflating the bounding box on every side, so the search area is a box, not a
     * sphere.
     */
    private static final double ATTACK_RANGE = 15.0D;

    /**
     * Targets are kept by entity id and looked up again when firing, so a target that has died or
     * left in the meantime is skipped.
     */
    private record RingPlan(int targetId, double radius, int knives) {
    }

    /**
     * Server-only plan and countdown; a non-empty list also blocks a second triggerEmpowered until
     * the rings fire or are cancelled.
     */
    private final List<RingPlan> pendingRings = new ArrayList<>();
    private int ringCountdown;

    public KnifeEmitterEntity(EntityType<? extends KnifeEmitterEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_RING_STATE, "");
    }

    /** Pending rings for the renderer: "targetId,radius,knives" entries joined by ';'. */
    public String getRingState() {
        return this.entityData.get(DATA_RING_STATE);
    }

    private void setRingState(String value) {
        this.entityData.set(DATA_RING_STATE, value);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            return;
        }
        // A short circuit drops the whole plan, so the rings never fire even though their targets
        // stay slowed.
        if (isShortCircuited()) {
            if (!this.pendingRings.isEmpty()) {
                this.pendingRings.clear();
                this.ringCountdown = 0;
                setRingState("");
            }
            return;
        }
        if (this.pendingRings.isEmpty()) {
            // Clears a ring state left without a matching plan, so clients stop drawing stale
            // rings.
            if (!getRingState().isEmpty()) {
                setRingState("");
            }
            return;
        }
        // Predecrement: the counter starts at RING_CHARGE_TICKS and the rings fire on the tick it
        // reaches zero.
        if (--this.ringCountdown > 0) {
            return;
        }
        fireRings();
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        Vec3 forward = horizontalForward();
        // The knife starts 1.08 blocks above the feet and 0.42 blocks ahead; its speed is 1.8
        // times power, with power floored at 0.1, so power 0 still gives 0.18.
        Vec3 muzzle = new Vec3(getX(), getY() + 1.08, getZ()).add(forward.scale(0.42));
        Vec3 aim = calculateAim(target, muzzle, power);

        ThrowingKnifeEntity knife = newLauncherKnife();
        knife.setPos(muzzle);
        knife.shoot(aim.x, aim.y, aim.z, 1.8F * Math.max(power, 0.1F), 0.08F);
        this.level().addFreshEntity(knife);
    }

    private ThrowingKnifeEntity newLauncherKnife() {
        // Shared setup for both attacks: the emitter as owner, creative-only pickup, no gravity
        // and a 300-tick expiry.
        ThrowingKnifeEntity knife = new ThrowingKnifeEntity(GeneratedMod.THROWING_KNIFE_PROJECTILE.get(), this.level());
        knife.setOwner(this);
        knife.pickup = AbstractArrow.Pickup.CREATIVE_ONLY;
        knife.setExpireTicks(KNIFE_LIFETIME_TICKS);
        knife.setNoGravity(true);
        knife.setOnlyHitsHostile(true);
        knife.setIgnoresInvulnerability(true);
        return knife;
    }

    @Override
    public void triggerEmpowered() {
        // Ignored on the client and while a plan is pending, so rings cannot stack.
        if (this.level().isClientSide || !this.pendingRings.isEmpty()) {
            return;
        }
        List<LivingEntity> targets = new ArrayList<>();
        // Candidates must be alive, in line of sight, not the emitter itself, and allowed by
        // RebellionLogic.canMachineAttack.
        for (LivingEntity entity : this.level().getEntitiesOfClass(
                LivingEntity.class,
                getBoundingBox().inflate(ATTACK_RANGE),
                entity -> entity != this && entity.isAlive()
                        && RebellionLogic.canMachineAttack(this, entity)
                        && hasLineOfSight(entity))) {
            targets.add(entity);
        }
        if (targets.isEmpty()) {
            return;
        }
        // Nearest first, so when more than RING_MAX_TARGETS qualify the farthest are dropped, and
        // the nearest receive any leftover knives.
        targets.sort(Comparator.comparingDouble(this::distanceToSqr));
        if (targets.size() > RING_MAX_TARGETS) {
            targets = new ArrayList<>(targets.subList(0, RING_MAX_TARGETS));
        }
        startEvocationEffect();
        // One ring per target, knives split evenly across all of them so the total is bounded.
        int base = RING_TOTAL_KNIVES / targets.size();
        int extra = RING_TOTAL_KNIVES % targets.size();
        StringBuilder state = new StringBuilder();
        for (int i = 0; i < targets.size(); i++) {
            LivingEntity target = targets.get(i);
            int knives = base + (i < extra ? 1 : 0);
            // Spaces knives about 0.6 blocks apart along the circumference, with a 1.9-block
            // minimum: 9 knives give 0.86, raised to 1.9, while a single target with 60 knives
            // gets about 5.73.
            double radius = Math.max(1.9D, knives * 0.6D / (Math.PI * 2.0D));
            this.pendingRings.add(new RingPlan(target.getId(), radius, knives));
            if (!state.isEmpty()) {
                state.append(';');
            }
            state.append(target.getId()).append(',').append(radius).append(',').append(knives);
            // Amplifier 255 slowness for 80 ticks outlasts the 60-tick charge and holds the target
            // near the ring's center; it is ambient, with its particles hidden.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, RING_LOCK_TICKS, 255, true, false));
        }
        this.ringCountdown = RING_CHARGE_TICKS;
        setRingState(state.toString());
    }

    private void fireRings() {
        for (RingPlan plan : this.pendingRings) {
            // Ring centers come from the target's position at firing time, not from where it stood
            // when the ring was planned.
            Entity entity = this.level().getEntity(plan.targetId());
            if (!(entity instanceof LivingEntity target) || !target.isAlive()) {
                continue;
            }
            double centerX = target.getX();
            double centerY = target.getY() + target.getBbHeight() * 0.5D;
            double centerZ = target.getZ();
            for (int i = 0; i < plan.knives(); i++) {
                // Knives sit at equal angles on a horizontal circle at the target's mid-height, so
                // 4 knives lie at 0°, 90°, 180° and 270°, each aimed straight at the center with
                // no spread.
                double angle = i * 2.0D * Math.PI / plan.knives();
                Vec3 position = new Vec3(
                        centerX + plan.radius() * Math.cos(angle),
                        centerY,
                        centerZ + plan.radius() * Math.sin(angle));
                Vec3 direction = new Vec3(centerX, centerY, centerZ).subtract(position).normalize();
                ThrowingKnifeEntity knife = newLauncherKnife();
                knife.setPos(position);
                knife.shoot(direction.x, direction.y, direction.z, RING_KNIFE_SPEED, 0.0F);
                this.level().addFreshEntity(knife);
            }
        }
        // Clearing the plan, the countdown and the synced state lets triggerEmpowered run again.
        this.pendingRings.clear();
        this.ringCountdown = 0;
        setRingState("");
    }
}
