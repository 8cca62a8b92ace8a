/*
 * Runs the knife's four player-triggered actions on the server. handle is the single entry point:
 * it finds the hand holding a RealKnifeItem, checks the level-20 gate and applies one shared
 * per-player cooldown stored in LAST_ACTION. It then dispatches to throwing, Chibaku Tensei, slash
 * or absorb. Slash tests nearby entities and blocks against inShape for the chosen style, while
 * absorb pulls and hurts mobs within a sphere. Radii grow with the knife's kill count, the worn
 * locket (empowered) and Release Mode, which also shortens cooldowns.
 */
package cn.ixvemex.generated.mod1a6ab6ac.ability;

import cn.ixvemex.generated.mod1a6ab6ac.entity.ThrownKnifeEntity;
import cn.ixvemex.generated.mod1a6ab6ac.item.MyLocketItem;
import cn.ixvemex.generated.mod1a6ab6ac.item.RealKnifeItem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The four knife abilities plus the shared hand / cooldown / empowered
 * validation. Slash & Absorb focus on the block you're looking at (up to
 * 24 blocks); Chibaku Tensei is aimed the same way at up to 32 blocks.
 */
public final class KnifeAbilities {
    /**
     * Action ids passed to handle; any id other than absorb, Chibaku or throw is treated as a
     * slash.
     */
    public static final int ACTION_SLASH = 0;
    public static final int ACTION_ABSORB = 1;
    public static final int ACTION_CHIBAKU = 2;
    /** Throws the held knife. */
    public static final int ACTION_THROW = 3;

    /**
     * Slash style ids; handle wraps the incoming style with floorMod over STYLE_COUNT, so the ids
     * must run from 0 to STYLE_COUNT - 1.
     */
    public static final int STYLE_SPHERE = 0;
    /** Flat disc around the focus point. */
    public static final int STYLE_HORIZONTAL = 1;
    /** Vertical plate along the player's facing. */
    public static final int STYLE_VERTICAL = 2;
    /** Disc + plate together. */
    public static final int STYLE_CROSS = 3;
    /** Piercing line through the focus point along the look direction. */
    public static final int STYLE_PIERCE = 4;
    /**
     * Must equal the number of styles above, since it is the modulus used to wrap an incoming
     * style.
     */
    public static final int STYLE_COUNT = 5;

    /** Half-width (blocks) of the piercing line beam. */
    public static final double PIERCE_HALF_WIDTH = 1.5;

    private static final String MSG = "message.mod_1a6ab6ac.";
    private static final String STYLE_KEY = "style.mod_1a6ab6ac.";
    /**
     * Game tick of each player's last accepted action, shared by all four actions. A player
     * missing from the map counts as having acted at tick -10000, so their first action passes the
     * cooldown check.
     */
    private static final Map<UUID, Long> LAST_ACTION = new ConcurrentHashMap<>();

    private KnifeAbilities() {
    }

    /**
     * Translation key for a style's display name; any id outside the known ones falls back to the
     * sphere key.
     */
    public static String styleNameKey(int style) {
        return switch (style) {
            case STYLE_HORIZONTAL -> STYLE_KEY + "horizontal";
            case STYLE_VERTICAL -> STYLE_KEY + "vertical";
            case STYLE_CROSS -> STYLE_KEY + "cross";
            case STYLE_PIERCE -> STYLE_KEY + "pierce";
            default -> STYLE_KEY + "sphere";
        };
    }

    /** Line length (blocks) of the piercing beam at a given slash radius. */
    public static double pierceLength(double radius) {
        // For example a slash radius of 10 gives an 18-block reach each way from the center, a
        // 36-block line in total.
        return radius * 1.8;
    }

    /**
     * Hand and level checks come first and the cooldown is checked before the Chibaku busy check.
     * The timestamp is stored only after both pass, so refused attempts never restart the
     * cooldown.
     */
    public static void handle(ServerPlayer player, int action, int style) {
        // Main hand wins when both hands hold a knife; the chosen hand supplies the kill count and
        // is passed on to the throw.
        InteractionHand hand = player.getMainHandItem().getItem() instanceof RealKnifeItem
                ? InteractionHand.MAIN_HAND
                : player.getOffhandItem().getItem() instanceof RealKnifeItem ? InteractionHand.OFF_HAND : null;
        if (hand == null) {
            message(player, "message.mod_1a6ab6ac.need_hand");
            return;
        }
        if (player.experienceLevel < 20) {
            message(player, "message.mod_1a6ab6ac.locked");
            return;
        }
        long now = player.level().getGameTime();
        long last = LAST_ACTION.getOrDefault(player.getUUID(), -10_000L);
        boolean empowered = MyLocketItem.isWorn(player);
        boolean release = ReleaseMode.isOn(player);
        // Per-action cooldown in ticks; the slash cooldown depends on the style.
        long cooldown = switch (action) {
            case ACTION_ABSORB -> 12;
            case ACTION_CHIBAKU -> 120;
            case ACTION_THROW -> 16;
            default -> switch (style) {
                case STYLE_CROSS -> 36;
                case STYLE_PIERCE -> 30;
                default -> 24;
            };
        };
        // Integer division: an empowered 24-tick slash drops to 16, and with Release Mode as well
        // to 8; Chibaku goes 120 to 80 to 40.
        if (empowered) {
            cooldown = cooldown * 2 / 3;
        }
        if (release) {
            cooldown /= 2; // Release Mode halves the cooldown
        }
        // An attempt inside the cooldown is dropped silently, with no message.
        if (now - last < cooldown) {
            return;
        }
        // Only one Chibaku Tensei per player at a time; this refusal comes before the timestamp
        // update, so it costs no cooldown.
        if (action == ACTION_CHIBAKU && ChibakuTensei.isActive(player.getUUID())) {
            message(player, "message.mod_1a6ab6ac.chibaku_busy");
            return;
        }
        LAST_ACTION.put(player.getUUID(), now);
        ServerLevel level = player.serverLevel();
        // Kills are read from the knife stack in the chosen hand and scale every action's radius
        // or damage.
        int kills = RealKnifeItem.getKills(player.getItemInHand(hand));

        if (action == ACTION_THROW) {
            throwKnife(player, hand, release, kills);
            return;
        }
        if (action == ACTION_CHIBAKU) {
            int radius = releaseRadius(RealKnifeItem.chibakuRadius(kills, empowered), release);
            ChibakuTensei.start(player, level, chibakuFocus(player), radius);
            return;
        }
        Vec3 center = focusPoint(player);
        if (action == ACTION_SLASH) {
            // floorMod maps any int onto a valid style, so 7 becomes 2 (vertical) and -1 becomes 4
            // (pierce).
            doSlash(player, level, player.getItemInHand(hand), center, Math.floorMod(style, STYLE_COUNT),
                    empowered, release);
        } else {
            doAbsorb(player, level, center, empowered, release, kills);
        }
    }

    private static void throwKnife(ServerPlayer player, InteractionHand hand, boolean release, int kills) {
        boolean burst = BurstMode.isOn(player);
        ThrownKnifeEntity.throwFrom(player, hand, release, kills, burst);
        // Burst Mode takes precedence over Release Mode when choosing the message key.
        message(player, "message.mod_1a6ab6ac." + (burst ? "throw_burst" : (release ? "throw_release" : "throw")));
    }

    /** Release Mode enlarges a radius by half, capped at 18. */
    private static int releaseRadius(int radius, boolean release) {
        // For example 10 becomes ceil(15) = 15, while 13 becomes ceil(19.5) = 20 and is capped to
        // 18.
        return release ? Math.min(18, (int) Math.ceil(radius * 1.5)) : radius;
    }

    /** Point a slash/absorb targets: the focused block if within 24 blocks, else forward. */
    private static Vec3 focusPoint(ServerPlayer player) {
        // pick ignores fluids here; a block hit aims at that block's center, and a miss falls back
        // to a point 10 blocks along the look direction.
        HitResult hit = player.pick(24.0, 0.0F, false);
        if (hit instanceof BlockHitResult bhr && hit.getType() != HitResult.Type.MISS) {
            return Vec3.atCenterOf(bhr.getBlockPos());
        }
        if (hit instanceof EntityHitResult ehr) {
            return ehr.getEntity().position();
        }
        return player.getEyePosition().add(player.getLookAngle().scale(10.0));
    }

    /** Target point for Chibaku Tensei: like focusPoint, but with a longer range. */
    private static Vec3 chibakuFocus(ServerPlayer player) {
        // Same steps as focusPoint with 32 blocks of reach and a 14-block fallback, kept as a
        // separate copy, so edits to one do not reach the other.
        HitResult hit = player.pick(32.0, 0.0F, false);
        if (hit instanceof BlockHitResult bhr && hit.getType() != HitResult.Type.MISS) {
            return Vec3.atCenterOf(bhr.getBlockPos());
        }
        if (hit instanceof EntityHitResult ehr) {
            return ehr.getEntity().position();
        }
        return player.getEyePosition().add(player.getLookAngle().scale(14.0));
    }

    /** Whether point {@code p} lies inside the chosen slash shape (yaw = look direction in degrees). */
    private static boolean inShape(int style, Vec3 center, float yawDeg, Vec3 look, Vec3 p, double radius) {
        // Offsets are taken from the center itself, which may be a block center or an entity's
        // position.
        double dx = p.x - center.x;
        double dy = p.y - center.y;
        double dz = p.z - center.z;
        // The extra half block lets a block whose center lies just past the radius still count:
        // radius 4 accepts distances up to 4.5.
        double r2 = (radius + 0.5) * (radius + 0.5);
        return switch (style) {
            case STYLE_HORIZONTAL -> Math.abs(dy) <= 1.25 && dx * dx + dz * dz <= r2;
            case STYLE_VERTICAL -> {
                // With this yaw the facing vector is (-sin yaw, cos yaw), so side is the offset
                // across it and fwd the offset along it. The plate is 2.5 blocks thick and round
                // in the facing/vertical plane.
                double yaw = Math.toRadians(yawDeg);
                double side = dx * Math.cos(yaw) + dz * Math.sin(yaw); // across the facing
                if (Math.abs(side) > 1.25) {
                    yield false;
                }
                double fwd = -dx * Math.sin(yaw) + dz * Math.cos(yaw); // along the facing
                yield fwd * fwd + dy * dy <= r2;
            }
            // Union of the disc and the plate, evaluated by recursion with the same arguments.
            case STYLE_CROSS -> inShape(STYLE_HORIZONTAL, center, yawDeg, look, p, radius)
                    || inShape(STYLE_VERTICAL, center, yawDeg, look, p, radius);
            case STYLE_PIERCE -> {
                // Anything within a thin beam along the look direction,
                // capped at the line's length on both sides of the center.
                Vec3 v = new Vec3(dx, dy, dz);
                // look is the unit look vector, so along is the signed distance on the beam axis
                // and perp the offset from it; with radius 10 a point 17 blocks ahead and 1 block
                // aside is inside.
                double along = v.dot(look);
                double len = pierceLength(radius);
                if (Math.abs(along) > len) {
                    yield false;
                }
                Vec3 perp = v.subtract(look.scale(along));
                yield perp.lengthSqr() <= PIERCE_HALF_WIDTH * PIERCE_HALF_WIDTH;
            }
            // Sphere, also used for any unrecognised style.
            default -> dx * dx + dy * dy + dz * dz <= r2;
        };
    }

    private static void doSlash(ServerPlayer player, ServerLevel level, ItemStack stack, Vec3 center, int style,
            boolean empowered, boolean release) {
        int kills = RealKnifeItem.getKills(stack);
        double radius = releaseRadius(RealKnifeItem.slashRadius(kills, empowered), release);
        float yaw = player.getYRot();
        Vec3 look = player.getLookAngle();
        // Piercing reaches exactly as far as it strikes — entities,
        // particles and blocks all end at the edge of the beam.
        double reach = style == STYLE_PIERCE ? pierceLength(radius) : radius;
        DamageSource source = level.damageSources().playerAttack(player);
        // The search box is a cube padded one block past reach; inShape then trims it to the real
        // shape, testing each entity's bounding-box center.
        AABB area = new AABB(center, center).inflate(reach + 1.0);
        // Only living, alive non-player entities are struck, so the caster and other players are
        // never hit.
        for (Entity entity : level.getEntities(player, area,
                e -> e instanceof LivingEntity living && living.isAlive() && !(e instanceof Player))) {
            if (inShape(style, center, yaw, look, entity.getBoundingBox().getCenter(), radius)) {
                Executions.strike((LivingEntity) entity, player, source);
            }
        }
        int destroyed = 0;
        int cx = Mth.floor(center.x);
        int cy = Mth.floor(center.y);
        int cz = Mth.floor(center.z);
        // The block scan covers x and z from -(ri+1) to ri+1. Horizontal slashes scan only 2
        // blocks up and down, enough for the 1.25-block disc, while other styles scan the full
        // reach vertically.
        int ri = Mth.ceil(reach);
        int yLimit = style == STYLE_HORIZONTAL ? 2 : ri;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -ri - 1; x <= ri + 1; x++) {
            for (int z = -ri - 1; z <= ri + 1; z++) {
                for (int y = -yLimit; y <= yLimit; y++) {
                    cursor.set(cx + x, cy + y, cz + z);
                    // Positions in unloaded chunks are skipped before their state is read.
                    if (!level.isLoaded(cursor)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(cursor);
                    // Air is skipped, and a negative destroy speed marks an unbreakable block,
                    // which the slash leaves intact.
                    if (state.isAir() || state.getDestroySpeed(level, cursor) < 0.0F) {
                        continue;
                    }
                    if (inShape(style, center, yaw, look, Vec3.atCenterOf(cursor), radius)) {
                        // The mutable cursor keeps changing in the loop, so an immutable copy is
                        // handed to the level; destroyed feeds the count in the final message.
                        level.setBlockAndUpdate(cursor.immutable(), Blocks.AIR.defaultBlockState());
                        destroyed++;
                    }
                }
            }
        }
        level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y, center.z, 3, radius * 0.3, radius * 0.3,
                radius * 0.3, 0.0);
        if (style == STYLE_PIERCE) {
            // Sweep particles along the whole line, with an explosion at each end.
            for (int i = 0; i <= 28; i++) {
                // 29 evenly spaced points from -reach to +reach; with reach 18 they sit about 1.29
                // blocks apart.
                Vec3 pos = center.add(look.scale(-reach + (2.0 * reach) * i / 28.0));
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, pos.x, pos.y, pos.z, 1, 0.12, 0.12, 0.12, 0.0);
            }
            for (int sign : new int[] { -1, 1 }) {
                Vec3 end = center.add(look.scale(sign * reach));
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, end.x, end.y, end.z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        // Horizontal explosion ring at the slash radius for the disc-based styles; cross gets this
        // ring and the vertical one.
        if (style == STYLE_SPHERE || style == STYLE_HORIZONTAL || style == STYLE_CROSS) {
            for (int i = 0; i < 10; i++) {
                double angle = (i / 10.0) * Math.PI * 2.0;
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x + Math.cos(angle) * radius,
                        center.y, center.z + Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        if (style == STYLE_VERTICAL || style == STYLE_CROSS) {
            // Ring of explosions in the vertical plane along the facing.
            double yawRad = Math.toRadians(yaw);
            // (fx, fz) is the horizontal facing vector, so the ring lies in the vertical plane
            // containing the facing.
            double fx = -Mth.sin((float) yawRad);
            double fz = Mth.cos((float) yawRad);
            for (int i = 0; i < 10; i++) {
                double angle = (i / 10.0) * Math.PI * 2.0;
                level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                        center.x + fx * Math.sin(angle) * radius, center.y + Math.cos(angle) * radius,
                        center.z + fz * Math.sin(angle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        level.sendParticles(ParticleTypes.POOF, center.x, center.y, center.z, 40, radius * 0.6, radius * 0.6,
                radius * 0.6, 0.08);
        if (release) {
            // A blood-red ring around the slash zone.
            DustParticleOptions bloodDust = new DustParticleOptions(new Vector3f(0.85F, 0.08F, 0.12F), 1.5F);
            for (int i = 0; i < 16; i++) {
                double angle = (i / 16.0) * Math.PI * 2.0;
                // 16 points at 22.5-degree steps on a horizontal circle of the slash radius.
                double rx = center.x + Mth.cos((float) angle) * radius;
                double rz = center.z + Mth.sin((float) angle) * radius;
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, rx, center.y, rz, 2, 0.1, 0.3, 0.1, 0.0);
                level.sendParticles(bloodDust, rx, center.y, rz, 3, 0.15, 0.35, 0.15, 0.0);
            }
        }
        // Pitch is fixed for pierce (1.45) and horizontal (1.05), otherwise random between 0.7 and
        // 1.1.
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE, SoundSource.MASTER, 2.5F,
                style == STYLE_PIERCE ? 1.45F
                        : style == STYLE_HORIZONTAL ? 1.05F : 0.7F + level.random.nextFloat() * 0.4F);
        // The key is chosen by release first, then empowered; the arguments are the coloured style
        // name and the number of blocks removed.
        player.displayClientMessage(Component.translatable(
                MSG + (release ? "slash_release" : (empowered ? "slash_emp" : "slash")),
                Component.translatable(styleNameKey(style)).withStyle(ChatFormatting.AQUA), destroyed)
                .withStyle(release ? ChatFormatting.RED : ChatFormatting.GOLD), true);
    }

    private static void doAbsorb(ServerPlayer player, ServerLevel level, Vec3 center, boolean empowered,
            boolean release, int kills) {
        // Boosts multiply: a base of 6 becomes 9 with the locket and min(18, 13.5) = 13.5 with
        // both; unlike releaseRadius, the radius stays fractional.
        double radius = RealKnifeItem.absorbRadius(kills);
        if (empowered) {
            radius *= 1.5;
        }
        if (release) {
            radius = Math.min(18, radius * 1.5);
        }
        // Only the locket raises pull damage, by half and up to 12; Release Mode widens the pull
        // but leaves damage unchanged.
        float pullDamage = RealKnifeItem.absorbDamage(kills);
        if (empowered) {
            pullDamage = (float) Math.min(12.0, pullDamage * 1.5);
        }
        DamageSource source = level.damageSources().playerAttack(player);
        // The cube search box is narrowed to a sphere by the distance check below.
        AABB area = new AABB(center, center).inflate(radius);
        int absorbed = 0;
        for (Entity entity : level.getEntities(player, area,
                e -> e instanceof LivingEntity living && living.isAlive() && !(e instanceof Player))) {
            if (!(entity instanceof LivingEntity mob)) {
                continue;
            }
            Vec3 pull = center.subtract(entity.position());
            double dist = pull.length();
            // Entities closer than 0.2 blocks are skipped so the direction is never computed from
            // a near-zero vector.
            if (dist > radius || dist < 0.2) {
                continue;
            }
            Vec3 dir = pull.scale(1.0 / dist);
            // Velocity is replaced, not added: 0.85 of the unit direction horizontally, plus a
            // 0.15 lift and half the vertical direction.
            entity.setDeltaMovement(dir.x * 0.85, 0.15 + dir.y * 0.5, dir.z * 0.85);
            // Marked mobs get Executions.strike instead of the flat pull damage.
            if (Executions.isMarked(mob)) {
                Executions.strike(mob, player, source);
            } else {
                mob.hurt(source, pullDamage);
            }
            level.sendParticles(ParticleTypes.WITCH, entity.getX(), entity.getEyeY(), entity.getZ(), 8, 0.3, 0.3,
                    0.3, 0.05);
            absorbed++;
        }
        if (absorbed > 0) {
            // Healing is one point per mob capped at 6, or 1.5 per mob capped at 9 with the
            // locket; for example 4 mobs empowered heal 6.
            player.heal(Math.min(empowered ? 9.0F : 6.0F, absorbed * (empowered ? 1.5F : 1.0F)));
            // Experience is 2 per mob, times 1.5 with the locket, truncated: 3 mobs empowered give
            // 9.
            player.giveExperiencePoints((int) (absorbed * 2 * (empowered ? 1.5 : 1.0)));
            level.sendParticles(ParticleTypes.END_ROD, center.x, center.y, center.z, 24, 0.5, 0.5, 0.5, 0.02);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.MASTER,
                    1.2F, 0.9F + level.random.nextFloat() * 0.3F);
        }
        // Sent even when nothing was absorbed, reporting a count of 0.
        message(player, MSG + (release ? "absorb_release" : (empowered ? "absorb_emp" : "absorb")),
                absorbed);
    }

    /**
     * Shows a gold message on the action bar rather than in chat.
     */
    private static void message(ServerPlayer player, String key, Object... args) {
        player.displayClientMessage(Component.translatable(key, args).withStyle(ChatFormatting.GOLD), true);
    }
}
