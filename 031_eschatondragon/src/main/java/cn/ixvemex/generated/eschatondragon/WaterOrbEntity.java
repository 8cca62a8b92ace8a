package cn.ixvemex.generated.eschatondragon;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Server-ticked water orb without gravity, in one of three modes.
 *
 * <ul>
 *   <li>Shockwave (shockwave=true): radius grows from {@link #SHOCKWAVE_START_RADIUS} to {@link #getRadius} over
 *       {@value #SHOCKWAVE_TICKS} ticks while its opacity fades; discarded a few ticks later.
 *   <li>Trap (shockwave=false, victimId!=null): follows the victim; gives the victim
 *       {@link net.minecraft.world.effect.MobEffects#LEVITATION} level 0 once, then every
 *       {@value #DROWN_INTERVAL_TICKS} ticks deals {@value #DROWN_DAMAGE} drown damage, up to
 *       {@value #TRAP_DURATION_TICKS} ticks (5 seconds).
 *   <li>Bubble (by {@link #bubble}): follows the victim for a custom duration; no levitation and no damage.
 * </ul>
 *
 * An orb in none of these modes is discarded after {@value #LIFETIME_TICKS} ticks.
 */
public final class WaterOrbEntity extends Entity {

    private static final int LIFETIME_TICKS = 6000;

    /** Trap duration: 5 seconds = 100 ticks. */
    public static final int TRAP_DURATION_TICKS = 100;

    private static final int DROWN_INTERVAL_TICKS = 20;

    private static final float DROWN_DAMAGE = 2.0F;

    /** Default synced radius. */
    public static final float DEFAULT_RADIUS = 3.0F;

    /** Smallest radius computed by {@link #radiusFor}. */
    private static final float MIN_TRAP_RADIUS = 2.0F;

    /** Largest radius computed by {@link #radiusFor}. */
    private static final float MAX_TRAP_RADIUS = 10.0F;

    private static final int SHOCKWAVE_TICKS = 10;

    private static final float SHOCKWAVE_START_RADIUS = 1.0F;

    /** Shockwave end radius. */
    public static final float SHOCKWAVE_END_RADIUS = 40.0F;

    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.defineId(WaterOrbEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Boolean> DATA_SHOCKWAVE =
            SynchedEntityData.defineId(WaterOrbEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> DATA_BUBBLE =
            SynchedEntityData.defineId(WaterOrbEntity.class, EntityDataSerializers.BOOLEAN);

    /** Server only: UUID of the target followed by the trap or bubble. */
    private UUID victimId;

    /** Server only: Has levitation been given to the victim. */
    private boolean levitationApplied;

    /** How many ticks the bubble lasts before destroying itself (only used when {@link #isBubble()}). */
    private int bubbleTicks = 1;

    public WaterOrbEntity(EntityType<? extends WaterOrbEntity> type, Level level) {
        super(type, level);
        // Gravity is off and tick zeroes movement every tick, so the orb only moves by setPos.
        setNoGravity(true);
    }

    /**
     * Summon a shockwave on the server side: grows to {@code endRadius} and fades over {@value #SHOCKWAVE_TICKS}
     * ticks.
     */
    public static void spawnShockwave(ServerLevel level, Vec3 center, float endRadius) {
        WaterOrbEntity wave = new WaterOrbEntity(GeneratedMod.WATER_ORB.get(), level);
        wave.entityData.set(DATA_SHOCKWAVE, true);
        wave.entityData.set(DATA_RADIUS, endRadius);
        wave.setPos(center.x, center.y, center.z);
        level.addFreshEntity(wave);
    }

    /** Server only: Bind the trap to the victim and size it by {@link #radiusFor}. */
    public void trap(LivingEntity target) {
        victimId = target.getUUID();
        // Only the radius changes here; the trap mode is implied by victimId being set while both
        // mode flags stay false.
        entityData.set(DATA_RADIUS, radiusFor(target));
    }

    /**
     * Server only: bind a bubble to the victim for {@code ticks} ticks (at least one). The radius is determined by the
     * victim's own size ({@link #radiusFor}). No levitation or damage is applied.
     */
    public void bubble(LivingEntity target, int ticks) {
        victimId = target.getUUID();
        // Clamped to at least one tick so a zero or negative duration still discards on the first
        // check.
        bubbleTicks = Math.max(1, ticks);
        entityData.set(DATA_RADIUS, radiusFor(target));
        // Set after the radius so both reach clients together in the next data sync.
        entityData.set(DATA_BUBBLE, true);
    }

    /** Whether this orb is a bubble. */
    public boolean isBubble() {
        return entityData.get(DATA_BUBBLE);
    }

    public float getRadius() {
        return entityData.get(DATA_RADIUS);
    }

    public boolean isShockwave() {
        return entityData.get(DATA_SHOCKWAVE);
    }

    /**
     * Radius used for rendering: shockwaves interpolate from {@link #SHOCKWAVE_START_RADIUS} to {@link #getRadius};
     * other orbs use {@link #getRadius} directly.
     */
    public float renderRadius(float partialTick) {
        if (!isShockwave()) {
            return getRadius();
        }
        // Example: at tick 5 of 10 with end radius 40 the drawn radius is 1 + 0.5 × 39 = 20.5.
        return Mth.lerp(shockwaveProgress(partialTick), SHOCKWAVE_START_RADIUS, getRadius());
    }

    /**
     * Opacity used for rendering: shockwaves fade from 1 to 0, squared so the tail fades quickly; other orbs stay
     * fully opaque.
     */
    public float renderOpacity(float partialTick) {
        if (!isShockwave()) {
            return 1.0F;
        }
        float remaining = 1.0F - shockwaveProgress(partialTick);
        // Example: halfway through, opacity is 0.5 × 0.5 = 0.25.
        return remaining * remaining;
    }

    /** The maximum radius the renderer can reach ({@link #getRadius}) — the culling bounding box must not be smaller than this. */
    public float cullRadius() {
        return getRadius();
    }

    private float shockwaveProgress(float partialTick) {
        // Clamped so rendering after tick 10, during the extra ticks before discard, stays at full
        // radius and zero opacity.
        return Mth.clamp((tickCount + partialTick) / SHOCKWAVE_TICKS, 0.0F, 1.0F);
    }

    /** Target size → trap radius: take the body half-diagonal × 1.8 + 0.5 and clamp it to [{@link #MIN_TRAP_RADIUS}, {@link #MAX_TRAP_RADIUS}]. */
    private static float radiusFor(LivingEntity target) {
        // Example: width 0.6 and height 1.8 give half ≈ 0.95, then 0.95 × 1.8 + 0.5 ≈ 2.2, inside
        // the [2, 10] range.
        float half = 0.5F * (float) Math.hypot(target.getBbWidth(), target.getBbHeight());
        return Mth.clamp(half * 1.8F + 0.5F, MIN_TRAP_RADIUS, MAX_TRAP_RADIUS);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_RADIUS, DEFAULT_RADIUS);
        builder.define(DATA_SHOCKWAVE, false);
        builder.define(DATA_BUBBLE, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Victim")) {
            victimId = tag.getUUID("Victim");
        }
        if (tag.contains("Radius")) {
            entityData.set(DATA_RADIUS, tag.getFloat("Radius"));
        }
        // Missing flags read as false, so an older tag with neither loads as a plain or trap orb.
        entityData.set(DATA_SHOCKWAVE, tag.getBoolean("Shockwave"));
        entityData.set(DATA_BUBBLE, tag.getBoolean("Bubble"));
        if (tag.contains("BubbleTicks")) {
            // Stored as is, without the at-least-one clamp that bubble applies.
            bubbleTicks = tag.getInt("BubbleTicks");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (victimId != null) {
            tag.putUUID("Victim", victimId);
        }
        tag.putFloat("Radius", getRadius());
        tag.putBoolean("Shockwave", isShockwave());
        tag.putBoolean("Bubble", isBubble());
        tag.putInt("BubbleTicks", bubbleTicks);
    }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(Vec3.ZERO);
        // Client: Nothing to do, rendering only.
        if (level().isClientSide()) {
            return;
        }
        // Mode checks run in order: shockwave wins over bubble, and bubble wins over trap even
        // when victimId is set.
        if (isShockwave()) {
            // Growing wave: destroyed a few ticks after SHOCKWAVE_TICKS.
            if (tickCount >= SHOCKWAVE_TICKS + 3) {
                discard();
            }
            return;
        }
        if (isBubble()) {
            tickBubble();
            return;
        }
        if (victimId == null) {
            if (tickCount >= LIFETIME_TICKS) {
                discard();
            }
            return;
        }
        tickTrap();
    }

    /** Server only: follow the victim, apply levitation once and drown damage periodically, end after 5 seconds. */
    private void tickTrap() {
        Entity found = ((ServerLevel) level()).getEntity(victimId);
        // Victim missing or dead → withdraw the trap immediately.
        if (!(found instanceof LivingEntity target) || !target.isAlive()) {
            discard();
            return;
        }
        // Centred on the victim's mid-height rather than the feet.
        setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());
        if (!levitationApplied) {
            // The flag is set before the effect so it is given only once even if later ticks
            // repeat; remove relies on it.
            levitationApplied = true;
            target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, TRAP_DURATION_TICKS, 0, false, true, true));
        }
        // tickCount is 0 on the first tick, so damage lands at ticks 20, 40, 60, 80 and 100; the
        // tick-100 hit comes before discard on the same tick.
        if (tickCount % DROWN_INTERVAL_TICKS == 0) {
            target.hurt(level().damageSources().drown(), DROWN_DAMAGE);
        }
        if (tickCount >= TRAP_DURATION_TICKS) {
            discard();
        }
    }

    /**
     * Server only: keep the bubble centred on the victim and destroy it after {@link #bubbleTicks} ticks. The bubble
     * gives no levitation and deals no damage.
     */
    private void tickBubble() {
        Entity found = ((ServerLevel) level()).getEntity(victimId);
        if (!(found instanceof LivingEntity target) || !target.isAlive()) {
            discard();
            return;
        }
        setPos(target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ());
        if (tickCount >= bubbleTicks) {
            discard();
        }
    }

    /** When discarded or killed on the server, removes the levitation this trap gave the victim. */
    @Override
    public void remove(RemovalReason reason) {
        // Only discard or kill removes levitation; unloading or changing dimension leaves it,
        // since the orb may come back from save data.
        if (levitationApplied
                && !level().isClientSide()
                && (reason == RemovalReason.DISCARDED || reason == RemovalReason.KILLED)) {
            // Cleared first so a second remove call does not strip levitation again.
            levitationApplied = false;
            // This strips any levitation the victim has, including from other sources.
            if (victimId != null && ((ServerLevel) level()).getEntity(victimId) instanceof LivingEntity target) {
                target.removeEffect(MobEffects.LEVITATION);
            }
        }
        super.remove(reason);
    }
}
