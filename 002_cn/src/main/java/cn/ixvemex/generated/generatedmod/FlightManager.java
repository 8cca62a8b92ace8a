/*
 * Lets a survival player fly while a foot thruster sits in the leg implant slot and implants can
 * be used. A persistent-data flag records that this class granted flight, so only that flight is
 * revoked later. tick refreshes the permission, forces a landing while the player is lying down,
 * resets fall distance, plays a takeoff sound, spawns jet particles and sends the flying state to
 * clients. toggleFlight switches flying on request. Two static per-UUID maps remember the last
 * sent flying state and the time of the last denial message; forget clears the first and tells
 * clients flying has stopped.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Owns survival creative-flight tokens and synchronises the foot thrusters' visual state. */
public final class FlightManager {
    private static final String FLIGHT_GRANTED_KEY = "GeneratedModFootThrusterFlight";
    /**
     * 0.075 is 1.5 times the default 0.05.
     */
    private static final float THRUSTER_FLYING_SPEED = 0.075F;
    private static final float DEFAULT_FLYING_SPEED = 0.05F;

    private static final Map<UUID, Boolean> LAST_FLYING_STATE = new HashMap<>();
    private static final Map<UUID, Long> LAST_DENIAL_NOTICE = new HashMap<>();

    private FlightManager() {
    }

    public static void toggleFlight(ServerPlayer player) {
        boolean hasThruster = ImplantData.hasImplant(player, ImplantSlotType.LEG, GeneratedMod.FOOT_THRUSTER.get());
        if (!hasThruster) {
            showMissingThrusterMessage(player);
            return;
        }
        if (!ImplantData.canUseImplants(player)) {
            showPowerFailureMessage(player);
            return;
        }
        // Players who are lying down, dead or spectating get no toggle and no message.
        if (ImplantData.isLying(player) || !player.isAlive() || player.isSpectator()) {
            return;
        }

        Abilities abilities = player.getAbilities();
        // Grants permission immediately if tick has not yet done so.
        if (!abilities.mayfly) {
            updateFlightPermission(player, true);
        }
        if (!abilities.mayfly) {
            return;
        }

        // onUpdateAbilities sends the new abilities to the client.
        abilities.flying = !abilities.flying;
        player.onUpdateAbilities();
    }

    public static void tick(ServerPlayer player) {
        boolean hasThruster = ImplantData.hasImplant(player, ImplantSlotType.LEG, GeneratedMod.FOOT_THRUSTER.get())
                && ImplantData.canUseImplants(player);
        // Runs on every call, so losing the thruster or implant power revokes flight at the next
        // tick.
        updateFlightPermission(player, hasThruster);

        boolean lying = ImplantData.isLying(player);
        // Lying down forces a landing.
        if (lying && player.getAbilities().flying) {
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }

        boolean effectiveFlying = hasThruster
                && !lying
                && player.getAbilities().flying
                && player.isAlive()
                && !player.isSpectator();

        Boolean previous = LAST_FLYING_STATE.get(player.getUUID());
        if (effectiveFlying) {
            // Cleared on every flying tick, so landing after flight causes no fall damage.
            player.resetFallDistance();
            // The sound plays only on the change from not flying (false or no record) to flying.
            // The previous value is read here, before syncFlightAnimation overwrites it.
            if (!Boolean.TRUE.equals(previous)) {
                player.serverLevel().playSound(
                        null,
                        player.blockPosition(),
                        GeneratedMod.TAKEOFF_SOUND.get(),
                        SoundSource.PLAYERS,
                        1.0F,
                        1.0F
                );
            }
            spawnThrusterEffects(player);
        }

        syncFlightAnimation(player, effectiveFlying);
    }

    public static void forget(ServerPlayer player) {
        Boolean previous = LAST_FLYING_STATE.remove(player.getUUID());
        // Sends "not flying" only if clients were last told the player was flying.
        if (Boolean.TRUE.equals(previous)) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player,
                    new ModNetworking.FlightStatePayload(player.getId(), false)
            );
        }
    }

    private static void updateFlightPermission(ServerPlayer player, boolean hasThruster) {
        Abilities abilities = player.getAbilities();
        // Only flight granted here carries the flag, so creative flight without it is left
        // untouched by the else branch.
        boolean permissionTokenPresent = player.getPersistentData().getBoolean(FLIGHT_GRANTED_KEY);
        boolean changed = false;

        if (hasThruster) {
            if (!permissionTokenPresent) {
                player.getPersistentData().putBoolean(FLIGHT_GRANTED_KEY, true);
            }
            if (!abilities.mayfly) {
                abilities.mayfly = true;
                changed = true;
            }
            // Floats are compared with a tolerance, so tiny rounding differences do not cause a
            // resend every tick.
            if (Math.abs(abilities.getFlyingSpeed() - THRUSTER_FLYING_SPEED) > 0.0001F) {
                abilities.setFlyingSpeed(THRUSTER_FLYING_SPEED);
                changed = true;
            }
        } else if (permissionTokenPresent) {
            player.getPersistentData().remove(FLIGHT_GRANTED_KEY);
            // Creative and spectator players keep their flight; only their speed is reset.
            if (!player.isCreative() && !player.isSpectator() && (abilities.flying || abilities.mayfly)) {
                abilities.flying = false;
                abilities.mayfly = false;
                changed = true;
            }
            if (Math.abs(abilities.getFlyingSpeed() - DEFAULT_FLYING_SPEED) > 0.0001F) {
                abilities.setFlyingSpeed(DEFAULT_FLYING_SPEED);
                changed = true;
            }
        }

        if (changed) {
            player.onUpdateAbilities();
        }
    }

    /**
     * A count of 0 makes sendParticles treat the offsets as a direction scaled by the last
     * argument. Each call therefore emits one flame moving down 0.28 plus part of the player's
     * motion.
     */
    private static void spawnFootJet(ServerPlayer player, Vec3 anchor, Vec3 velocity) {
        // Jets point downward and lean slightly with the player's movement.
        player.serverLevel().sendParticles(
                ParticleTypes.SOUL_FIRE_FLAME,
                anchor.x,
                anchor.y,
                anchor.z,
                0,
                velocity.x * 0.12,
                -0.28 + velocity.y * 0.08,
                velocity.z * 0.12,
                1.0
        );
        // A count of 1 with small offsets scatters a glow particle just below the jet.
        player.serverLevel().sendParticles(
                ParticleTypes.GLOW,
                anchor.x,
                anchor.y - 0.04,
                anchor.z,
                1,
                0.025,
                0.035,
                0.025,
                0.01
        );
    }

    private static void spawnThrusterEffects(ServerPlayer player) {
        double bodyYaw = Math.toRadians(player.yBodyRot);
        // A horizontal vector perpendicular to the body yaw, 0.19 blocks long, places one jet at
        // each foot. At yaw 0 it is (0.19, 0, 0), putting the jets at x ± 0.19.
        Vec3 side = new Vec3(Math.cos(bodyYaw), 0.0, -Math.sin(bodyYaw)).scale(0.19);
        Vec3 velocity = player.getDeltaMovement();
        Vec3 center = player.position().add(0.0, 0.12, 0.0);

        spawnFootJet(player, center.add(side), velocity);
        spawnFootJet(player, center.subtract(side), velocity);

        // Sparks appear every third tick.
        if (player.tickCount % 3 == 0) {
            player.serverLevel().sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    center.x,
                    center.y + 0.04,
                    center.z,
                    3,
                    0.18,
                    0.08,
                    0.18,
                    0.025
            );
        }
    }

    private static void syncFlightAnimation(ServerPlayer player, boolean flying) {
        Boolean previous = LAST_FLYING_STATE.put(player.getUUID(), flying);
        // While flying, the state is resent every 20 ticks, offset by entity id (floorMod keeps
        // negative ids within 0..19). This also reaches trackers that began watching after the
        // last change.
        boolean periodicRefresh = flying && player.tickCount % 20 == Math.floorMod(player.getId(), 20);
        // A null previous value, as after forget, always sends.
        if (previous == null || previous != flying || periodicRefresh) {
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                    player,
                    new ModNetworking.FlightStatePayload(player.getId(), flying)
            );
        }
    }

    private static void showMissingThrusterMessage(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();
        // Messages have a 60-tick cooldown. The default Long.MIN_VALUE / 2 makes the first
        // difference a huge positive number without overflow; Long.MIN_VALUE itself would wrap to
        // a negative value.
        if (now - LAST_DENIAL_NOTICE.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2) >= 60L) {
            player.displayClientMessage(Component.translatable("message.generated_mod.no_foot_thruster"), true);
            LAST_DENIAL_NOTICE.put(player.getUUID(), now);
        }
    }

    private static void showPowerFailureMessage(ServerPlayer player) {
        long now = player.serverLevel().getGameTime();
        // Shares its timestamps with the missing-thruster message, so either message silences the
        // other for 60 ticks.
        if (now - LAST_DENIAL_NOTICE.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2) >= 60L) {
            player.displayClientMessage(Component.translatable("message.generated_mod.implants_unpowered"), true);
            LAST_DENIAL_NOTICE.put(player.getUUID(), now);
        }
    }
}
