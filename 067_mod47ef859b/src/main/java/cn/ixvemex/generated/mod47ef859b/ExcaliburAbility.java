/*
 * Runs a charged beam ability on the server, tracking one Cast per player in a concurrent map
 * keyed by UUID that moves through the CHARGING, WINDUP and FIRING phases. startCharge registers a
 * cast, release or the per-level tick advances it, and tick drives each phase's particles, beam
 * damage, terrain carving and impact crater until the beam and aftermath durations run out.
 * Clients learn of charge, completion, windup, fire and cancel through ModNetwork messages, while
 * particles and sound stops go out as raw packets to every player in the level. A Params bundle
 * supplies the tuning values, which Cast copies and clamps; tick must be called once per
 * ServerLevel, as each call handles only casts from its own dimension.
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
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Static-only holder: the private constructor blocks instances, and all state lives in the shared
 * ACTIVE map.
 */
public final class ExcaliburAbility {
    public static final int USE_DURATION = 72000;

    /**
     * Windup length used by trueSword: 48 ticks, or 2.4 seconds at the game's 20 ticks per second.
     */
    public static final int WINDUP_TICKS = 48;

    /**
     * At most one cast per player; any entry blocks a new startCharge for that player. Entries
     * leave the map on cancel, completion, death, leaving the level, abort or forget.
     */
    private static final ConcurrentHashMap<UUID, Cast> ACTIVE = new ConcurrentHashMap<UUID, Cast>();
    /**
     * Warm gold dust at scale 2.4, drawn along the beam body and in the aftermath mushroom cloud.
     */
    private static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.16F), 2.4F);

    /**
     * Spacing in blocks between carve slab centres along the beam. Each slab reaches 0.75 of this
     * (2.25 blocks) either side of its centre, so neighbouring slabs 3 blocks apart overlap by 1.5
     * blocks and leave no gaps.
     */
    private static final double SAMPLE_STEP = 3.0;

    /**
     * Spacing of beam particle points, and also how far the drawn beam front advances per beam
     * tick.
     */
    private static final double PARTICLE_STEP = 6.0;

    /**
     * Beam length carved per tick. With 3-block samples, a front at 0 carves slabs at 0, 3 and 6,
     * then stores 8; the next tick carves 8, 11 and 14.
     */
    private static final double CARVE_PER_TICK = 8.0;

    /**
     * Number of horizontal crater layers hollowed per tick once the crater starts.
     */
    private static final int CRATER_LAYERS_PER_TICK = 3;

    /**
     * Impact points closer than this to the beam origin are not used: the protected-block search
     * starts here, and a ground point nearer than this falls back to the beam end.
     */
    private static final double MIN_IMPACT_DISTANCE = 48.0;

    /**
     * Phases only move forward: CHARGING, then WINDUP (or straight to FIRING), then FIRING.
     */
    private enum Phase { CHARGING, WINDUP, FIRING }

    private ExcaliburAbility() {
    }

    /**
     * True only while charging; a cast in windup or firing returns false.
     */
    public static boolean isCharging(Player player) {
        Cast cast = ACTIVE.get(player.getUUID());
        return cast != null && cast.phase == Phase.CHARGING;
    }

    /**
     * Uses config-based true sword parameters, read fresh on each call.
     */
    public static void startCharge(ServerLevel level, Player player, ItemStack stack) {
        startCharge(level, player, stack, Params.trueSword());
    }

    /**
     * Refuses when the player already has a cast in any phase or the Excalibur item is on
     * cooldown, which also applies to borrowed casts. Borrowed casts must in addition pass
     * RemoteVictoryCaster.isOnCooldown.
     */
    public static void startCharge(ServerLevel level, Player player, ItemStack stack, Params params) {
        UUID id = player.getUUID();
        Cast existing = ACTIVE.get(id);
        if (existing != null || player.getCooldowns().isOnCooldown(GeneratedMod.EXCALIBUR.get())) {
            return;
        }
        if (params.borrowed && RemoteVictoryCaster.isOnCooldown(player)) {
            return;
        }
        // Volumes above 1 make the sound carry farther; borrowed casts use the quieter variant.
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                params.borrowed ? SoundRegistry.EXCALIBUR_FAKE_CHARGE.get()
                        : SoundRegistry.EXCALIBUR_CHARGE.get(),
                SoundSource.PLAYERS, params.borrowed ? 5.0F : 6.0F, 1.0F);
        // A new Cast starts in CHARGING at tick 0. Clients then receive the charge length and
        // intensity so they can run their own charge effects.
        ACTIVE.put(id, new Cast(id, level.dimension(), params));
        ModNetwork.sendExcaliburCharge(level, id, params.chargeTicks, params.intensity);
    }

    /**
     * Only a charging cast reacts. The charge sound stops in both branches: an incomplete charge
     * is dropped with a cancel message, and a complete one moves into windup rather than firing at
     * once.
     */
    public static void release(ServerLevel level, Player player) {
        Cast cast = ACTIVE.get(player.getUUID());
        if (cast == null || cast.phase != Phase.CHARGING) {
            return;
        }
        stopChargeSound(level, cast);
        if (!cast.complete) {
            ACTIVE.remove(player.getUUID());
            ModNetwork.sendExcaliburCancel(level, player.getUUID());
            return;
        }
        beginWindup(level, player, cast);
    }

    /**
     * Borrowed casts must succeed at RemoteVictoryCaster.commitBorrowedItem before windup; on
     * false the cast is dropped and clients are told to cancel.
     */
    private static void beginWindup(ServerLevel level, Player player, Cast cast) {
        if (cast.borrowed && !RemoteVictoryCaster.commitBorrowedItem(
                level, player, cast.hand, cast.sourceItem)) {
            ACTIVE.remove(player.getUUID());
            ModNetwork.sendExcaliburCancel(level, player.getUUID());
            return;
        }
        // tick resets so tickWindup counts from 0 up to windupTicks.
        cast.phase = Phase.WINDUP;
        cast.tick = 0;
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                cast.borrowed ? SoundRegistry.EXCALIBUR_FAKE_RELEASE.get()
                        : SoundRegistry.EXCALIBUR_RELEASE.get(),
                SoundSource.PLAYERS, cast.borrowed ? 7.0F : 9.0F, 1.0F);
        ModNetwork.sendExcaliburWindup(level, player.getUUID(), cast.windupTicks);
    }

    /**
     * Removes the cast in any phase. Charging and windup casts get their sound stopped and a
     * cancel message; a cast already firing is just removed, so its damage, carving and particles
     * stop with no message.
     */
    public static void abort(ServerLevel level, Player player) {
        Cast cast = ACTIVE.remove(player.getUUID());
        if (cast == null) {
            return;
        }
        if (cast.phase == Phase.CHARGING) {
            stopChargeSound(level, cast);
            ModNetwork.sendExcaliburCancel(level, player.getUUID());
        } else if (cast.phase == Phase.WINDUP) {
            stopSound(level, cast.borrowed ? SoundRegistry.EXCALIBUR_FAKE_RELEASE.get()
                    : SoundRegistry.EXCALIBUR_RELEASE.get());
            ModNetwork.sendExcaliburCancel(level, player.getUUID());
        }
    }

    /**
     * Drops the cast silently: no sound stop and no client message.
     */
    public static void forget(UUID id) {
        ACTIVE.remove(id);
    }

    /**
     * Removals found here are collected in finished and applied after the loop, although
     * tickCharge also removes and fire re-inserts entries mid-loop. ConcurrentHashMap iterators
     * tolerate both.
     */
    public static void tick(ServerLevel level) {
        List<UUID> finished = new ArrayList<UUID>();
        for (Cast cast : ACTIVE.values()) {
            // Each level's tick handles only casts begun in that level's dimension.
            if (!cast.dimension.equals(level.dimension())) {
                continue;
            }
            // The lookup is limited to this level, so a player who died, logged out or changed
            // dimension ends the cast. Charging and windup casts get their sound stopped and a
            // cancel message; a firing cast just ends.
            Player player = level.getPlayerByUUID(cast.playerId);
            if (player == null || !player.isAlive()) {
                finished.add(cast.playerId);
                if (cast.phase == Phase.CHARGING) {
                    stopChargeSound(level, cast);
                    ModNetwork.sendExcaliburCancel(level, cast.playerId);
                } else if (cast.phase == Phase.WINDUP) {
                    stopSound(level, cast.borrowed ? SoundRegistry.EXCALIBUR_FAKE_RELEASE.get()
                            : SoundRegistry.EXCALIBUR_RELEASE.get());
                    ModNetwork.sendExcaliburCancel(level, cast.playerId);
                }
                continue;
            }
            // Only the firing phase can set done; the other phases leave the map through their own
            // removals.
            if (cast.phase == Phase.CHARGING) {
                tickCharge(level, player, cast);
            } else if (cast.phase == Phase.WINDUP) {
                tickWindup(level, player, cast);
            } else {
                tickBeam(level, player, cast);
                if (cast.done) {
                    finished.add(cast.playerId);
                }
            }
        }
        for (UUID id : finished) {
            ACTIVE.remove(id);
        }
    }

    private static void tickCharge(ServerLevel level, Player player, Cast cast) {
        // The ternary binds looser than &&, so each branch is a full pair. Borrowed casts need
        // RemoteVictoryCaster.isHolding and the recorded source item still in the recorded hand;
        // true sword casts need the player still actively using Excalibur.
        boolean stillUsing = cast.borrowed
                ? RemoteVictoryCaster.isHolding(player.getUUID())
                && player.getItemInHand(cast.hand).is(cast.sourceItem)
                : player.isUsingItem()
                && player.getUseItem().is(GeneratedMod.EXCALIBUR.get());
        // On letting go, a complete true sword charge fires at once and skips windup, while
        // incomplete or borrowed charges cancel. fire puts the cast back into the map just removed
        // here.
        if (!stillUsing) {
            ACTIVE.remove(player.getUUID());
            stopChargeSound(level, cast);
            if (cast.complete && !cast.borrowed) {
                fire(level, player, cast);
            } else {
                if (cast.borrowed) {
                    RemoteVictoryCaster.forget(player.getUUID());
                }
                ModNetwork.sendExcaliburCancel(level, player.getUUID());
            }
            return;
        }
        // Borrowed charges time out when held more than 200 ticks past full charge; with
        // chargeTicks 60, the check trips once tick has reached 261. True sword charges have no
        // such limit here.
        if (cast.borrowed && cast.tick > cast.chargeTicks + 200) {
            ACTIVE.remove(player.getUUID());
            RemoteVictoryCaster.forget(player.getUUID());
            stopChargeSound(level, cast);
            ModNetwork.sendExcaliburCancel(level, player.getUUID());
            return;
        }
        // The increment comes before the particles so the progress ratio reaches exactly 1 on the
        // completion tick.
        cast.tick++;
        chargeParticles(level, player, cast);
        // Completion fires once, when tick first reaches chargeTicks. chargeTicks is not clamped,
        // so a value of 0 or less completes on the first tick.
        if (!cast.complete && cast.tick >= cast.chargeTicks) {
            cast.complete = true;
            ModNetwork.sendExcaliburComplete(level, player.getUUID());
            broadcast(level, ParticleTypes.FLASH, swordPoint(player, 0.0), 1, 0.0, 0.0, 0.0, 0.0);
            // At intensity 1 the count is 90, giving rings at indices 0, 6, …, 84: 15 rings, radii
            // 1.0 to 6.04.
            groundBurst(level, player, scaled(cast, 90.0F), 0.55);
        }
    }

    /**
     * windupTicks is at least 1, so the windup always shows at least one tick of particles before
     * fire.
     */
    private static void tickWindup(ServerLevel level, Player player, Cast cast) {
        cast.tick++;
        windupParticles(level, player, cast);
        if (cast.tick >= cast.windupTicks) {
            fire(level, player, cast);
        }
    }

    /**
     * Beam ticks 1 to beamTicks draw, damage and carve; the next aftermathTicks ticks only draw.
     * The first tick after that sets done. For beam 80 and aftermath 40, done is set on tick 121.
     */
    private static void tickBeam(ServerLevel level, Player player, Cast cast) {
        int beamTicks = cast.beamTicks;
        int aftermathTicks = cast.aftermathTicks;
        cast.tick++;
        if (cast.tick <= beamTicks) {
            beamParticles(level, cast);
            attack(level, player, cast, cast.tick);
            // Carving and the crater, including the crater's blast damage, run only when both the
            // config flag and NoblePhantasmDestruction allow terrain destruction.
            if (ModConfig.EXCALIBUR_DAMAGE_BLOCKS.get()
                    && NoblePhantasmDestruction.isTerrainDestructionAllowed(level)) {
                carve(level, cast);
                impactCrater(level, player, cast);
            }
        } else if (cast.tick <= beamTicks + aftermathTicks) {
            aftermathParticles(level, cast, cast.tick - beamTicks);
        } else {
            cast.done = true;
        }
    }

    /**
     * Freezes the beam frame at the moment of firing. The origin sits 0.25 below eye height and
     * 1.35 blocks ahead along the look, and later ticks reuse this frame even if the player turns.
     */
    private static void fire(ServerLevel level, Player player, Cast cast) {
        Vec3 direction = player.getViewVector(1.0F).normalize();
        Vec3 origin = player.getEyePosition(1.0F).add(0.0D, -0.25D, 0.0D)
                .add(direction.scale(1.35D));
        cast.phase = Phase.FIRING;
        cast.tick = 0;
        cast.origin = origin;
        cast.direction = direction;
        cast.side = sideVector(direction);
        // side is direction × world up, and up is side × direction. For direction (1,0,0): side =
        // (0,0,1) and up = (0,1,0), so the three axes are perpendicular.
        cast.up = cast.side.cross(direction).normalize();
        // carved and cratered reset so a cast that re-enters FIRING starts carving from the origin
        // again.
        cast.carved = 0.0;
        cast.cratered = false;
        double reach = cast.length;
        Vec3 end = origin.add(direction.scale(reach));
        // Impact choice: the first protected technical block from 48 blocks out to the full
        // length. Failing that, the ground below the beam end if it is at least 48 blocks away,
        // else the beam end itself.
        Vec3 hit = firstUnbreakable(level, origin, direction, reach, MIN_IMPACT_DISTANCE);
        if (hit == null) {
            // Land on the ground below the beam end unless that point is too close to the caster
            Vec3 ground = groundBelow(level, end);
            hit = ground.distanceToSqr(origin) >= MIN_IMPACT_DISTANCE * MIN_IMPACT_DISTANCE ? ground : end;
        }
        cast.impact = hit;
        // Needed because tickCharge removes the cast before calling fire on the direct-release
        // path; without this the beam would never tick.
        ACTIVE.put(player.getUUID(), cast);
        level.playSound(null, origin.x, origin.y, origin.z,
                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 3.0F, 1.45F);
        level.playSound(null, origin.x, origin.y, origin.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 2.4F, 1.6F);
        ModNetwork.sendExcaliburFire(level, player.getUUID(), origin, direction, cast.impact,
                cast.beamTicks, cast.aftermathTicks, cast.length, cast.halfWidth, cast.halfHeight);
        // Cooldown goes on the Excalibur item for both true and borrowed casts; borrowed casts
        // also report to RemoteVictoryCaster.
        player.getCooldowns().addCooldown(GeneratedMod.EXCALIBUR.get(), cast.cooldownTicks);
        if (cast.borrowed) {
            RemoteVictoryCaster.onCastFired(level, player, cast.cooldownTicks);
        }
        broadcast(level, ParticleTypes.FLASH, origin, 1, 0.0, 0.0, 0.0, 0.0);
        sectorBurst(level, cast);
    }

    private static void attack(ServerLevel level, Player player, Cast cast, int beamTick) {
        double length = cast.length;
        double halfWidth = cast.halfWidth;
        double halfHeight = cast.halfHeight;
        // The coarse box is the origin-to-end box padded by the larger half axis plus 4 blocks.
        // insideBeam then tests each candidate exactly.
        double widest = Math.max(halfWidth, halfHeight) + 4.0D;
        Vec3 end = cast.origin.add(cast.direction.scale(length));
        AABB bounds = new AABB(cast.origin, end).inflate(widest);
        DamageSource source = level.damageSources().indirectMagic(player, player);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, bounds,
                entity -> entity != player && entity.isAlive())) {
            if (!insideBeam(cast, target, halfWidth, halfHeight, length)) {
                continue;
            }
            // The dragon is hit on its head part every 4th beam tick. With config damage 100,
            // scale 1 and 80 beam ticks, tick 40 deals 100 × (0.3 + 0.5) = 80. The config value is
            // truncated to an int first.
            if (target instanceof EnderDragon dragon) {
                if (beamTick % 4 == 0) {
                    // Dragon takes periodic head hits that grow stronger as the beam progresses
                    float amount = ModConfig.EXCALIBUR_DAMAGE.get().intValue()
                            * cast.damageScale * (0.3F + (float) beamTick / Math.max(1, cast.beamTicks));
                    dragon.hurt(dragon.head, DamagePenetration.piercing(dragon, source), amount);
                }
            } else {
                // Other entities take one sixth of the configured damage per beam tick, e.g. 16.67
                // per tick for a configured 100.
                DamagePenetration.hurt(target, source, ModConfig.EXCALIBUR_DAMAGE.get()
                        * cast.damageScale / 6.0F);
            }
        }
    }

    /**
     * Tests the target's centre in the beam frame: along the axis with 1.5 blocks of slack at each
     * end, then inside an ellipse whose half axes are widened by half the target's size. For half
     * axes 18×12 and a 0.6×1.8 target, the ellipse is 18.3×12.9; offsets side 10 and vertical 8
     * give 0.299 + 0.385 = 0.684, which is inside.
     */
    private static boolean insideBeam(Cast cast, LivingEntity target, double halfWidth,
                                      double halfHeight, double length) {
        Vec3 center = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
        Vec3 relative = center.subtract(cast.origin);
        double axial = relative.dot(cast.direction);
        if (axial < -1.5D || axial > length + 1.5D) {
            return false;
        }
        double width = halfWidth + target.getBbWidth() * 0.5D;
        double height = halfHeight + target.getBbHeight() * 0.5D;
        double side = relative.dot(cast.side);
        double vertical = relative.dot(cast.up);
        return side * side / (width * width) + vertical * vertical / (height * height) <= 1.0D;
    }

    /**
     * Advances the carved front by up to 8 blocks per tick, capped at the beam length; once the
     * front reaches the length it returns at once.
     */
    private static void carve(ServerLevel level, Cast cast) {
        double length = cast.length;
        double halfWidth = Math.max(1.0D, cast.halfWidth);
        double halfHeight = Math.max(1.0D, cast.halfHeight);
        double target = Math.min(length, cast.carved + CARVE_PER_TICK);
        if (target <= cast.carved) {
            return;
        }
        double slabDepth = SAMPLE_STEP * 0.75D;
        // The search cube padded one block beyond the ellipse. With half axes 18×12 it spans
        // 39×27×39 = 41,067 positions per sample point.
        int reachSide = (int) Math.ceil(halfWidth) + 1;
        int reachVert = (int) Math.ceil(halfHeight) + 1;
        for (double distance = cast.carved; distance < target; distance += SAMPLE_STEP) {
            Vec3 point = cast.origin.add(cast.direction.scale(distance));
            BlockPos base = BlockPos.containing(point);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int dx = -reachSide; dx <= reachSide; dx++) {
                for (int dy = -reachVert; dy <= reachVert; dy++) {
                    for (int dz = -reachSide; dz <= reachSide; dz++) {
                        pos.set(base.getX() + dx, base.getY() + dy, base.getZ() + dz);
                        // Project the block centre onto the beam axes to test the elliptical cross-section
                        double relX = pos.getX() + 0.5D - point.x;
                        double relY = pos.getY() + 0.5D - point.y;
                        double relZ = pos.getZ() + 0.5D - point.z;
                        double axial = relX * cast.direction.x + relY * cast.direction.y
                                + relZ * cast.direction.z;
                        // Keeps only block centres within the slab around this sample point, so
                        // each sample carves a thin elliptical disc.
                        if (Math.abs(axial) > slabDepth) {
                            continue;
                        }
                        double side = relX * cast.side.x + relY * cast.side.y + relZ * cast.side.z;
                        double vertical = relX * cast.up.x + relY * cast.up.y + relZ * cast.up.z;
                        if (side * side / (halfWidth * halfWidth)
                                + vertical * vertical / (halfHeight * halfHeight) > 1.0D) {
                            continue;
                        }
                        BlockState state = level.getBlockState(pos);
                        if (NoblePhantasmDestruction.canShatter(level, pos, state)) {
                            // The flags send the change to clients without neighbour updates, so
                            // nearby blocks receive no block update from the carve.
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                        }
                    }
                }
            }
        }
        // Stores the capped target rather than the last sample distance, so the next tick resumes
        // exactly where this tick's range ended.
        cast.carved = target;
    }

    private static void impactCrater(ServerLevel level, Player player, Cast cast) {
        double length = cast.length;
        // The impact blast fires once, after the carve has reached the end of the beam
        if (!cast.cratered) {
            // Waits until carving is within half a block of the end; a long beam delays the crater
            // by about length/8 ticks.
            if (cast.carved < length - 0.5D) {
                return;
            }
            cast.cratered = true;
            // Crater half sizes derive from halfWidth with integer math. For halfWidth 18: 52 up,
            // 18 down, 45 horizontal (18 × 5 / 2). Layers start at the bottom, −craterDown.
            cast.craterUp = Math.max(4, cast.halfWidth * 2 + 16);
            cast.craterDown = Math.max(2, cast.halfWidth);
            cast.craterHorizontal = Math.max(4, cast.halfWidth * 5 / 2);
            cast.craterLayer = -cast.craterDown;

            Vec3 hit = cast.impact != null ? cast.impact : cast.origin.add(cast.direction.scale(length));
            int radius = cast.craterHorizontal;
            broadcast(level, ParticleTypes.EXPLOSION_EMITTER, hit, 6,
                    radius * 0.8D, radius * 0.6D, radius * 0.8D, 0.0D);
            broadcast(level, ParticleTypes.FLASH, hit, 3, 0.0D, 0.0D, 0.0D, 0.0D);
            broadcast(level, ParticleTypes.END_ROD, hit, 90,
                    radius * 1.1D, radius * 0.9D, radius * 1.1D, 0.4D);
            broadcast(level, ParticleTypes.FIREWORK, hit, 70,
                    radius * 1.2D, radius * 0.9D, radius * 1.2D, 0.5D);
            // 44 evenly spaced points on the crater rim, each adding cloud and end rod puffs.
            for (int index = 0; index < 44; index++) {
                double angle = Math.PI * 2.0D * index / 44;
                Vec3 point = new Vec3(hit.x + Math.cos(angle) * radius,
                        hit.y + 0.4D, hit.z + Math.sin(angle) * radius);
                broadcast(level, ParticleTypes.CLOUD, point, 4, 0.6D, 1.2D, 0.6D, 0.45D);
                broadcast(level, ParticleTypes.END_ROD, point, 3, 0.4D, 0.8D, 0.4D, 0.3D);
            }

            DamageSource source = level.damageSources().indirectMagic(player, player);
            // A single blast with full configured damage times damageScale, applied to every
            // living entity within the crater radius plus 4 blocks of the impact; the box is
            // narrowed to a sphere by the squared-distance test.
            double reach = radius + 4.0D;
            AABB bounds = new AABB(hit, hit).inflate(reach);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, bounds,
                    entity -> entity != player && entity.isAlive())) {
                if (target.distanceToSqr(hit) > reach * reach) {
                    continue;
                }
                if (target instanceof EnderDragon dragon) {
                    dragon.hurt(dragon.head, DamagePenetration.piercing(dragon, source),
                            ModConfig.EXCALIBUR_DAMAGE.get() * cast.damageScale);
                } else {
                    DamagePenetration.hurt(target, source, ModConfig.EXCALIBUR_DAMAGE.get()
                            * cast.damageScale);
                }
            }
        }

        // Hollow out the crater a few horizontal layers per tick, bottom to top
        if (cast.craterLayer > cast.craterUp) {
            return;
        }
        // Recomputed rather than stored, since the blast block above runs only on the first crater
        // tick.
        Vec3 hit = cast.impact != null ? cast.impact : cast.origin.add(cast.direction.scale(length));
        BlockPos center = BlockPos.containing(hit);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Up to 3 layers per tick. For halfWidth 18, layers −18 to 52 take 71 layers, or 24 ticks.
        // Layers still left when the beam ticks end are never reached.
        int endLayer = Math.min(cast.craterUp, cast.craterLayer + CRATER_LAYERS_PER_TICK - 1);
        for (int dy = cast.craterLayer; dy <= endLayer; dy++) {
            // The crater is an ellipsoid with different vertical half axes above and below the
            // impact. With horizontal 45 and up 52, layer 26 gives floor(45 × √0.75) = 38; the
            // bottom layer −18 gives ring 0, a single column.
            double vertical = dy >= 0 ? cast.craterUp : cast.craterDown;
            double ratio = dy / vertical;
            int ring = (int) Math.floor(cast.craterHorizontal * Math.sqrt(Math.max(0.0D, 1.0D - ratio * ratio)));
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    // Trims the square of offsets to a disc of radius ring.
                    if (dx * dx + dz * dz > ring * ring) {
                        continue;
                    }
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    BlockState state = level.getBlockState(cursor);
                    if (NoblePhantasmDestruction.canShatter(level, cursor, state)) {
                        level.setBlock(cursor, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }
            }
        }
        // Records the next unprocessed layer; once it passes craterUp the early return stops
        // further work.
        cast.craterLayer = endLayer + 1;
    }

    /**
     * Steps one block at a time along the ray, starting no nearer than 1 block, and returns the
     * centre of the first protected technical block. When length is below minimumDistance the loop
     * never runs and the result is null.
     */
    private static Vec3 firstUnbreakable(ServerLevel level, Vec3 origin, Vec3 direction,
                                         double length, double minimumDistance) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (double distance = Math.max(1.0D, minimumDistance); distance <= length; distance += 1.0D) {
            pos.set(Mth.floor(origin.x + direction.x * distance),
                    Mth.floor(origin.y + direction.y * distance),
                    Mth.floor(origin.z + direction.z * distance));
            BlockState state = level.getBlockState(pos);
            if (NoblePhantasmDestruction.isProtectedTechnicalBlock(level, pos, state)) {
                return Vec3.atCenterOf(pos);
            }
        }
        return null;
    }

    /**
     * Scans down the column from 8 blocks above the point, capped at the top build layer, to the
     * lowest build layer. The first non-air block gives a point 1.5 above that block's base, half
     * a block above its top face. An all-air column returns the point unchanged.
     */
    private static Vec3 groundBelow(ServerLevel level, Vec3 point) {
        int x = Mth.floor(point.x);
        int z = Mth.floor(point.z);
        int top = Math.min(level.getMaxBuildHeight() - 1, Mth.floor(point.y + 8.0D));
        int floor = level.getMinBuildHeight();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = top; y >= floor; y--) {
            cursor.set(x, y, z);
            if (!level.getBlockState(cursor).isAir()) {
                return Vec3.atCenterOf(cursor).add(0.0D, 1.0D, 0.0D);
            }
        }
        return point;
    }

    private static void chargeParticles(ServerLevel level, Player player, Cast cast) {
        Vec3 sword = swordPoint(player, 0.0);
        Vec3 base = player.position();
        // p keeps rising past 1 while a finished charge is held, which is why most uses below cap
        // it with Math.min.
        double p = (double) cast.tick / cast.chargeTicks;
        int phase = cast.tick;

        // fx keeps effect sizes at 35% or more of full scale even at low intensity.
        double fx = Math.max(0.35D, cast.intensity);
        // Ambient particle count grows from 3 to 12 with charge progress, then is scaled by
        // intensity.
        int intensity = scaled(cast, 3 + (int) Math.round(Math.min(1.0D, p) * 9.0D));

        // eruption ramps from 0 to 1 between p 0.28 and 0.38; settle ramps between 0.55 and 0.75.
        // storm rises to 0.55 before the eruption, then follows eruption, damped to 45% once
        // settled. At p 0.9, storm is 0.45.
        double eruption = Mth.clamp((p - 0.28D) / 0.10D, 0.0D, 1.0D);

        double settle = Mth.clamp((p - 0.55D) / 0.20D, 0.0D, 1.0D);
        double storm = (p < 0.28D ? p / 0.28D * 0.55D : eruption * 1.0D) * (1.0D - 0.55D * settle);

        // Every other tick, a spinning column of rings. At full charge after settling, the column
        // reaches 22 × (0.55 + 0.2025 + 0.45) ≈ 26.5 blocks times fx, with 6 points per ring.
        if (phase % 2 == 0) {
            double column = (8.0D + 14.0D * Math.min(1.0D, p))
                    * (0.55D + 0.45D * storm + 0.45D * eruption) * fx;
            for (double height = 0.4D; height <= column; height += 3.5D) {
                double radius = (1.2D + Math.min(1.0D, p) * 2.6D + height * 0.16D)
                        * (1.0D + 0.55D * eruption) * fx;
                int points = 4 + (int) Math.round(4.0D * storm);
                double spin = phase * 0.09D + height * 0.3D;
                for (int index = 0; index < points; index++) {
                    double angle = spin + Math.PI * 2.0D * index / points;
                    Vec3 point = base.add(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
                    broadcast(level, ParticleTypes.CLOUD, point, 1, 0.25D, 0.25D, 0.25D, 0.3D);
                    broadcast(level, ParticleTypes.FIREWORK, point, 1, 0.2D, 0.3D, 0.2D, 0.16D);
                    if (storm > 0.6D) {
                        broadcast(level, ParticleTypes.FLAME, point, 1, 0.35D, 0.5D, 0.35D, 0.28D);
                    }
                }
            }
        }

        // A one-time expanding ground shockwave, growing from 2 to 18 blocks (times fx) while p
        // moves from 0.28 to 0.44.
        if (p >= 0.28D && p <= 0.44D) {
            double t = (p - 0.28D) / 0.16D;
            double radius = (2.0D + 16.0D * t) * fx;
            for (int index = 0; index < 32; index++) {
                double angle = Math.PI * 2.0D * index / 32 + phase * 0.06D;
                Vec3 point = new Vec3(base.x + Math.cos(angle) * radius,
                        base.y + 0.4D + t * 3.0D, base.z + Math.sin(angle) * radius);
                broadcast(level, ParticleTypes.FLAME, point, 2, 0.3D, 0.6D, 0.3D, 0.36D);
                broadcast(level, ParticleTypes.END_ROD, point, 2, 0.2D, 0.5D, 0.2D, 0.3D);
            }
        }

        // Fourteen rotating streamers whose reach grows with progress and storm.
        int streamers = 14;
        for (int index = 0; index < streamers; index++) {
            double angle = phase * 0.05D + Math.PI * 2.0D * index / streamers;
            double reach = (1.6D + Math.min(1.0D, p) * 4.0D + storm * 3.0D) * fx;
            Vec3 point = base.add(Math.cos(angle) * reach, 0.6D + Math.min(1.0D, p) * 2.2D,
                    Math.sin(angle) * reach);
            broadcast(level, ParticleTypes.END_ROD, point, 1, 0.15D, 0.3D, 0.15D, 0.24D);
        }

        broadcast(level, ParticleTypes.END_ROD, base.add(0.0D, 1.5D, 0.0D),
                intensity, 3.2D, 4.0D, 3.2D, 0.05D);
        broadcast(level, ParticleTypes.FIREWORK, base.add(0.0D, 2.5D, 0.0D),
                intensity, 3.6D, 5.0D, 3.6D, 0.04D);

        broadcast(level, ParticleTypes.FLAME, sword, 2 + (int) (p * 4.0D), 0.24D, 0.5D, 0.24D, 0.05D);
        broadcast(level, ParticleTypes.LAVA, sword, 1, 0.15D, 0.3D, 0.15D, 0.0D);
        if (phase % 3 == 0) {
            broadcast(level, ParticleTypes.ELECTRIC_SPARK, sword, 3 + (int) (p * 5.0D),
                    0.5D, 1.0D, 0.5D, 0.12D);
            groundRing(level, player, 1.6D + p * 2.6D, ParticleTypes.CLOUD, 16, 0.14D);
        }

        // Once charged, each tick adds a light pillar up to 60 blocks × fx. Every 8 ticks a ring
        // 52 × fx above the player is drawn, its radius cycling from 8 to 43.4 blocks × fx as tick
        // goes through 0..59.
        if (cast.complete) {
            broadcast(level, ParticleTypes.FLASH, sword, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            broadcast(level, ParticleTypes.END_ROD, sword, 6, 0.5D, 1.2D, 0.5D, 0.03D);

            for (double height = 1.0D; height <= 60.0D * fx; height += 7.0D) {
                broadcast(level, ParticleTypes.END_ROD, sword.add(0.0D, height, 0.0D), 1,
                        0.4D, 1.0D, 0.4D, 0.02D);
            }
            if (phase % 8 == 0) {
                double ringY = base.y + 52.0D * fx;
                for (int index = 0; index < 24; index++) {
                    double angle = Math.PI * 2.0D * index / 24;
                    double radius = (8.0D + (phase % 60) * 0.6D) * fx;
                    broadcast(level, ParticleTypes.END_ROD,
                            new Vec3(base.x + Math.cos(angle) * radius, ringY, base.z + Math.sin(angle) * radius),
                            1, 0.3D, 0.3D, 0.3D, 0.0D);
                }
            }
        }
    }

    private static void windupParticles(ServerLevel level, Player player, Cast cast) {
        Vec3 sword = swordPoint(player, 0.0);
        Vec3 base = player.position();
        // w runs 0 to 1 over the windup; the max guards against division by zero.
        double w = (double) cast.tick / Math.max(1, cast.windupTicks);
        double fx = Math.max(0.35D, cast.intensity);
        Vec3 look = player.getViewVector(1.0F).normalize();

        // Pillar particle counts fade from 6 per point to round(1.5) = 2 by the end of the windup.
        int pillarAlpha = (int) Math.round(6.0D * (1.0D - w * 0.75D));
        for (double height = 2.0D; height <= 70.0D * fx; height += 9.0D) {
            broadcast(level, ParticleTypes.END_ROD, sword.add(0.0D, height, 0.0D),
                    Math.max(1, pillarAlpha), 0.3D, 1.0D, 0.3D, 0.01D);
        }

        // Particles spiral inward around the sword, the radius shrinking from 6.5 to 1 block as w
        // nears 1.
        int inflow = scaled(cast, 10.0F);
        for (int index = 0; index < inflow; index++) {
            double angle = cast.tick * 0.21D + Math.PI * 2.0D * index / inflow;
            double radius = 1.0D + 5.5D * (1.0D - w);
            Vec3 point = sword.add(Math.cos(angle) * radius,
                    1.6D * Math.sin(angle * 0.7D) + 1.0D * (1.0D - w),
                    Math.sin(angle) * radius);
            broadcast(level, ParticleTypes.END_ROD, point, 2, 0.1D, 0.1D, 0.1D, 0.42D);
            broadcast(level, ParticleTypes.ELECTRIC_SPARK, point, 1, 0.1D, 0.1D, 0.1D, 0.34D);
        }

        broadcast(level, ParticleTypes.FLAME, sword, 6, 0.35D, 0.9D, 0.35D, 0.06D);
        broadcast(level, ParticleTypes.FLASH, sword, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        groundRing(level, player, (1.8D + w * 5.0D) * fx, ParticleTypes.CLOUD, scaled(cast, 20.0F), 0.24D);
        groundRing(level, player, (1.2D + w * 3.0D) * fx, ParticleTypes.END_ROD, scaled(cast, 16.0F), 0.16D);

        // The swing arc appears only in the last 28% of the windup; with 48 windup ticks it starts
        // on tick 35, and at w 0.86 swing is 0.5.
        double swing = Mth.clamp((w - 0.72D) / 0.28D, 0.0D, 1.0D);
        if (swing > 0.0D) {
            // Twelve points move down and forward along the look direction, tracing the sword's
            // downward stroke.
            for (int step = 0; step < 12; step++) {
                double t = step / 11.0D;
                Vec3 point = base.add(0.0D, player.getBbHeight() + 2.1D - 2.4D * t * swing, 0.0D)
                        .add(look.scale(1.2D + 2.6D * t * swing));
                broadcast(level, ParticleTypes.END_ROD, point, 2, 0.15D, 0.15D, 0.15D, 0.05D);
                broadcast(level, ParticleTypes.FIREWORK, point, 2, 0.2D, 0.2D, 0.2D, 0.10D);
            }
        }
    }

    /**
     * Two mirrored wings, one for each side (−1 and +1), of 7 points each fan out along the beam
     * axis at the origin's block floor. An arc of 10 points then runs from 2.2 blocks above the
     * origin down along the first 4 blocks of the beam.
     */
    private static void sectorBurst(ServerLevel level, Cast cast) {
        Vec3 axis = cast.direction;
        Vec3 ground = new Vec3(cast.origin.x, Math.floor(cast.origin.y) + 0.15D, cast.origin.z);
        double fx = Math.max(0.35D, cast.intensity);
        for (int wing = -1; wing <= 1; wing += 2) {
            for (int feather = 0; feather < 7; feather++) {
                double spread = (1.8D + feather * 1.9D) * fx;
                Vec3 point = ground.add(axis.scale((1.5D + feather * 2.4D) * fx))
                        .add(cast.side.scale(wing * spread));
                broadcast(level, ParticleTypes.FLAME, point, 4, 0.4D, 0.5D + feather * 0.2D, 0.4D, 0.18D);
                broadcast(level, ParticleTypes.FIREWORK, point, 6, 0.5D, 0.8D, 0.5D, 0.22D);
                broadcast(level, ParticleTypes.CLOUD, point, 5, 0.5D, 0.4D, 0.5D, 0.16D);
                broadcast(level, ParticleTypes.END_ROD, point, 3, 0.4D, 0.7D, 0.4D, 0.12D);
            }
        }
        for (int step = 0; step < 10; step++) {
            double t = step / 9.0D;
            Vec3 point = cast.origin.add(axis.scale(1.0D + t * 3.0D))
                    .add(cast.up.scale(2.2D * (1.0D - t)));
            broadcast(level, ParticleTypes.END_ROD, point, 3, 0.2D, 0.2D, 0.2D, 0.06D);
            broadcast(level, ParticleTypes.ELECTRIC_SPARK, point, 2, 0.2D, 0.2D, 0.2D, 0.12D);
        }
    }

    private static void beamParticles(ServerLevel level, Cast cast) {
        double length = cast.length;
        double halfWidth = Math.max(1.0D, cast.halfWidth);
        double halfHeight = Math.max(1.0D, cast.halfHeight);
        // The drawn front grows 6 blocks per beam tick, so a 120-block beam is fully drawn by tick
        // 20.
        int reach = cast.tick;
        for (double distance = 0.0D; distance <= length; distance += PARTICLE_STEP) {
            if (distance > reach * PARTICLE_STEP) {
                break;
            }
            Vec3 point = cast.origin.add(cast.direction.scale(distance));
            double ratio = distance / length;
            // Particle spread and count grow toward the far end, so the beam widens from half to
            // full size.
            double spread = 0.5D + ratio * 0.5D;
            broadcast(level, ParticleTypes.END_ROD, point, 4 + (int) (ratio * 6.0D),
                    halfWidth * spread, halfHeight * spread, halfWidth * spread, 0.04D);
            broadcast(level, GOLD_DUST, point, 3 + (int) (ratio * 4.0D),
                    halfWidth * spread, halfHeight * spread, halfWidth * spread, 0.1D);
            // The distance-plus-tick parity makes the firework and spark points shift along the
            // beam from tick to tick.
            if (((int) distance + cast.tick) % 2 == 0) {
                broadcast(level, ParticleTypes.FIREWORK, point, 3, halfWidth * 0.8D,
                        halfHeight * 0.8D, halfWidth * 0.8D, 0.1D);
            }
            if (((int) distance + cast.tick) % 3 == 0) {
                broadcast(level, ParticleTypes.ELECTRIC_SPARK, point, 4 + (int) (ratio * 6.0D),
                        halfWidth * 0.5D, halfHeight * 0.5D, halfWidth * 0.5D, 0.14D);
                broadcast(level, ParticleTypes.FLASH, point, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }

        Vec3 end = cast.impact != null ? cast.impact : cast.origin.add(cast.direction.scale(length));
        // Impact bursts run from beam tick 30 to 78, peaking at 47. Weight is max(1, round(2 × (1
        // − |tick − 47|/31))): 2 at the peak, 1 at tick 30. With fewer than 30 beam ticks they
        // never appear.
        if (cast.tick >= 30 && cast.tick <= 78) {
            double burst = 1.0D - Math.abs(cast.tick - 47) / 31.0D;
            int weight = (int) Math.max(1.0D, Math.round(2.0D * burst));
            broadcast(level, ParticleTypes.EXPLOSION_EMITTER, end, weight,
                    halfWidth, halfHeight, halfWidth, 0.0D);
            broadcast(level, ParticleTypes.FLASH, end, weight, 0.0D, 0.0D, 0.0D, 0.0D);
            broadcast(level, ParticleTypes.ELECTRIC_SPARK, end, 14 + 22 * weight,
                    halfWidth * 1.3D, halfHeight * 1.3D, halfWidth * 1.3D, 0.20D);
            broadcast(level, ParticleTypes.FIREWORK, end, 10 + 18 * weight,
                    halfWidth * 1.1D, halfHeight * 1.1D, halfWidth * 1.1D, 0.24D);
        }
        // Every 4th tick from 30 to 70, a ground ring at the impact grows from 3 to 47 blocks.
        if (cast.tick >= 30 && cast.tick <= 70 && cast.tick % 4 == 0) {
            double ringRadius = 3.0D + (cast.tick - 30) * 1.1D;
            for (int index = 0; index < 28; index++) {
                double angle = Math.PI * 2.0D * index / 28;
                Vec3 point = end.add(Math.cos(angle) * ringRadius, 0.2D, Math.sin(angle) * ringRadius);
                broadcast(level, ParticleTypes.END_ROD, point, 1, 0.2D, 0.2D, 0.2D, 0.02D);
            }
        }
    }

    private static void aftermathParticles(ServerLevel level, Cast cast, int aftermathTick) {
        double length = cast.length;
        // age counts ticks since firing, so the mushroom timing is independent of where the
        // aftermath starts. A beamTicks of 200 or more leaves no mushroom.
        int age = aftermathTick + cast.beamTicks;
        double halfWidth = Math.max(1.0D, cast.halfWidth);

        if (age >= 36 && age <= 200) {
            Vec3 hit = cast.impact != null ? cast.impact : cast.origin.add(cast.direction.scale(length));
            // smoothstep eases growth over the 90 ticks after age 36, then holds it at full size.
            double grow = smoothstep((age - 36) / 90.0D);
            // Cloud size follows halfWidth / 5, clamped to 0.35–2.8. halfWidth 18 gives 3.6, so it
            // uses 2.8, and the cap reaches (6 + 20) × 2.8 = 72.8 blocks high.
            double scale = Math.min(2.8D, Math.max(0.35D, cast.halfWidth / 5.0D));
            double capHeight = (6.0D + 20.0D * grow) * scale;
            double capRadius = (5.0D + 22.0D * grow) * scale;
            if (age % 2 == 0) {
                // Rising stem
                for (double y = 1.0D; y <= capHeight; y += 3.0D) {
                    double stemRadius = (1.6D + 4.0D * (y / Math.max(1.0D, capHeight))) * scale;
                    for (int index = 0; index < 6; index++) {
                        double angle = Math.PI * 2.0D * index / 6 + age * 0.08D + y * 0.2D;
                        broadcast(level, GOLD_DUST, new Vec3(hit.x + Math.cos(angle) * stemRadius,
                                hit.y + y, hit.z + Math.sin(angle) * stemRadius), 2, 0.5D, 0.6D, 0.5D, 0.1D);
                    }
                }
                // Cap ring on top of the stem
                for (int index = 0; index < 20; index++) {
                    double angle = Math.PI * 2.0D * index / 20 + age * 0.05D;
                    broadcast(level, GOLD_DUST, new Vec3(hit.x + Math.cos(angle) * capRadius,
                            hit.y + capHeight + Math.sin(angle * 2.0D) * 1.5D,
                            hit.z + Math.sin(angle) * capRadius), 2, 1.0D, 0.8D, 1.0D, 0.1D);
                }
                broadcast(level, ParticleTypes.FIREWORK, new Vec3(hit.x, hit.y + capHeight, hit.z),
                        12, capRadius * 0.8D, 2.0D, capRadius * 0.8D, 0.06D);
            }
        }

        // Lingering glow along the beam path: fireworks every 7 blocks on even ticks, end rods
        // every 5 blocks on every third tick.
        if (aftermathTick % 2 == 0) {
            for (double distance = 0.0D; distance <= length; distance += 7.0D) {
                Vec3 point = cast.origin.add(cast.direction.scale(distance));
                broadcast(level, ParticleTypes.FIREWORK, point.add(0.0D, 4.0D, 0.0D),
                        2, halfWidth, 3.0D, halfWidth, 0.012D);
            }
        }

        if (aftermathTick % 3 == 0) {
            for (double distance = 0.0D; distance <= length; distance += 5.0D) {
                Vec3 point = cast.origin.add(cast.direction.scale(distance));
                broadcast(level, ParticleTypes.END_ROD, point.add(0.0D, 0.35D, 0.0D),
                        1, halfWidth * 0.8D, 0.3D, halfWidth * 0.8D, 0.01D);
            }
        }
    }

    /**
     * Draws one 8-point ring per 6 counts, radius growing by 0.36 blocks per ring; count 90 gives
     * 15 rings.
     */
    private static void groundBurst(ServerLevel level, Player player, int count, double speed) {
        for (int index = 0; index < count; index += 6) {
            groundRing(level, player, 1.0D + index * 0.06D, ParticleTypes.CLOUD, 8, speed);
        }
    }

    /**
     * An evenly spaced ring just above the player's feet, centred on the player's current
     * position.
     */
    private static void groundRing(ServerLevel level, Player player, double radius,
                                   ParticleOptions particle, int points, double speed) {
        double baseY = player.getY() + 0.12D;
        for (int index = 0; index < points; index++) {
            double angle = Math.PI * 2.0D * index / points;
            Vec3 point = new Vec3(player.getX() + Math.cos(angle) * radius,
                    baseY, player.getZ() + Math.sin(angle) * radius);
            broadcast(level, particle, point, 1, 0.05D, 0.05D, 0.05D, speed);
        }
    }

    /**
     * A point 0.7 above the top of the player's bounding box, moved forward along the look; every
     * call here passes 0.
     */
    private static Vec3 swordPoint(Player player, double forward) {
        Vec3 look = player.getViewVector(1.0F).normalize();
        return player.position().add(0.0D, player.getBbHeight() + 0.7D, 0.0D).add(look.scale(forward));
    }

    private static void stopChargeSound(ServerLevel level, Cast cast) {
        stopSound(level, cast.borrowed ? SoundRegistry.EXCALIBUR_FAKE_CHARGE.get()
                : SoundRegistry.EXCALIBUR_CHARGE.get());
    }

    /**
     * Never below 1, so low intensity still shows something: 10 × 0.35 = 3.5 rounds to 4.
     */
    private static int scaled(Cast cast, float count) {
        return Math.max(1, Math.round(count * cast.intensity));
    }

    /**
     * The packet names only the sound event and category, so every playing instance of that sound
     * in the PLAYERS category stops for each player in the level.
     */
    private static void stopSound(ServerLevel level, SoundEvent sound) {
        ClientboundStopSoundPacket packet = new ClientboundStopSoundPacket(sound.getLocation(), SoundSource.PLAYERS);
        for (ServerPlayer viewer : level.players()) {
            viewer.connection.send(packet);
        }
    }

    /**
     * Clamps to 0..1, then applies 3x² − 2x³: 0.25 gives 0.15625, and 0.5 gives 0.5.
     */
    private static double smoothstep(double value) {
        double clamped = Math.max(0.0D, Math.min(1.0D, value));
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }

    /**
     * For a unit direction, the cross product with world up has squared length equal to its
     * horizontal part. Below 0.01, meaning aiming nearly straight up or down, the X axis is used
     * instead so the frame does not collapse.
     */
    private static Vec3 sideVector(Vec3 direction) {
        Vec3 side = direction.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.lengthSqr() < 0.01D) {
            side = direction.cross(new Vec3(1.0D, 0.0D, 0.0D));
        }
        return side.normalize();
    }

    /**
     * One packet with the long-distance flag set, sent to every player in the level whatever their
     * distance; the jitter and speed values are narrowed to float.
     */
    private static void broadcast(ServerLevel level, ParticleOptions particle, Vec3 point, int count,
                                  double xJitter, double yJitter, double zJitter, double speed) {
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(particle, true,
                point.x, point.y, point.z, (float) xJitter, (float) yJitter, (float) zJitter, (float) speed, count);
        for (ServerPlayer viewer : level.players()) {
            viewer.connection.send(packet);
        }
    }

    /**
     * Immutable tuning bundle for one cast. Cast copies and clamps it, so it may be shared between
     * casts.
     */
    public static final class Params {
        /**
         * Config half widths below 18 are raised to this for the true sword.
         */
        private static final int TRUE_MIN_HALF_WIDTH = 18;

        private static final int TRUE_MIN_HALF_HEIGHT = 12;

        public final int chargeTicks;
        public final int windupTicks;
        public final int beamTicks;
        public final int aftermathTicks;
        public final int length;
        public final int halfWidth;
        public final int halfHeight;
        public final int cooldownTicks;
        public final float damageScale;
        public final float intensity;
        /**
         * Selects the borrowed path: quieter sounds, RemoteVictoryCaster cooldown, hold and commit
         * checks, no direct fire on release during charging, and a charge timeout.
         */
        public final boolean borrowed;
        /**
         * Read only on borrowed paths; trueSword passes null.
         */
        public final InteractionHand hand;
        public final Item sourceItem;

        public Params(int chargeTicks, int windupTicks, int beamTicks, int aftermathTicks,
                      int length, int halfWidth, int halfHeight, int cooldownTicks,
                      float damageScale, float intensity, boolean borrowed,
                      InteractionHand hand, Item sourceItem) {
            this.chargeTicks = chargeTicks;
            this.windupTicks = windupTicks;
            this.beamTicks = beamTicks;
            this.aftermathTicks = aftermathTicks;
            this.length = length;
            this.halfWidth = halfWidth;
            this.halfHeight = halfHeight;
            this.cooldownTicks = cooldownTicks;
            this.damageScale = damageScale;
            this.intensity = intensity;
            this.borrowed = borrowed;
            this.hand = hand;
            this.sourceItem = sourceItem;
        }

        /**
         * Reads config at call time, so each new charge picks up current values; damage and
         * intensity scales are 1.
         */
        public static Params trueSword() {
            return new Params(
                    ModConfig.EXCALIBUR_CHARGE_TICKS.get(),
                    WINDUP_TICKS,
                    ModConfig.EXCALIBUR_BEAM_TICKS.get(),
                    ModConfig.EXCALIBUR_AFTERMATH_TICKS.get(),
                    ModConfig.EXCALIBUR_LENGTH.get(),
                    trueHalfWidth(),
                    trueHalfHeight(),
                    ModConfig.EXCALIBUR_COOLDOWN_TICKS.get(),
                    1.0F, 1.0F, false, null,
                    GeneratedMod.EXCALIBUR.get());
        }

        public static int trueHalfWidth() {
            return Math.max(TRUE_MIN_HALF_WIDTH, ModConfig.EXCALIBUR_HALF_WIDTH.get());
        }

        public static int trueHalfHeight() {
            return Math.max(TRUE_MIN_HALF_HEIGHT, ModConfig.EXCALIBUR_HALF_HEIGHT.get());
        }
    }

    /**
     * Mutable per-player cast state. The final fields are clamped copies of Params; the rest
     * changes as the phases advance.
     */
    private static final class Cast {
        private final UUID playerId;
        private final ResourceKey<Level> dimension;
        private final int chargeTicks;
        private final int windupTicks;
        private final int beamTicks;
        private final int aftermathTicks;
        private final int length;
        private final int halfWidth;
        private final int halfHeight;
        private final int cooldownTicks;
        private final float damageScale;
        private final float intensity;
        private final boolean borrowed;
        private final InteractionHand hand;
        private final Item sourceItem;
        private Phase phase = Phase.CHARGING;
        /**
         * Counts ticks within the current phase and resets to 0 on each transition.
         */
        private int tick;
        /**
         * Set once the charge reaches chargeTicks; release and tickCharge use it to choose between
         * firing and cancelling.
         */
        private boolean complete;
        private boolean done;
        /**
         * The beam frame (origin, direction, impact, side, up) is null until fire sets it;
         * firing-phase code relies on it.
         */
        private Vec3 origin;
        private Vec3 direction;
        private Vec3 impact;
        private Vec3 side;
        private Vec3 up;
        /**
         * Distance along the beam already carved, in blocks; only grows, up to length.
         */
        private double carved;

        /**
         * Whether the one-time impact blast has run; afterwards only layer hollowing continues.
         */
        private boolean cratered;
        /**
         * Next crater layer to hollow, counted from −craterDown up to craterUp relative to the
         * impact block.
         */
        private int craterLayer;
        private int craterUp;
        private int craterDown;
        private int craterHorizontal;

        private Cast(UUID playerId, ResourceKey<Level> dimension, Params params) {
            this.playerId = playerId;
            this.dimension = dimension;
            this.chargeTicks = params.chargeTicks;
            // Clamps keep durations, length and sizes positive: windup and beam at least 1,
            // aftermath at least 0, length at least 8, half sizes and cooldown at least 1.
            // chargeTicks is copied as given.
            this.windupTicks = Math.max(1, params.windupTicks);
            this.beamTicks = Math.max(1, params.beamTicks);
            this.aftermathTicks = Math.max(0, params.aftermathTicks);
            this.length = Math.max(8, params.length);
            this.halfWidth = Math.max(1, params.halfWidth);
            this.halfHeight = Math.max(1, params.halfHeight);
            this.cooldownTicks = Math.max(1, params.cooldownTicks);
            this.damageScale = params.damageScale;
            this.intensity = params.intensity;
            this.borrowed = params.borrowed;
            this.hand = params.hand;
            this.sourceItem = params.sourceItem;
        }
    }
}
