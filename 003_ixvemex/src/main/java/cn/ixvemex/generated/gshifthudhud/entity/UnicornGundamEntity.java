/*
 * A rideable mech that builds on XiGundamEntity with a magazine-fed chargeable beam weapon, a
 * toggleable NTD mode and an automatic combat routine, and that refuses to fly. Each driver action
 * checks that the caller is the current driver and that controls are not locked, then writes
 * synced entity data so clients see the result. The server tick counts down the NTD transition,
 * grows the charge, refills magazines after a full reload, decrements cooldowns and runs the
 * auto-battle step once every five ticks, which can itself call fireMagnum with zero charge. NTD,
 * magazines, auto mode and ammo are stored in NBT under keys prefixed with Unicorn.
 */
package cn.ixvemex.generated.gshifthudhud.entity;

import cn.ixvemex.generated.gshifthudhud.common.LockOnSystem;
import cn.ixvemex.generated.gshifthudhud.common.ModItems;
import cn.ixvemex.generated.gshifthudhud.common.ModSounds;

import java.util.Arrays;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Unicorn Gundam: built on XiGundamEntity with a Beam Magnum heavy rifle and
 * NTD mode. No flight capability.
 */
public final class UnicornGundamEntity extends XiGundamEntity {
    public static final float HITBOX_HEIGHT = 19.7F;
    public static final float HITBOX_WIDTH = 5.6F;
    /**
     * Each magazine holds five shots and there are three magazines, so firing the fifth shot of a
     * magazine spends one of them.
     */
    public static final int MAGNUM_MAGAZINE_SIZE = 5;
    public static final int MAGNUM_MAGAZINES = 3;
    public static final int MAGNUM_FIRE_INTERVAL = 20;
    /**
     * A reload lasts 40 ticks while a magazine remains and 300 ticks once the last one is spent.
     */
    public static final int MAGNUM_RELOAD_TICKS = 40;
    public static final int MAGNUM_FULL_RELOAD_TICKS = 300;
    /**
     * Charge is capped at 60 ticks, and damage moves linearly from 1000 to 1500 across it: 30
     * ticks of charge gives 1000 + 500 × 0.5 = 1250.
     */
    public static final int MAGNUM_MAX_CHARGE_TICKS = 60;
    public static final float MAGNUM_DAMAGE = 1000.0F;
    public static final float MAGNUM_CHARGED_DAMAGE = 1500.0F;
    private static final int NTD_TRANSITION_TICKS = 6;
    private static final int NTD_MELEE_DURATION = 60;
    /**
     * Elapsed ticks of the 60-tick NTD ground swing that land a hit, checked by isMeleeHitTick.
     */
    private static final int[] NTD_MELEE_HIT_TICKS = { 7, 26, 56 };
    private static final int NTD_MELEE_SECOND_SWING_SOUND_TICK = 26;
    private static final int AUTO_THINK_INTERVAL = 5;
    private static final float MODEL_HITBOX_SCALE = 0.75769234F;
    /**
     * RGB colour of the dust burst spawned at the muzzle on each shot.
     */
    private static final Vector3f PINK = new Vector3f(1.0F, 0.20F, 0.68F);

    /**
     * These synced values are registered in defineSynchedData, with defaults of NTD off, no
     * transition, no charge, three magazines and auto-attack off.
     */
    private static final EntityDataAccessor<Boolean> DATA_NTD = SynchedEntityData.defineId(UnicornGundamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_NTD_TRANSITION = SynchedEntityData.defineId(UnicornGundamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_CHARGE_TICKS = SynchedEntityData.defineId(UnicornGundamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_MAGAZINES = SynchedEntityData.defineId(UnicornGundamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_AUTO_ATTACK = SynchedEntityData.defineId(UnicornGundamEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * These server-side counters are not written to NBT, so after a load they start at zero;
     * autoThinkCooldown limits tickAutoBattle to one run every five ticks.
     */
    private int autoThinkCooldown;
    private int dodgeCooldown;
    private int defensiveTicks;
    private int autoMeleeCooldown;
    /**
     * Set while auto-battle is inside melee range and cleared on leaving that range, on losing the
     * target, on disabling auto mode, on a control lock or by stopAllActions.
     */
    private boolean automaticMelee;

    public UnicornGundamEntity(EntityType<? extends UnicornGundamEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_NTD, false);
        builder.define(DATA_NTD_TRANSITION, 0);
        builder.define(DATA_CHARGE_TICKS, 0);
        builder.define(DATA_MAGAZINES, MAGNUM_MAGAZINES);
        builder.define(DATA_AUTO_ATTACK, false);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_NTD, tag.getBoolean("UnicornNtd"));
        entityData.set(DATA_MAGAZINES, Mth.clamp(tag.getInt("UnicornMagazines"), 0, MAGNUM_MAGAZINES));
        entityData.set(DATA_AUTO_ATTACK, tag.getBoolean("UnicornAutoAttack"));
        setRifleAmmo(tag.contains("UnicornMagnumAmmo") ? tag.getInt("UnicornMagnumAmmo") : MAGNUM_MAGAZINE_SIZE);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("UnicornNtd", isNtd());
        tag.putInt("UnicornMagazines", getMagazines());
        tag.putBoolean("UnicornAutoAttack", isAutoAttack());
        tag.putInt("UnicornMagnumAmmo", getRifleAmmo());
    }

    @Override
    protected float multipartScale() {
        return MODEL_HITBOX_SCALE;
    }

    @Override
    public int getRifleMaxAmmo() {
        return MAGNUM_MAGAZINE_SIZE;
    }

    @Override
    public int getRifleReloadDuration() {
        return getMagazines() > 0 ? MAGNUM_RELOAD_TICKS : MAGNUM_FULL_RELOAD_TICKS;
    }

    @Override
    protected double groundForwardSpeed() {
        // In NTD mode ground forward and strafe speeds are both multiplied by 1.65.
        return super.groundForwardSpeed() * (isNtd() ? 1.65D : 1.0D);
    }

    @Override
    protected double groundStrafeSpeed() {
        return super.groundStrafeSpeed() * (isNtd() ? 1.65D : 1.0D);
    }

    @Override
    public int meleeAnimationDuration() {
        // Only the ground swing uses the NTD timings; the sky animation keeps the superclass
        // duration, hit ticks and sound tick.
        return isNtd() && !isMeleeSkyAnimation() ? NTD_MELEE_DURATION : super.meleeAnimationDuration();
    }

    @Override
    protected boolean isMeleeHitTick(int elapsedTick) {
        if (isNtd() && !isMeleeSkyAnimation()) {
            // The elapsed tick is matched against the three NTD hit ticks, so a tick of 26 lands a
            // hit while 27 does not.
            return Arrays.stream(NTD_MELEE_HIT_TICKS).anyMatch(tick -> tick == elapsedTick);
        }
        return super.isMeleeHitTick(elapsedTick);
    }

    @Override
    protected int meleeSecondSwingSoundTick() {
        return isNtd() && !isMeleeSkyAnimation() ? NTD_MELEE_SECOND_SWING_SOUND_TICK : super.meleeSecondSwingSoundTick();
    }

    @Override
    public void toggleFlight(Player driver) {
        if (!level().isClientSide && driver == getDriver()) {
            driver.displayClientMessage(Component.translatable("message.g_shift_hud_hud.unicorn_no_flight"), true);
        }
    }

    public boolean isNtd() {
        return entityData.get(DATA_NTD);
    }

    public boolean isNtdTransitioning() {
        return entityData.get(DATA_NTD_TRANSITION) > 0;
    }

    public int getNtdTransitionTicks() {
        return entityData.get(DATA_NTD_TRANSITION);
    }

    public int getChargeTicks() {
        return entityData.get(DATA_CHARGE_TICKS);
    }

    public int getMagazines() {
        return Mth.clamp(entityData.get(DATA_MAGAZINES), 0, MAGNUM_MAGAZINES);
    }

    public boolean isAutoAttack() {
        return entityData.get(DATA_AUTO_ATTACK);
    }

    /**
     * Flips NTD, starts the six-tick transition and drops any block; toggling is refused until the
     * transition has counted down, so a second toggle needs at least six server ticks.
     */
    public void toggleNtd(Player driver) {
        if (driver != getDriver() || isControlLocked() || isNtdTransitioning() || isMeleeAttacking()) {
            return;
        }
        entityData.set(DATA_NTD, !isNtd());
        entityData.set(DATA_NTD_TRANSITION, NTD_TRANSITION_TICKS);
        setBlocking(false);
        // Auto-attack requires NTD, so leaving NTD also switches auto mode off.
        if (!isNtd()) {
            entityData.set(DATA_AUTO_ATTACK, false);
        }
        if (!level().isClientSide) {
            if (isNtd()) {
                // The activation sound plays only when NTD turns on, never when it turns off.
                level().playSound(null, getX(), getY() + getBbHeight() * 0.5D, getZ(), ModSounds.UNICORN_NTD_ACTIVATE.get(), SoundSource.NEUTRAL, 1.4F, 1.0F);
            }
            driver.displayClientMessage(Component.translatable(isNtd() ? "message.g_shift_hud_hud.unicorn_ntd_on" : "message.g_shift_hud_hud.unicorn_ntd_off"), true);
        }
    }

    public void toggleAutoAttack(Player driver) {
        // Auto mode can only be toggled while NTD is active; disabling it also ends automatic
        // melee and lowers the block.
        if (driver != getDriver() || isControlLocked() || !isNtd()) {
            return;
        }
        boolean enabled = !isAutoAttack();
        entityData.set(DATA_AUTO_ATTACK, enabled);
        if (!enabled) {
            automaticMelee = false;
            setBlocking(false);
        }
        if (!level().isClientSide) {
            driver.displayClientMessage(Component.translatable(enabled ? "message.g_shift_hud_hud.unicorn_auto_on" : "message.g_shift_hud_hud.unicorn_auto_off"), true);
        }
    }

    public void startMagnumCharge(Player driver) {
        // Charging is refused in sword mode, while blocking or animating, and when auto mode is on
        // outside NTD.
        if (driver != getDriver() || isControlLocked() || (!isNtd() && isAutoAttack()) || isSwordMode() || isWeaponAnimating() || isBlocking()) {
            return;
        }
        // A charge starts at 1 only when the weapon is loaded and not reloading; Math.max keeps a
        // charge that is already running instead of restarting it, and the server tick then raises
        // it each tick.
        if (getRifleReloadTicks() == 0 && getRifleAmmo() > 0) {
            entityData.set(DATA_CHARGE_TICKS, Math.max(1, getChargeTicks()));
        }
    }

    @Override
    public void fireRifle(Player driver, Vec3 requestedMuzzle, Vec3 requestedDirection) {
        // Passes the current charge along, but fireMagnum computes damage from the server's own
        // synced charge value.
        fireMagnum(driver, requestedMuzzle, requestedDirection, getChargeTicks());
    }

    public void fireMagnum(Player driver, Vec3 requestedMuzzle, Vec3 requestedDirection, int clientChargeTicks) {
        // Every rejected shot also resets the charge to zero, so a blocked or invalid trigger
        // loses any charge that was built up.
        if (!(level() instanceof ServerLevel serverLevel) || driver != getDriver()
                || isControlLocked() || isSwordMode() || isWeaponAnimating() || isBlocking()
                || isMeleeAttacking() || rifleCooldown > 0 || getRifleReloadTicks() > 0 || getRifleAmmo() <= 0) {
            entityData.set(DATA_CHARGE_TICKS, 0);
            return;
        }
        // The requested muzzle must lie within 1.8 times the hitbox height of the box centre, and
        // the direction must be finite and close to unit length.
        double maxMuzzle = getBbHeight() * 1.8D;
        if (!isFinite(requestedMuzzle) || !isFinite(requestedDirection) || requestedDirection.lengthSqr() < 0.99D || requestedMuzzle.distanceToSqr(getBoundingBox().getCenter()) > maxMuzzle * maxMuzzle) {
            entityData.set(DATA_CHARGE_TICKS, 0);
            return;
        }
        // In auto mode the view direction points from the muzzle to the centre of the locked
        // target, ignoring the requested direction.
        Entity automaticTarget = isAutoAttack() && driver instanceof ServerPlayer serverPlayer ? LockOnSystem.lockedTarget(serverPlayer) : null;
        Vec3 viewDirection = automaticTarget == null ? requestedDirection.normalize() : automaticTarget.getBoundingBox().getCenter().subtract(requestedMuzzle).normalize();
        Vec3 forward = horizontalForward();
        // A shot that points behind the mech, with a negative dot product against its horizontal
        // facing, is refused.
        if (viewDirection.dot(forward) < 0.0D) {
            entityData.set(DATA_CHARGE_TICKS, 0);
            return;
        }
        // A 512-block ray from the driver's eye picks the aim point, which is the block hit or, if
        // nothing is hit, the far end of the ray; a locked auto target overrides both.
        Vec3 start = driver.getEyePosition();
        Vec3 end = start.add(viewDirection.scale(512.0D));
        BlockHitResult blockHit = serverLevel.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, driver));
        Vec3 aim = automaticTarget != null ? automaticTarget.getBoundingBox().getCenter()
                : blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
        Vec3 direction = aim.subtract(requestedMuzzle).normalize();
        // If the aim point coincides with the muzzle, the normalized vector is zero and fails the
        // length test; that case and an aim point behind the mech both fall back to the view
        // direction.
        if (direction.lengthSqr() < 0.99D || direction.dot(forward) < 0.0D) {
            direction = viewDirection;
        }
        int serverCharge = Mth.clamp(getChargeTicks(), 0, MAGNUM_MAX_CHARGE_TICKS);
        float charge = serverCharge / (float) MAGNUM_MAX_CHARGE_TICKS;
        float damage = MAGNUM_DAMAGE + (MAGNUM_CHARGED_DAMAGE - MAGNUM_DAMAGE) * charge;
        // The yaw and pitch follow the direction vector, so (0, 0, 1) gives yaw 0 and pitch 0, and
        // (−1, 0, 0) gives yaw 90.
        float yaw = (float) (Mth.atan2(-direction.x, direction.z) * Mth.RAD_TO_DEG);
        float pitch = (float) (Mth.atan2(-direction.y, direction.horizontalDistance()) * Mth.RAD_TO_DEG);
        // Holds the synced rifle aim at this direction for six ticks.
        setRifleAim(yaw, pitch, 6);
        rifleCooldown = MAGNUM_FIRE_INTERVAL;
        int ammo = getRifleAmmo() - 1;
        setRifleAmmo(ammo);
        entityData.set(DATA_CHARGE_TICKS, 0);
        // Emptying a magazine spends one of them: the fifth shot of the first magazine leaves 2
        // and starts a 40-tick reload, while emptying the last leaves 0 and starts a 300-tick
        // reload.
        if (ammo == 0) {
            int magazines = getMagazines() - 1;
            entityData.set(DATA_MAGAZINES, magazines);
            setRifleReloadTicks(magazines > 0 ? MAGNUM_RELOAD_TICKS : MAGNUM_FULL_RELOAD_TICKS);
        }
        // Along with the damage, the shot gets the driver's red-lock target and a flag that is
        // true only at the full 60-tick charge, when charge reaches at least 0.999.
        Entity target = driver instanceof ServerPlayer serverPlayer ? LockOnSystem.redLockTarget(serverPlayer) : null;
        serverLevel.addFreshEntity(new BeamRifleShotEntity(serverLevel, driver, requestedMuzzle, direction, target, damage, charge >= 0.999F));
        serverLevel.sendParticles(new DustParticleOptions(PINK, 1.8F), requestedMuzzle.x, requestedMuzzle.y, requestedMuzzle.z, 12, 0.18D, 0.18D, 0.18D, 0.04D);
        serverLevel.playSound(null, requestedMuzzle.x, requestedMuzzle.y, requestedMuzzle.z, ModSounds.UNICORN_BEAM.get(), SoundSource.NEUTRAL, 1.4F, 1.0F);
    }

    private void setRifleAim(float yaw, float pitch, int ticks) {
        setSyncedRifleAim(yaw, pitch, ticks);
    }

    @Override
    public void tick() {
        // The superclass tick runs first on both sides, and the Unicorn logic runs only on the
        // server.
        super.tick();
        if (level().isClientSide) {
            return;
        }
        tickUnicornServer();
    }

    private void tickUnicornServer() {
        int transition = getNtdTransitionTicks();
        if (transition > 0) {
            entityData.set(DATA_NTD_TRANSITION, transition - 1);
        }
        // A running charge grows by one per tick and stays at 60.
        if (getChargeTicks() > 0) {
            entityData.set(DATA_CHARGE_TICKS, Math.min(MAGNUM_MAX_CHARGE_TICKS, getChargeTicks() + 1));
        }
        int reload = getRifleReloadTicks();
        // Once all magazines are spent, the stock is restored to three when no reload is pending
        // and the rifle reads a full five rounds again.
        if (getMagazines() == 0 && reload == 0 && getRifleAmmo() == MAGNUM_MAGAZINE_SIZE) {
            entityData.set(DATA_MAGAZINES, MAGNUM_MAGAZINES);
        }
        if (dodgeCooldown > 0) {
            dodgeCooldown--;
        }
        if (defensiveTicks > 0) {
            defensiveTicks--;
        }
        if (autoMeleeCooldown > 0) {
            autoMeleeCooldown--;
        }
        if (autoThinkCooldown > 0) {
            autoThinkCooldown--;
        }
        // Because the countdown runs before this check, the think step fires on the first tick and
        // then every fifth tick.
        if (autoThinkCooldown == 0) {
            autoThinkCooldown = AUTO_THINK_INTERVAL;
            tickAutoBattle();
        }
        // This runs after the think step, so a control lock cancels any charge, auto mode and
        // automatic melee that the step may have set.
        if (isControlLocked()) {
            entityData.set(DATA_CHARGE_TICKS, 0);
            entityData.set(DATA_AUTO_ATTACK, false);
            automaticMelee = false;
        }
    }

    private void tickAutoBattle() {
        // Runs only with auto mode on, NTD active and a server player driving, and acts on that
        // player's locked target.
        if (!isAutoAttack() || !isNtd() || !(getDriver() instanceof ServerPlayer player)) {
            return;
        }
        Entity target = LockOnSystem.lockedTarget(player);
        // Losing the target ends automatic melee and lowers the block, but auto mode stays on.
        if (target == null || !target.isAlive() || target.isRemoved() || !target.isAttackable()) {
            automaticMelee = false;
            setBlocking(false);
            return;
        }
        Vec3 toTarget = target.getBoundingBox().getCenter().subtract(getBoundingBox().getCenter());
        double distance = toTarget.length();
        float yaw = (float) Math.toDegrees(Math.atan2(-toTarget.x, toTarget.z));
        // Each think turns the mech 34 percent of the way toward the target's yaw, and the
        // previous yaw is set to the same value.
        setYRot(Mth.rotLerp(0.34F, getYRot(), yaw));
        yRotO = getYRot();

        // A projectile counts as a threat when it is alive, is owned by someone outside this
        // mech's vehicle stack, moves faster than 0.2 blocks per tick (squared speed above 0.04)
        // and comes within a few blocks of the hitbox.
        Projectile incoming = level().getEntitiesOfClass(Projectile.class, getBoundingBox().inflate(10.0D),
                projectile -> projectile.isAlive()
                        && projectile.getOwner() != null
                        && projectile.getOwner().getRootVehicle() != getRootVehicle()
                        && projectile.getDeltaMovement().lengthSqr() > 0.04D
                        && projectile.getBoundingBox().inflate(1.0D).intersects(getBoundingBox().inflate(3.0D)))
                .stream().findFirst().orElse(null);
        if (incoming != null) {
            // With the dodge ready and the mech on the ground, it sidesteps at random to one side
            // of the target line with a push of 1.45 and a small lift; otherwise it blocks and
            // holds the block for eight ticks.
            Vec3 side = new Vec3(-toTarget.z, 0.0D, toTarget.x).normalize();
            if (dodgeCooldown == 0 && !isFlying()) {
                setManeuver(level().random.nextBoolean() ? 4 : 5);
                setDeltaMovement(getDeltaMovement().add(side.scale(1.45D)).add(0.0D, 0.18D, 0.0D));
                dodgeCooldown = 24;
                defensiveTicks = 0;
                setBlocking(false);
                return;
            }
            setBlocking(true);
            defensiveTicks = 8;
            return;
        }
        if (defensiveTicks > 0) {
            setBlocking(true);
            return;
        }
        setBlocking(false);

        // Within 8 blocks it switches to the sword and starts a swing at most once every 48 ticks.
        if (distance < 8.0D) {
            automaticMelee = true;
            if (!isSwordMode() && !isWeaponAnimating()) {
                toggleWeapon();
            }
            if (isSwordMode() && !isMeleeAttacking() && autoMeleeCooldown == 0) {
                startMeleeAttack();
                autoMeleeCooldown = 48;
            }
            return;
        }

        automaticMelee = false;
        if (isSwordMode() && !isWeaponAnimating()) {
            toggleWeapon();
        }
        // Beyond 30 blocks there is a one-in-four chance per think of maneuver 2, followed by an
        // 18-tick cooldown.
        if (distance > 30.0D && dodgeCooldown == 0 && level().random.nextInt(4) == 0) {
            setManeuver(2);
            dodgeCooldown = 18;
        } else {
            setManeuver(0);
        }

        // The muzzle sits one block ahead, 0.75 to the right of the facing and at 68 percent of
        // the hitbox height; the shot uses zero charge, and fireMagnum re-aims it at the locked
        // target anyway.
        if (!isSwordMode() && getRifleReloadTicks() == 0 && getRifleAmmo() > 0 && rifleCooldown == 0) {
            Vec3 forward = horizontalForward();
            Vec3 left = new Vec3(forward.z, 0.0D, -forward.x);
            Vec3 muzzle = position().add(forward.scale(1.0D)).add(left.scale(-0.75D)).add(0.0D, getBbHeight() * 0.68D, 0.0D);
            fireMagnum(player, muzzle, toTarget.normalize(), 0);
        }
    }

    @Override
    public void stopAllActions() {
        super.stopAllActions();
        entityData.set(DATA_CHARGE_TICKS, 0);
        automaticMelee = false;
    }

    @Override
    protected ItemStack controllerDrop() {
        return new ItemStack(ModItems.UNICORN_GUNDAM_CONTROLLER.get());
    }

    /**
     * Turns the yaw into a horizontal unit vector: yaw 0 gives (0, 0, 1) and yaw 90 gives (−1, 0,
     * 0).
     */
    private Vec3 horizontalForward() {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
    }

    /**
     * Rejects vectors with a NaN or infinite component, which would otherwise pass the length and
     * distance checks in fireMagnum unpredictably.
     */
    private static boolean isFinite(Vec3 v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }
}
