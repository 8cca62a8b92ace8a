/*
 * Keeps server-side state for each player's blade arm implant. `handleInput` applies client
 * actions to a `BladeState` keyed by player UUID: a held thrust, a spin toggle and a raise flag.
 * `tick` then advances the thrust dash and spin attack once per server tick. `sync` broadcasts the
 * state to every client after each input and on a staggered 10-tick heartbeat. The static maps
 * outlive the player entity, so `forget` has to run on logout and clone, or stale entries stay.
 * Denial messages share a per-player 40-tick cooldown.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class BladeArmManager {
    public static final int ACTION_THRUST = 0;
    public static final int ACTION_SPIN = 1;
    public static final int ACTION_RELEASE_THRUST = 2;
    public static final int ACTION_RAISE = 3;

    /**
     * The full state is rebroadcast every 10 ticks, so a client that missed an input packet
     * catches up within half a second at 20 ticks per second.
     */
    private static final int STATE_HEARTBEAT_TICKS = 10;
    private static final int THRUST_TICKS = 5;
    private static final int SPIN_TICKS = 20;
    private static final DustParticleOptions BLADE_DUST =
            new DustParticleOptions(new Vector3f(0.20F, 0.95F, 1.0F), 1.25F);
    /**
     * Entries are created lazily by `handleInput` or `tick`. They are removed by `tick` once the
     * implant is gone, or by `forget`.
     */
    private static final Map<UUID, BladeState> STATES = new HashMap<>();
    /**
     * Holds the player's `tickCount` at the last denial message, compared against
     * `DENIAL_COOLDOWN_TICKS`.
     */
    private static final Map<UUID, Long> LAST_DENIAL_TICK = new HashMap<>();
    private static final int DENIAL_COOLDOWN_TICKS = 40;

    private BladeArmManager() {
    }

    public static boolean isInstalled(ServerPlayer player) {
        return ImplantData.hasImplant(player, ImplantSlotType.ARM, GeneratedMod.BLADE_ARM.get());
    }

    public static boolean canUse(ServerPlayer player) {
        return player.isAlive()
                && !player.isSpectator()
                && ImplantData.canUseImplants(player)
                && isInstalled(player);
    }

    /**
     * Installation is checked before usability, so a player without the arm sees the "no blade
     * arm" message rather than the unpowered one. Every accepted input ends in an immediate
     * broadcast, whatever the action.
     */
    public static void handleInput(ServerPlayer player, int action, boolean active) {
        if (!isInstalled(player)) {
            notifyDenied(player, false);
            return;
        }
        if (!canUse(player)) {
            notifyDenied(player, true);
            return;
        }

        BladeState state = STATES.computeIfAbsent(player.getUUID(), ignored -> new BladeState());
        if (action == ACTION_THRUST) {
            // A dash starts only on the rising edge. Repeated press packets while already
            // thrusting do not refill `thrustTicks` or re-enable damage.
            if (active && !state.thrusting) {
                state.thrustTicks = THRUST_TICKS;
                state.thrustDamageApplied = false;
                player.playSound(SoundEvents.TRIDENT_THROW.value(), 0.8F, 1.5F);
            }
            state.thrusting = active;
        } else if (action == ACTION_SPIN && active) {
            // Each press flips the spin, and release packets are ignored. Switching it off zeroes
            // the counter, so the heartbeat reports 0.
            state.spinning = !state.spinning;
            state.spinTicks = state.spinning ? SPIN_TICKS : 0;
            if (state.spinning) {
                player.playSound(SoundEvents.TRIDENT_RIPTIDE_1.value(), 0.9F, 1.05F);
            }
        } else if (action == ACTION_RAISE) {
            state.raised = active;
        }
        sync(player, state, true);
    }

    public static void tick(ServerPlayer player) {
        boolean installed = isInstalled(player);
        BladeState state = STATES.get(player.getUUID());
        // Once the implant is removed, the entry is dropped and a single all-false payload tells
        // clients to clear the visuals. Later ticks find `state` null and send nothing.
        if (!installed) {
            if (state != null) {
                STATES.remove(player.getUUID());
                PacketDistributor.sendToAllPlayers(new ModNetworking.BladeArmStatePayload(
                        player.getId(),
                        false,
                        false,
                        false,
                        false,
                        false,
                        0,
                        0));
            }
            return;
        }
        if (state == null) {
            state = new BladeState();
            STATES.put(player.getUUID(), state);
        }

        // While the implants are unusable, every action is cancelled, but the entry is kept, so
        // the heartbeat still reports the cleared flags.
        if (!canUse(player)) {
            state.thrusting = false;
            state.raised = false;
            state.spinning = false;
            state.thrustTicks = 0;
            state.spinTicks = 0;
        } else {
            // `thrust` runs every tick while the key is held, but it acts only while `thrustTicks`
            // is above 0. Releasing the key zeroes the counter, so a new press is needed for
            // another dash.
            if (state.thrusting) {
                thrust(player, state);
            } else {
                state.thrustTicks = 0;
            }

            if (state.spinning) {
                spinAttack(player, state);
                // A spin deals damage on each of its 20 ticks, then ends on its own. A target that
                // stays in range takes up to 20 × 18 damage.
                state.spinTicks = Math.max(0, state.spinTicks - 1);
                if (state.spinTicks == 0) {
                    state.spinning = false;
                }
            }
        }

        // Periodic state broadcast, staggered per player by entity id
        if (player.tickCount % STATE_HEARTBEAT_TICKS == Math.floorMod(player.getId(), STATE_HEARTBEAT_TICKS)) {
            // Example: entity id 23 syncs whenever `tickCount % 10 == 3`. `floorMod` keeps
            // negative ids within 0..9.
            sync(player, state, false);
        }
    }

    /**
     * The blade runs from 55% of body height to a tip 4 blocks along the look vector. Each active
     * tick moves the player 0.8 blocks, so the 5 ticks dash up to 4 blocks. Damage is applied once
     * per dash, on its first tick. A blocked step skips the move but still deals damage and spawns
     * particles.
     */
    private static void thrust(ServerPlayer player, BladeState state) {
        Vec3 look = player.getLookAngle().normalize();
        Vec3 start = player.position().add(0.0D, player.getBbHeight() * 0.55D, 0.0D);
        Vec3 tip = start.add(look.scale(4.0D));
        Vec3 step = look.scale(0.80D);
        if (state.thrustTicks > 0) {
            Vec3 nextPos = player.position().add(step);
            if (!blocked(player, nextPos)) {
                player.setPos(nextPos.x, nextPos.y, nextPos.z);
                // Marks the player so the server-side position change is pushed to the client
                // instead of being overridden by client movement.
                player.hurtMarked = true;
            }
            if (!state.thrustDamageApplied) {
                damageAlongPath(player, start, tip, 16.0F, 0.45D);
                state.thrustDamageApplied = true;
            }
            player.serverLevel().sendParticles(BLADE_DUST, tip.x, tip.y, tip.z,
                    5, 0.18D, 0.18D, 0.18D, 0.03D);
            state.thrustTicks--;
        }
    }

    /**
     * Every living entity, other than the player, within 9 blocks of the player's bounding box
     * takes 18 damage each tick. Clearing `invulnerableTime` lets each tick's hit land despite the
     * usual post-hit immunity.
     */
    private static void spinAttack(ServerPlayer player, BladeState state) {
        Vec3 center = player.position().add(0.0D, 1.0D, 0.0D);
        AABB box = player.getBoundingBox().inflate(9.0D);
        for (LivingEntity target : player.serverLevel().getEntitiesOfClass(LivingEntity.class, box,
                entity -> entity != player && entity.isAlive() && !entity.isSpectator())) {
            target.invulnerableTime = 0;
            target.hurt(player.damageSources().playerAttack(player), 18.0F);
        }

        // Twelve dust points are spaced π/6 (30°) apart on a 3.5-block ring that turns 0.65 rad
        // per tick, with a vertical wobble of ±0.8.
        for (int i = 0; i < 12; i++) {
            double angle = player.tickCount * 0.65D + i * Math.PI / 6.0D;
            Vec3 particlePos = center.add(Math.cos(angle) * 3.5D, Math.sin(angle * 1.7D) * 0.8D, Math.sin(angle) * 3.5D);
            player.serverLevel().sendParticles(BLADE_DUST, particlePos.x, particlePos.y, particlePos.z,
                    1, 0.04D, 0.04D, 0.04D, 0.0D);
        }
    }

    /**
     * Samples the segment about every half block. For the 4-block thrust, `samples` is ceil(4 × 2)
     * = 8, giving 9 probe boxes, each inflated by `radius`.
     */
    private static void damageAlongPath(ServerPlayer player, Vec3 start, Vec3 end, float damage, double radius) {
        Vec3 delta = end.subtract(start);
        int samples = Math.max(1, (int) Math.ceil(delta.length() * 2.0D));
        // An entity is added to `hit` only when `hurt` accepts the damage. Each target is hit at
        // most once, but one that refused damage is tried again at later sample points.
        Set<Integer> hit = new HashSet<>();
        for (int i = 0; i <= samples; i++) {
            Vec3 point = start.add(delta.scale((double) i / samples));
            AABB box = new AABB(point, point).inflate(radius);
            for (LivingEntity target : player.serverLevel().getEntitiesOfClass(LivingEntity.class, box,
                    entity -> entity != player && entity.isAlive() && !entity.isSpectator() && !hit.contains(entity.getId()))) {
                target.invulnerableTime = 0;
                if (target.hurt(player.damageSources().playerAttack(player), damage)) {
                    hit.add(target.getId());
                }
            }
        }
    }

    private static boolean blocked(ServerPlayer player, Vec3 target) {
        // Shifts the current bounding box by the intended offset and asks the level whether that
        // box overlaps anything.
        AABB testBox = player.getBoundingBox().move(target.subtract(player.position()));
        return !player.serverLevel().noCollision(player, testBox);
    }

    private static void sync(ServerPlayer player, BladeState state, boolean immediate) {
        // `canUse` is evaluated again here, so clients learn whether the arm is powered along with
        // the action flags.
        state.lastSyncTick = player.tickCount;
        PacketDistributor.sendToAllPlayers(new ModNetworking.BladeArmStatePayload(
                player.getId(),
                true,
                canUse(player),
                state.thrusting,
                state.raised,
                state.spinning,
                state.thrustTicks,
                state.spinTicks));
    }

    /**
     * The boolean only picks the message key. Messages go to the action bar and are dropped if one
     * was shown less than 40 ticks ago.
     */
    private static void notifyDenied(ServerPlayer player, boolean installed) {
        long now = player.tickCount;
        Long last = LAST_DENIAL_TICK.get(player.getUUID());
        if (last != null && now - last < DENIAL_COOLDOWN_TICKS) {
            return;
        }
        LAST_DENIAL_TICK.put(player.getUUID(), now);
        player.displayClientMessage(Component.translatable(installed
                ? "message.generated_mod.implants_unpowered"
                : "message.generated_mod.no_blade_arm"), true);
    }

    public static void forget(ServerPlayer player) {
        STATES.remove(player.getUUID());
        LAST_DENIAL_TICK.remove(player.getUUID());
    }

    /**
     * `thrustDamageApplied` limits a dash to one damage pass. `thrustTicks` and `spinTicks` count
     * down the remaining active ticks of each move.
     */
    private static final class BladeState {
        private boolean thrusting;
        private boolean raised;
        private boolean thrustDamageApplied;
        private boolean spinning;
        private int thrustTicks;
        private int spinTicks;
        private long lastSyncTick;
    }
}
