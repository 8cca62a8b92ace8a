/*
 * Runs a held eye laser on the server. handleInput starts or refreshes a player's beam while the
 * client reports firing. tick then traces the beam, damages entities, triggers explosions and
 * broadcasts the beam end to tracking clients. State sits in two static maps keyed by player UUID:
 * active beams, and the last time a denial message was shown. A beam lasts only while firing input
 * keeps arriving within INPUT_TIMEOUT_TICKS and the player can still use an eye implant, and stop
 * removes it and tells clients it ended.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class LaserManager {
    /**
     * Beam length in blocks, used both for the trace and for the end point when nothing is hit.
     */
    private static final double RANGE = 32.0D;
    /**
     * Firing input must repeat within this many ticks; for example, input at tick 100 keeps the
     * beam through tick 110, and tick 111 stops it.
     */
    private static final int INPUT_TIMEOUT_TICKS = 10;
    private static final int DAMAGE_INTERVAL_TICKS = 2;
    private static final float DAMAGE_PER_INTERVAL = 10.0F;
    private static final int EXPLOSION_INTERVAL_TICKS = 10;
    private static final float EXPLOSION_RADIUS = 2.0F;
    /**
     * A squared distance, so impacts closer than 2.5 blocks to the player's eyes do not explode.
     */
    private static final double EXPLOSION_MIN_DISTANCE_SQ = 6.25D;

    private static final Map<UUID, ActiveLaser> ACTIVE_LASERS = new HashMap<>();
    /**
     * Game time of each player's last missing-implant message, used to show it at most once per 40
     * ticks.
     */
    private static final Map<UUID, Long> LAST_DENIAL_NOTICE = new HashMap<>();

    private LaserManager() {
    }

    public static void handleInput(ServerPlayer player, boolean firing) {
        // Releasing fire stops the beam with a sound, and stop does nothing when no beam is
        // active.
        if (!firing) {
            stop(player, true);
            return;
        }

        // A denied attempt silently ends any running beam and shows the throttled message.
        if (!canFire(player)) {
            stop(player, false);
            showMissingImplantMessage(player);
            return;
        }

        long gameTime = player.serverLevel().getGameTime();
        ActiveLaser activeLaser = ACTIVE_LASERS.get(player.getUUID());
        if (activeLaser == null) {
            // The first damage and explosion are due at once, because ActiveLaser starts both
            // timers at the current tick.
            ACTIVE_LASERS.put(player.getUUID(), new ActiveLaser(gameTime + INPUT_TIMEOUT_TICKS, gameTime));
            player.serverLevel().playSound(null, player.blockPosition(), GeneratedMod.LASER_EYE_FIRE_SOUND.get(), SoundSource.PLAYERS, 1.0F, 0.92F);
        } else {
            activeLaser.inputExpiresAt = gameTime + INPUT_TIMEOUT_TICKS;
        }

        // A successful fire resets the throttle, so the next denial message appears immediately.
        LAST_DENIAL_NOTICE.remove(player.getUUID());
    }

    public static void tick(ServerPlayer player) {
        ActiveLaser activeLaser = ACTIVE_LASERS.get(player.getUUID());
        if (activeLaser == null) {
            return;
        }

        long gameTime = player.serverLevel().getGameTime();
        // This is checked every tick, so dying or losing the implant ends the beam even while
        // input still arrives.
        if (gameTime > activeLaser.inputExpiresAt || !canFire(player)) {
            stop(player, true);
            return;
        }

        LaserRay ray = trace(player);
        // The explosion runs before damage and uses the same trace, which is not recomputed
        // afterwards.
        explodeAtImpact(player, activeLaser, ray, gameTime);
        if (gameTime >= activeLaser.nextDamageAt) {
            activeLaser.nextDamageAt = gameTime + DAMAGE_INTERVAL_TICKS;
            // Runs once every DAMAGE_INTERVAL_TICKS, and only an entity hit takes damage.
            damageTarget(player, ray.hit());
        }

        // Sent every tick so tracking clients can follow the moving end point.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, ModNetworking.LaserBeamPayload.active(player.getId(), ray.end()));
        // The loop sound plays once every 12 ticks, offset by entity id so players are out of
        // phase, and floorMod keeps the phase in 0 to 11 even for negative ids.
        if (gameTime % 12L == Math.floorMod(player.getId(), 12)) {
            player.serverLevel().playSound(null, player.blockPosition(), GeneratedMod.LASER_EYE_FIRE_SOUND.get(), SoundSource.PLAYERS, 0.32F, 1.25F);
        }
    }

    public static void stop(ServerPlayer player, boolean playSound) {
        // The early return keeps repeated release inputs from sending stop packets or playing
        // sounds.
        if (ACTIVE_LASERS.remove(player.getUUID()) == null) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, ModNetworking.LaserBeamPayload.stopped(player.getId()));
        if (playSound && player.isAlive()) {
            player.serverLevel().playSound(null, player.blockPosition(), GeneratedMod.LASER_EYE_FIRE_SOUND.get(), SoundSource.PLAYERS, 0.28F, 0.62F);
        }
    }

    public static void forget(ServerPlayer player) {
        stop(player, false);
        // Unlike stop, this also drops the player's denial timestamp, so neither map keeps an
        // entry for them.
        LAST_DENIAL_NOTICE.remove(player.getUUID());
    }

    private static boolean canFire(ServerPlayer player) {
        return player.isAlive()
                && !player.isSpectator()
                && ImplantData.canUseImplants(player)
                && ImplantData.hasImplant(player, ImplantSlotType.EYE);
    }

    private static LaserRay trace(ServerPlayer player) {
        // Only living, alive, non-spectator entities other than the shooter can be hit; otherwise
        // the result is a block hit or a miss within RANGE.
        HitResult blockOrEntity = ProjectileUtil.getHitResultOnViewVector(
                player,
                (Entity entity) -> entity != player
                        && entity instanceof LivingEntity
                        && entity.isAlive()
                        && !entity.isSpectator(),
                RANGE
        );

        Vec3 start = player.getEyePosition();
        // On a miss, the beam ends at full range along the look vector.
        Vec3 end = blockOrEntity.getType() == HitResult.Type.MISS
                ? start.add(player.getLookAngle().scale(RANGE))
                : blockOrEntity.getLocation();
        return new LaserRay(end, blockOrEntity);
    }

    private static void damageTarget(ServerPlayer player, HitResult hit) {
        if (!(hit instanceof EntityHitResult entityHit)) {
            return;
        }

        Entity target = entityHit.getEntity();
        // Resetting invulnerability frames lets a hit every 2 ticks land instead of being absorbed
        // by the hurt cooldown.
        target.invulnerableTime = 0;
        if (target.hurt(player.damageSources().playerAttack(player), DAMAGE_PER_INTERVAL)) {
            // Fire is set for 20 ticks only when hurt reports that the damage was applied.
            target.igniteForTicks(20);
        }
    }

    private static void explodeAtImpact(ServerPlayer player, ActiveLaser activeLaser, LaserRay ray, long gameTime) {
        if (ray.hit().getType() == HitResult.Type.MISS) {
            return;
        }

        if (ray.end().distanceToSqr(player.getEyePosition()) < EXPLOSION_MIN_DISTANCE_SQ) {
            return;
        }

        if (gameTime < activeLaser.nextExplosionAt) {
            return;
        }

        // The next explosion is due 10 ticks later, and BLOCK interaction lets this blast break
        // blocks.
        activeLaser.nextExplosionAt = gameTime + EXPLOSION_INTERVAL_TICKS;
        player.serverLevel().explode(player, ray.end().x, ray.end().y, ray.end().z, EXPLOSION_RADIUS, Level.ExplosionInteraction.BLOCK);
    }

    private static void showMissingImplantMessage(ServerPlayer player) {
        long gameTime = player.serverLevel().getGameTime();
        // Far-past default so the first notice always shows, without overflowing the subtraction.
        long lastNotice = LAST_DENIAL_NOTICE.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2L);
        // For example, a notice at tick 1000 suppresses further ones until tick 1040.
        if (gameTime - lastNotice < 40L) {
            return;
        }

        player.displayClientMessage(Component.translatable("message.generated_mod.no_laser_eye"), true);
        LAST_DENIAL_NOTICE.put(player.getUUID(), gameTime);
    }

    private static final class ActiveLaser {
        private long inputExpiresAt;
        private long nextDamageAt;
        private long nextExplosionAt;

        private ActiveLaser(long inputExpiresAt, long nextDamageAt) {
            this.inputExpiresAt = inputExpiresAt;
            this.nextDamageAt = nextDamageAt;
            // Explosions share the damage start tick, so both can happen on the beam's first tick.
            this.nextExplosionAt = nextDamageAt;
        }
    }

    /**
     * Holds the beam's end point and the raw hit, so callers can tell misses, block hits and
     * entity hits apart.
     */
    private record LaserRay(Vec3 end, HitResult hit) {
    }
}
