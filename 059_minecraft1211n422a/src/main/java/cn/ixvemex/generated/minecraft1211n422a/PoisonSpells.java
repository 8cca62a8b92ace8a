/*
 * Runs two server-side poison spells and the lasting poison states they leave on entities. One
 * spell dashes the caster forward and fires a piercing needle that damages enemies and applies a
 * fierce poison. That poison echoes extra poison damage and may lengthen vanilla poison. The other
 * spell places a fixed mist that spends mana to grow, keeps enemies inside it poisoned, and adds
 * stacking Zhen layers to anyone already poisoned. tickLevel advances needles, mists and queued
 * hits once per level tick, tickLiving keeps each entity's effects in line with the expiry times
 * kept in its persistent NBT, and the public hooks feed damage and effect events into the shared
 * static state.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds only static state, shared by every server level; each needle, mist and queued entry
 * carries its own level so that each level's tick handles only its own entries.
 */
public final class PoisonSpells {
    /**
     * The dash samples five points per block, so 2 blocks means up to ten 0.2-block probes.
     */
    private static final int HEART_DASH_BLOCKS = 2;
    /**
     * At 3.5 blocks per tick the full 70-block range takes exactly 20 ticks, well inside the
     * 40-tick age limit.
     */
    private static final double NEEDLE_RANGE = 70.0;
    private static final double NEEDLE_SPEED = 3.5;
    /**
     * Number of distinct targets a needle may record before it is removed.
     */
    private static final int NEEDLE_PIERCE = 7;
    private static final float NEEDLE_DAMAGE = 14.0F;
    private static final int NEEDLE_MAX_AGE = 40;
    /**
     * Each enemy's bounding box is grown by this much before the needle's segment is tested
     * against it.
     */
    private static final double NEEDLE_HIT_RADIUS = 0.55;
    /**
     * 360 ticks is 18 seconds at the usual 20 ticks per second.
     */
    private static final int FIERCE_TICKS = 360;
    /**
     * Echo interval is (25 >> amplifier) minus 4, at least 1: amplifier 0 gives 21 ticks, 1 gives
     * 8, 2 gives 2, and 3 or 4 give 1.
     */
    private static final int FIERCE_INTERVAL_SHORTEN = 4;
    private static final float FIERCE_ECHO_DAMAGE = 1.0F;
    /**
     * Each echo has a 30% chance to add 20 ticks to the target's vanilla poison.
     */
    private static final float FIERCE_EXTEND_CHANCE = 0.30F;
    private static final int FIERCE_EXTEND_TICKS = 20;
    /**
     * The mist lasts 600 ticks (30 s) and tries its first spread 80 ticks in, then every 20 ticks.
     * Each successful spread also adds 20 ticks, so remaining time holds steady while it grows.
     * After 20 steps the radius tops out at 3 + 2 × 20 = 43.
     */
    private static final int MIST_BASE_TICKS = 600;
    private static final int MIST_SPREAD_DELAY = 80;
    private static final int MIST_SPREAD_INTERVAL = 20;
    private static final int MIST_MAX_STEPS = 20;
    private static final double MIST_SPREAD_COST = 80.0;
    private static final double MIST_BASE_RADIUS = 3.0;
    private static final double MIST_RADIUS_STEP = 2.0;
    /**
     * A poison pulse every 10 ticks. Each pulse sets a 600-tick forced-poison window on every
     * enemy it reaches.
     */
    private static final int MIST_POISON_INTERVAL = 10;
    private static final int MIST_POISON_TICKS = 600;
    /**
     * Visuals last 40 ticks but are resent every 20, so each new one overlaps the last before it
     * fades.
     */
    private static final int MIST_VISUAL_REFRESH = 20;
    private static final int MIST_VISUAL_TICKS = 40;
    /**
     * Each layer adds 4% poison damage taken and 1% slow, so 50 layers give 3.0× damage and −50%
     * speed. A health stack costs 0.55% max health, which reaches the 90% cap at 164 stacks.
     */
    private static final int ZHEN_TICKS = 1200;
    private static final int ZHEN_MAX_LAYERS = 50;
    private static final float ZHEN_POISON_VULNERABILITY = 0.04F;
    private static final double ZHEN_SLOW_PER_LAYER = 0.010;
    private static final float ZHEN_HEALTH_CHANCE = 0.15F;
    private static final float ZHEN_HEALTH_STEP = 0.0055F;
    private static final double ZHEN_HEALTH_CAP = 0.90;
    /**
     * Light damage passes 30% of its amount on as delayed poison damage, at most once per 10 ticks
     * per target.
     */
    private static final float ZHEN_LIGHT_RATIO = 0.30F;
    private static final long ZHEN_LIGHT_COOLDOWN = 10L;
    /**
     * Keys in each entity's persistent NBT. The expiry times held under these keys decide whether
     * tickLiving re-applies effects or removes them.
     */
    private static final String FORCED_POISON_UNTIL = "DimensionalManaForcedPoisonUntil";
    private static final String FORCED_POISON_AMP = "DimensionalManaForcedPoisonAmp";
    private static final String FIERCE_UNTIL = "DimensionalManaFiercePoisonUntil";
    private static final String FIERCE_CASTER = "DimensionalManaFiercePoisonCaster";
    private static final String ZHEN_UNTIL = "DimensionalManaZhenPoisonUntil";
    private static final String ZHEN_LAYERS = "DimensionalManaZhenPoisonLayers";
    private static final String ZHEN_HEALTH_STACKS = "DimensionalManaZhenHealthStacks";
    /**
     * Fixed ids, so addOrUpdateTransientModifier replaces the Zhen modifiers in place rather than
     * stacking copies.
     */
    private static final ResourceLocation ZHEN_HEALTH_ID = ResourceLocation.fromNamespaceAndPath(
            "dimensional_mana",
            "zhen_poison_health_loss");
    private static final ResourceLocation ZHEN_SLOW_ID = ResourceLocation.fromNamespaceAndPath(
            "dimensional_mana",
            "zhen_poison_slow");
    /**
     * Needles in flight, advanced once per tick by tickNeedles.
     */
    private static final List<Needle> NEEDLES = new ArrayList<>();
    /**
     * At most one mist per owner UUID; a new cast replaces the old entry.
     */
    private static final Map<UUID, Mist> MISTS = new HashMap<>();
    /**
     * Light-damage hits waiting to resolve on a later tick.
     */
    private static final List<PendingPoisonHit> PENDING = new ArrayList<>();
    /**
     * Max-health-loss rolls waiting to resolve on a later tick.
     */
    private static final List<PendingHealthLoss> PENDING_LOSS = new ArrayList<>();
    /**
     * Keyed by target UUID, this holds the game tick at which that target's next fierce echo may
     * fire.
     */
    private static final Map<UUID, Long> FIERCE_NEXT = new HashMap<>();
    /**
     * Keyed by target UUID, this holds the tick of the target's last light trigger, for the
     * 10-tick cooldown.
     */
    private static final Map<UUID, Long> LIGHT_TRIGGER = new HashMap<>();
    /**
     * Keyed by owner UUID, this holds the tick of the owner's last spread message, so the messages
     * stay throttled.
     */
    private static final Map<UUID, Long> SPREAD_NOTICE = new HashMap<>();

    /**
     * Dashes along the flattened look direction, then spawns a needle from the eye position. That
     * position is read after the dash, so the needle starts from where the player ends up.
     */
    public static void beginVenomHeart(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 look = player.getLookAngle();
        Vec3 dashDirection = new Vec3(look.x, 0.0, look.z);
        // Looking almost straight up or down leaves no horizontal part, so the dash falls back to
        // +Z rather than normalizing a zero vector.
        if (dashDirection.lengthSqr() < 1.0E-4) {
            dashDirection = new Vec3(0.0, 0.0, 1.0);
        }
        Vec3 dashDestination = dash(player, dashDirection.normalize(), HEART_DASH_BLOCKS);

        Vec3 start = player.getEyePosition();
        Vec3 desired = start.add(look.normalize().scale(NEEDLE_RANGE));
        // The visual end is clipped against blocks along the full 70-block line. The real needle
        // is clipped again, segment by segment, as it flies.
        Vec3 visualEnd = NewSpellSystem.blockEnd(player, start, desired);
        double visualDistance = start.distanceTo(visualEnd);
        // Visual length in ticks matches the needle's travel time: 70 blocks gives ceil(20) = 20
        // ticks, and 10 blocks gives ceil(2.86) = 3, never below 2.
        int ticks = Math.max(2, (int) Math.ceil(visualDistance / NEEDLE_SPEED));
        NEEDLES.add(new Needle(level, player.getUUID(), start, look.normalize()));

        sendNeedleVisual(player, start, visualEnd, ticks);
        level.sendParticles(
                ParticleTypes.EFFECT,
                start.x,
                start.y,
                start.z,
                14,
                0.22,
                0.22,
                0.22,
                0.02);
        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.CROSSBOW_SHOOT,
                SoundSource.PLAYERS,
                0.9F,
                0.72F);
        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.SPIDER_AMBIENT,
                SoundSource.PLAYERS,
                0.55F,
                1.55F);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.venom_heart_cast",
                (int) NEEDLE_RANGE,
                NEEDLE_PIERCE), true);
        SpellSyncPayload.send(player);

        // The sweep particle shows only when the player's current position lies within 0.5 blocks
        // of the point the dash returned.
        if (dashDestination.distanceToSqr(player.position()) < 0.25) {
            level.sendParticles(
                    ParticleTypes.SWEEP_ATTACK,
                    player.getX(),
                    player.getY() + 0.8,
                    player.getZ(),
                    1,
                    0.0,
                    0.0,
                    0.0,
                    0.0);
        }
        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.PLAYER_ATTACK_SWEEP,
                SoundSource.PLAYERS,
                0.85F,
                0.75F);
        level.sendParticles(
                ParticleTypes.SNEEZE,
                dashDestination.x,
                dashDestination.y + 0.6,
                dashDestination.z,
                12,
                0.3,
                0.5,
                0.3,
                0.02);
    }

    /**
     * Walks the move in 0.2-block steps, keeping the last position that was loaded, inside the
     * world border and free of collision for the player's moved box. It teleports only if that
     * position is at least 0.1 block from the start and returns the final position.
     */
    private static Vec3 dash(ServerPlayer player, Vec3 direction, int blocks) {
        ServerLevel level = player.serverLevel();
        Vec3 origin = player.position();
        Vec3 last = origin;
        // For 2 blocks this loop runs steps 1 to 10, offsets 0.2 to 2.0 blocks.
        for (int step = 1; step <= blocks * 5; step++) {
            Vec3 next = origin.add(direction.scale(step / 5.0));
            if (!level.hasChunkAt(BlockPos.containing(next))
                    || !level.getWorldBorder().isWithinBounds(BlockPos.containing(next))
                    || !level.noCollision(player, player.getBoundingBox().move(next.subtract(origin)))) {
                break;
            }
            last = next;
        }
        // A move shorter than 0.1 block (squared distance 0.01) is treated as no move, and the
        // player is left untouched.
        if (last.distanceToSqr(origin) < 0.01) {
            return origin;
        }
        player.teleportTo(last.x, last.y, last.z);
        // Clearing velocity and fall distance keeps momentum and pending fall damage from carrying
        // across the teleport.
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        return last;
    }

    /**
     * Advances each needle in this level by one 3.5-block segment per tick. The segment is clipped
     * at blocks, and enemies along it are tested before the needle moves. The needle is removed
     * when its owner is gone, it is too old, it hits a block, it has reached full range or it has
     * used up its pierce.
     */
    private static void tickNeedles(ServerLevel level) {
        Iterator<Needle> iterator = NEEDLES.iterator();
        while (iterator.hasNext()) {
            Needle needle = iterator.next();
            // Needles from other levels are left for those levels' own ticks.
            if (needle.level != level) {
                continue;
            }
            Entity owner = level.getEntity(needle.owner);
            // A dead, missing or dimension-changed owner ends the needle, since damage is credited
            // to the owner.
            if (!(owner instanceof ServerPlayer player) || !player.isAlive() || player.serverLevel() != level) {
                iterator.remove();
                continue;
            }
            needle.age++;
            if (needle.age > NEEDLE_MAX_AGE) {
                iterator.remove();
                continue;
            }

            Vec3 from = needle.position;
            Vec3 desired = from.add(needle.direction.scale(NEEDLE_SPEED));
            Vec3 segmentEnd = NewSpellSystem.blockEnd(player, from, desired);
            // If the clipped end sits more than 0.01 block short of the unclipped end, a block
            // stopped the segment.
            boolean stoppedByBlock = segmentEnd.distanceToSqr(desired) > 1.0E-4;
            // Hits are checked along the clipped segment, so nothing behind the block is tested.
            if (needleHits(player, needle, from, segmentEnd)) {
                iterator.remove();
                continue;
            }

            needle.position = segmentEnd;
            needle.traveled += from.distanceTo(segmentEnd);
            // The 0.01 margin absorbs floating-point drift: twenty steps of 3.5 may sum to
            // slightly under 70.
            if (stoppedByBlock || needle.traveled >= NEEDLE_RANGE - 0.01 || needle.hits.size() >= NEEDLE_PIERCE) {
                if (stoppedByBlock) {
                    level.sendParticles(
                            ParticleTypes.EFFECT,
                            segmentEnd.x,
                            segmentEnd.y,
                            segmentEnd.z,
                            8,
                            0.18,
                            0.18,
                            0.18,
                            0.03);
                    level.playSound(
                            null,
                            BlockPos.containing(segmentEnd),
                            SoundEvents.SLIME_BLOCK_STEP,
                            SoundSource.PLAYERS,
                            0.45F,
                            1.45F);
                }
                iterator.remove();
            }
        }
    }

    /**
     * Does a broad entity query around the segment, then an exact test against each enemy's
     * inflated box. Each new enemy hit is damaged and given fierce poison. Returns true once the
     * needle has recorded its pierce limit, so the caller drops it at once.
     */
    private static boolean needleHits(ServerPlayer player, Needle needle, Vec3 from, Vec3 to) {
        List<LivingEntity> candidates = needle.level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(from, to).inflate(NEEDLE_HIT_RADIUS + 1.2),
                entity -> NewSpellSystem.enemy(player, entity)
                        && !needle.hits.contains(entity.getUUID()));
        for (LivingEntity target : candidates) {
            AABB hitBox = target.getBoundingBox().inflate(NEEDLE_HIT_RADIUS);
            Optional<Vec3> rayHit = hitBox.clip(from, to);
            // A target counts when either end of the segment lies inside its inflated box, or the
            // segment crosses it.
            if (!hitBox.contains(from) && !hitBox.contains(to) && rayHit.isEmpty()) {
                continue;
            }
            // The UUID is recorded before the line-of-sight check, so a target behind cover is
            // still marked as hit and is not tested again by this needle.
            if (!needle.hits.add(target.getUUID())) {
                continue;
            }
            // Line of sight is checked from the segment start to the target's center.
            if (!NewSpellSystem.clear(player, from, target.getBoundingBox().getCenter())) {
                continue;
            }
            NewSpellSystem.damage(player, target, NEEDLE_DAMAGE, ElementType.POISON);
            // Fierce poison is applied after the damage call, on every target the needle damages.
            applyFiercePoison(player, target);
            Vec3 center = target.getBoundingBox().getCenter();
            needle.level.sendParticles(
                    ParticleTypes.EFFECT,
                    center.x,
                    center.y,
                    center.z,
                    16,
                    0.32,
                    0.42,
                    0.32,
                    0.03);
            needle.level.sendParticles(
                    ParticleTypes.ITEM_SLIME,
                    center.x,
                    center.y,
                    center.z,
                    6,
                    0.28,
                    0.30,
                    0.28,
                    0.06);
            needle.level.playSound(
                    null,
                    target.blockPosition(),
                    SoundEvents.SPIDER_HURT,
                    SoundSource.PLAYERS,
                    0.75F,
                    1.35F);
            if (needle.hits.size() >= NEEDLE_PIERCE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies fierce poison for 18 seconds and records its expiry and caster in the target's NBT,
     * where tickFiercePoison reads them.
     */
    private static void applyFiercePoison(LivingEntity caster, LivingEntity target) {
        if (target == null || target.level().isClientSide || !target.isAlive()) {
            return;
        }
        target.addEffect(new MobEffectInstance(
                NewSpellContent.FIERCE_POISON,
                FIERCE_TICKS,
                0,
                false,
                true,
                true));
        CompoundTag persistent = target.getPersistentData();
        long until = target.level().getGameTime() + FIERCE_TICKS;
        persistent.putLong(
                FIERCE_UNTIL,
                Math.max(until, persistent.getLong(FIERCE_UNTIL)));
        // A self-hit does not overwrite the stored caster.
        if (caster != null && caster != target) {
            persistent.putUUID(FIERCE_CASTER, caster.getUUID());
        }
        // Dropping the schedule makes getOrDefault return now, so the next tickLiving echoes at
        // once.
        FIERCE_NEXT.remove(target.getUUID());
    }

    /**
     * Called from tickLiving each tick. While both fierce poison and vanilla poison are present,
     * it deals a small poison echo at an interval set by the poison's amplifier, and may lengthen
     * the poison.
     */
    private static void tickFiercePoison(LivingEntity target, CompoundTag persistent, long now) {
        MobEffectInstance fierce = target.getEffect(NewSpellContent.FIERCE_POISON);
        // Once fierce poison is gone, its schedule and NBT are cleared so stale data can't revive
        // echoes.
        if (fierce == null) {
            FIERCE_NEXT.remove(target.getUUID());
            persistent.remove(FIERCE_UNTIL);
            persistent.remove(FIERCE_CASTER);
            return;
        }
        MobEffectInstance poison = target.getEffect(MobEffects.POISON);
        // Without vanilla poison nothing echoes, but the fierce NBT is kept so echoes resume if
        // poison returns.
        if (poison == null) {
            FIERCE_NEXT.remove(target.getUUID());
            return;
        }
        long next = FIERCE_NEXT.getOrDefault(target.getUUID(), now);
        if (now < next) {
            return;
        }
        // Echo interval follows the poison tick rate for the amplifier, shortened by a few ticks.
        int amplifier = Math.max(0, Math.min(4, poison.getAmplifier()));
        int baseInterval = Math.max(1, 25 >> amplifier);
        FIERCE_NEXT.put(
                target.getUUID(),
                now + Math.max(1, baseInterval - FIERCE_INTERVAL_SHORTEN));

        UUID caster = persistent.hasUUID(FIERCE_CASTER) ? persistent.getUUID(FIERCE_CASTER) : null;
        // Falls back to the target itself when no caster was stored or the caster isn't loaded in
        // this level.
        LivingEntity attacker = caster != null && target.level() instanceof ServerLevel level
                && level.getEntity(caster) instanceof LivingEntity living ? living : null;
        if (attacker == null) {
            attacker = target;
        }
        // No echo damage at 1 health or less. The extension roll below still happens.
        if (target.getHealth() > 1.0F) {
            // The base of 1.0 is first scaled by the attacker's spell attributes, then by
            // elemental reactions, and is dealt only if the result is above zero.
            float amount = SpellAttributes.calculateSecondarySpellDamage(
                    attacker, target, FIERCE_ECHO_DAMAGE, false);
            amount = ElementReactionSystem.elementalDamage(
                    attacker, target, ElementType.POISON, amount);
            if (amount > 0.0F) {
                SpellDamage.hitElement(target.level(), attacker, target, ElementType.POISON.id(), amount);
                if (target.level() instanceof ServerLevel level) {
                    Vec3 center = target.getBoundingBox().getCenter();
                    level.sendParticles(
                            ParticleTypes.EFFECT,
                            center.x,
                            center.y,
                            center.z,
                            4,
                            0.24,
                            0.30,
                            0.24,
                            0.02);
                }
            }
        }
        // The roll runs on every echo, whether or not damage was dealt.
        if (target.getRandom().nextFloat() < FIERCE_EXTEND_CHANCE) {
            extendPoison(target, FIERCE_EXTEND_TICKS);
        }
    }

    /**
     * Re-adds vanilla poison with the same amplifier and the duration lengthened by the given
     * ticks. Does nothing when the target has no poison.
     */
    private static void extendPoison(LivingEntity target, int ticks) {
        MobEffectInstance existing = target.getEffect(MobEffects.POISON);
        if (existing == null) {
            return;
        }
        target.addEffect(new MobEffectInstance(
                MobEffects.POISON,
                existing.getDuration() + ticks,
                existing.getAmplifier(),
                existing.isAmbient(),
                true,
                true));
        CompoundTag persistent = target.getPersistentData();
        // The forced window, if active, is pushed out by the same ticks, so tickForcedPoison and
        // vetoRemoval still cover the lengthened effect.
        long forcedUntil = persistent.getLong(FORCED_POISON_UNTIL);
        if (forcedUntil > 0L) {
            persistent.putLong(FORCED_POISON_UNTIL, forcedUntil + ticks);
        }
        if (target.level() instanceof ServerLevel level) {
            Vec3 center = target.getBoundingBox().getCenter();
            level.sendParticles(
                    ParticleTypes.SNEEZE,
                    center.x,
                    center.y + 0.4,
                    center.z,
                    3,
                    0.20,
                    0.25,
                    0.20,
                    0.01);
        }
    }

    /**
     * Starts a mist fixed at the caster's feet. It doesn't follow the player; tickMists drives it
     * from here.
     */
    public static void beginVenomNight(ServerPlayer player) {
        // A mist still active from this player is dropped here without endMist, so no cooldown or
        // end message; its visual is sent once more with force.
        Mist previous = MISTS.remove(player.getUUID());
        if (previous != null) {
            sendMistVisual(previous, true);
        }
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        Vec3 center = player.position();
        // The owner's entity id is kept so visuals can name the owner even when only the UUID is
        // resolvable later.
        Mist mist = new Mist(level, player.getUUID(), player.getId(), center, now);
        MISTS.put(player.getUUID(), mist);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.venom_night_start",
                MIST_BASE_TICKS / 20,
                (int) MIST_BASE_RADIUS), true);
        sendMistVisual(mist, true);
        level.sendParticles(
                ParticleTypes.SNEEZE,
                center.x,
                center.y + 0.8,
                center.z,
                60,
                1.8,
                0.9,
                1.8,
                0.06);
        level.sendParticles(
                ParticleTypes.EFFECT,
                center.x,
                center.y + 0.6,
                center.z,
                40,
                1.5,
                0.8,
                1.5,
                0.04);
        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.BREWING_STAND_BREW,
                SoundSource.PLAYERS,
                1.0F,
                0.65F);
        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.SPIDER_AMBIENT,
                SoundSource.PLAYERS,
                1.15F,
                0.55F);
        level.playSound(
                null,
                player.blockPosition(),
                SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT,
                SoundSource.PLAYERS,
                0.85F,
                0.70F);
        SpellSyncPayload.send(player);
    }

    /**
     * True while this player owns a mist in any level.
     */
    public static boolean hasMist(ServerPlayer player) {
        return MISTS.containsKey(player.getUUID());
    }

    /**
     * Returns false only when the player has no mist. Otherwise it freezes growth at the current
     * radius, and the mist runs on until its current expiry.
     */
    public static boolean stopMistSpread(ServerPlayer player) {
        Mist mist = MISTS.get(player.getUUID());
        if (mist == null) {
            return false;
        }
        // Already stopped or at 20 steps: only status is shown, with remaining seconds to one
        // decimal, e.g. 130 ticks left gives "6.5".
        if (mist.stopped || mist.steps >= MIST_MAX_STEPS) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.venom_night_active",
                    (int) Math.ceil(mist.radius()),
                    String.format(
                            Locale.ROOT,
                            "%.1f",
                            Math.max(0L, mist.until - player.level().getGameTime()) / 20.0)), true);
            return true;
        }
        mist.stopped = true;
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.venom_night_stop",
                (int) Math.ceil(mist.radius()),
                Math.max(0, (int) (mist.until - player.level().getGameTime())) / 20), true);
        player.playNotifySound(
                SoundEvents.BREWING_STAND_BREW,
                SoundSource.PLAYERS,
                0.7F,
                1.25F);
        return true;
    }

    /**
     * Iterates over a copy because endMist removes entries from MISTS during the loop. Per mist
     * the order is expiry, spread, poison pulse, visual refresh, then particles.
     */
    private static void tickMists(ServerLevel level, long now) {
        for (Mist mist : new ArrayList<>(MISTS.values())) {
            if (mist.level != level) {
                continue;
            }
            if (now >= mist.until) {
                endMist(mist, true);
                continue;
            }
            // nextSpreadAt is moved on before the attempt, so a failed or successful try both wait
            // a full interval.
            if (!mist.stopped && mist.steps < MIST_MAX_STEPS && now >= mist.nextSpreadAt) {
                mist.nextSpreadAt = now + MIST_SPREAD_INTERVAL;
                if (spreadStep(mist)) {
                    mist.steps++;
                    // The added 20 ticks match the spread interval, so time remaining stays the
                    // same while the mist keeps growing.
                    mist.until += MIST_SPREAD_INTERVAL;
                    sendMistVisual(mist, false);
                    announceSpread(mist);
                } else {
                    // A failed spread, from no mana or no valid owner, stops growth for good; the
                    // mist still pulses until it expires.
                    mist.stopped = true;
                }
            }
            if (now >= mist.nextPoisonAt) {
                mist.nextPoisonAt = now + MIST_POISON_INTERVAL;
                poisonInMist(mist, now);
            }
            if (now >= mist.lastVisualAt + MIST_VISUAL_REFRESH) {
                sendMistVisual(mist, false);
            }
            // Particles go out on even ticks only, halving their rate.
            if (now % 2L == 0L) {
                mistParticles(mist);
            }
        }
    }

    /**
     * Pays for one spread step. It fails, showing a mana notice, when the owner isn't a live
     * player in the mist's level or mana is short. On success, mana is synced back to the client.
     */
    private static boolean spreadStep(Mist mist) {
        Entity owner = mist.level.getEntity(mist.owner);
        if (!(owner instanceof ServerPlayer player) || !player.isAlive()
                || player.serverLevel() != mist.level) {
            return false;
        }
        double cost = SpellAttributes.reducedManaCost(player, MIST_SPREAD_COST);
        // The balance is pre-checked against the reduced cost only when mana cost is enabled for
        // this player; spendMana is still called either way.
        if (ManaCheats.manaCostEnabled(player) && !ManaCheats.hasMana(player, cost)) {
            notifyMana(player, (int) Math.ceil(cost));
            return false;
        }
        if (!ManaData.spendMana(player, MIST_SPREAD_COST)) {
            notifyMana(player, (int) Math.ceil(cost));
            return false;
        }
        SpellCasting.syncMana(player);
        return true;
    }

    /**
     * The spread message is throttled to once per 100 ticks per owner (every fifth step at 20-tick
     * spacing), but the final step always reports. The sound plays on every step.
     */
    private static void announceSpread(Mist mist) {
        Entity owner = mist.level.getEntity(mist.owner);
        if (owner instanceof ServerPlayer player) {
            long now = mist.level.getGameTime();
            Long last = SPREAD_NOTICE.get(player.getUUID());
            boolean notify = last == null || now - last >= 100L || mist.steps >= MIST_MAX_STEPS;
            if (notify) {
                SPREAD_NOTICE.put(player.getUUID(), now);
                player.displayClientMessage(Component.translatable(
                        "message.dimensional_mana.venom_night_spread",
                        mist.steps,
                        (int) Math.ceil(mist.radius()),
                        (int) (mist.until - now) / 20), true);
            }
            player.playNotifySound(
                    SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE,
                    SoundSource.PLAYERS,
                    0.45F,
                    0.85F);
        }
    }

    private static void notifyMana(ServerPlayer player, int cost) {
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.venom_night_no_mana",
                cost), true);
        player.playNotifySound(
                SoundEvents.BREWING_STAND_BREW,
                SoundSource.PLAYERS,
                0.6F,
                0.65F);
    }

    /**
     * One poison pulse. Enemies whose centers lie within the radius and in line of sight from 0.9
     * above the mist center get a 600-tick forced-poison window. Anyone already poisoned also
     * gains a Zhen layer.
     */
    private static void poisonInMist(Mist mist, long now) {
        LivingEntity caster = mist.level.getEntity(mist.owner) instanceof LivingEntity living && living.isAlive()
                ? living : null;
        // If the owner is missing or dead, the pulse does nothing, though the mist itself keeps
        // running.
        if (caster == null) {
            return;
        }
        double radius = mist.radius();
        Vec3 casterEye = mist.center.add(0.0, 0.9, 0.0);
        List<LivingEntity> targets = mist.level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(mist.center, mist.center).inflate(radius),
                entity -> entity.isAlive() && !entity.isSpectator() && entity != caster
                        && NewSpellSystem.enemy(caster, entity));
        for (LivingEntity target : targets) {
            Vec3 center = target.getBoundingBox().getCenter();
            if (center.distanceToSqr(mist.center) > radius * radius
                    || !NewSpellSystem.clear(target, casterEye, center)) {
                continue;
            }
            // Poison is checked before applying it, so the first pulse only poisons. Each later
            // pulse adds one layer: a target who stays reaches 50 layers 50 pulses, or 500 ticks,
            // after first being poisoned.
            boolean alreadyPoisoned = target.hasEffect(MobEffects.POISON);
            applyForcedPoison(target, MIST_POISON_TICKS);
            if (alreadyPoisoned) {
                addZhenLayer(target, now);
            }
        }
    }

    /**
     * Spawns four wisps at random points inside the mist's disk, and with a one-in-three chance a
     * puff near its rim.
     */
    private static void mistParticles(Mist mist) {
        ServerLevel level = mist.level;
        double radius = mist.radius();
        for (int i = 0; i < 4; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            // The square root of a uniform value spreads the wisps evenly by area instead of
            // bunching them at the center.
            double distance = Math.sqrt(level.random.nextDouble()) * radius;
            double height = mist.center.y + level.random.nextDouble() * 1.8;
            level.sendParticles(
                    ParticleTypes.SNEEZE,
                    mist.center.x + Math.cos(angle) * distance,
                    height,
                    mist.center.z + Math.sin(angle) * distance,
                    1,
                    0.10,
                    0.05,
                    0.10,
                    0.005);
        }
        if (level.random.nextInt(3) == 0) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            level.sendParticles(
                    ParticleTypes.EFFECT,
                    mist.center.x + Math.cos(angle) * radius * 0.85,
                    mist.center.y + 0.35,
                    mist.center.z + Math.sin(angle) * radius * 0.85,
                    2,
                    0.20,
                    0.10,
                    0.20,
                    0.01);
        }
    }

    /**
     * Removes the mist only if the map still holds this very instance, so a newer mist from the
     * same owner survives. When the owner is loaded, it sends the closing visual and sound. The
     * cooldown flag adds the end message, cooldown and sync for a natural expiry.
     */
    private static void endMist(Mist mist, boolean cooldown) {
        if (MISTS.get(mist.owner) == mist) {
            MISTS.remove(mist.owner);
        }
        Entity entity = mist.level.getEntity(mist.owner);
        if (!(entity instanceof ServerPlayer player)) {
            // With the owner not loaded, the mist is dropped with no visual, cooldown or
            // spread-notice cleanup.
            return;
        }
        SpellVisualPayload.send(
                player,
                SpellDefinition.VENOM_NIGHT,
                38,
                player.getId(),
                mist.center,
                mist.center,
                1);
        SPREAD_NOTICE.remove(player.getUUID());
        player.playNotifySound(
                SoundEvents.BREWING_STAND_BREW,
                SoundSource.PLAYERS,
                0.85F,
                0.55F);
        if (cooldown) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.venom_night_end"), true);
            SpellCasting.startCooldown(player, SpellDefinition.VENOM_NIGHT);
            SpellSyncPayload.send(player);
        }
    }

    /**
     * Broadcasts the mist ring to players near its center. The radius is carried as the height of
     * the end point above the start. Unless forced, it sends at most once per 20 ticks.
     */
    private static void sendMistVisual(Mist mist, boolean force) {
        long now = mist.level.getGameTime();
        if (!force && now < mist.lastVisualAt + MIST_VISUAL_REFRESH) {
            return;
        }
        mist.lastVisualAt = now;
        Vec3 start = mist.center.add(0.0, 0.05, 0.0);
        Vec3 end = start.add(0.0, mist.radius(), 0.0);
        SpellVisualPayload visual = new SpellVisualPayload(
                SpellDefinition.VENOM_NIGHT.id(),
                37,
                mist.ownerEntityId,
                -1,
                start,
                end,
                MIST_VISUAL_TICKS);
        // The send range is the current radius plus 96 blocks, so players at the edge of a grown
        // mist still receive it.
        PacketDistributor.sendToPlayersNear(
                mist.level,
                null,
                mist.center.x,
                mist.center.y,
                mist.center.z,
                mist.radius() + 96.0,
                visual);
    }

    /**
     * Sends the needle trail to the caster directly. Then it sends the trail to players within 96
     * blocks of the end point, leaving out the caster so they don't get it twice.
     */
    private static void sendNeedleVisual(ServerPlayer player, Vec3 start, Vec3 end, int ticks) {
        SpellVisualPayload visual = new SpellVisualPayload(
                SpellDefinition.VENOM_HEART.id(),
                36,
                player.getId(),
                -1,
                start,
                end,
                Math.max(2, ticks));
        PacketDistributor.sendToPlayer(player, visual);
        if (player.level() instanceof ServerLevel level) {
            PacketDistributor.sendToPlayersNear(
                    level,
                    player,
                    end.x,
                    end.y,
                    end.z,
                    96.0,
                    visual);
        }
    }

    /**
     * Adds one Zhen layer, capped at 50, and resets the effect to the full 1200 ticks on every
     * call. The layer count and expiry are mirrored in NBT for tickZhen, then speed and health
     * modifiers are updated.
     */
    private static void addZhenLayer(LivingEntity target, long now) {
        MobEffectInstance current = target.getEffect(NewSpellContent.ZHEN_POISON);
        // Layers are read from the effect's amplifier plus one: amplifier 3 means 4 layers, so
        // this gives 5 and the effect is re-added at amplifier 4. At 50 the count stays 50 and
        // only the duration is refreshed.
        int layers = Math.min(
                ZHEN_MAX_LAYERS,
                (current == null ? 0 : current.getAmplifier() + 1) + 1);
        target.addEffect(new MobEffectInstance(
                NewSpellContent.ZHEN_POISON,
                ZHEN_TICKS,
                layers - 1,
                false,
                true,
                true));
        CompoundTag persistent = target.getPersistentData();
        persistent.putLong(ZHEN_UNTIL, now + ZHEN_TICKS);
        persistent.putInt(ZHEN_LAYERS, layers);
        updateZhenModifiers(target, persistent);
        if (target.level() instanceof ServerLevel level) {
            Vec3 center = target.getBoundingBox().getCenter();
            level.sendParticles(
                    ParticleTypes.EFFECT,
                    center.x,
                    center.y,
                    center.z,
                    5,
                    0.30,
                    0.40,
                    0.30,
                    0.02);
            if (level.random.nextInt(4) == 0) {
                level.playSound(
                        null,
                        target.blockPosition(),
                        SoundEvents.SPIDER_HURT,
                        SoundSource.PLAYERS,
                        0.32F,
                        1.75F);
            }
        }
    }

    /**
     * Reads layers from the live effect, not from NBT, clamped to 1–50; a target without the
     * effect has 0.
     */
    public static int zhenLayers(LivingEntity target) {
        MobEffectInstance effect = target == null ? null : target.getEffect(NewSpellContent.ZHEN_POISON);
        return effect == null ? 0 : Math.max(1, Math.min(ZHEN_MAX_LAYERS, effect.getAmplifier() + 1));
    }

    /**
     * Multiplier for delayed poison hits: 0 layers gives 1.0, and 10 layers gives 1 + 0.04 × 10 =
     * 1.4.
     */
    public static float poisonVulnerability(LivingEntity target) {
        int layers = zhenLayers(target);
        return layers == 0 ? 1.0F : 1.0F + ZHEN_POISON_VULNERABILITY * layers;
    }

    /**
     * Keeps the Zhen effect matched to the NBT expiry and layer count each tick. It restores the
     * effect when it was removed, weakened or shortened, ends Zhen when its time is up, and
     * refreshes the modifiers once per second.
     */
    private static void tickZhen(LivingEntity target, CompoundTag persistent, long now) {
        MobEffectInstance zhen = target.getEffect(NewSpellContent.ZHEN_POISON);
        long until = persistent.getLong(ZHEN_UNTIL);
        if (!target.isAlive() || until <= 0L || now >= until) {
            // Cleanup runs only while some Zhen trace remains, so entities that never had Zhen
            // skip endZhen every tick.
            if (until > 0L || persistent.contains(ZHEN_LAYERS) || zhen != null) {
                endZhen(target, persistent);
            }
            return;
        }
        int layers = Math.max(1, Math.min(ZHEN_MAX_LAYERS, persistent.getInt(ZHEN_LAYERS)));
        int remaining = (int) Math.min(Integer.MAX_VALUE, until - now);
        // The 2-tick slack lets the effect's own countdown drift slightly without being re-added
        // each tick.
        if (zhen == null || zhen.getAmplifier() + 1 < layers || zhen.getDuration() + 2 < remaining) {
            target.addEffect(new MobEffectInstance(
                    NewSpellContent.ZHEN_POISON,
                    remaining,
                    layers - 1,
                    false,
                    true,
                    true));
        }
        // On ticks where the game time divides by 20, the modifiers are refreshed. This re-adds
        // them after a reload, since transient modifiers are not saved with the entity.
        if (now % 20L == 0L) {
            updateZhenModifiers(target, persistent);
        }
    }

    /**
     * Clears every Zhen key, including health stacks, and removes the effect and both modifiers,
     * so the lost max health comes back. The closing particles and sound play only for a live
     * entity.
     */
    private static void endZhen(LivingEntity target, CompoundTag persistent) {
        persistent.remove(ZHEN_UNTIL);
        persistent.remove(ZHEN_LAYERS);
        persistent.remove(ZHEN_HEALTH_STACKS);
        target.removeEffect(NewSpellContent.ZHEN_POISON);
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(ZHEN_SLOW_ID);
        }
        AttributeInstance health = target.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(ZHEN_HEALTH_ID);
        }
        if (target.level() instanceof ServerLevel level && target.isAlive()) {
            Vec3 center = target.getBoundingBox().getCenter();
            level.sendParticles(
                    ParticleTypes.EFFECT,
                    center.x,
                    center.y,
                    center.z,
                    12,
                    0.50,
                    0.70,
                    0.50,
                    0.03);
            level.playSound(
                    null,
                    target.blockPosition(),
                    SoundEvents.SPIDER_DEATH,
                    SoundSource.PLAYERS,
                    0.35F,
                    1.65F);
        }
    }

    /**
     * Sets the slow from the layer count and the max-health loss from the stack count, both as
     * total multipliers. With no stored layers it still treats the target as having 1 layer.
     */
    private static void updateZhenModifiers(LivingEntity target, CompoundTag persistent) {
        int layers = Math.max(1, Math.min(ZHEN_MAX_LAYERS, persistent.getInt(ZHEN_LAYERS)));
        AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // 50 layers give −0.01 × 50 = −0.5, which halves final movement speed.
            speed.addOrUpdateTransientModifier(new AttributeModifier(
                    ZHEN_SLOW_ID,
                    -ZHEN_SLOW_PER_LAYER * layers,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance health = target.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) {
            return;
        }
        int stacks = Math.max(0, persistent.getInt(ZHEN_HEALTH_STACKS));
        // With no health stacks the health modifier is removed, not set to zero.
        if (stacks <= 0) {
            health.removeModifier(ZHEN_HEALTH_ID);
            return;
        }
        // Loss grows 0.55% per stack up to the 90% cap: 20 stacks give 0.11, so −11% max health.
        double loss = Math.min(ZHEN_HEALTH_CAP, ZHEN_HEALTH_STEP * stacks);
        health.addOrUpdateTransientModifier(new AttributeModifier(
                ZHEN_HEALTH_ID,
                -loss,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Queues a max-health-loss roll for the next game tick on a living, Zhen-affected target.
     * tickHealthLoss makes the roll.
     */
    public static void onPoisonDamage(LivingEntity target) {
        if (target == null || target.level().isClientSide || !target.isAlive()
                || !target.hasEffect(NewSpellContent.ZHEN_POISON)) {
            return;
        }
        if (target.level() instanceof ServerLevel level) {
            PENDING_LOSS.add(new PendingHealthLoss(level, target.getUUID(), level.getGameTime() + 1L));
        }
    }

    /**
     * Resolves due health-loss rolls for this level. Each due entry is removed before any checks,
     * and a target that is still alive and under Zhen gains one health stack on a 15% roll.
     */
    private static void tickHealthLoss(ServerLevel level, long now) {
        Iterator<PendingHealthLoss> iterator = PENDING_LOSS.iterator();
        while (iterator.hasNext()) {
            PendingHealthLoss pending = iterator.next();
            // Entries for other levels or later ticks stay queued untouched.
            if (pending.level() != level || pending.at() > now) {
                continue;
            }
            iterator.remove();
            if (!(level.getEntity(pending.target()) instanceof LivingEntity target)
                    || !target.isAlive()
                    || !target.hasEffect(NewSpellContent.ZHEN_POISON)
                    || target.getRandom().nextFloat() >= ZHEN_HEALTH_CHANCE) {
                continue;
            }
            CompoundTag persistent = target.getPersistentData();
            // Stacks build in NBT with no limit; the 90% cap is applied only when the loss is
            // computed.
            persistent.putInt(ZHEN_HEALTH_STACKS, persistent.getInt(ZHEN_HEALTH_STACKS) + 1);
            updateZhenModifiers(target, persistent);
            Vec3 center = target.getBoundingBox().getCenter();
            level.sendParticles(
                    ParticleTypes.DAMAGE_INDICATOR,
                    center.x,
                    center.y + 0.3,
                    center.z,
                    4,
                    0.30,
                    0.30,
                    0.30,
                    0.02);
            level.playSound(
                    null,
                    target.blockPosition(),
                    SoundEvents.HONEY_BLOCK_SLIDE,
                    SoundSource.PLAYERS,
                    0.30F,
                    0.75F);
        }
    }

    /**
     * When a Zhen target takes light damage, queues 30% of it as a delayed hit for the next tick,
     * at most once per 10 ticks per target. For example, 20 light damage queues 6.
     */
    public static void onLightDamage(LivingEntity caster, LivingEntity target, float amount) {
        if (target == null || target.level().isClientSide || amount <= 0.0F
                || !target.hasEffect(NewSpellContent.ZHEN_POISON)) {
            return;
        }
        long now = target.level().getGameTime();
        Long last = LIGHT_TRIGGER.get(target.getUUID());
        // The cooldown is checked and stamped per target, no matter who is attacking.
        if (last != null && now - last < ZHEN_LIGHT_COOLDOWN) {
            return;
        }
        LIGHT_TRIGGER.put(target.getUUID(), now);
        // With no caster, or a self-hit, the target is credited as its own attacker.
        LivingEntity attacker = caster != null && caster != target ? caster : target;
        PENDING.add(new PendingPoisonHit(
                (ServerLevel) target.level(),
                attacker.getUUID(),
                target.getUUID(),
                amount * ZHEN_LIGHT_RATIO,
                now + 1L));
    }

    /**
     * Resolves due light-triggered hits. The amount is scaled by the target's Zhen vulnerability
     * at resolve time: 6 queued against 10 layers deals 8.4. Each resolved hit queues a
     * health-loss roll.
     */
    private static void tickPending(ServerLevel level, long now) {
        Iterator<PendingPoisonHit> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            PendingPoisonHit pending = iterator.next();
            if (pending.level() != level || pending.at() > now) {
                continue;
            }
            iterator.remove();
            // The hit is dropped if either the caster or the target can't be found in this level.
            if (!(level.getEntity(pending.caster()) instanceof LivingEntity caster)
                    || !(level.getEntity(pending.target()) instanceof LivingEntity target)
                    || !target.isAlive() || target.isSpectator()) {
                continue;
            }
            float amount = pending.amount() * poisonVulnerability(target);
            if (amount <= 0.0F) {
                continue;
            }
            SpellDamage.hitResolved(level, caster, target, amount);
            // This queues its roll for the next tick, since tickHealthLoss has not yet run for it
            // on this one.
            onPoisonDamage(target);
            Vec3 center = target.getBoundingBox().getCenter();
            level.sendParticles(
                    ParticleTypes.EFFECT,
                    center.x,
                    center.y,
                    center.z,
                    10,
                    0.30,
                    0.40,
                    0.30,
                    0.03);
            level.playSound(
                    null,
                    target.blockPosition(),
                    SoundEvents.SPIDER_AMBIENT,
                    SoundSource.PLAYERS,
                    0.35F,
                    1.55F);
        }
    }

    /**
     * Opens or extends a forced-poison window of at least the given ticks and sets its amplifier
     * to 0. Vanilla poison is re-added only when it is missing or more than 2 ticks shorter than
     * the window.
     */
    public static void applyForcedPoison(LivingEntity target, int ticks) {
        if (target == null || target.level().isClientSide || !target.isAlive()) {
            return;
        }
        long now = target.level().getGameTime();
        CompoundTag persistent = target.getPersistentData();
        // The window never shrinks: an expiry already later than now + ticks is kept.
        long until = Math.max(now + ticks, persistent.getLong(FORCED_POISON_UNTIL));
        persistent.putLong(FORCED_POISON_UNTIL, until);
        persistent.putInt(FORCED_POISON_AMP, 0);
        MobEffectInstance existing = target.getEffect(MobEffects.POISON);
        if (existing == null
                || existing.getDuration() + 2 < until - now) {
            target.addEffect(new MobEffectInstance(
                    MobEffects.POISON,
                    (int) Math.max(1L, until - now),
                    0,
                    false,
                    true,
                    true));
        }
    }

    // Forces poison onto entities that would normally be immune while the forced marker is active.
    public static void allowForcedPoison(MobEffectEvent.Applicable event) {
        MobEffectInstance instance = event.getEffectInstance();
        // Only poison applications are affected; all other effects keep their normal result.
        if (instance == null || !instance.is(MobEffects.POISON)) {
            return;
        }
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide) {
            return;
        }
        // The window must still be open, strictly after the current tick, for the application to
        // be forced through.
        if (target.getPersistentData().getLong(FORCED_POISON_UNTIL) > target.level().getGameTime()) {
            event.setResult(MobEffectEvent.Applicable.Result.APPLY);
        }
    }

    /**
     * Keeps vanilla poison at least as strong and as long as the forced window. It clears the
     * window keys once the window has expired or the entity is dead.
     */
    private static void tickForcedPoison(LivingEntity target, CompoundTag persistent, long now) {
        long until = persistent.getLong(FORCED_POISON_UNTIL);
        if (until <= 0L) {
            return;
        }
        if (!target.isAlive() || now >= until) {
            persistent.remove(FORCED_POISON_UNTIL);
            persistent.remove(FORCED_POISON_AMP);
            return;
        }
        // The stored amplifier is clamped to 0–4 before use.
        int amplifier = Math.max(0, Math.min(4, persistent.getInt(FORCED_POISON_AMP)));
        int remaining = (int) Math.min(Integer.MAX_VALUE, until - now);
        MobEffectInstance existing = target.getEffect(MobEffects.POISON);
        // A poison that is already at least as strong and long enough is left alone, so stronger
        // poison from elsewhere isn't overwritten.
        if (existing != null && existing.getAmplifier() >= amplifier && existing.getDuration() + 2 >= remaining) {
            return;
        }
        target.addEffect(new MobEffectInstance(
                MobEffects.POISON,
                remaining,
                amplifier,
                false,
                true,
                true));
    }

    /**
     * Returns true to block removing poison while its forced window is open, or removing Zhen
     * while its NBT expiry is in the future. Any other effect gets false.
     */
    public static boolean vetoRemoval(LivingEntity target, Holder<MobEffect> effect) {
        if (target == null || effect == null || !target.isAlive()) {
            return false;
        }
        long now = target.level().getGameTime();
        CompoundTag persistent = target.getPersistentData();
        // Poison is matched by its effect value and Zhen by its registry key.
        if (effect.value() == MobEffects.POISON.value()) {
            return persistent.getLong(FORCED_POISON_UNTIL) > now;
        }
        if (effect.is(NewSpellContent.ZHEN_POISON.getKey())) {
            return persistent.getLong(ZHEN_UNTIL) > now;
        }
        return false;
    }

    /**
     * Order matters. Forced poison is restored first, so the fierce echo in the same tick sees the
     * vanilla poison it depends on. Zhen upkeep runs last.
     */
    public static void tickLiving(LivingEntity target) {
        if (target.level().isClientSide) {
            return;
        }
        long now = target.level().getGameTime();
        CompoundTag persistent = target.getPersistentData();
        tickForcedPoison(target, persistent, now);
        tickFiercePoison(target, persistent, now);
        tickZhen(target, persistent, now);
    }

    /**
     * Per-level upkeep, in order: needles, mists, light-triggered hits, then health-loss rolls.
     * Every 200 ticks the two throttle maps lose any entry whose UUID this level cannot resolve.
     */
    public static void tickLevel(ServerLevel level, long now) {
        tickNeedles(level);
        tickMists(level, now);
        tickPending(level, now);
        tickHealthLoss(level, now);
        if (now % 200L != 0L) {
            return;
        }
        SPREAD_NOTICE.entrySet().removeIf(entry -> level.getEntity(entry.getKey()) == null);
        LIGHT_TRIGGER.entrySet().removeIf(entry -> level.getEntity(entry.getKey()) == null);
    }

    /**
     * Removes a player's mist, needles and throttle entries. The mist is taken out of the map
     * first, then ended without its end message, and the cooldown is started here instead. Queued
     * hits and health-loss rolls are left in place.
     */
    public static void clear(ServerPlayer player) {
        Mist mist = MISTS.remove(player.getUUID());
        SPREAD_NOTICE.remove(player.getUUID());
        LIGHT_TRIGGER.remove(player.getUUID());
        FIERCE_NEXT.remove(player.getUUID());
        NEEDLES.removeIf(needle -> needle.owner.equals(player.getUUID()));
        if (mist == null) {
            return;
        }
        endMist(mist, false);
        SpellCasting.startCooldown(player, SpellDefinition.VENOM_NIGHT);
    }

    /**
     * Empties every shared collection at once. It sends no visuals and starts no cooldowns, and
     * the NBT markers on entities are left as they are.
     */
    public static void clearAll() {
        NEEDLES.clear();
        MISTS.clear();
        PENDING.clear();
        PENDING_LOSS.clear();
        FIERCE_NEXT.clear();
        LIGHT_TRIGGER.clear();
        SPREAD_NOTICE.clear();
    }

    private PoisonSpells() {
    }

    /**
     * Needle state. It moves from position along the fixed unit direction, adds up the distance
     * traveled, and keeps the UUIDs already hit for the pierce limit.
     */
    private static final class Needle {
        final ServerLevel level;
        final UUID owner;
        final Vec3 direction;
        final Set<UUID> hits = new HashSet<>();
        Vec3 position;
        double traveled;
        int age;

        Needle(ServerLevel level, UUID owner, Vec3 position, Vec3 direction) {
            this.level = level;
            this.owner = owner;
            this.position = position;
            this.direction = direction;
        }
    }

    /**
     * Mist state. The center is fixed, so only steps changes the size. The until, nextSpreadAt,
     * nextPoisonAt and lastVisualAt fields are game ticks that tickMists compares with the current
     * tick.
     */
    private static final class Mist {
        final ServerLevel level;
        final UUID owner;
        final Vec3 center;
        final int ownerEntityId;
        final long born;
        long until;
        long nextSpreadAt;
        long nextPoisonAt;
        long lastVisualAt;
        int steps;
        boolean stopped;

        Mist(ServerLevel level, UUID owner, int ownerEntityId, Vec3 center, long now) {
            this.level = level;
            this.owner = owner;
            this.ownerEntityId = ownerEntityId;
            this.center = center;
            this.born = now;
            this.until = now + MIST_BASE_TICKS;
            this.nextSpreadAt = now + MIST_SPREAD_DELAY;
            // Set to the creation tick, so the first poison pulse fires on the first tickMists
            // call.
            this.nextPoisonAt = now;
            this.lastVisualAt = now;
        }

        /**
         * Steps 0 give radius 3, and each spread adds 2, up to 43 at 20 steps.
         */
        double radius() {
            return MIST_BASE_RADIUS + MIST_RADIUS_STEP * steps;
        }
    }

    /**
     * A light-triggered hit due at tick at. The amount is the value before vulnerability, and both
     * entities are looked up by UUID when the hit resolves.
     */
    private record PendingPoisonHit(
            ServerLevel level,
            UUID caster,
            UUID target,
            float amount,
            long at) {
    }

    /**
     * A health-loss roll due at tick at. The target is looked up by UUID when it resolves.
     */
    private record PendingHealthLoss(ServerLevel level, UUID target, long at) {
    }
}
