/*
 * Runs a server-side channelled beam ability. start records one Cast per player UUID in the shared
 * ACTIVE map and tells the caster's client the phase boundaries, and tick, called with a level,
 * advances every cast in that level's dimension. Each cast aims during charge, spin and release,
 * then damages living entities and may carve terrain while the beam lasts, then shows fading
 * particles until it is removed. All visuals are vanilla particle packets sent straight to every
 * player in the level, placed by geometry helpers built on a basis around the beam axis.
 */
package cn.ixvemex.generated.mod47ef859b;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class EaAbility {
    /**
     * Replacement spin and release-delay values that castTiming uses when the configured pair
     * equals the legacy pair 320/42. The total of 362 ticks stays the same.
     */
    private static final int DEFAULT_SPIN_TICKS = 316;
    private static final int DEFAULT_RELEASE_DELAY_TICKS = 46;
    /**
     * Sent to the client as the sound length and used at beam start to size the screen shake to
     * the remaining sound.
     */
    private static final int SOUND_LENGTH_TICKS = 833;
    private static final int EXPAND_TICKS = 14;
    /**
     * Radius the rift reaches at its far end, whatever BEAM_RADIUS is. The length below is a floor
     * on the configured rift length.
     */
    private static final int MAX_RIFT_RADIUS = 40;
    private static final int MINIMUM_RIFT_LENGTH = 256;
    private static final int LEGACY_SPIN_TICKS = 320;
    private static final int LEGACY_RELEASE_DELAY_TICKS = 42;
    private static final int MINIMUM_RELEASE_DELAY_TICKS = 42;
    /**
     * One Cast per player UUID, so calling start again for a player replaces the running cast.
     * Entries are removed only at the end of tick, after iteration.
     */
    private static final ConcurrentHashMap<UUID, Cast> ACTIVE = new ConcurrentHashMap<>();
    /**
     * Plain dust for the outer layers. The EABeamDustOptions constants below reuse the same
     * colours and sizes for the core and highlight particles.
     */
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1.0F, 0.015F, 0.01F), 2.7F);
    private static final DustParticleOptions DARK_RED = new DustParticleOptions(new Vector3f(0.45F, 0.0F, 0.01F), 3.2F);
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0F, 0.55F, 0.03F), 2.0F);
    private static final EABeamDustOptions RED_CORE = new EABeamDustOptions(new Vector3f(1.0F, 0.015F, 0.01F), 2.7F);
    private static final EABeamDustOptions DARK_RED_CORE = new EABeamDustOptions(new Vector3f(0.45F, 0.0F, 0.01F), 3.2F);
    private static final EABeamDustOptions GOLD_CORE = new EABeamDustOptions(new Vector3f(1.0F, 0.55F, 0.03F), 2.0F);

    private EaAbility() {
    }

    /**
     * Also true while the cinematic manager reports a cast, so both paths count as busy.
     */
    public static boolean isCasting(Player player) {
        return ACTIVE.containsKey(player.getUUID()) || EaCinematicManager.isCasting(player.getUUID());
    }

    /**
     * Fixes the view direction and origin, starts the cast at tick 0 with carvedScale 0, and sends
     * the client cumulative phase ends. Example with CHARGE_TICKS 20 and default timing: spin ends
     * at 20+316=336 and release at 336+46=382, then beam and finish ticks are added. Only a
     * ServerPlayer gets the packet.
     */
    public static void start(ServerLevel level, Player player, ItemStack stack) {
        Vec3 direction = player.getViewVector(1.0F).normalize();
        Vec3 origin = anchorAt(player, direction);
        level.playSound(null, BlockPos.containing(origin), SoundRegistry.EA_FULL.get(), SoundSource.PLAYERS, 5.0F, 1.0F);
        ACTIVE.put(player.getUUID(), new Cast(player.getUUID(), level.dimension(), origin, direction));
        if (player instanceof ServerPlayer serverPlayer) {
            int chargeTicks = ModConfig.CHARGE_TICKS.get();
            CastTiming timing = castTiming();
            int spinEndTicks = chargeTicks + timing.spinTicks();
            int releaseTicks = spinEndTicks + timing.releaseDelayTicks();
            int totalTicks = releaseTicks + ModConfig.BEAM_TICKS.get() + ModConfig.FINISH_TICKS.get();
            ModNetwork.sendCastStart(level, serverPlayer, chargeTicks, spinEndTicks, releaseTicks, ModConfig.BEAM_TICKS.get(), SOUND_LENGTH_TICKS, totalTicks);
        }
    }

    /**
     * Places the origin 0.35 blocks below the eyes and 1.65 blocks ahead along the aim, so the
     * beam starts in front of the player.
     */
    private static Vec3 anchorAt(Player player, Vec3 direction) {
        return player.getEyePosition(1.0F).add(0.0D, -0.35D, 0.0D).add(direction.scale(1.65D));
    }

    /**
     * Linear blend of two unit vectors, renormalised. If the blend is almost zero length, target
     * is returned so that normalize never runs on a near-zero vector.
     */
    private static Vec3 steer(Vec3 current, Vec3 target, double factor) {
        Vec3 mixed = current.scale(1.0D - factor).add(target.scale(factor));
        return mixed.lengthSqr() < 1.0E-8D ? target : mixed.normalize();
    }

    /**
     * Phase bounds are rebuilt from config on every tick, so config changes affect casts already
     * running. Casts in other dimensions are skipped, not removed.
     */
    public static void tick(ServerLevel level) {
        List<UUID> finished = new ArrayList<>();
        for (Cast cast : ACTIVE.values()) {
            if (!cast.dimension.equals(level.dimension())) {
                continue;
            }
            Player player = level.getPlayerByUUID(cast.playerId);
            int charge = ModConfig.CHARGE_TICKS.get();
            CastTiming timing = castTiming();
            int beamStart = charge + timing.spinTicks() + timing.releaseDelayTicks();
            int beamTicks = ModConfig.BEAM_TICKS.get();
            int finishStart = beamStart + beamTicks;
            int totalTicks = finishStart + ModConfig.FINISH_TICKS.get();
            // A cast ends when its player is not found in this level, is dead, or its tick passes
            // totalTicks. The tick equal to totalTicks still renders the aftermath.
            if (player == null || !player.isAlive() || cast.tick > totalTicks) {
                finished.add(cast.playerId);
                continue;
            }
            // Before the beam, the aim moves 55% of the way toward the view each tick, so it
            // trails fast turns. On the beam's first tick it snaps to the exact view and stays
            // fixed through beam and finish.
            if (cast.tick < beamStart) {
                cast.direction = steer(cast.direction, player.getViewVector(1.0F).normalize(), 0.55D);
                cast.origin = anchorAt(player, cast.direction);
            } else if (cast.tick == beamStart) {
                cast.direction = player.getViewVector(1.0F).normalize();
                cast.origin = anchorAt(player, cast.direction);
            }
            if (cast.tick >= beamStart && cast.tick < finishStart) {
                int beamTick = cast.tick - beamStart;
                // Shake lasts for the rest of the sound, at least 20 ticks. Example: a beam
                // starting at cast tick 382 shakes for 833-382=451 ticks.
                if (beamTick == 0) {
                    ModNetwork.sendScreenShake(level, Math.max(20, SOUND_LENGTH_TICKS - cast.tick));
                    broadcast(level, ParticleTypes.EXPLOSION_EMITTER, cast.origin, 3, 0.0D, 0.0D, 0.0D, 0.0D);
                    broadcast(level, ParticleTypes.FLASH, cast.origin, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
                renderImpact(level, cast);
                attack(level, player, cast, beamTick);
            } else if (cast.tick >= finishStart) {
                renderAftermath(level, cast);
            }
            // Increments after processing, so the tick start runs in is tick 0.
            cast.tick++;
        }
        for (UUID id : finished) {
            ACTIVE.remove(id);
        }
    }

    /**
     * The hit box is the axis-aligned box from origin to end, grown by the tip radius. It is a
     * broad box, not a cylinder. Ordinary targets take RIFT_DAMAGE/6 every tick. The dragon is hit
     * at its head every 4th cast tick, scaled 0.25 at beamTick 0 up to 1.0 at beamTick 30 and
     * higher after that. Terrain is carved every 3rd tick only.
     */
    private static void attack(ServerLevel level, Player player, Cast cast, int beamTick) {
        double length = effectiveRiftLength();
        // At the tip the ratio is 1, so the radius is 40 times expansionScale. Once beamTick
        // reaches 14 it is exactly 40, whatever BEAM_RADIUS is.
        int radius = (int) Math.ceil(riftRadiusAt(beamTick, length, length));
        Vec3 end = cast.origin.add(cast.direction.scale(length));
        AABB hitBox = new AABB(cast.origin, end).inflate(radius);
        DamageSource source = level.damageSources().indirectMagic(player, player);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, hitBox, entity -> entity != player && entity.isAlive())) {
            if (target instanceof EnderDragon dragon) {
                if (cast.tick % 4 == 0) {
                    float amount = ModConfig.RIFT_DAMAGE.get() * (0.25F + beamTick / 40.0F);
                    dragon.hurt(dragon.head, DamagePenetration.piercing(dragon, source), amount);
                }
            } else {
                DamagePenetration.hurt(target, source, ModConfig.RIFT_DAMAGE.get() / 6.0F);
            }
        }
        if (ModConfig.DAMAGE_BLOCKS.get()
                && NoblePhantasmDestruction.isTerrainDestructionAllowed(level)
                && cast.tick % 3 == 0) {
            carve(level, cast, beamTick);
        }
    }

    /**
     * Clears only the shell between the scale already carved and the current scale, which is saved
     * in cast.carvedScale so inner volume is not rescanned. Once the scale reaches 1.0 at beamTick
     * 14, every later call returns at once. Centres are spaced along the axis by the current
     * radius, at least 2 blocks.
     */
    private static void carve(ServerLevel level, Cast cast, int beamTick) {
        double length = effectiveRiftLength();
        double scaleNow = expansionScale(beamTick);
        double scalePrev = cast.carvedScale;
        if (scaleNow <= scalePrev) return;
        cast.carvedScale = scaleNow;
        for (double distance = 0.0D; distance <= length; distance += Math.max(2.0D, riftRadiusAtScale(scaleNow, distance, length))) {
            double rOut = riftRadiusAtScale(scaleNow, distance, length);
            double rIn = riftRadiusAtScale(scalePrev, distance, length);
            int r = (int) Math.ceil(rOut);
            // dy counts double in d2, so the vertical half-extent is r/sqrt(2), about 0.707r. The
            // loop bound 0.71 covers it.
            int ry = (int) Math.ceil(rOut * 0.71D);
            BlockPos center = BlockPos.containing(cast.origin.add(cast.direction.scale(distance)));
            double rOut2 = rOut * rOut;
            double rIn2 = rIn * rIn;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    for (int dy = -ry; dy <= ry; dy++) {
                        double d2 = dx * dx + (double) dz * dz + dy * dy * 2.0D;
                        // On the first pass scalePrev is 0, so the whole ellipsoid is cleared.
                        // Later passes skip points inside the previous radius.
                        if (d2 > rOut2 || (scalePrev > 0 && d2 <= rIn2)) continue;
                        pos.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                        BlockState state = level.getBlockState(pos);
                        if (NoblePhantasmDestruction.canShatter(level, pos, state)) {
                            // Flag 18 is UPDATE_CLIENTS plus UPDATE_KNOWN_SHAPE. Clients see the
                            // change, but neighbouring blocks do not get shape updates.
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 18);
                        }
                    }
                }
            }
        }
    }

    private static int effectiveRiftLength() {
        return Math.max(MINIMUM_RIFT_LENGTH, ModConfig.RIFT_LENGTH.get());
    }

    /**
     * The delay is clamped to at least 42. The exact legacy pair spin 320 and delay 42 is mapped
     * to 316 and 46, and other values pass through.
     */
    private static CastTiming castTiming() {
        int spin = ModConfig.SPIN_TICKS.get();
        int delay = Math.max(MINIMUM_RELEASE_DELAY_TICKS, ModConfig.RELEASE_DELAY_TICKS.get());

        if (spin == LEGACY_SPIN_TICKS && delay == LEGACY_RELEASE_DELAY_TICKS) {
            return new CastTiming(DEFAULT_SPIN_TICKS, DEFAULT_RELEASE_DELAY_TICKS);
        }
        return new CastTiming(spin, delay);
    }

    /**
     * Ease-out cubic from 0.12 to 1.0 over 14 ticks. Example: beamTick 7 gives progress 0.5,
     * 1-0.5^3=0.875, and 0.12+0.88*0.875=0.89.
     */
    private static double expansionScale(int beamTick) {
        if (beamTick >= EXPAND_TICKS) return 1.0D;
        if (beamTick <= 0) return 0.12D;
        double progress = beamTick / (double) EXPAND_TICKS;
        return 0.12D + 0.88D * (1.0D - Math.pow(1.0D - progress, 3.0D));
    }

    /**
     * The radius grows from BEAM_RADIUS at the origin to MAX_RIFT_RADIUS at the end along
     * ratio^1.12, then is multiplied by scale. Example with base 4 at half length: 0.5^1.12≈0.46,
     * so 4+0.46*36≈20.6. A length below 1 is treated as 1 to keep the division finite.
     */
    private static double riftRadiusAtScale(double scale, double distance, double length) {
        double ratio = Math.max(0.0D, Math.min(1.0D, distance / Math.max(1.0D, length)));
        double expansion = Math.pow(ratio, 1.12D);
        double base = ModConfig.BEAM_RADIUS.get();
        return (base + expansion * (MAX_RIFT_RADIUS - base)) * scale;
    }

    private static double riftRadiusAt(int beamTick, double distance, double length) {
        return riftRadiusAtScale(expansionScale(beamTick), distance, length);
    }

    private static void broadcast(ServerLevel level, ParticleOptions particle, Vec3 point, int count, double xJitter, double yJitter, double zJitter, double speed) {
        broadcast(level, null, particle, point, count, xJitter, yJitter, zJitter, speed);
    }

    /**
     * The packet's true flag requests long-distance display. It goes to every player in the level
     * regardless of distance, except the one excluded.
     */
    private static void broadcast(ServerLevel level, ServerPlayer excluded, ParticleOptions particle, Vec3 point, int count, double xJitter, double yJitter, double zJitter, double speed) {
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(particle, true, point.x, point.y, point.z, (float) xJitter, (float) yJitter, (float) zJitter, (float) speed, count);
        for (ServerPlayer viewer : level.players()) {
            if (viewer == excluded) {
                continue;
            }
            viewer.connection.send(packet);
        }
    }

    /**
     * Samples get sparser further out: 1-block spacing up to 32, 2 up to 96, 3 beyond, which
     * limits the packet count on long rifts.
     */
    private static double segmentStep(double distance) {
        if (distance <= 32.0D) {
            return 1.0D;
        }
        if (distance <= 96.0D) {
            return 2.0D;
        }
        return 3.0D;
    }

    /**
     * beamTick comes from subtracting the raw configured phase lengths from cast.tick. At each
     * sample, 6 rotating arms each place 3 tube layers of helical dust. The innermost layer uses
     * core dust on alternating samples, with gold highlights. Volume fill, sparks and side
     * branches are added on interleaved modulo patterns, and a sphere marks the tip every 3rd
     * tick.
     */
    private static void renderImpact(ServerLevel level, Cast cast) {
        int beamTick = cast.tick - ModConfig.CHARGE_TICKS.get() - ModConfig.SPIN_TICKS.get() - ModConfig.RELEASE_DELAY_TICKS.get();
        double progress = beamTick / (double) ModConfig.BEAM_TICKS.get();
        double length = effectiveRiftLength();
        for (double distance = 0.0D; distance <= length; distance += segmentStep(distance)) {
            Vec3 point = cast.origin.add(cast.direction.scale(distance));
            double ratio = Math.max(0.0D, Math.min(1.0D, distance / length));
            double wave = 0.5D + 0.9D * Math.sin(progress * Math.PI);
            double beamRadius = riftRadiusAt(beamTick, distance, length);
            double tubeWidth = 0.12D + beamRadius * 0.13D;
            double angle = beamTick * 0.42D + distance * (0.3D + ratio * 0.22D);
            for (int arm = 0; arm < 6; arm++) {
                double armAngle = angle + arm * Math.PI * 2.0D / 6.0D;
                for (int tube = 0; tube < 3; tube++) {
                    // The three layers sit at 0.68, 0.84 and 1.0 of the beam radius.
                    double layer = 0.68D + tube * 0.16D;
                    double tubeRadius = beamRadius * layer;
                    Vec3 spiralPoint = helicalPoint(point, cast.direction, tubeRadius, armAngle,
                            tubeWidth * (0.8D + ratio * 0.7D), beamTick * 0.12D + arm);
                    if (tube == 0) {
                        if (((int) distance + beamTick) % 2 == 0) {
                            send(level, arm % 2 == 0 ? RED_CORE : DARK_RED_CORE, spiralPoint, 1);
                        }
                    } else {
                        send(level, arm % 2 == 0 ? RED : DARK_RED, spiralPoint, 1);
                    }
                    if (tube == 0 && ((int) distance + arm + beamTick) % 3 == 0) {
                        send(level, GOLD_CORE, spiralPoint.add(cast.direction.scale(0.2D)), 1);
                    }
                }
            }
            // Grows from 2 particles at the origin to 6 at the far end, since floor(ratio*4)
            // reaches 4 only at ratio 1.
            int volumeCount = 2 + (int) Math.floor(ratio * 4.0D);
            if (((int) distance + beamTick) % 2 == 0) {
                renderParticleVolume(level, point, cast.direction, beamRadius * 0.42D, beamTick + (int) distance, volumeCount, GOLD_CORE, RED_CORE);
            }
            if (((int) distance + beamTick) % 4 == 0) {
                broadcast(level, ParticleTypes.ELECTRIC_SPARK, point, 1 + (int) Math.floor(ratio * 3.0D),
                        beamRadius * 0.3D, beamRadius * 0.3D, beamRadius * 0.3D, 0.025D + ratio * 0.035D);
            }
            if (beamTick % 2 == 0
                    && ((int) distance + beamTick) % 5 == 0) {
                renderBeamExtensions(level, point, cast.direction, beamRadius, ratio, beamTick);
            }
        }
        Vec3 end = cast.origin.add(cast.direction.scale(length));
        if (beamTick % 3 == 0) {
            double tipRadius = riftRadiusAt(beamTick, length, length);
            double endRadius = tipRadius * (0.62D + 0.08D * Math.sin(progress * Math.PI));
            renderSphereShell(level, end, cast.direction, endRadius, beamTick, 6, 14, RED, GOLD);
            broadcast(level, ParticleTypes.EXPLOSION, end, 8, endRadius * 0.5D, endRadius * 0.5D, endRadius * 0.5D, 0.08D);
            broadcast(level, ParticleTypes.ELECTRIC_SPARK, end, 24, endRadius * 0.6D, endRadius * 0.6D, endRadius * 0.6D, 0.08D);
        }
    }

    /**
     * Four branches 90° apart, rotating 0.19 rad per tick. Each places three points outward from
     * 0.62 of the beam radius with an axial wobble, and the middle point is gold.
     */
    private static void renderBeamExtensions(ServerLevel level, Vec3 center, Vec3 direction, double beamRadius, double ratio, int tick) {
        Vec3 side = sideVector(direction);
        Vec3 up = side.cross(direction).normalize();
        double reach = 0.8D + beamRadius * (0.22D + ratio * 0.24D);
        for (int branch = 0; branch < 4; branch++) {
            double angle = tick * 0.19D + branch * Math.PI / 2.0D;
            Vec3 radial = side.scale(Math.cos(angle)).add(up.scale(Math.sin(angle)));
            Vec3 start = center.add(radial.scale(beamRadius * 0.62D));
            for (int segment = 1; segment <= 3; segment++) {
                double progress = segment / 3.0D;
                Vec3 point = start.add(radial.scale(reach * progress))
                        .add(direction.scale(Math.sin(tick * 0.17D + branch + progress) * 0.28D * (1.0D + ratio)));
                send(level, segment == 2 ? GOLD : RED, point, 1);
            }
        }
    }

    /**
     * fade runs from 1 to 0 over FINISH_TICKS. Radii are the full-scale rift radius times fade,
     * never below 0.12 of it. Example: a radius of 40 at fade 0.5 gives 20, so arms = 10, capped
     * between 1 and 12. Sample spacing shrinks with the radius, but never below 2 blocks.
     */
    private static void renderAftermath(ServerLevel level, Cast cast) {
        int finishTick = cast.tick - ModConfig.CHARGE_TICKS.get() - ModConfig.SPIN_TICKS.get() - ModConfig.RELEASE_DELAY_TICKS.get() - ModConfig.BEAM_TICKS.get();
        double length = effectiveRiftLength();
        double fade = 1.0D - finishTick / (double) ModConfig.FINISH_TICKS.get();
        for (double distance = 0.0D; distance <= length; distance += Math.max(2.0D, riftRadiusAtScale(1.0D, distance, length) * Math.max(0.12D, fade) * 0.8D)) {
            Vec3 point = cast.origin.add(cast.direction.scale(distance));
            double radius = riftRadiusAtScale(1.0D, distance, length) * Math.max(0.12D, fade);
            int arms = Math.max(1, Math.min(12, (int) (radius * 0.5D)));
            for (int arm = 0; arm < arms; arm++) {
                double angle = finishTick * 0.16D + distance * 0.09D + arm * Math.PI * 2.0D / arms;
                send(level, arm % 2 == 0 ? RED : GOLD, helicalPoint(point, cast.direction, radius, angle, radius * 0.14D, angle), 1);
            }
        }
        if (finishTick % 3 == 0) {
            Vec3 end = cast.origin.add(cast.direction.scale(length));
            broadcast(level, ParticleTypes.REVERSE_PORTAL, end, 20, 3.0D * fade, 2.0D * fade, 3.0D * fade, 0.08D);
            broadcast(level, ParticleTypes.ASH, end, 18, 3.0D * fade, 1.4D * fade, 3.0D * fade, 0.03D);
        }
    }

    /**
     * Latitude runs from 1 to latitudes-1, so the poles are skipped. Rings rotate faster at higher
     * latitude, and every 5th diagonal uses the inner particle.
     */
    private static void renderSphereShell(ServerLevel level, Vec3 center, Vec3 direction, double radius, int tick, int latitudes, int longitudes, ParticleOptions outer, ParticleOptions inner) {
        for (int latitude = 1; latitude < latitudes; latitude++) {
            double polar = Math.PI * latitude / latitudes;
            for (int longitude = 0; longitude < longitudes; longitude++) {
                double angle = longitude * Math.PI * 2.0D / longitudes + tick * (0.018D + latitude * 0.003D);
                Vec3 point = spherePoint(center, direction, radius, polar, angle);
                send(level, (longitude + latitude + tick) % 5 == 0 ? inner : outer, point, 1);
            }
        }
    }

    private static void renderOrbitalShell(ServerLevel level, Vec3 center, Vec3 direction, double radius, double phase, double depth, int points, ParticleOptions particle) {
        for (int i = 0; i < points; i++) {
            double angle = phase + i * Math.PI * 2.0D / points;
            send(level, particle, helicalPoint(center, direction, radius, angle, depth, phase), 1);
        }
    }

    /**
     * The golden-angle step of 2.399963 rad spreads points without clustering. The radius factor
     * 0.45+(0..15)/22 ranges from 0.45 to about 1.13 of radius.
     */
    private static void renderParticleVolume(ServerLevel level, Vec3 center, Vec3 direction, double radius, int seed, int count, ParticleOptions outer, ParticleOptions inner) {
        for (int i = 0; i < count; i++) {
            double polar = (seed * 0.37D + i * 2.399963D) % Math.PI;
            double angle = seed * 0.19D + i * 2.399963D;
            double localRadius = radius * (0.45D + ((seed + i * 7) & 15) / 22.0D);
            send(level, i % 4 == 0 ? inner : outer, spherePoint(center, direction, localRadius, polar, angle), 1);
        }
    }

    /**
     * Polar angle is measured from the beam direction, so polar 0 lies straight ahead along the
     * axis.
     */
    private static Vec3 spherePoint(Vec3 center, Vec3 direction, double radius, double polar, double angle) {
        Vec3 side = sideVector(direction);
        Vec3 up = side.cross(direction).normalize();
        double axial = Math.cos(polar) * radius;
        double ring = Math.sin(polar) * radius;
        return center.add(direction.scale(axial)).add(side.scale(Math.cos(angle) * ring)).add(up.scale(Math.sin(angle) * ring));
    }

    /**
     * Offsets a ring point along the axis by sin(2*angle+phase)*depth, which makes the ring wave
     * back and forth.
     */
    private static Vec3 helicalPoint(Vec3 center, Vec3 direction, double radius, double angle, double depth, double phase) {
        return ringPoint(center, direction, radius, angle).add(direction.scale(Math.sin(angle * 2.0D + phase) * depth));
    }

    private static Vec3 ringPoint(Vec3 center, Vec3 direction, double radius, double angle) {
        Vec3 side = sideVector(direction);
        Vec3 up = side.cross(direction).normalize();
        return center.add(side.scale(Math.cos(angle) * radius)).add(up.scale(Math.sin(angle) * radius));
    }

    /**
     * A perpendicular from the cross product with world up. When direction is nearly vertical
     * (lengthSqr under 0.01), world X is used instead. Callers then take side × direction to
     * finish the basis.
     */
    private static Vec3 sideVector(Vec3 direction) {
        Vec3 side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.lengthSqr() < 0.01D) {
            side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        return side.normalize();
    }

    /**
     * Zero spread and zero speed, so the particle appears exactly at point.
     */
    private static void send(ServerLevel level, ParticleOptions particle, Vec3 point, int count) {
        broadcast(level, particle, point, count, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private static void emit(ServerLevel level, ParticleOptions particle, Vec3 point, int count, double jitter, double speed) {
        broadcast(level, particle, point, count, jitter, jitter, jitter, speed);
    }

    /**
     * Mutable state for one cast, changed only from tick and its helpers. origin and direction
     * follow the player until beam start. tick counts ticks since start. carvedScale is the
     * highest expansion scale already carved.
     */
    private static final class Cast {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private Vec3 origin;
        private Vec3 direction;
        private int tick;
        private double carvedScale;

        private Cast(UUID playerId, ResourceKey<Level> dimension, Vec3 origin, Vec3 direction) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.origin = origin;
            this.direction = direction;
        }
    }

    private record CastTiming(int spinTicks, int releaseDelayTicks) {
    }
}
