/*
 * Runs the server side of the spell system. `cast` sends each `SpellDefinition` to an instant
 * effect or to a begin method that records long-running state in static lists and maps. That state
 * includes zones, dashes, volleys, barriers, cages, springs, beams, domains, volt zaps and
 * tempests, and each entry carries its owner UUID and its `ServerLevel`. `tickLevel` advances that
 * state once per level tick and skips entries that belong to other levels. `tickPlayer` and
 * `tickLiving` handle per-player and per-entity work such as channelling, pushes, position locks
 * and effect upkeep. Event hooks change incoming damage, healing, jumps, interactions and effect
 * removal, and `clear` / `clearAll` drop the state of one player or of every player.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Holds only static members and has a private constructor. The collections are plain
 * unsynchronized lists and maps, so every read and write must happen on the server thread that
 * runs the tick and event hooks.
 */
public final class NewSpellSystem {

    /**
     * Describes one ground area left by a spell. The tick loop removes it once the game time
     * passes `until`. `born` sets a five-tick cadence counted from creation. `periodicHits`
     * records which victims have already taken a plague tick, so the first tick on each victim can
     * be flagged as a first hit.
     */
    private record Zone(ServerLevel level, UUID owner, Vec3 center, double radius, long until,
                        SpellDefinition spell, long born, Set<UUID> periodicHits) {}

    /**
     * Zones of every level share this one list, and the tick loop skips zones whose level does not
     * match.
     */
    private static final List<Zone> ZONES = new ArrayList<>();
    /**
     * Holds at most one dash per player. A new ICE_SLIDE or METAL_DASH cast replaces the running
     * one, which restarts its distance and clears its set of already-hit entities.
     */
    private static final Map<UUID, Dash> DASHES = new HashMap<>();
    /**
     * Holds delayed projectile launches. Each entry keeps the start point and direction from cast
     * time and is removed the tick it comes due.
     */
    private static final List<Volley> VOLLEYS = new ArrayList<>();

    /**
     * A field holds at most 9 barriers: index 0 is the core ahead of the caster and indices 1 to 8
     * sit on the ring around it. Each barrier lives 300 ticks and fires every 60 ticks at a target
     * within 50 blocks. Each barrier after the first costs 150 base mana.
     */
    private static final int BARRIER_MAX = 9;
    private static final int BARRIER_LIFETIME = 300;
    private static final int BARRIER_INTERVAL = 60;
    private static final double BARRIER_RANGE = 50.0;
    private static final double BARRIER_MANA_COST = 150.0;
    /**
     * The core sits 3.2 blocks ahead of the eye and the ring barriers lie 1.85 blocks around that
     * point. The two radii are sent to the client only as visual size and do not affect targeting.
     */
    private static final double BARRIER_DISTANCE = 3.2;
    private static final double BARRIER_RING = 1.85;
    private static final double BARRIER_CORE_RADIUS = 0.85;
    private static final double BARRIER_SEAL_RADIUS = 0.48;

    /**
     * Each barrier is tracked here apart from its field. Ending a field leaves its spawned
     * barriers firing until their own lifetime runs out or their owner is gone.
     */
    private static final List<Barrier> BARRIERS = new ArrayList<>();
    /**
     * Holds the active barrier field of each player. Only a field can accept new barriers through
     * `addBarrier`.
     */
    private static final Map<UUID, BarrierField> FIELDS = new HashMap<>();

    /**
     * A cage has a radius of 3 blocks, lasts 240 ticks and can take 20 points of damage before it
     * breaks.
     */
    private static final double CAGE_RADIUS = 3.0;
    private static final int CAGE_DURATION = 240;
    private static final double CAGE_HEALTH = 20.0;

    private static final List<FlameCage> CAGES = new ArrayList<>();
    /**
     * Holds cages whose health has run out. `damageFlameCage` only marks a cage and queues it here
     * for the next tick. `tickCages` later removes it from `CAGES` and triggers the break
     * explosion.
     */
    private static final List<CageBreak> PENDING_CAGE_BREAKS = new ArrayList<>();

    /**
     * Holds one `BlazingSun` entity per player while it can still take charges. Releasing the sun
     * or recasting removes the entry.
     */
    private static final Map<UUID, BlazingSun> SUNS = new HashMap<>();
    /**
     * Each sun charge costs 90 base mana. The charge limit of 18 is written as a literal at each
     * place that uses it.
     */
    private static final double SUN_CHARGE_COST = 90.0;

    private static final List<LavaScorch> LAVA_SCORCHES = new ArrayList<>();
    /**
     * Lava is queued to cool 200 ticks after `coolLavaLater`. Each queued batch converts at most
     * 512 positions per tick, so large batches spread over several ticks.
     */
    private static final int LAVA_COOL_TICKS = 200;
    private static final int LAVA_COOL_PER_TICK = 512;

    /**
     * A spring heals friendly entities within 4 blocks by 4 health every 20 ticks, for 240 ticks.
     */
    private static final double SPRING_RADIUS = 4.0;
    private static final int SPRING_DURATION = 240;
    private static final float SPRING_HEAL = 4.0F;
    private static final int SPRING_HEAL_INTERVAL = 20;
    private static final List<Spring> SPRINGS = new ArrayList<>();

    /**
     * Abyss dragon beam tuning. The beam is 0.675 blocks wide around its axis and reaches up to 36
     * blocks. It drains 4.5 base mana per tick for at most 600 ticks (30 seconds). It deals 48
     * damage on first contact and 20 to every target in it each 10 ticks.
     */
    private static final double BEAM_WIDTH = 0.675;
    private static final double BEAM_RANGE = 36.0;
    private static final double BEAM_MANA_PER_TICK = 4.5;
    private static final int BEAM_MAX_TICKS = 600;
    private static final float BEAM_INITIAL_DAMAGE = 48.0F;
    private static final float BEAM_PULSE_DAMAGE = 20.0F;
    private static final int BEAM_PULSE_INTERVAL = 10;
    /**
     * The beam aim follows the caster's look direction at no more than 1.5 degrees per tick. A
     * full reversal of 180 degrees therefore takes 120 ticks.
     */
    private static final double BEAM_TURN_DEGREES_PER_TICK = 1.5;
    /**
     * A breakable block must be heated for 20 ticks before carving starts. After that the beam
     * carves every 10 ticks, up to 16 blocks within 2 blocks of the hit. If the beam touches no
     * breakable block for more than 20 ticks, the heat resets. Blocks harder than 3.0 resist.
     */
    private static final int BEAM_BREAK_WARMUP = 20;
    private static final int BEAM_BREAK_INTERVAL = 10;
    private static final int BEAM_BREAK_GRACE = 20;
    private static final double BEAM_BREAK_RADIUS = 2;
    private static final int BEAM_BREAK_PER_CYCLE = 16;
    private static final float BEAM_MAX_BLOCK_HARDNESS = 3.0F;
    /**
     * Every 2 ticks the beam removes up to 32 leaf or bush blocks whose centres lie within 0.95
     * blocks of its axis.
     */
    private static final int BEAM_FOLIAGE_INTERVAL = 2;
    private static final int BEAM_FOLIAGE_LIMIT = 32;
    private static final double BEAM_FOLIAGE_RADIUS = 0.95;
    /**
     * Every 2 ticks the beam converts up to 64 fire or lava blocks whose centres lie within 1.225
     * blocks of its axis.
     */
    private static final double BEAM_QUENCH_RADIUS = 1.225;
    private static final int BEAM_QUENCH_INTERVAL = 2;
    private static final int BEAM_QUENCH_LIMIT = 64;
    private static final double BEAM_SIGIL_DISTANCE = 1.35;
    /**
     * Holds the active beam of each player. `tickPlayer` advances it and `endDragonBeam` removes
     * it.
     */
    private static final Map<UUID, DragonBeam> DRAGONS = new HashMap<>();

    /**
     * Names the movement-speed modifier that slows a player while they channel the beam.
     */
    private static final ResourceLocation DRAGON_SLOW = id("abyss_dragon_slow");

    /**
     * A subzero domain can hold up to 12 layers, and each layer costs 144 base mana. Released with
     * no layers, it has a radius of 12, deals 55 ice damage and freezes for 400 ticks targets at
     * or below 100 health. Unreleased fields release by themselves after 600 ticks.
     */
    private static final int DOMAIN_MAX_LAYERS = 12;
    private static final double DOMAIN_LAYER_COST = 144.0;

    private static final double DOMAIN_BASE_RADIUS = 12.0;
    private static final float DOMAIN_BASE_DAMAGE = 55.0F;

    private static final double DOMAIN_BASE_FREEZE_HEALTH = 100.0;
    private static final int DOMAIN_BASE_FREEZE_TICKS = 400;
    private static final int DOMAIN_FIELD_LIFETIME = 600;

    /**
     * Growth per layer: damage compounds by 18 percent per layer, and the health limit grows by 18
     * percent of its base per layer. Freeze duration grows by 8 percent of its base per layer. The
     * deep-freeze damage-taken and reaction values passed on start at 0.25 and 0.35 and grow by
     * 0.03 and 0.07 per layer.
     */
    private static final double DOMAIN_LAYER_DAMAGE = 0.18;
    private static final double DOMAIN_LAYER_HEALTH = 0.18;
    private static final double DOMAIN_LAYER_DURATION = 0.08;
    private static final float DOMAIN_BASE_DAMAGE_TAKEN = 0.25F;
    private static final float DOMAIN_LAYER_DAMAGE_TAKEN = 0.03F;
    private static final float DOMAIN_BASE_REACTION = 0.35F;
    private static final float DOMAIN_LAYER_REACTION = 0.07F;

    /**
     * Holds the charging domain of each player. It ends on release, when its lifetime runs out,
     * when its owner leaves, or through `clear`.
     */
    private static final Map<UUID, DomainField> DOMAINS = new HashMap<>();
    /**
     * Names the movement-speed modifier applied while a domain is charging.
     */
    private static final ResourceLocation DOMAIN_SLOW = id("subzero_domain_slow");

    /**
     * Volt state lasts 240 ticks. Every 10 ticks it zaps enemies within 1.9 blocks plus the
     * caster's width for 10 lightning damage. While it lasts, the caster takes half damage.
     */
    private static final int VOLT_DURATION = 240;
    private static final int VOLT_ZAP_INTERVAL = 10;
    private static final float VOLT_ZAP_DAMAGE = 10.0F;
    private static final double VOLT_ZAP_RADIUS = 1.9;
    private static final float VOLT_DAMAGE_TAKEN = 0.50F;
    /**
     * Holds each volt caster's next zap tick. `tickVoltState` drops the entry once the effect is
     * gone.
     */
    private static final Map<UUID, Long> VOLT_NEXT_ZAP = new HashMap<>();

    /**
     * A tempest lasts 600 ticks and starts a strike round every 8 ticks. Each ball picks up to 3
     * random enemies within 9 blocks and strikes each for 8 base damage.
     */
    private static final int TEMPEST_DURATION = 600;
    private static final int TEMPEST_STRIKE_INTERVAL = 8;
    private static final int TEMPEST_MAX_TARGETS = 3;
    private static final double TEMPEST_RANGE = 9.0;
    private static final float TEMPEST_STRIKE_DAMAGE = 8.0F;
    private static final int TEMPEST_STRIKE_TRACE = 20;
    /**
     * A strike applies polarity disorder with a 55 percent chance, or refreshes an existing one
     * with a 25 percent chance. The effect lasts 300 ticks, raises damage the target takes by a
     * factor of 1.34 and cuts damage it deals to 0.58 of normal.
     */
    private static final float TEMPEST_POLARITY_CHANCE = 0.55F;
    private static final float TEMPEST_POLARITY_REFRESH = 0.25F;
    private static final int TEMPEST_POLARITY_TICKS = 300;
    private static final float TEMPEST_POLARITY_WEAKNESS = 1.34F;
    private static final float TEMPEST_POLARITY_OUTPUT = 0.58F;
    /**
     * Up to 2 extra balls can be bought before release, at 555 base mana each. When the field
     * ends, it pulls enemies for 80 ticks and then blasts everything within 16 blocks for 88 base
     * damage.
     */
    private static final double TEMPEST_EXTRA_COST = 555.0;
    private static final int TEMPEST_MAX_EXTRA = 2;
    private static final int TEMPEST_PULL_TICKS = 80;
    private static final double TEMPEST_BLAST_RANGE = 16.0;
    private static final float TEMPEST_BLAST_DAMAGE = 88.0F;
    /**
     * The ball hovers 2.15 blocks above the top of the caster's bounding box.
     */
    private static final double TEMPEST_BALL_HEIGHT = 2.15;
    /**
     * Three maps track the tempest's stages. `TEMPEST_CHARGES` holds extras bought before the
     * cast. `TEMPESTS` holds running fields. `TEMPEST_BLASTS` holds the pull-then-detonate stage
     * that follows a field.
     */
    private static final Map<UUID, TempestCharge> TEMPEST_CHARGES = new HashMap<>();
    private static final Map<UUID, TempestField> TEMPESTS = new HashMap<>();
    private static final Map<UUID, TempestBlast> TEMPEST_BLASTS = new HashMap<>();

    /**
     * Persistent-data keys. `LOCK` holds the x, y and z position an immobilized entity is pinned
     * to. `COFFIN` holds the ice coffin owner UUID and its remaining shell value.
     */
    private static final String LOCK = "DimensionalManaSpellLock";
    private static final String COFFIN = "DimensionalManaIceCoffin";

    private NewSpellSystem() {}

    /**
     * Decides whether `owner` may harm `target`, and nearly every damage and targeting path here
     * relies on it. It rejects self, dead or spectating targets, and alliance in either direction.
     * It also rejects creative players, players the owning player may not harm, the owner's own
     * spell summons and the owner's tamed animals. Any remaining case falls through to the
     * entity's own `canAttack` rule.
     */
    public static boolean enemy(final LivingEntity owner, final LivingEntity target) {
        if (owner == target || !target.isAlive() || target.isSpectator() || target.isAlliedTo(owner) || owner.isAlliedTo(target))
            return false;

        if (target instanceof Player p && (p.isCreative() || owner instanceof Player player && !player.canHarmPlayer(p)))
            return false;

        if (target instanceof SpellSummon summon && owner.getUUID().equals(summon.ownerId()))
            return false;

        if (target instanceof TamableAnimal tame
                && owner.getUUID().equals(tame.getOwnerUUID()))
            return false;

        return owner.canAttack(target);
    }

    /**
     * Returns true under water prison, ice coffin, stun or deep freeze. `tickLiving` then pins the
     * entity in place, and the event hooks cancel its jumps, attacks and interactions.
     */
    public static boolean immobilized(final LivingEntity target) {
        return target.hasEffect(NewSpellContent.WATER_PRISON)
                || target.hasEffect(NewSpellContent.ICE_COFFIN)
                || target.hasEffect(NewSpellContent.STUN)
                || ElementReactionSystem.deepFrozen(target);
    }

    /**
     * Includes every immobilized state plus tinnitus, arcane silence and standing in an anti-magic
     * zone. The dragon beam and delayed volleys check it to stop or skip casting.
     */
    public static boolean cannotCast(final LivingEntity target) {
        return immobilized(target)
                || target.hasEffect(NewSpellContent.TINNITUS)
                || target.hasEffect(NewSpellContent.ARCANE_SILENCE)
                || MobCombatSystem.inAntiMagicZone(target);
    }

    /**
     * Applies amplifier 0 with ambient off and particles and icon shown. Whether an existing
     * instance is replaced follows the platform's own `addEffect` merging.
     */
    public static void effect(final LivingEntity entity, final Holder<MobEffect> effect, final int ticks) {
        entity.addEffect(new MobEffectInstance(effect, ticks, 0, false, true, true));
    }

    /**
     * Clamps negative amplifiers to 0, so callers may pass computed levels without checking them.
     */
    public static void effect(final LivingEntity entity, final Holder<MobEffect> effect, final int ticks, final int amplifier) {
        entity.addEffect(new MobEffectInstance(effect, ticks, Math.max(0, amplifier), false, true, true));
    }

    /**
     * Besides the effect, records the target's current position under `LOCK`, so `tickLiving` pins
     * it there, and stops item use. Mobs also get AI switched off and their navigation stopped.
     */
    public static void control(final LivingEntity caster, final LivingEntity target, final Holder<MobEffect> effect, final int ticks) {
        effect(target, effect, ticks);
        final CompoundTag tag = new CompoundTag();
        tag.putDouble("x", target.getX());
        tag.putDouble("y", target.getY());
        tag.putDouble("z", target.getZ());
        target.getPersistentData().put(LOCK, tag);
        target.stopUsingItem();
        if (target instanceof Mob mob) {
            // Saves the original NoAI flag only when none is saved yet. A second control while the
            // first is still active would otherwise save the forced true and leave the mob without
            // AI after release.
            if (!target.getPersistentData().contains("DimensionalManaSpellOldNoAI"))
                target.getPersistentData().putBoolean("DimensionalManaSpellOldNoAI", mob.isNoAi());
            mob.setNoAi(true);
            mob.getNavigation().stop();
        }
    }

    /**
     * The caster-side entry point for a finished cast. `target` is the first entry of `targets`,
     * or null when the list is empty. Branches that call methods on `target` (water prison, ice
     * coffin, thunder strike, lightness, mud swamp, life blessing, glimmer, plague, musical
     * inspiration) need a non-empty list. Flame cage returns early on null.
     */
    public static void cast(final ServerPlayer player, final SpellDefinition spell, final List<LivingEntity> targets) {
        final ServerLevel level = player.serverLevel();
        final long now = level.getGameTime();
        final LivingEntity target = targets.isEmpty() ? null : targets.get(0);
        switch (spell) {
            // Flame slash starts one block above the feet rather than at the eye. Pyroblast and
            // water python start at the eye.
            case FLAME_SLASH ->
                    projectile(player, spell, player.position().add(0, 1, 0), player.getLookAngle(), 0);
            case PYROBLAST, WATER_PYTHON ->
                    projectile(player, spell, player.getEyePosition(), player.getLookAngle(), 0);
            case WATER_PRISON -> {
                control(player, target, NewSpellContent.WATER_PRISON, 60);
                ElementReactionSystem.apply(player, target, ElementType.WATER);
                visual(player, spell, target, 60);
            }
            // The dash itself runs in `tickLevel`, one block per tick. This branch only registers
            // it with a length of 8 for ice slide or 10 for metal dash. It also sends a preview
            // line to where `safeEnd` says the full dash would stop.
            case ICE_SLIDE, METAL_DASH -> {
                DASHES.put(player.getUUID(), new Dash(player, spell,
                        spell == SpellDefinition.ICE_SLIDE ? 8.0 : 10.0));
                visual(player, spell, player.position(),
                        safeEnd(player, player.getLookAngle(),
                                spell == SpellDefinition.ICE_SLIDE ? 8.0 : 10.0), -1, 16);
            }
            // Blink damages along its path first, 0.9 blocks above the feet, and only then
            // teleports. A fresh hit set means each entity is struck at most once. Velocity and
            // fall distance are cleared so the jump cannot carry momentum or cause fall damage.
            case LIGHTNING_BLINK -> {
                final Vec3 start = player.position();
                final Vec3 end = safeEnd(player, player.getLookAngle(), 8.0);
                pathDamage(player, start.add(0, 0.9, 0), end.add(0, 0.9, 0),
                        0.65, 4.0F, ElementType.LIGHTNING, new HashSet<>(), 0);
                player.teleportTo(end.x, end.y, end.z);
                player.setDeltaMovement(Vec3.ZERO);
                player.resetFallDistance();
                visual(player, spell, start.add(0, 0.8, 0), end.add(0, 0.8, 0), -1, 16);
            }
            // The coffin shell starts at 20. `incoming` subtracts each hit from it, and once it
            // reaches zero `afterDamage` shatters the coffin and damages nearby enemies.
            case ICE_COFFIN -> {
                control(player, target, NewSpellContent.ICE_COFFIN, 100);
                final CompoundTag tag = new CompoundTag();
                tag.putUUID("owner", player.getUUID());
                tag.putFloat("shell", 20.0F);
                target.getPersistentData().put(COFFIN, tag);
                ElementReactionSystem.apply(player, target, ElementType.ICE);
                SpellEnvironmentSystem.sustainIce(target, 100);
                visual(player, spell, target, 100);
            }
            // Deals 26 lightning damage to every visible enemy within 3 blocks of the target, the
            // target included. If the target survives, it has a 60 percent chance to be stunned
            // for 80 ticks.
            case THUNDER_STRIKE -> {
                for (LivingEntity victim : enemies(player, target.position(), 3.0))
                    damage(player, victim, 26.0F, ElementType.LIGHTNING);
                if (target.isAlive() && player.getRandom().nextFloat() < 0.60F)
                    control(player, target, NewSpellContent.STUN, 80);
                visual(player, spell, target.position().add(0, 10, 0), target.position(), -1, 28);
            }
            case LIGHTNESS -> {
                effect(target, NewSpellContent.LIGHTNESS, 800);
                target.addEffect(new MobEffectInstance(MobEffects.JUMP, 800, 1));
                visual(player, spell, target, 100);
            }
            // Queues three slashes for now, now + 12 and now + 24 ticks. Each one reuses the eye
            // position and look direction from the cast moment, so turning afterwards does not aim
            // the later slashes.
            case GALE_SLASHES -> {
                for (int i = 0; i < 3; i++)
                    VOLLEYS.add(new Volley(level, player.getUUID(), player.getEyePosition(),
                            player.getLookAngle(), now + i * 12L, i));
                visual(player, spell, player.getEyePosition(), player.getEyePosition().add(player.getLookAngle().scale(12)), -1, 36);
            }
            case MUD_SWAMP -> {
                zone(player, target.position(), 3.0, 160, spell);
                visual(player, spell, player.getEyePosition(), target.position(), -1, 160);
            }
            // Builds horizontal right and forward vectors from the look direction. When looking
            // straight up or down these flatten to zero, `normalize` leaves them zero, and the
            // fixed fallbacks take over.
            case ROCK_ORBS -> {
                final Vec3 dir = player.getLookAngle();
                Vec3 right = new Vec3(-dir.z, 0, dir.x).normalize();
                if (right.lengthSqr() < .01) right = new Vec3(1, 0, 0);
                Vec3 forward = new Vec3(dir.x, 0, dir.z).normalize();
                if (forward.lengthSqr() < .01) forward = new Vec3(0, 0, 1);
                // Places the three orbs one block ahead at sideways offsets of -1.15, 0 and +1.15
                // blocks. Each is snapped to the ground below and sunk half a block.
                for (int i = 0; i < 3; i++) {
                    final Vec3 p = ground(level, player.position().add(forward).add(right.scale((i - 1) * 1.15)));
                    projectile(player, spell, p.add(0, -.5, 0), dir, i);
                }
                visual(player, spell, player.getEyePosition(), player.position().add(forward), -1, 24);
            }
            case VINE_SERVANTS -> {
                SpellSummon.summon(player, NewSpellContent.VINE_SERVANT.get(), 2);
                visual(player, spell, player, 40);
            }
            case SWORD_SUMMON -> {
                SpellSummon.summon(player, NewSpellContent.FLYING_SWORD.get(), 1);
                visual(player, spell, player, 40);
            }
            case POISON_VINE -> {
                SpellSummon.summon(player, NewSpellContent.POISON_TENTACLE.get(), 1);
                visual(player, spell, player, 30);
            }
            case LIFE_BLESSING -> {
                effect(target, NewSpellContent.LIFE_BLESSING, 800);
                visual(player, spell, target, 100);
            }
            case GLIMMER -> {
                effect(target, NewSpellContent.GLIMMER, 1200);
                target.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 1200, 0));
                target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 1200, 0));
                TemporarySpellLight.illuminate(target);
                visual(player, spell, target, 100);
            }
            // The ray is cut at the first block within 20 blocks. It hits only the nearest enemy
            // on the path, ends the visual at that enemy and keeps it burning for at least 60
            // ticks.
            case HOLY_BEAM -> {
                final Vec3 start = player.getEyePosition();
                Vec3 end = blockEnd(player, start, start.add(player.getLookAngle().scale(20.0)));
                final List<LivingEntity> hits = pathTargets(player, start, end, 0.30);
                if (!hits.isEmpty()) {
                    final LivingEntity hit = hits.get(0);
                    end = hit.getBoundingBox().getCenter();
                    damage(player, hit, 24.0F, ElementType.LIGHT);
                    hit.setRemainingFireTicks(Math.max(60, hit.getRemainingFireTicks()));
                }
                visual(player, spell, start, end, -1, 24);
            }
            // Deals 12 poison damage at once to enemies within 6 blocks of the target. It then
            // leaves a zone there for 280 ticks that keeps applying plague and periodic damage.
            case PLAGUE -> {
                for (LivingEntity victim : enemies(player, target.position(), 6.0))
                    damage(player, victim, 12.0F, ElementType.POISON);
                zone(player, target.position(), 6.0, 280, spell);
                visual(player, spell, player.getEyePosition(), target.position(), -1, 280);
            }
            case MUSICAL_INSPIRATION -> {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 400, 1));
                target.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 400, 0));
                target.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 400, 0));
                visual(player, spell, target, 100);
            }
            // Hits only enemies within 10 blocks whose direction from the eye is within 30 degrees
            // of the look vector, since cos(pi/6) is about 0.866. For example, an enemy 45 degrees
            // off to the side gives a dot of 0.707 and is skipped.
            case SHATTERING_SOUND -> {
                final Vec3 forward = player.getLookAngle().normalize();
                for (LivingEntity victim : enemies(player, player.getEyePosition(), 10.0)) {
                    final Vec3 diff = victim.getBoundingBox().getCenter().subtract(player.getEyePosition());
                    if (diff.normalize().dot(forward) < Math.cos(Math.PI / 6.0)) continue;
                    damage(player, victim, 20.0F, ElementType.SOUND);
                    knock(player.position(), victim, 2.0);
                    effect(victim, NewSpellContent.TINNITUS, 120);
                }
                visual(player, spell, player.getEyePosition(),
                        player.getEyePosition().add(forward.scale(10.0)), -1, 28);
            }
            // The remaining spells keep their state in the begin methods below or in the
            // per-element helper classes. Those classes tick through `tickLevel`, `tickPlayer` and
            // `tickLiving`.
            case MULTI_BARRIER_RAY -> beginBarrierField(player);
            case FLAME_CAGE -> beginFlameCage(player, target);
            case BLAZING_SUN -> beginBlazingSun(player);
            case SPRING_RETURN -> beginSpringReturn(player, targets);
            case ABYSS_DRAGON_STRIKE -> beginDragonBeam(player);
            case ICE_GOLEM -> {
                SpellSummon.summon(player, NewSpellContent.FROST_GOLEM.get(), 1);
                visual(player, spell, player, 60);
                level.playSound(null, player.blockPosition(), SoundEvents.GLASS_BREAK,
                        SoundSource.PLAYERS, 0.9F, 1.15F);
                player.displayClientMessage(Component.translatable(
                        "message.dimensional_mana.ice_golem_summoned"), true);
            }
            case SUBZERO_DOMAIN -> beginSubzeroDomain(player);
            case VOLT_STATE -> beginVoltState(player);
            case THUNDER_TEMPEST -> beginThunderTempest(player);

            case WIND_BURST_STEP -> WindSpells.beginBurstStep(player);
            case WIND_BURIAL_CORRIDOR -> WindSpells.beginBurialCorridor(player);
            case BOULDER -> EarthSpells.beginBoulderWard(player, targets);
            case MYRIAD_METEORS -> EarthSpells.beginMyriadMeteors(player);
            case CHAOS_MAGIC -> ArcaneSpells.castChaosMagic(player);
            case MANA_SENSE -> ArcaneSpells.castManaSense(player);
            case MANA_TIDE -> ArcaneSpells.castManaTide(player);
            case THORN_IMPALE -> WoodSpells.beginThornImpale(player);
            case ENDLESS_BANKAI -> WoodSpells.beginBankai(player);
            case GOLDEN_BELL -> MetalSpells.beginGoldenBell(player);
            case TEN_THOUSAND_SWORDS -> MetalSpells.beginTenThousandSwords(player);
            case LIGHT_SHELTER -> LightSpells.beginLightShelter(player);
            case RADIANT_RIFT -> LightSpells.castRadiantRift(player);
            case VENOM_HEART -> PoisonSpells.beginVenomHeart(player);
            case VENOM_NIGHT -> PoisonSpells.beginVenomNight(player);
            case INFRASOUND -> SonicSpells.beginInfrasound(player);
            case SOUL_CHORD -> SonicSpells.beginSoulChord(player);
            // Any spell without a case here does nothing in this method.
            default -> {
            }
        }
    }

    /**
     * Configures the projectile before it is added to the level, so it enters the world already
     * carrying its owner, spell, position and direction. Rock orbs and gale slashes get no launch
     * flash.
     */
    public static void projectile(final ServerPlayer player, final SpellDefinition spell,
                                  final Vec3 at, final Vec3 direction, final int index) {
        final SpellProjectile entity = new SpellProjectile(NewSpellContent.PROJECTILE.get(), player.level());
        entity.configure(player, spell, at, direction, index);
        player.serverLevel().addFreshEntity(entity);
        if (spell != SpellDefinition.ROCK_ORBS && spell != SpellDefinition.GALE_SLASHES)
            visual(player, spell, at, at, -1, 6);
    }

    /**
     * Recasting first drops the player's old field and all their barriers. The forward vector is
     * flattened to the horizontal plane so the ring stays upright; looking straight up or down
     * falls back to +Z. `right` is forward turned 90 degrees about the vertical axis. The core
     * barrier is spawned at once and counts as the first barrier.
     */
    public static void beginBarrierField(final ServerPlayer player) {
        FIELDS.remove(player.getUUID());
        removePlayerBarriers(player.getUUID());
        final ServerLevel level = player.serverLevel();
        final long now = level.getGameTime();
        Vec3 forward = player.getLookAngle();
        forward = new Vec3(forward.x, 0, forward.z);
        if (forward.lengthSqr() < 0.0001) forward = new Vec3(0, 0, 1);
        forward = forward.normalize();
        final Vec3 right = new Vec3(-forward.z, 0, forward.x);
        final BarrierField field = new BarrierField(level, player.getUUID(),
                player.getEyePosition(), forward, right, now, now + BARRIER_LIFETIME);
        FIELDS.put(player.getUUID(), field);
        final Barrier first = spawnBarrier(player, field, 0);
        field.count = 1;
        if (first != null)
            visual(player, SpellDefinition.MULTI_BARRIER_RAY, player.getEyePosition(), first.position, -1, 20);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.barrier_field_start", BARRIER_MAX, (int) BARRIER_MANA_COST), true);
        SpellSyncPayload.send(player);
    }

    /**
     * Adds the next ring barrier if the field exists, is not full and the player can pay. The new
     * barrier's index equals the count before the increment. For example, with count 1 it spawns
     * index 1 at the top of the ring, then count becomes 2. The chime pitch rises 0.04 per
     * barrier.
     */
    public static void addBarrier(final ServerPlayer player) {
        final BarrierField field = FIELDS.get(player.getUUID());
        if (field == null) return;
        if (field.count >= BARRIER_MAX) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.barrier_field_full", BARRIER_MAX), true);
            return;
        }
        // The shortfall message shows the attribute-reduced cost rounded up. For example, 150
        // reduced to 127.5 is shown as 128.
        final double cost = SpellAttributes.reducedManaCost(player, BARRIER_MANA_COST);
        if (!ManaCheats.hasMana(player, cost)) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.barrier_no_mana", (int) Math.ceil(cost)), true);
            return;
        }
        if (!ManaData.spendMana(player, BARRIER_MANA_COST)) return;
        SpellCasting.syncMana(player);
        spawnBarrier(player, field, field.count);
        field.count++;
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.barrier_added", field.count, BARRIER_MAX), true);
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                0.6F, 1.15F + field.count * 0.04F);
        SpellSyncPayload.send(player);
    }

    /**
     * Removes only the field, which stops further additions. Barriers already spawned keep firing.
     * Returns false when the player had no field.
     */
    public static boolean endBarrierField(final ServerPlayer player) {
        final BarrierField field = FIELDS.remove(player.getUUID());
        if (field == null) return false;
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.barrier_field_end", field.count), true);
        SpellSyncPayload.send(player);
        return true;
    }

    public static int barrierFieldCount(final ServerPlayer player) {
        final BarrierField field = FIELDS.get(player.getUUID());
        return field == null ? 0 : field.count;
    }

    /**
     * Returns the ticks left before the field expires, clamped at 0 and narrowed to int for
     * display.
     */
    public static int barrierFieldTicks(final ServerPlayer player) {
        final BarrierField field = FIELDS.get(player.getUUID());
        return field == null ? 0
                : (int) Math.max(0L, field.expiresAt - player.level().getGameTime());
    }

    /**
     * Centres the cage on the target's feet at cast time; the cage does not follow the target. A
     * null target casts nothing.
     */
    private static void beginFlameCage(final ServerPlayer player, final LivingEntity target) {
        if (target == null) return;
        final ServerLevel level = player.serverLevel();
        final long now = level.getGameTime();
        final Vec3 center = target.position();
        CAGES.add(new FlameCage(level, player.getUUID(), center, now, now + CAGE_DURATION));
        SpellVisualPayload.send(player, SpellDefinition.FLAME_CAGE,
                7, -1, center, center, CAGE_DURATION);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.9F, 0.7F);
        SpellSyncPayload.send(player);
    }

    /**
     * Only the first unbroken cage in the same level whose centre lies within 4 blocks (16 is 4
     * squared) of the target's box centre takes the damage. A single hit never damages two cages.
     * Zero or negative damage, or a client-side call, is ignored.
     */
    public static void damageFlameCage(final LivingEntity target, final float damage) {
        if (damage <= 0.0F || !(target.level() instanceof ServerLevel level)) return;
        final Vec3 point = target.getBoundingBox().getCenter();
        for (FlameCage cage : CAGES) {
            if (cage.level != level || cage.broken || cage.center.distanceToSqr(point) > 16.0)
                continue;
            cage.health -= damage;
            // Marking the cage broken before queueing stops later hits from queueing it twice. The
            // break runs on the next game tick.
            if (cage.health <= 0.0) {
                cage.broken = true;
                PENDING_CAGE_BREAKS.add(new CageBreak(cage, level.getGameTime() + 1L));
            }
            return;
        }
    }

    /**
     * First handles the queued breaks for this level that are due. Then, for each live cage, it
     * drops the cage if its owner is missing or dead, or if it has expired. It then holds
     * already-trapped victims inside and adds new enemies inside the radius to the trapped set.
     * Every 20 ticks it damages those inside.
     */
    private static void tickCages(final ServerLevel level, final long now) {
        final Iterator<CageBreak> breaks = PENDING_CAGE_BREAKS.iterator();
        while (breaks.hasNext()) {
            final CageBreak pending = breaks.next();
            if (pending.cage().level != level || pending.at() > now) continue;
            breaks.remove();
            CAGES.remove(pending.cage());
            breakFlameCage(pending.cage());
        }
        final Iterator<FlameCage> cages = CAGES.iterator();
        while (cages.hasNext()) {
            final FlameCage cage = cages.next();
            if (cage.level != level) continue;
            final Entity ownerEntity = level.getEntity(cage.owner);
            // The closing visual can only be sent when the owner is still a loaded `ServerPlayer`,
            // for example one who has died. An owner who is gone entirely gets no message.
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.isAlive()) {
                cages.remove();
                if (ownerEntity instanceof ServerPlayer player)
                    SpellVisualPayload.send(player, SpellDefinition.FLAME_CAGE,
                            8, -1, cage.center, cage.center, 1);
                continue;
            }
            if (now > cage.until) {
                cages.remove();
                continue;
            }

            // A trapped entity stays trapped even after stepping out. Entities that die, unload or
            // end up more than 15 blocks away (five times the radius) are released instead, so a
            // long-range teleport frees them.
            final Iterator<UUID> trapped = cage.trapped.iterator();
            while (trapped.hasNext()) {
                final Entity entity = level.getEntity(trapped.next());
                if (!(entity instanceof LivingEntity victim) || !victim.isAlive()) {
                    trapped.remove();
                    continue;
                }
                final Vec3 offset = victim.position().subtract(cage.center);
                final double distance = offset.length();
                if (distance > CAGE_RADIUS * 5.0) {
                    trapped.remove();
                    continue;
                }
                // Anyone beyond 2.85 blocks is pulled back to 2.8 blocks along the same direction.
                // For example, a victim 3.5 blocks out is scaled by 2.8 / 3.5 = 0.8. The 0.001
                // guard avoids dividing by a zero distance.
                if (distance > CAGE_RADIUS - 0.15 && distance > 0.001) {
                    final Vec3 clamped = cage.center.add(offset.scale((CAGE_RADIUS - 0.2) / distance));
                    teleport(victim, clamped);
                }
            }

            // Capture runs after the clamp, so a newcomer is not pulled back until the next tick.
            final List<LivingEntity> inside = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(cage.center, cage.center).inflate(CAGE_RADIUS),
                    e -> e.isAlive() && enemy(owner, e)
                            && e.position().distanceToSqr(cage.center) <= CAGE_RADIUS * CAGE_RADIUS);
            for (LivingEntity victim : inside)
                cage.trapped.add(victim.getUUID());
            // The `now > born` check skips the cast tick. Pulses land 20, 40 and so on ticks after
            // the cage appears, each dealing 6 fire damage and 400 ticks of fire vulnerability.
            if (now > cage.born && (now - cage.born) % 20L == 0L) {
                for (LivingEntity victim : inside) {
                    damage(owner, victim, 6.0F, ElementType.FIRE);
                    effect(victim, NewSpellContent.FIRE_VULNERABILITY, 400);
                }
                for (int i = 0; i < 18; i++) {
                    final double angle = i * Math.PI * 2.0 / 18.0;
                    level.sendParticles(ParticleTypes.FLAME,
                            cage.center.x + Math.cos(angle) * CAGE_RADIUS,
                            cage.center.y + 0.25,
                            cage.center.z + Math.sin(angle) * CAGE_RADIUS,
                            1, 0, 0, 0, 0.01);
                }
            }
        }
    }

    /**
     * Deals a 15-point fire burst to enemies inside at the moment of breaking and sends the end
     * visual, but only when the owner is still loaded. The explosion particles and sound play
     * either way.
     */
    private static void breakFlameCage(final FlameCage cage) {
        final ServerLevel level = cage.level;
        final Entity ownerEntity = level.getEntity(cage.owner);
        final LivingEntity owner = ownerEntity instanceof LivingEntity living ? living : null;
        if (owner != null) {
            final List<LivingEntity> inside = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(cage.center, cage.center).inflate(CAGE_RADIUS),
                    e -> e.isAlive() && enemy(owner, e)
                            && e.position().distanceToSqr(cage.center) <= CAGE_RADIUS * CAGE_RADIUS);
            for (LivingEntity victim : inside)
                damage(owner, victim, 15.0F, ElementType.FIRE);
            SpellVisualPayload.send(owner, SpellDefinition.FLAME_CAGE,
                    8, -1, cage.center, cage.center, 1);
        }
        level.sendParticles(ParticleTypes.EXPLOSION, cage.center.x, cage.center.y + 0.8,
                cage.center.z, 6, 1.2, 1.0, 1.2, 0.02);
        level.sendParticles(ParticleTypes.FLAME, cage.center.x, cage.center.y + 0.8,
                cage.center.z, 45, 1.8, 1.2, 1.8, 0.08);
        level.playSound(null, cage.center.x, cage.center.y, cage.center.z,
                SoundEvents.BLAZE_DEATH, SoundSource.PLAYERS, 1.2F, 0.7F);
    }

    /**
     * Players are moved through their connection so the client accepts the new position; other
     * entities use a plain teleport. Setting `hurtMarked` makes the zeroed velocity get sent to
     * clients.
     */
    private static void teleport(final LivingEntity victim, final Vec3 at) {
        if (victim instanceof ServerPlayer player)
            player.connection.teleport(at.x, at.y, at.z, player.getYRot(), player.getXRot());
        else
            victim.teleportTo(at.x, at.y, at.z);
        victim.setDeltaMovement(Vec3.ZERO);
        victim.hurtMarked = true;
    }

    /**
     * Recasting discards the previous sun first. The new sun is placed 4 blocks along the look
     * direction. If a block is closer than 3.9 blocks, it is placed 0.35 blocks short of that
     * block but no nearer than 0.6. For example, a wall at 2.0 gives 1.65. If the level rejects
     * the entity, nothing is registered.
     */
    public static void beginBlazingSun(final ServerPlayer player) {
        final ServerLevel level = player.serverLevel();
        final BlazingSun old = SUNS.remove(player.getUUID());
        if (old != null) old.discard();
        final Vec3 eye = player.getEyePosition();
        final Vec3 dir = player.getLookAngle().normalize();
        Vec3 at = eye.add(dir.scale(4.0));
        final Vec3 hit = blockEnd(player, eye, at);
        final double distance = eye.distanceTo(hit);
        if (distance < 3.9) at = eye.add(dir.scale(Math.max(0.6, distance - 0.35)));

        final BlazingSun sun = new BlazingSun(NewSpellContent.BLAZING_SUN.get(), level);
        sun.configure(player, at, dir);
        if (!level.addFreshEntity(sun)) return;
        SUNS.put(player.getUUID(), sun);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.blazing_sun_ready",
                18, (int) SUN_CHARGE_COST), true);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BLAZE_SHOOT,
                SoundSource.PLAYERS, 1.1F, 0.75F);
        SpellVisualPayload.send(player, SpellDefinition.BLAZING_SUN,
                3, -1, at, at, 1);
        SpellSyncPayload.send(player);
    }

    /**
     * Adds one charge to an unreleased sun, up to 18. Mana is spent before `addCharge`, so a
     * charge the sun refuses still costs the mana.
     */
    public static void addSunCharge(final ServerPlayer player) {
        final BlazingSun sun = SUNS.get(player.getUUID());
        if (sun == null || sun.isReleased()) return;
        if (sun.charge() >= 18) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.blazing_sun_full", 18), true);
            return;
        }
        final double cost = SpellAttributes.reducedManaCost(player, SUN_CHARGE_COST);
        if (!ManaCheats.hasMana(player, cost)) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.blazing_sun_no_mana", (int) Math.ceil(cost)), true);
            return;
        }
        if (!ManaData.spendMana(player, SUN_CHARGE_COST)) return;
        SpellCasting.syncMana(player);
        if (!sun.addCharge()) return;
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.blazing_sun_charged",
                sun.charge(), 18), true);
        SpellSyncPayload.send(player);
    }

    /**
     * Removes the sun from the map before releasing it, so further charge requests find nothing.
     * The entity itself keeps running in the world.
     */
    public static boolean releaseBlazingSun(final ServerPlayer player) {
        final BlazingSun sun = SUNS.get(player.getUUID());
        if (sun == null || sun.isReleased()) return false;
        SUNS.remove(player.getUUID());
        sun.release();
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.blazing_sun_released", sun.charge()), true);
        SpellSyncPayload.send(player);
        return true;
    }

    public static int blazingSunCharge(final ServerPlayer player) {
        final BlazingSun sun = SUNS.get(player.getUUID());
        return sun == null || sun.isReleased() ? 0 : sun.charge();
    }

    public static int blazingSunTicks(final ServerPlayer player) {
        final BlazingSun sun = SUNS.get(player.getUUID());
        return sun == null || sun.isReleased() ? 0 : sun.remainingChargeTicks();
    }

    /**
     * Copies the list, so the caller's list can change afterwards without affecting the scheduled
     * cooling. An empty list schedules nothing.
     */
    public static void coolLavaLater(final ServerLevel level, final List<BlockPos> positions) {
        if (positions.isEmpty()) return;
        LAVA_SCORCHES.add(new LavaScorch(level, level.getGameTime() + LAVA_COOL_TICKS,
                List.copyOf(positions)));
    }

    /**
     * `cursor` carries progress across ticks. For example, 1200 positions finish in three ticks of
     * 512, 512 and 176. Only positions that still hold lava become blackstone. Positions in
     * unloaded chunks are passed over and not retried.
     */
    private static void tickLavaCooling(final ServerLevel level, final long now) {
        final Iterator<LavaScorch> scorches = LAVA_SCORCHES.iterator();
        while (scorches.hasNext()) {
            final LavaScorch scorch = scorches.next();
            if (scorch.level != level || now < scorch.at) continue;
            final int end = Math.min(scorch.positions.size(), scorch.cursor + LAVA_COOL_PER_TICK);
            while (scorch.cursor < end) {
                final BlockPos pos = scorch.positions.get(scorch.cursor);
                if (level.hasChunkAt(pos) && level.getBlockState(pos).is(Blocks.LAVA))
                    level.setBlockAndUpdate(pos, Blocks.BLACKSTONE.defaultBlockState());
                scorch.cursor++;
            }
            if (scorch.cursor >= scorch.positions.size()) scorches.remove();
        }
    }

    /**
     * Compares by identity, so cleanup from an older sun cannot remove a newer sun the same player
     * has since cast.
     */
    public static void forgetSun(final UUID owner, final BlazingSun sun) {
        if (owner != null && SUNS.get(owner) == sun) SUNS.remove(owner);
    }

    /**
     * Decides who a spring may heal. The owner always counts. Entities that implement `Enemy`
     * never count, even when `enemy` would reject them. Everyone else counts when `enemy` says
     * they are not a valid target.
     */
    private static boolean friendlyTo(final LivingEntity owner, final LivingEntity target) {
        if (target == null || !target.isAlive() || target.isSpectator()) return false;
        if (target.getUUID().equals(owner.getUUID())) return true;
        if (target instanceof Enemy) return false;
        return !enemy(owner, target);
    }

    /**
     * Places one spring under each listed target, snapped to the floor. The message reports how
     * many were placed against a limit of 12 written as a literal.
     */
    private static void beginSpringReturn(final ServerPlayer player, final List<LivingEntity> targets) {
        final ServerLevel level = player.serverLevel();
        final long now = level.getGameTime();
        int placed = 0;
        for (LivingEntity target : targets) {
            final Vec3 center = floorAt(level, target.position());
            SPRINGS.add(new Spring(level, player.getUUID(), center, now, now + SPRING_DURATION));
            SpellVisualPayload.send(player, SpellDefinition.SPRING_RETURN,
                    1, -1, center, center, SPRING_DURATION);
            level.playSound(null, center.x, center.y, center.z,
                    SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 0.9F, 1.05F);
            placed++;
        }
        if (placed > 0)
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.spring_return_placed",
                    placed, 12), true);
    }

    /**
     * Looks from 0.5 blocks above to 3 blocks below. If no block is found, the original point is
     * kept, so a spring over a deep drop floats.
     */
    private static Vec3 floorAt(final ServerLevel level, final Vec3 at) {
        final HitResult hit = level.clip(new ClipContext(at.add(0, .5, 0), at.add(0, -3, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS ? at : hit.getLocation();
    }

    /**
     * Springs send particles every tick. They end once their time runs out or their owner is
     * missing or dead.
     */
    private static void tickSprings(final ServerLevel level, final long now) {
        final Iterator<Spring> springs = SPRINGS.iterator();
        while (springs.hasNext()) {
            final Spring spring = springs.next();
            if (spring.level != level) continue;
            final Entity ownerEntity = level.getEntity(spring.owner);
            if (now > spring.until || !(ownerEntity instanceof LivingEntity owner) || !owner.isAlive()) {
                springs.remove();
                continue;
            }

            final Vec3 center = spring.center;
            level.sendParticles(ParticleTypes.SPLASH, center.x, center.y + 0.18, center.z,
                    2, 0.30, 0.08, 0.30, 0.05);
            level.sendParticles(ParticleTypes.DRIPPING_WATER, center.x, center.y + 1.35, center.z,
                    2, 0.35, 0.15, 0.35, 0.0);
            if (now % 12L == 0L)
                level.playSound(null, center.x, center.y, center.z, SoundEvents.BUCKET_EMPTY,
                        SoundSource.PLAYERS, 0.30F, 1.55F);
            // Heal pulses fall when the age since placement is a multiple of 20, so the first can
            // land on the placement tick itself.
            if ((now - spring.born) % SPRING_HEAL_INTERVAL != 0L) continue;

            // Distance is measured to each entity's bounding box, so a large entity whose box
            // reaches within 4 blocks is healed even if its centre is farther away.
            final List<LivingEntity> allies = level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(center, center).inflate(SPRING_RADIUS),
                    entity -> friendlyTo(owner, entity)
                            && entity.getBoundingBox().distanceToSqr(center) <= SPRING_RADIUS * SPRING_RADIUS);
            for (LivingEntity ally : allies) {
                ally.heal(SPRING_HEAL);
                level.sendParticles(ParticleTypes.BUBBLE, ally.getX(), ally.getY() + ally.getBbHeight() * 0.6,
                        ally.getZ(), 3, 0.28, 0.20, 0.28, 0.02);
            }
        }
    }

    /**
     * Recasting ends the old beam's slow without cooldown or end effects and starts fresh. The aim
     * falls back to +Z for a zero look vector. The first damage pulse comes 10 ticks after start,
     * and the geometry is computed before the beam is registered so the opening visual has real
     * endpoints.
     */
    public static void beginDragonBeam(final ServerPlayer player) {
        final DragonBeam old = DRAGONS.remove(player.getUUID());
        if (old != null) setDragonSlow(player, false);
        Vec3 aim = player.getLookAngle();
        if (aim.lengthSqr() < 0.0001) aim = new Vec3(0, 0, 1);
        final DragonBeam beam = new DragonBeam(player.serverLevel(), player.getUUID(),
                aim.normalize(), player.level().getGameTime());
        beam.nextPulse = beam.born + BEAM_PULSE_INTERVAL;
        updateDragonGeometry(player, beam);
        DRAGONS.put(player.getUUID(), beam);
        setDragonSlow(player, true);
        SpellVisualPayload.send(player, SpellDefinition.ABYSS_DRAGON_STRIKE,
                9, -1, beam.start, beam.end, BEAM_MAX_TICKS);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.abyss_dragon_start", BEAM_MAX_TICKS / 20), true);
        beam.level.playSound(null, beam.start.x, beam.start.y, beam.start.z,
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 2.4F, 0.45F);
        beam.level.playSound(null, beam.start.x, beam.start.y, beam.start.z,
                SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 1.6F, 0.58F);
        beam.level.playSound(null, beam.start.x, beam.start.y, beam.start.z,
                SoundEvents.AMBIENT_UNDERWATER_LOOP, SoundSource.PLAYERS, 1.8F, 0.50F);
        SpellSyncPayload.send(player);
    }

    public static boolean cancelDragonBeam(final ServerPlayer player) {
        if (!DRAGONS.containsKey(player.getUUID())) return false;
        endDragonBeam(player, "message.dimensional_mana.abyss_dragon_cancelled");
        return true;
    }

    /**
     * Returns the remaining channel time: 600 ticks minus the ticks since start, clamped at 0.
     */
    public static int dragonBeamTicks(final ServerPlayer player) {
        final DragonBeam beam = DRAGONS.get(player.getUUID());
        if (beam == null) return 0;
        return (int) Math.max(0L, BEAM_MAX_TICKS - (player.level().getGameTime() - beam.born));
    }

    /**
     * Runs once per player tick. Its order is: helper-class ticks, volt zaps, pruning a stale
     * tempest charge, domain housekeeping, then the dragon beam. The beam steps run in this order:
     * end checks, mana, turning, geometry, damage and block effects, ambient effects, visuals,
     * sync.
     */
    public static void tickPlayer(final ServerPlayer player) {
        LightSpells.tickPlayer(player);
        tickVoltState(player, player.level().getGameTime());
        WindSpells.tickPlayer(player, player.level().getGameTime());
        EarthSpells.tickPlayer(player, player.level().getGameTime());
        pruneTempestCharge(player);
        // With no domain, the slow is removed every tick, so a leftover modifier cannot persist. A
        // domain whose owner changed level or died is dropped without releasing its freeze.
        final DomainField domain = DOMAINS.get(player.getUUID());
        if (domain == null) {
            setDomainSlow(player, false);
        } else if (domain.level != player.serverLevel() || !player.isAlive()) {
            DOMAINS.remove(player.getUUID());
            setDomainSlow(player, false);
            SpellSyncPayload.send(player);
        }
        final DragonBeam beam = DRAGONS.get(player.getUUID());
        if (beam == null) return;
        // Moving to another level cancels the beam, because its stored level and geometry belong
        // to the old one.
        if (beam.level != player.serverLevel()) {
            endDragonBeam(player, "message.dimensional_mana.abyss_dragon_cancelled");
            return;
        }
        final ServerLevel level = beam.level;
        final long now = level.getGameTime();
        if (!player.isAlive() || player.isSpectator() || cannotCast(player)) {
            endDragonBeam(player, "message.dimensional_mana.abyss_dragon_interrupted");
            return;
        }
        if (now - beam.born >= BEAM_MAX_TICKS) {
            endDragonBeam(player, "message.dimensional_mana.abyss_dragon_expired");
            return;
        }
        // Mana is paid each tick. If the player cannot afford the reduced cost or the spend fails,
        // the beam ends with the out-of-mana message.
        final double cost = SpellAttributes.reducedManaCost(player, BEAM_MANA_PER_TICK);
        if (!ManaCheats.hasMana(player, cost)
                || !ManaData.spendMana(player, BEAM_MANA_PER_TICK)) {
            endDragonBeam(player, "message.dimensional_mana.abyss_dragon_no_mana");
            return;
        }
        // The mana display is synced every 4 ticks and the HUD every 10, rather than every tick.
        if (now % 4L == 0L) SpellCasting.syncMana(player);
        // Aim is turned toward the look direction by at most 1.5 degrees per tick, so the beam
        // trails fast mouse movement.
        beam.aim = rotateToward(beam.aim, player.getLookAngle(),
                Math.toRadians(BEAM_TURN_DEGREES_PER_TICK));
        updateDragonGeometry(player, beam);
        damageAndBreak(player, beam, now);
        beamAmbient(player, beam, now);
        // The client visual is refreshed every 2 ticks with the current endpoints.
        if (now >= beam.nextVisual) {
            beam.nextVisual = now + 2L;
            SpellVisualPayload.send(player, SpellDefinition.ABYSS_DRAGON_STRIKE,
                    9, -1, beam.start, beam.end, BEAM_MAX_TICKS);
        }
        if (now % 10L == 0L) SpellSyncPayload.send(player);
    }

    /**
     * The beam starts 1.35 blocks ahead of the eye and 0.15 blocks lower. It is traced up to 36
     * blocks against block colliders, ignoring fluids. `blocked` records whether it ended on a
     * block rather than at full range.
     */
    private static void updateDragonGeometry(final ServerPlayer player, final DragonBeam beam) {
        final Vec3 eye = player.getEyePosition();
        final Vec3 start = eye.add(beam.aim.scale(1.35)).add(0, -0.15, 0);
        final Vec3 reach = start.add(beam.aim.scale(BEAM_RANGE));
        final HitResult hit = beam.level.clip(new ClipContext(start, reach,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        beam.start = start;
        beam.end = hit.getType() == HitResult.Type.MISS ? reach : hit.getLocation();
        beam.blocked = hit.getType() == HitResult.Type.BLOCK;
    }

    /**
     * Uses the ticks in which each victim was last seen. A victim not in `contact` takes the
     * 48-point opening hit. Entries older than 20 ticks are pruned, so leaving the beam for more
     * than 20 ticks earns a new opening hit on return. A victim that enters on a pulse tick takes
     * both the opening hit and the 20-point pulse.
     */
    private static void damageAndBreak(final ServerPlayer player, final DragonBeam beam,
                                       final long now) {
        final List<LivingEntity> hits = pathTargets(player, beam.start, beam.end, BEAM_WIDTH);
        for (LivingEntity victim : hits) {
            // Victims in the beam have their fire put out every tick.
            if (victim.isOnFire()) victim.extinguishFire();
            final boolean fresh = !beam.contact.containsKey(victim.getUUID());
            beam.contact.put(victim.getUUID(), now);
            if (!fresh) continue;
            damage(player, victim, BEAM_INITIAL_DAMAGE, ElementType.WATER);
            knock(beam.start, victim, 0.5);
        }
        beam.contact.entrySet().removeIf(entry -> now - entry.getValue() > BEAM_PULSE_INTERVAL * 2L);

        if (now >= beam.nextPulse) {
            beam.nextPulse = now + BEAM_PULSE_INTERVAL;
            for (LivingEntity victim : hits) {
                damage(player, victim, BEAM_PULSE_DAMAGE, ElementType.WATER);
                knock(beam.start, victim, 0.5);
            }
        }
        quenchBeam(player, beam, now);
        clearFoliage(player, beam, now);
        heatAndBreak(player, beam, now);
    }

    /**
     * Runs every other tick. It samples the axis every 0.7 blocks, up to 64 intervals, and checks
     * the 3 by 3 by 3 blocks around each sample. For example, a 36-block beam gives (int)(36 /
     * 0.7) + 1 = 52 intervals, or 53 sample points. Blocks are destroyed without drops, and the
     * grass sound plays at most twice per pass.
     */
    private static void clearFoliage(final ServerPlayer player, final DragonBeam beam,
                                     final long now) {
        if (now % BEAM_FOLIAGE_INTERVAL != 0L) return;
        final ServerLevel level = beam.level;
        final Vec3 delta = beam.end.subtract(beam.start);
        final double length = delta.length();
        if (length < 0.3) return;
        final int steps = Math.min(64, (int) (length / 0.7) + 1);
        int removed = 0;
        int rustle = 0;
        for (int i = 0; i <= steps && removed < BEAM_FOLIAGE_LIMIT; i++) {
            final Vec3 point = beam.start.lerp(beam.end, (double) i / steps);
            final BlockPos center = BlockPos.containing(point);
            for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1 && removed < BEAM_FOLIAGE_LIMIT; dz++) {
                    final BlockPos pos = center.offset(dx, dy, dz);
                    if (!level.hasChunkAt(pos)) continue;
                    if (distanceToSegment(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            beam.start, beam.end) > BEAM_FOLIAGE_RADIUS) continue;
                    final BlockState state = level.getBlockState(pos);
                    if (!foliage(state)) continue;
                    level.destroyBlock(pos, false, player);
                    level.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5,
                            pos.getY() + 0.5, pos.getZ() + 0.5, 4, 0.30, 0.30, 0.30, 0.06);
                    removed++;
                    if (rustle++ < 2)
                        level.playSound(null, pos, SoundEvents.GRASS_BREAK,
                                SoundSource.PLAYERS, 0.55F, 1.35F);
                }
        }
    }

    /**
     * Counts leaves and bush-type blocks as foliage. Blocks holding any fluid are excluded, so
     * waterlogged plants stay.
     */
    private static boolean foliage(final BlockState state) {
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;
        return state.is(BlockTags.LEAVES) || state.getBlock() instanceof BushBlock;
    }

    /**
     * Works as a small state machine. It finds the solid block at the beam's end and tests whether
     * it can break. Breakable contact builds `heatTicks` until the warmup is reached, and after
     * that it carves on a fixed interval. Unbreakable contact counts `hardTicks`, and after 40 of
     * them the player is warned once per beam. Heat is kept through gaps of up to 20 ticks and is
     * not tied to one block, so sweeping across breakable blocks keeps the warmup.
     */
    private static void heatAndBreak(final ServerPlayer player, final DragonBeam beam,
                                     final long now) {
        final ServerLevel level = beam.level;
        final BlockPos pos = beam.blocked ? probeImpact(beam) : null;
        final boolean lostContact = now - beam.lastDig > BEAM_BREAK_GRACE;
        if (pos == null) {
            if (lostContact) {
                beam.heatPos = null;
                beam.heatTicks = 0;
            }
            beam.hardTicks = 0;
            return;
        }
        if (!breakable(level, pos)) {
            if (lostContact) {
                beam.heatPos = null;
                beam.heatTicks = 0;
            }
            beam.hardTicks++;
            if (!beam.hardNotified && beam.hardTicks >= 40) {
                beam.hardNotified = true;
                player.displayClientMessage(Component.translatable(
                        "message.dimensional_mana.abyss_dragon_too_hard"), true);
            }
            return;
        }
        beam.hardTicks = 0;

        beam.heatPos = pos;
        beam.lastDig = now;
        beam.heatTicks++;
        // Progress shows every 10 ticks of warmup. For example, at `heatTicks` 10 it reports 10 *
        // 100 / 20 = 50 percent. The particles thicken every 4 ticks.
        if (beam.heatTicks < BEAM_BREAK_WARMUP) {
            if (beam.heatTicks % 4 == 0)
                heatFeedback(level, pos, beam.heatTicks / (float) BEAM_BREAK_WARMUP);
            if (beam.heatTicks % 10 == 0)
                player.displayClientMessage(Component.translatable(
                        "message.dimensional_mana.abyss_dragon_breach_progress",
                        beam.heatTicks * 100 / BEAM_BREAK_WARMUP), true);
            return;
        }
        // After warmup, carving happens at most once every 10 ticks. The breach message is sent on
        // the first successful carve of the beam, and the tunnelling message at most every 20
        // ticks.
        if (now < beam.nextBreak) return;
        beam.nextBreak = now + BEAM_BREAK_INTERVAL;

        final int broken = carve(level, pos, beam.aim, player);
        if (broken > 0 && !beam.breachNotified) {
            beam.breachNotified = true;
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.abyss_dragon_breached"), true);
        }
        if (broken <= 0) return;

        if (now >= beam.nextDigNotice) {
            beam.nextDigNotice = now + 20L;
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.abyss_dragon_tunnelling"), true);
        }
        level.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, 14, 0.60, 0.60, 0.60, 0.14);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5, pos.getY() + 0.6,
                pos.getZ() + 0.5, 6, 0.50, 0.40, 0.50, 0.04);
        level.playSound(null, pos, SoundEvents.GENERIC_SPLASH,
                SoundSource.PLAYERS, 1.20F, 0.85F);
    }

    /**
     * Collects the offsets within a radius-2 sphere (33 integer offsets) and drops those pointing
     * back against the beam by more than 0.9. For example, with aim (0,0,1) the offset (0,0,-2)
     * has a dot of -2 and is skipped, while (1,0,0) has a dot of 0 and is kept. Breakable
     * candidates are sorted nearest first, and at most 16 are destroyed without drops.
     */
    private static int carve(final ServerLevel level, final BlockPos center,
                             final Vec3 direction, final ServerPlayer player) {

        final int reach = (int) Math.ceil(BEAM_BREAK_RADIUS);
        final double radiusSqr = BEAM_BREAK_RADIUS * BEAM_BREAK_RADIUS;
        final List<BlockPos> candidates = new ArrayList<>();
        for (int dx = -reach; dx <= reach; dx++)
            for (int dy = -reach; dy <= reach; dy++)
                for (int dz = -reach; dz <= reach; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radiusSqr) continue;
                    if (dx * direction.x + dy * direction.y + dz * direction.z < -0.9) continue;
                    final BlockPos pos = center.offset(dx, dy, dz);
                    if (breakable(level, pos)) candidates.add(pos);
                }
        if (candidates.isEmpty()) return 0;
        candidates.sort(Comparator.comparingDouble(candidate -> candidate.distSqr(center)));

        int broken = 0;
        for (BlockPos pos : candidates) {
            if (broken >= BEAM_BREAK_PER_CYCLE) break;
            // A refused destroy does not count toward the 16-block limit, so a further candidate
            // can take its place.
            if (!level.destroyBlock(pos, false, player)) continue;
            broken++;
            level.sendParticles(ParticleTypes.SPLASH, pos.getX() + 0.5, pos.getY() + 0.5,
                    pos.getZ() + 0.5, 3, 0.34, 0.34, 0.34, 0.10);
        }
        return broken;
    }

    /**
     * Runs every other tick. It samples the axis every 0.75 blocks, up to 96 intervals, and checks
     * the blocks within 1.225 of the axis around each sample. Fire is removed. Lava sources become
     * obsidian and flowing lava becomes cobblestone. One sound per kind plays per pass, and at
     * most 64 blocks change per pass.
     */
    private static void quenchBeam(final ServerPlayer player, final DragonBeam beam,
                                   final long now) {
        if (now % BEAM_QUENCH_INTERVAL != 0L) return;
        final ServerLevel level = beam.level;
        final Vec3 delta = beam.end.subtract(beam.start);
        final double length = delta.length();
        if (length < 0.5) return;
        final int steps = Math.min(96, (int) (length / 0.75) + 1);
        int converted = 0;
        boolean lavaTouched = false;
        boolean fireTouched = false;
        boolean lavaSound = false;
        boolean fireSound = false;
        for (int i = 0; i <= steps && converted < BEAM_QUENCH_LIMIT; i++) {
            final Vec3 point = beam.start.lerp(beam.end, (double) i / steps);
            final BlockPos center = BlockPos.containing(point);
            for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++)
                for (int dz = -1; dz <= 1 && converted < BEAM_QUENCH_LIMIT; dz++) {
                    final BlockPos pos = center.offset(dx, dy, dz);
                    if (distanceToSegment(pos.getX() + 0.5, pos.getY() + 0.5,
                            pos.getZ() + 0.5, beam.start, beam.end) > BEAM_QUENCH_RADIUS) continue;
                    final BlockState state = level.getBlockState(pos);
                    final boolean lava = state.getFluidState().is(FluidTags.LAVA);
                    final boolean fire = state.getBlock() instanceof BaseFireBlock;
                    if (!lava && !fire) continue;

                    if (fire) {

                        level.removeBlock(pos, false);
                        level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5,
                                pos.getY() + 0.5, pos.getZ() + 0.5, 6, 0.28, 0.28, 0.28, 0.03);
                        level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5,
                                pos.getY() + 0.35, pos.getZ() + 0.5, 3, 0.22, 0.12, 0.22, 0.02);
                        if (!fireSound) {
                            fireSound = true;
                            level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH,
                                    SoundSource.PLAYERS, 1.10F, 1.45F);
                        }
                        fireTouched = true;
                        converted++;
                        continue;
                    }

                    // Lava right at the caster's feet is left alone.
                    if (pos.distSqr(player.blockPosition()) <= 4.0) continue;
                    final boolean source = state.getFluidState().isSource();
                    level.setBlockAndUpdate(pos, (source ? Blocks.OBSIDIAN : Blocks.COBBLESTONE)
                            .defaultBlockState());
                    level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5,
                            pos.getY() + 0.9, pos.getZ() + 0.5, 8, 0.30, 0.30, 0.30, 0.05);
                    level.sendParticles(ParticleTypes.CLOUD, pos.getX() + 0.5,
                            pos.getY() + 0.55, pos.getZ() + 0.5, 5, 0.32, 0.18, 0.32, 0.03);
                    if (!lavaSound) {
                        lavaSound = true;
                        level.playSound(null, pos, SoundEvents.LAVA_EXTINGUISH,
                                SoundSource.PLAYERS, 1.30F, source ? 0.78F : 1.05F);
                    }
                    lavaTouched = true;
                    converted++;
                }
        }
        // The quench notice shows at most once every 40 ticks, and lava takes priority over fire
        // when both were touched.
        if (now < beam.nextQuenchNotice) return;
        if (lavaTouched) {
            beam.nextQuenchNotice = now + 40L;
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.abyss_dragon_quench_lava"), true);
        } else if (fireTouched) {
            beam.nextQuenchNotice = now + 40L;
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.abyss_dragon_quench_fire"), true);
        }
    }

    /**
     * Projects the point onto the segment, clamps the parameter to [0, 1] and measures to that
     * closest point. A segment shorter than 0.001 is treated as a single point. For example, point
     * (1,1,0) against (0,0,0) to (2,0,0) gives t = 0.5, closest point (1,0,0) and distance 1.
     */
    private static double distanceToSegment(final double px, final double py, final double pz,
                                            final Vec3 a, final Vec3 b) {
        final double ax = a.x, ay = a.y, az = a.z;
        final double bx = b.x - ax, by = b.y - ay, bz = b.z - az;
        final double len2 = bx * bx + by * by + bz * bz;
        if (len2 < 1.0E-6) {
            final double dx = px - ax, dy = py - ay, dz = pz - az;
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
        double t = ((px - ax) * bx + (py - ay) * by + (pz - az) * bz) / len2;
        t = t < 0.0 ? 0.0 : Math.min(t, 1.0);
        final double dx = px - (ax + bx * t), dy = py - (ay + by * t), dz = pz - (az + bz * t);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Finds the solid block behind the beam's hit point. The first probe goes 0.03 blocks past the
     * end into the surface. Later probes step 0.08 back along the aim for up to 11 more tries,
     * about 0.88 blocks. The first loaded, non-air, fluid-free block wins, and null means none was
     * found.
     */
    private static BlockPos probeImpact(final DragonBeam beam) {
        final Vec3 aim = beam.aim;
        Vec3 point = beam.end;
        for (int i = 0; i < 12; i++) {
            final Vec3 probe = i == 0 ? point.add(aim.scale(0.03)) : point;
            final BlockPos pos = BlockPos.containing(probe);
            if (beam.level.hasChunkAt(pos)) {
                final BlockState state = beam.level.getBlockState(pos);
                if (!state.isAir() && state.getFluidState().isEmpty()) return pos;
            }
            point = point.subtract(aim.scale(0.08));
        }
        return null;
    }

    /**
     * Allows only loaded blocks inside the world border that are not air, hold no fluid, and have
     * a destroy speed between 0 and 3.0. Negative hardness, as on unbreakable blocks, is therefore
     * rejected.
     */
    private static boolean breakable(final ServerLevel level, final BlockPos pos) {
        if (!level.hasChunkAt(pos) || !level.getWorldBorder().isWithinBounds(pos)) return false;
        final BlockState state = level.getBlockState(pos);
        if (state.isAir() || !state.getFluidState().isEmpty()) return false;

        final float hardness = state.getDestroySpeed(level, pos);
        return hardness >= 0.0F && hardness <= BEAM_MAX_BLOCK_HARDNESS;
    }

    /**
     * Particle counts scale with warmup progress. For example, progress 0.8 sends 1 + 3 = 4
     * bubbles and 1 + 2 = 3 smoke.
     */
    private static void heatFeedback(final ServerLevel level, final BlockPos pos,
                                     final float progress) {
        final double x = pos.getX() + 0.5, y = pos.getY() + 0.5, z = pos.getZ() + 0.5;
        level.sendParticles(ParticleTypes.BUBBLE, x, y, z, 1 + (int) (progress * 4),
                0.32, 0.32, 0.32, 0.03);
        level.sendParticles(ParticleTypes.SMOKE, x, y, z, 1 + (int) (progress * 3),
                0.26, 0.26, 0.26, 0.02);
    }

    /**
     * Places splash particles at five interior points, the sixths of the beam, with drips at the
     * second and fourth. It adds an impact splash when blocked and plays layered sounds on 6-, 8-,
     * 10-, 60- and 100-tick cycles.
     */
    private static void beamAmbient(final ServerPlayer player, final DragonBeam beam,
                                    final long now) {
        final ServerLevel level = beam.level;
        final Vec3 delta = beam.end.subtract(beam.start);

        for (int i = 1; i <= 5; i++) {
            final Vec3 point = beam.start.add(delta.scale(i / 6.0));
            level.sendParticles(ParticleTypes.SPLASH, point.x, point.y, point.z,
                    1, 0.09, 0.09, 0.09, 0.02);
            if (i % 2 == 0)
                level.sendParticles(ParticleTypes.DRIPPING_WATER, point.x, point.y - 0.1,
                        point.z, 1, 0.12, 0.06, 0.12, 0.0);
        }

        level.sendParticles(ParticleTypes.BUBBLE, beam.start.x, beam.start.y, beam.start.z,
                2, 0.18, 0.18, 0.18, 0.02);
        if (beam.blocked) {
            level.sendParticles(ParticleTypes.SPLASH, beam.end.x, beam.end.y, beam.end.z,
                    6, 0.35, 0.25, 0.35, 0.08);
            if (now % 10L == 0L)
                level.playSound(null, beam.end.x, beam.end.y, beam.end.z,
                        SoundEvents.AMBIENT_UNDERWATER_ENTER, SoundSource.PLAYERS, 0.55F, 0.55F);
        }

        if (now % 60L == 0L)
            level.playSound(null, beam.start.x, beam.start.y, beam.start.z,
                    SoundEvents.AMBIENT_UNDERWATER_LOOP, SoundSource.PLAYERS, 1.5F, 0.48F);
        if (now % 8L == 0L)
            level.playSound(null, beam.start.x, beam.start.y, beam.start.z,
                    SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 0.6F, 1.5F);
        if (now % 6L == 0L)
            level.playSound(null, beam.end.x, beam.end.y, beam.end.z,
                    SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 0.8F, 1.15F);
        if (now % 100L == 0L)
            level.playSound(null, beam.end.x, beam.end.y, beam.end.z,
                    SoundEvents.ENDER_DRAGON_AMBIENT, SoundSource.PLAYERS, 1.25F, 0.48F);
    }

    /**
     * Every way a beam ends passes through here, so each one removes the slow and starts the spell
     * cooldown. The closing sound plays for every key except the cancelled one. A null message key
     * shows no text.
     */
    private static void endDragonBeam(final ServerPlayer player, final String messageKey) {
        final DragonBeam beam = DRAGONS.remove(player.getUUID());
        if (beam == null) return;
        setDragonSlow(player, false);
        if (beam.start != null && beam.end != null)
            SpellVisualPayload.send(player, SpellDefinition.ABYSS_DRAGON_STRIKE,
                    10, -1, beam.start, beam.start, 1);
        if (beam.end != null && !"message.dimensional_mana.abyss_dragon_cancelled".equals(messageKey)) {
            beam.level.playSound(null, beam.end.x, beam.end.y, beam.end.z,
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.7F, 0.78F);
            beam.level.playSound(null, beam.start.x, beam.start.y, beam.start.z,
                    SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.4F, 0.62F);
        }
        if (messageKey != null)
            player.displayClientMessage(Component.translatable(messageKey), true);
        SpellCasting.startCooldown(player, SpellDefinition.ABYSS_DRAGON_STRIKE);
        SpellCasting.syncMana(player);
        SpellSyncPayload.send(player);
    }

    /**
     * Removes both the beam and domain speed modifiers. It acts on the player's attribute, not on
     * the maps, so any beam or domain entry stays.
     */
    public static void clearDragonSlow(final ServerPlayer player) {
        final AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        speed.removeModifier(DRAGON_SLOW);
        speed.removeModifier(DOMAIN_SLOW);
    }

    /**
     * With `ADD_MULTIPLIED_TOTAL`, an amount of -0.50 multiplies the final speed by 0.5. Being
     * transient, the modifier is not saved with the player.
     */
    private static void setDragonSlow(final ServerPlayer player, final boolean active) {
        final AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        if (active)
            speed.addOrUpdateTransientModifier(new AttributeModifier(DRAGON_SLOW, -0.50,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        else
            speed.removeModifier(DRAGON_SLOW);
    }

    /**
     * Turns `from` toward `to` by at most `maxRadians` using the Rodrigues rotation about the
     * normalized cross product. Within one step it snaps straight to the target. Exactly opposite
     * vectors have no cross product, so a fallback axis is chosen from the world X or Y axis. For
     * example, two vectors 90 degrees apart at 1.5 degrees per tick meet after 60 ticks.
     */
    private static Vec3 rotateToward(final Vec3 from, final Vec3 to, final double maxRadians) {
        final Vec3 a = from.normalize();
        final Vec3 b = to.normalize();
        final double angle = Math.acos(Math.max(-1.0, Math.min(1.0, a.dot(b))));
        if (angle <= maxRadians || angle < 0.00001) return b;

        Vec3 axis = a.cross(b);
        if (axis.lengthSqr() < 0.00000001) {
            axis = a.cross(Math.abs(a.y) > 0.90 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0));
            if (axis.lengthSqr() < 0.00000001) return b;
        }
        axis = axis.normalize();
        final double sin = Math.sin(maxRadians);
        final double cos = Math.cos(maxRadians);
        return a.scale(cos)
                .add(axis.cross(a).scale(sin))
                .add(axis.scale(axis.dot(a) * (1.0 - cos)))
                .normalize();
    }

    /**
     * Recasting drops the old domain without releasing it. It starts a new one with zero layers
     * and a 600-tick lifetime, and slows the player by 60 percent while they charge.
     */
    public static void beginSubzeroDomain(final ServerPlayer player) {
        final DomainField old = DOMAINS.remove(player.getUUID());
        if (old != null) setDomainSlow(player, false);
        final ServerLevel level = player.serverLevel();
        final long now = level.getGameTime();
        final DomainField field = new DomainField(level, player.getUUID(), now, now + DOMAIN_FIELD_LIFETIME);
        DOMAINS.put(player.getUUID(), field);
        setDomainSlow(player, true);
        sendDomainField(player, field);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.subzero_field_start", DOMAIN_MAX_LAYERS, (int) DOMAIN_LAYER_COST), true);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0F, 0.62F);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.15F, 0.58F);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.PLAYERS, 0.85F, 0.40F);
        level.playSound(null, player.blockPosition(), SoundEvents.GLASS_BREAK,
                SoundSource.PLAYERS, 0.55F, 0.45F);
        SpellSyncPayload.send(player);
    }

    /**
     * Sends the layer count to the client encoded as the height of the visual's end point above
     * the feet.
     */
    private static void sendDomainField(final ServerPlayer player, final DomainField field) {
        final Vec3 feet = player.position();
        SpellVisualPayload.send(player, SpellDefinition.SUBZERO_DOMAIN, 11, player.getId(),
                feet, feet.add(0, field.layers, 0), DOMAIN_FIELD_LIFETIME);
    }

    /**
     * Adds one layer, up to 12, for the layer cost. The chime rises 0.05 in pitch per layer, and
     * every fourth layer adds a deeper resonance and a glass crack.
     */
    public static void addSubzeroLayer(final ServerPlayer player) {
        final DomainField field = DOMAINS.get(player.getUUID());
        if (field == null) return;
        if (field.layers >= DOMAIN_MAX_LAYERS) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.subzero_field_full", DOMAIN_MAX_LAYERS), true);
            return;
        }
        final double cost = SpellAttributes.reducedManaCost(player, DOMAIN_LAYER_COST);
        if (!ManaCheats.hasMana(player, cost)) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.subzero_no_mana", (int) Math.ceil(cost)), true);
            return;
        }
        if (!ManaData.spendMana(player, DOMAIN_LAYER_COST)) return;
        SpellCasting.syncMana(player);
        field.layers++;
        sendDomainField(player, field);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.subzero_added", field.layers, DOMAIN_MAX_LAYERS), true);
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                0.7F, 0.95F + field.layers * 0.05F);
        if (field.layers % 4 == 0) {
            player.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
                    0.85F, 0.60F + field.layers * 0.02F);
            player.playNotifySound(SoundEvents.GLASS_BREAK, SoundSource.PLAYERS,
                    0.45F, 0.55F + field.layers * 0.02F);
        }
        SpellSyncPayload.send(player);
    }

    /**
     * Manual release. It removes the field first, so the tick loop cannot release it a second
     * time.
     */
    public static boolean releaseSubzeroDomain(final ServerPlayer player) {
        final DomainField field = DOMAINS.remove(player.getUUID());
        if (field == null) return false;
        releaseDomain(player, field);
        return true;
    }

    /**
     * Shared by manual release and lifetime expiry. The values are derived from the layer count.
     * For example, 12 layers give damage 55 * 1.18^12, about 401, and radius 12 + 24 = 36. They
     * also give a health limit of 100 * 3.16 = 316, a freeze of round(400 * 1.96) = 784 ticks,
     * damage-taken 0.61 and reaction 1.19.
     */
    private static void releaseDomain(final ServerPlayer player, final DomainField field) {
        setDomainSlow(player, false);
        final ServerLevel level = field.level;
        final int layers = field.layers;
        final double damage = DOMAIN_BASE_DAMAGE * Math.pow(1.0 + DOMAIN_LAYER_DAMAGE, layers);
        final double radius = DOMAIN_BASE_RADIUS + 2.0 * layers;
        final double healthLimit = DOMAIN_BASE_FREEZE_HEALTH
                * (1.0 + DOMAIN_LAYER_HEALTH * layers);
        final int freezeTicks = (int) Math.round(DOMAIN_BASE_FREEZE_TICKS
                * (1.0 + DOMAIN_LAYER_DURATION * layers));
        final float damageTaken = DOMAIN_BASE_DAMAGE_TAKEN
                + DOMAIN_LAYER_DAMAGE_TAKEN * layers;
        final float reaction = DOMAIN_BASE_REACTION
                + DOMAIN_LAYER_REACTION * layers;
        final Vec3 center = player.position();
        SpellVisualPayload.send(player, SpellDefinition.SUBZERO_DOMAIN, 12, player.getId(),
                center, center, 1);
        SpellVisualPayload.send(player, SpellDefinition.SUBZERO_DOMAIN, 13, -1,
                center, center.add(0, radius, 0), 60);

        SpellEnvironmentSystem.freezeDomain(level, center, radius);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.9F, 0.58F);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 2.0F, 0.48F);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 1.5F, 0.38F);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.8F, 0.52F);
        level.playSound(null, center.x, center.y, center.z,
                SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1.3F, 0.50F);
        for (int i = 0; i < 4; i++) {
            final double angle = i * Math.PI / 2.0;
            final double x = center.x + Math.cos(angle) * radius * 0.62;
            final double z = center.z + Math.sin(angle) * radius * 0.62;
            level.playSound(null, x, center.y + 0.8, z,
                    SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.85F, 0.62F);
            level.playSound(null, x, center.y + 0.4, z,
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.55F, 0.46F);
        }
        level.sendParticles(ParticleTypes.SNOWFLAKE, center.x, center.y + 1.0, center.z,
                90, radius * 0.35, 2.0, radius * 0.35, 0.08);

        int frozen = 0;
        int halved = 0;
        // A cube of the radius gathers candidates, and only those whose box centre lies inside the
        // sphere are kept.
        final List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center.x - radius, center.y - radius, center.z - radius,
                        center.x + radius, center.y + radius, center.z + radius),
                entity -> entity.isAlive() && enemy(player, entity)
                        && entity.getBoundingBox().getCenter().distanceToSqr(center) <= radius * radius);
        for (LivingEntity victim : victims) {
            // Health is read before the damage, so the limit applies to how strong the victim was.
            // A victim over the limit freezes for half the time, at least 20 ticks. Victims killed
            // by the damage are not frozen or counted.
            final float healthBefore = victim.getHealth();
            damage(player, victim, (float) damage, ElementType.ICE);
            if (!victim.isAlive()) continue;
            final boolean overLimit = healthBefore > healthLimit;
            final int ticks = overLimit ? Math.max(20, freezeTicks / 2) : freezeTicks;
            ElementReactionSystem.deepFreeze(player, victim, ticks, damageTaken, reaction);
            frozen++;
            if (overLimit) halved++;
            level.sendParticles(ParticleTypes.SNOWFLAKE, victim.getX(),
                    victim.getY() + victim.getBbHeight() * 0.5, victim.getZ(),
                    12, victim.getBbWidth() * 0.5, victim.getBbHeight() * 0.4,
                    victim.getBbWidth() * 0.5, 0.03);
        }
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.subzero_released",
                layers, Math.round((float) damage), (int) Math.round(radius), freezeTicks / 20), true);
        if (frozen > 0)
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.subzero_frozen", frozen, halved), true);
        SpellSyncPayload.send(player);
    }

    /**
     * For each domain in this level, it drops the domain silently if the owner is missing, dead or
     * spectating, so no freeze is released. An expired domain releases automatically. Otherwise
     * the visual refreshes every 20 ticks, a resonance plays 30 ticks into each 60, and the HUD
     * syncs every 10, all counted from `born`.
     */
    private static void tickDomains(final ServerLevel level, final long now) {
        final Iterator<Map.Entry<UUID, DomainField>> iterator = DOMAINS.entrySet().iterator();
        while (iterator.hasNext()) {
            final DomainField field = iterator.next().getValue();
            if (field.level != level) continue;
            final Entity entity = level.getEntity(field.owner);
            if (!(entity instanceof ServerPlayer player) || !player.isAlive() || player.isSpectator()) {
                iterator.remove();
                if (entity instanceof ServerPlayer player) {
                    setDomainSlow(player, false);
                    SpellSyncPayload.send(player);
                }
                continue;
            }
            if (now >= field.expiresAt) {
                iterator.remove();
                releaseDomain(player, field);
                continue;
            }
            if ((now - field.born) % 20L == 0L) sendDomainField(player, field);
            if ((now - field.born) % 60L == 30L)
                level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                        SoundSource.PLAYERS, 0.55F, 0.48F + field.layers * 0.02F);
            if ((now - field.born) % 10L == 0L) SpellSyncPayload.send(player);
        }
    }

    public static int domainLayers(final ServerPlayer player) {
        final DomainField field = DOMAINS.get(player.getUUID());
        return field == null ? 0 : field.layers;
    }

    public static int domainTicks(final ServerPlayer player) {
        final DomainField field = DOMAINS.get(player.getUUID());
        return field == null ? 0
                : (int) Math.max(0L, field.expiresAt - player.level().getGameTime());
    }

    private static void setDomainSlow(final ServerPlayer player, final boolean active) {
        final AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        if (active)
            speed.addOrUpdateTransientModifier(new AttributeModifier(DOMAIN_SLOW, -0.60,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        else
            speed.removeModifier(DOMAIN_SLOW);
    }

    /**
     * The first zap is due 10 ticks after the cast. The effect itself sets how long
     * `tickVoltState` keeps zapping.
     */
    private static void beginVoltState(final ServerPlayer player) {
        final ServerLevel level = player.serverLevel();
        final long now = level.getGameTime();
        effect(player, NewSpellContent.VOLT_STATE, VOLT_DURATION);
        VOLT_NEXT_ZAP.put(player.getUUID(), now + VOLT_ZAP_INTERVAL);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.volt_state_cast", VOLT_DURATION / 20), true);
        level.playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 1.15F, 1.35F);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.0F, 1.55F);
        level.playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, 0.55F, 1.60F);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(),
                player.getY() + 1.0, player.getZ(), 60, 0.6, 1.0, 0.6, 0.35);
    }

    /**
     * Does nothing except clear the schedule once the effect is gone. If the effect exists with no
     * schedule entry, the default of 0 makes it zap at once.
     */
    private static void tickVoltState(final ServerPlayer player, final long now) {
        if (!player.hasEffect(NewSpellContent.VOLT_STATE)) {
            VOLT_NEXT_ZAP.remove(player.getUUID());
            return;
        }
        final ServerLevel level = player.serverLevel();
        final double half = player.getBbHeight() * 0.5;
        if (now % 4L == 0L)
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(),
                    player.getY() + half, player.getZ(), 4, 0.45, player.getBbHeight() * 0.42, 0.45, 0.16);

        final long next = VOLT_NEXT_ZAP.getOrDefault(player.getUUID(), 0L);
        if (now < next) return;
        VOLT_NEXT_ZAP.put(player.getUUID(), now + VOLT_ZAP_INTERVAL);
        // Zaps enemies within 1.9 blocks plus the caster's width, measured from the caster's
        // mid-height.
        final Vec3 center = player.position().add(0, half, 0);
        for (LivingEntity victim : enemies(player, center,
                VOLT_ZAP_RADIUS + player.getBbWidth())) {
            damage(player, victim, VOLT_ZAP_DAMAGE, ElementType.LIGHTNING);
            final Vec3 at = victim.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                    14, 0.35, 0.50, 0.35, 0.28);
        }
        if (now % 20L == 0L)
            level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.35F, 1.85F);
    }

    /**
     * Starts or restarts charging with zero extras, replacing any earlier charge.
     */
    public static void beginTempestCharge(final ServerPlayer player) {
        TEMPEST_CHARGES.put(player.getUUID(), new TempestCharge(player.serverLevel(), player.getUUID()));
    }

    /**
     * Buys one extra ball, up to 2, but only while `THUNDER_TEMPEST` is still the selected spell.
     * Otherwise the charge is thrown away. The two notification pitches rise with each extra.
     */
    public static void addTempestBall(final ServerPlayer player) {
        final TempestCharge charge = TEMPEST_CHARGES.get(player.getUUID());
        if (charge == null) return;
        if (!SpellDefinition.THUNDER_TEMPEST.id().equals(SpellCasting.snapshot(player).spellId())) {
            TEMPEST_CHARGES.remove(player.getUUID());
            return;
        }
        if (charge.extras >= TEMPEST_MAX_EXTRA) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.thunder_tempest_full", TEMPEST_MAX_EXTRA), true);
            return;
        }
        final double cost = SpellAttributes.reducedManaCost(player, TEMPEST_EXTRA_COST);
        if (!ManaCheats.hasMana(player, cost)) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.thunder_tempest_no_mana", (int) Math.ceil(cost)), true);
            return;
        }
        if (!ManaData.spendMana(player, TEMPEST_EXTRA_COST)) return;
        SpellCasting.syncMana(player);
        charge.extras++;
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.thunder_tempest_extra",
                charge.extras, TEMPEST_MAX_EXTRA), true);
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS,
                0.8F, 1.05F + charge.extras * 0.12F);
        player.playNotifySound(SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS,
                0.35F, 1.45F + charge.extras * 0.10F);
        SpellSyncPayload.send(player);
    }

    /**
     * Drops a pending charge as soon as the player's selected spell is no longer
     * `THUNDER_TEMPEST`, so extras cannot carry into a later cast.
     */
    private static void pruneTempestCharge(final ServerPlayer player) {
        if (!TEMPEST_CHARGES.containsKey(player.getUUID())) return;
        if (!SpellDefinition.THUNDER_TEMPEST.id().equals(SpellCasting.snapshot(player).spellId()))
            TEMPEST_CHARGES.remove(player.getUUID());
    }

    /**
     * The ball follows the player each tick: 2.15 blocks above the top of their bounding box.
     */
    public static Vec3 tempestBallCenter(final ServerPlayer player) {
        return player.position().add(0, player.getBbHeight() + TEMPEST_BALL_HEIGHT, 0);
    }

    /**
     * Uses up the pending charge and clamps extras to between 0 and 2. It replaces any running
     * field without triggering its pull stage. The first strike round comes 8 ticks after start.
     */
    private static void beginThunderTempest(final ServerPlayer player) {
        final ServerLevel level = player.serverLevel();
        final long now = level.getGameTime();
        final TempestCharge charge = TEMPEST_CHARGES.remove(player.getUUID());
        final int extras = charge == null ? 0
                : Math.max(0, Math.min(TEMPEST_MAX_EXTRA, charge.extras));
        TEMPESTS.remove(player.getUUID());
        final TempestField field = new TempestField(level, player.getUUID(),
                now, now + TEMPEST_DURATION, extras);
        TEMPESTS.put(player.getUUID(), field);
        sendTempestBall(player, field);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.thunder_tempest_start",
                TEMPEST_DURATION / 20, extras), true);

        final Vec3 ball = tempestBallCenter(player);
        level.playSound(null, ball.x, ball.y, ball.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 1.9F, 0.72F);
        level.playSound(null, ball.x, ball.y, ball.z, SoundEvents.TRIDENT_THUNDER.value(),
                SoundSource.PLAYERS, 1.5F, 1.05F);
        level.playSound(null, ball.x, ball.y, ball.z, SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.PLAYERS, 1.1F, 0.55F);
        level.playSound(null, ball.x, ball.y, ball.z, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.4F, 0.85F);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, ball.x, ball.y, ball.z,
                90, 1.4, 1.2, 1.4, 0.50);
        level.sendParticles(ParticleTypes.FLASH, ball.x, ball.y, ball.z, 3, 0, 0, 0, 0);
        SpellSyncPayload.send(player);
    }

    /**
     * Encodes the extra-ball count as the height of the visual's end point for the client.
     */
    private static void sendTempestBall(final ServerPlayer player, final TempestField field) {
        final Vec3 ball = tempestBallCenter(player);
        SpellVisualPayload.send(player, SpellDefinition.THUNDER_TEMPEST, 14, player.getId(),
                ball, ball.add(0, field.extras, 0), TEMPEST_DURATION);
    }

    private static void sendTempestEnd(final ServerPlayer player) {
        final Vec3 ball = tempestBallCenter(player);
        SpellVisualPayload.send(player, SpellDefinition.THUNDER_TEMPEST, 18, player.getId(),
                ball, ball, 1);
    }

    /**
     * For each ball it shuffles a copy of the visible enemies (Fisher-Yates) and queues strikes on
     * the first up to 3. Each strike is delayed by the ball's index in ticks. For example, 2
     * extras and 5 enemies queue 9 strikes: three at now, three at now + 1, three at now + 2. The
     * strikes due at once fire immediately.
     */
    private static void beginTempestStrikeRound(final ServerPlayer player,
                                                final TempestField field,
                                                final long now) {
        final Vec3 center = tempestBallCenter(player);
        final List<LivingEntity> enemies = enemies(player, center, TEMPEST_RANGE);
        if (enemies.isEmpty()) return;
        final int ballCount = 1 + field.extras;
        for (int ballIndex = 0; ballIndex < ballCount; ballIndex++) {
            final List<LivingEntity> pool = new ArrayList<>(enemies);
            for (int i = pool.size() - 1; i > 0; i--) {
                final int j = player.getRandom().nextInt(i + 1);
                final LivingEntity swap = pool.get(i);
                pool.set(i, pool.get(j));
                pool.set(j, swap);
            }
            final int attacks = Math.min(TEMPEST_MAX_TARGETS, pool.size());
            for (int targetIndex = 0; targetIndex < attacks; targetIndex++)
                field.pendingStrikes.addLast(new TempestStrike(pool.get(targetIndex).getUUID(),
                        ballIndex, now + ballIndex));
        }
        tickTempestStrikeRound(player, field, now);
    }

    private static void tickTempestStrikeRound(final ServerPlayer player,
                                               final TempestField field,
                                               final long now) {
        // Stops at the first strike not yet due, so the queue must stay in time order. It does,
        // because rounds start 8 ticks apart and delays within a round are at most 2.
        while (!field.pendingStrikes.isEmpty() && field.pendingStrikes.peekFirst().at() <= now) {
            final TempestStrike strike = field.pendingStrikes.removeFirst();
            final Entity entity = field.level.getEntity(strike.target());
            // Each strike checks its target again when it fires. The target must still be an
            // enemy, within 9 blocks of the ball's current position and visible from it; otherwise
            // the strike is dropped.
            if (!(entity instanceof LivingEntity victim) || !enemy(player, victim))
                continue;
            final Vec3 center = tempestBallCenter(player);
            if (victim.getBoundingBox().distanceToSqr(center) > TEMPEST_RANGE * TEMPEST_RANGE
                    || !clear(player, center.add(0, 0.4, 0), victim.getBoundingBox().getCenter()))
                continue;
            strikeOneTarget(player, victim, tempestStrikeOrigin(field, center, strike.ballIndex(), now),
                    field.level);
        }
    }

    /**
     * Ball 0 strikes from the centre. Extra balls circle it 1.15 * 1.85 = 2.1275 blocks out, half
     * a turn apart, advancing 0.07 radians per tick and bobbing up to 0.5175 blocks. For example,
     * the first extra at age 0 has angle pi/2 and sits 2.1275 blocks along +Z.
     */
    private static Vec3 tempestStrikeOrigin(final TempestField field,
                                            final Vec3 center,
                                            final int ballIndex,
                                            final long now) {
        if (ballIndex <= 0) return center;
        final int extraIndex = ballIndex - 1;
        final double age = now - field.born;
        final double angle = age * 0.07D + extraIndex * Math.PI + Math.PI * 0.5D;
        final double radius = 1.15D;
        final double orbit = radius * 1.85D;
        return center.add(Math.cos(angle) * orbit,
                Math.sin(angle * 1.3D) * radius * 0.45D,
                Math.sin(angle) * orbit);
    }

    /**
     * Scales the 8 base damage by the caster's unresisted spell damage, then by lightning
     * reactions, and applies it as lightning. Targets were already checked by the caller, so this
     * path skips the enemy test in `damage`.
     */
    private static void strikeOneTarget(final ServerPlayer player,
                                        final LivingEntity victim,
                                        final Vec3 ball,
                                        final ServerLevel level) {
        float raw = SpellAttributes.calculateUnresistedSpellDamage(
                player, victim, TEMPEST_STRIKE_DAMAGE);
        raw = ElementReactionSystem.elementalDamage(player, victim, ElementType.LIGHTNING, raw);
        hurt(player, victim, ElementType.LIGHTNING.id(), raw);

        applyPolarity(player, victim);

        SpellVisualPayload.send(player, SpellDefinition.THUNDER_TEMPEST, 15, victim.getId(),
                ball, victim.getBoundingBox().getCenter(), TEMPEST_STRIKE_TRACE);
        final Vec3 at = victim.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                18, 0.40, 0.70, 0.40, 0.35);
        level.sendParticles(ParticleTypes.FLASH, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        level.playSound(null, victim.blockPosition(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.PLAYERS, 0.55F, 1.30F + player.getRandom().nextFloat() * 0.25F);
    }

    /**
     * A target that already has polarity disorder is refreshed with a 25 percent chance; the
     * effect is removed and re-added so its full 300 ticks restart. A target without it gains it
     * with a 55 percent chance.
     */
    private static void applyPolarity(final ServerPlayer player, final LivingEntity victim) {
        if (victim.hasEffect(NewSpellContent.POLARITY_DISORDER)) {
            if (player.getRandom().nextFloat() >= TEMPEST_POLARITY_REFRESH)
                return;
            victim.removeEffect(NewSpellContent.POLARITY_DISORDER);
        } else if (player.getRandom().nextFloat() >= TEMPEST_POLARITY_CHANCE) {
            return;
        }
        effect(victim, NewSpellContent.POLARITY_DISORDER, TEMPEST_POLARITY_TICKS);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.polarity_disorder", victim.getName()), true);
        if (victim.level() instanceof ServerLevel level)
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, victim.getX(),
                    victim.getY() + victim.getBbHeight() * 0.6, victim.getZ(),
                    10, 0.30, 0.40, 0.30, 0.20);
    }

    /**
     * The blast centre is fixed at the ball's position at this moment, and detonation comes 80
     * ticks later. The field entry has already been removed by the caller, so only the blast entry
     * remains.
     */
    private static void beginTempestPull(final ServerPlayer player, final TempestField field) {
        final ServerLevel level = field.level;
        final long now = level.getGameTime();
        final Vec3 center = tempestBallCenter(player);
        TEMPEST_BLASTS.put(player.getUUID(), new TempestBlast(
                level, player.getUUID(), center, now + TEMPEST_PULL_TICKS));

        sendTempestEnd(player);
        SpellVisualPayload.send(player, SpellDefinition.THUNDER_TEMPEST, 16, player.getId(),
                center, center, TEMPEST_PULL_TICKS);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.thunder_tempest_pull"), true);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.WARDEN_SONIC_CHARGE,
                SoundSource.PLAYERS, 1.7F, 0.62F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_DEACTIVATE,
                SoundSource.PLAYERS, 1.2F, 0.55F);
        SpellSyncPayload.send(player);
    }

    /**
     * Each tick it sets a one-tick horizontal push on every enemy between 1.4 and 16 blocks from
     * the centre, which `tickLiving` carries out. The step is min(0.26, 0.05 + 0.022 * distance).
     * For example, 8 blocks gives 0.226 and 16 blocks reaches the 0.26 cap. This push overwrites
     * any longer knockback push already on the victim.
     */
    private static void pullIntoVortex(final ServerPlayer owner,
                                       final TempestBlast blast,
                                       final long now) {
        final ServerLevel level = blast.level;
        final Vec3 center = blast.center;
        final boolean spark = now % 4L == 0L;

        for (LivingEntity victim : enemies(owner, center, TEMPEST_BLAST_RANGE)) {
            final Vec3 offset = center.subtract(victim.position());
            final double distance = offset.length();
            if (distance < 1.4 || distance > TEMPEST_BLAST_RANGE) continue;
            final Vec3 dir = offset.normalize();
            final double step = Math.min(0.26D, 0.05D + distance * 0.022D);
            final CompoundTag push = new CompoundTag();
            push.putDouble("x", dir.x * step);
            push.putDouble("z", dir.z * step);
            push.putInt("ticks", 1);
            victim.getPersistentData().put("DimensionalManaSpellPush", push);
            victim.hurtMarked = true;
            if (spark) {
                final Vec3 at = victim.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                        3, 0.30, 0.30, 0.30, 0.10);
            }
        }

        if (now % 2L == 0L) {
            for (int i = 0; i < 3; i++) {
                final double angle = owner.getRandom().nextDouble() * Math.PI * 2.0;
                final double radius = 2.0 + owner.getRandom().nextDouble() * TEMPEST_BLAST_RANGE;
                final double x = center.x + Math.cos(angle) * radius;
                final double z = center.z + Math.sin(angle) * radius;
                final double y = center.y + (owner.getRandom().nextDouble() - 0.5) * 2.4;
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z,
                        1, 0.05, 0.05, 0.05, 0.02);
            }
        }
    }

    /**
     * Strikes every visible enemy within 16 blocks for 88 base damage, using the same damage path
     * as a single strike, and knocks each one 4 blocks out from the centre.
     */
    private static void detonateTempest(final ServerPlayer player, final TempestBlast blast) {
        final ServerLevel level = blast.level;
        final Vec3 center = blast.center;

        SpellVisualPayload.send(player, SpellDefinition.THUNDER_TEMPEST, 17, player.getId(),
                center, center.add(0, TEMPEST_BLAST_RANGE, 0), 40);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, center.x, center.y, center.z,
                4, 1.4, 1.0, 1.4, 0.0);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y, center.z,
                180, 2.6, 1.8, 2.6, 0.42);
        level.sendParticles(ParticleTypes.FLASH, center.x, center.y, center.z, 4, 0, 0, 0, 0);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 2.4F, 0.60F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.WARDEN_SONIC_BOOM,
                SoundSource.PLAYERS, 1.9F, 0.55F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.7F, 0.65F);

        int hit = 0;
        for (LivingEntity victim : enemies(player, center, TEMPEST_BLAST_RANGE)) {
            float raw = SpellAttributes.calculateUnresistedSpellDamage(
                    player, victim, TEMPEST_BLAST_DAMAGE);
            raw = ElementReactionSystem.elementalDamage(player, victim, ElementType.LIGHTNING, raw);
            hurt(player, victim, ElementType.LIGHTNING.id(), raw);
            knock(center, victim, 4.0);
            hit++;
        }
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.thunder_tempest_blast", hit), true);
        SpellSyncPayload.send(player);
    }

    /**
     * For each field in this level, it drops the field and any pending charge if the owner is
     * missing, dead, spectating or in another level. When the field expires, the pull stage
     * begins. Otherwise it fires due strikes, starts a new round every 8 ticks and refreshes the
     * ball visual every 20.
     */
    private static void tickTempests(final ServerLevel level, final long now) {
        final Iterator<Map.Entry<UUID, TempestField>> fieldIterator = TEMPESTS.entrySet().iterator();
        while (fieldIterator.hasNext()) {
            final TempestField field = fieldIterator.next().getValue();
            if (field.level != level) continue;
            final Entity entity = level.getEntity(field.owner);
            if (!(entity instanceof ServerPlayer player) || !player.isAlive()
                    || player.isSpectator()) {
                fieldIterator.remove();
                TEMPEST_CHARGES.remove(field.owner);
                if (entity instanceof ServerPlayer player) {
                    sendTempestEnd(player);
                    SpellSyncPayload.send(player);
                }
                continue;
            }
            // A field whose owner is in another level ends without the end visual or the pull
            // stage.
            if (player.serverLevel() != field.level) {
                fieldIterator.remove();
                TEMPEST_CHARGES.remove(field.owner);
                continue;
            }

            if (now >= field.until) {
                fieldIterator.remove();
                beginTempestPull(player, field);
                continue;
            }

            // Due strikes fire before a new round is queued, so strikes from the previous round
            // are not held back behind the new one.
            tickTempestStrikeRound(player, field, now);
            if (now >= field.nextStrike) {
                field.nextStrike = now + TEMPEST_STRIKE_INTERVAL;
                beginTempestStrikeRound(player, field, now);
            }
            if (now >= field.nextVisual) {
                field.nextVisual = now + 20L;
                sendTempestBall(player, field);
                SpellSyncPayload.send(player);
            }

            final Vec3 ball = tempestBallCenter(player);
            if (now % 3L == 0L) {
                final double angle = now * 0.45 + player.getRandom().nextDouble() * 0.8;
                final double radius = 0.9 + field.extras * 0.25;
                final double x = ball.x + Math.cos(angle) * radius;
                final double z = ball.z + Math.sin(angle) * radius;
                final double y = ball.y + Math.sin(angle * 1.7) * 0.55;
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z,
                        2, 0.15, 0.15, 0.15, 0.06);
            }
            if (now % 40L == 0L)
                level.playSound(null, ball.x, ball.y, ball.z,
                        SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.60F, 0.90F);
            if (now % 120L == 0L)
                level.playSound(null, ball.x, ball.y, ball.z,
                        SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 0.55F, 0.50F);
        }

        // Blasts whose owner is missing or dead are dropped without detonating. Live ones pull
        // every tick until `until`, then detonate once.
        final Iterator<Map.Entry<UUID, TempestBlast>> blastIterator = TEMPEST_BLASTS.entrySet().iterator();
        while (blastIterator.hasNext()) {
            final TempestBlast blast = blastIterator.next().getValue();
            if (blast.level != level) continue;
            final Entity entity = level.getEntity(blast.owner);
            if (!(entity instanceof ServerPlayer player) || !player.isAlive()) {
                blastIterator.remove();
                continue;
            }
            if (now >= blast.until) {
                blastIterator.remove();
                detonateTempest(player, blast);
                continue;
            }
            pullIntoVortex(player, blast, now);
            if (now % 20L == 0L)
                SpellVisualPayload.send(player, SpellDefinition.THUNDER_TEMPEST, 16, player.getId(),
                        blast.center, blast.center, TEMPEST_PULL_TICKS);
        }
    }

    /**
     * Reports the field's remaining time while it runs, then the blast countdown, and 0 once both
     * are gone.
     */
    public static int tempestTicks(final ServerPlayer player) {
        final TempestField field = TEMPESTS.get(player.getUUID());
        if (field != null)
            return (int) Math.max(0L, field.until - player.level().getGameTime());
        final TempestBlast blast = TEMPEST_BLASTS.get(player.getUUID());
        return blast == null ? 0
                : (int) Math.max(0L, blast.until - player.level().getGameTime());
    }

    /**
     * While no field runs, reports the pending extras only when `THUNDER_TEMPEST` is still
     * selected, matching what `addTempestBall` and `pruneTempestCharge` allow.
     */
    public static int tempestExtras(final ServerPlayer player) {
        final TempestField field = TEMPESTS.get(player.getUUID());
        if (field != null) return field.extras;
        final TempestCharge charge = TEMPEST_CHARGES.get(player.getUUID());
        if (charge == null) return 0;
        if (!SpellDefinition.THUNDER_TEMPEST.id().equals(SpellCasting.snapshot(player).spellId()))
            return 0;
        return charge.extras;
    }

    /**
     * Holds one delayed cooling batch. `at` is the first tick it may run, and `cursor` is the
     * index of the next position to convert.
     */
    private static final class LavaScorch {
        final ServerLevel level;
        final long at;
        final List<BlockPos> positions;
        int cursor;

        LavaScorch(final ServerLevel level, final long at, final List<BlockPos> positions) {
            this.level = level;
            this.at = at;
            this.positions = positions;
        }
    }

    /**
     * Holds one firing barrier. `normal` and `radius` only shape the client visual. `nextShot`
     * starts at the spawn tick, so the first shot fires on the next level tick.
     */
    private static final class Barrier {
        final ServerLevel level;
        final UUID owner;
        final Vec3 position;
        final Vec3 normal;
        final double radius;
        final long until;
        long nextShot;

        Barrier(final ServerLevel level, final UUID owner, final Vec3 position,
                final Vec3 normal, final double radius, final long until, final long nextShot) {
            this.level = level;
            this.owner = owner;
            this.position = position;
            this.normal = normal;
            this.radius = radius;
            this.until = until;
            this.nextShot = nextShot;
        }
    }

    /**
     * `origin` is the eye position at cast time, so every barrier of the field is placed relative
     * to where the caster first stood. `count` includes the core.
     */
    private static final class BarrierField {
        final ServerLevel level;
        final UUID owner;
        final Vec3 origin;
        final Vec3 forward;
        final Vec3 right;
        final long born;
        final long expiresAt;
        int count;

        BarrierField(final ServerLevel level, final UUID owner, final Vec3 origin,
                     final Vec3 forward, final Vec3 right, final long born, final long expiresAt) {
            this.level = level;
            this.owner = owner;
            this.origin = origin;
            this.forward = forward;
            this.right = right;
            this.born = born;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * `trapped` holds the victims kept inside. `health` is reduced by `damageFlameCage`, and
     * `broken` stops further damage while the break waits in the queue.
     */
    private static final class FlameCage {
        final ServerLevel level;
        final UUID owner;
        final Vec3 center;
        final long born;
        final long until;
        final Set<UUID> trapped = new HashSet<>();
        double health = CAGE_HEALTH;
        boolean broken;

        FlameCage(final ServerLevel level, final UUID owner, final Vec3 center,
                  final long born, final long until) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            this.born = born;
            this.until = until;
        }
    }

    /**
     * Holds a queued gale slash. `at` is the launch tick and `index` is passed to the projectile
     * to tell the three slashes apart.
     */
    private record Volley(ServerLevel level, UUID owner, Vec3 start, Vec3 direction, long at, int index) {}
    /**
     * Holds a queued tempest strike. `ballIndex` selects the origin ball and `at` is the tick it
     * fires.
     */
    private record TempestStrike(UUID target, int ballIndex, long at) {}
    /**
     * Holds a cage waiting to break. `at` is the earliest tick the break may run.
     */
    private record CageBreak(FlameCage cage, long at) {}

    private static final class Spring {
        final ServerLevel level;
        final UUID owner;
        final Vec3 center;
        final long born;
        final long until;

        Spring(final ServerLevel level, final UUID owner, final Vec3 center,
               final long born, final long until) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            this.born = born;
            this.until = until;
        }
    }

    /**
     * Holds per-beam state. `aim` is the current smoothed direction, and `start`, `end` and
     * `blocked` are refreshed every tick. The heat and hard fields drive block breaking, and the
     * `next` fields are tick deadlines that throttle damage, visuals and messages.
     */
    private static final class DragonBeam {
        final ServerLevel level;
        final UUID owner;
        final long born;
        Vec3 aim;
        Vec3 start;
        Vec3 end;
        boolean blocked;
        BlockPos heatPos;
        int heatTicks;
        long lastDig;
        int hardTicks;
        boolean hardNotified;
        boolean breachNotified;
        long nextBreak;
        long nextDigNotice;
        long nextPulse;
        long nextVisual;
        long nextQuenchNotice;
        /**
         * Maps each victim UUID to the last tick the beam touched it, which decides whether the
         * next touch is an opening hit.
         */
        final Map<UUID, Long> contact = new HashMap<>();

        DragonBeam(final ServerLevel level, final UUID owner, final Vec3 aim, final long born) {
            this.level = level;
            this.owner = owner;
            this.aim = aim;
            this.born = born;
            nextBreak = born;
            nextPulse = born;
            nextVisual = born;
            lastDig = born;
        }
    }

    /**
     * `layers` grows through `addSubzeroLayer`. `born` sets the refresh cadence and `expiresAt`
     * triggers the automatic release.
     */
    private static final class DomainField {
        final ServerLevel level;
        final UUID owner;
        final long born;
        final long expiresAt;
        int layers;

        DomainField(final ServerLevel level, final UUID owner, final long born, final long expiresAt) {
            this.level = level;
            this.owner = owner;
            this.born = born;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * The direction is fixed at cast time, so the dash goes straight regardless of later turning.
     * `remaining` shrinks by the distance actually moved. `hit` keeps metal dash from striking the
     * same entity twice.
     */
    private static final class Dash {
        final ServerLevel level;
        final SpellDefinition spell;
        final Vec3 direction;
        final Set<UUID> hit = new HashSet<>();
        double remaining;

        Dash(final ServerPlayer player, final SpellDefinition spell, final double distance) {
            this.level = player.serverLevel();
            this.spell = spell;
            this.direction = player.getLookAngle().normalize();
            this.remaining = distance;
        }
    }

    private static final class TempestCharge {
        final ServerLevel level;
        final UUID owner;
        int extras;

        TempestCharge(final ServerLevel level, final UUID owner) {
            this.level = level;
            this.owner = owner;
        }
    }

    /**
     * Strikes come from `pendingStrikes` in time order. The first round is due 8 ticks after
     * `born`, and the ball visual is sent straight away.
     */
    private static final class TempestField {
        final ServerLevel level;
        final UUID owner;
        final long born;
        final long until;
        final ArrayDeque<TempestStrike> pendingStrikes = new ArrayDeque<>();
        int extras;
        long nextStrike;
        long nextVisual;

        TempestField(final ServerLevel level, final UUID owner, final long born,
                     final long until, final int extras) {
            this.level = level;
            this.owner = owner;
            this.born = born;
            this.until = until;
            this.extras = extras;
            this.nextStrike = born + TEMPEST_STRIKE_INTERVAL;
            this.nextVisual = born;
        }
    }

    /**
     * Holds the fixed centre and detonation tick of the pull stage that follows a tempest field.
     */
    private static final class TempestBlast {
        final ServerLevel level;
        final UUID owner;
        final Vec3 center;
        final long until;

        TempestBlast(final ServerLevel level, final UUID owner, final Vec3 center, final long until) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            this.until = until;
        }
    }

    /**
     * Unlike `damage`, this does not check `enemy`, and it returns whether the hit landed. It
     * returns false without hitting when the target is null, when either side is client-side, or
     * when the scaled value is zero or below. A null element is treated as arcane.
     */
    public static boolean swordDamage(final LivingEntity caster, final LivingEntity target,
                                      final float base, final ElementType element) {
        if (target == null || target.level().isClientSide
                || !(caster.level() instanceof ServerLevel level))
            return false;

        float value = SpellAttributes.calculateSpellDamage(caster, target, base);
        value = element == null
                ? ElementReactionSystem.arcaneDamage(caster, target, value)
                : ElementReactionSystem.elementalDamage(caster, target, element, value);
        if (value <= 0.0F) return false;

        final boolean landed = SpellDamage.hitElement(level, caster, target,
                element == null ? "arcane" : element.id(), value);
        if (landed) caster.setLastHurtMob(target);
        if (target.hasEffect(NewSpellContent.POLARITY_DISORDER))
            target.invulnerableTime = 0;
        return landed;
    }

    /**
     * Returns quietly unless the caster is server-side and the target is an enemy. Damage is first
     * scaled by spell attributes, then by arcane or elemental reactions, then applied with the
     * element id, using arcane when the element is null.
     */
    public static void damage(final LivingEntity caster, final LivingEntity target,
                              final float base, final ElementType element) {
        if (!(caster.level() instanceof ServerLevel level) || !enemy(caster, target)) return;
        float value = SpellAttributes.calculateSpellDamage(caster, target, base);
        value = element == null
                ? ElementReactionSystem.arcaneDamage(caster, target, value)
                : ElementReactionSystem.elementalDamage(caster, target, element, value);
        hurt(caster, target, element == null ? "arcane" : element.id(), value);
    }

    /**
     * A landed hit makes the target the caster's last hurt mob, which barrier targeting prefers.
     * Polarity disorder removes hurt invulnerability, so every following hit lands too.
     */
    private static void hurt(final LivingEntity caster, final LivingEntity target, final float amount) {
        if (SpellDamage.hit(caster.level(), caster, target, amount))
            caster.setLastHurtMob(target);
        if (target.hasEffect(NewSpellContent.POLARITY_DISORDER))
            target.invulnerableTime = 0;
    }

    private static void hurt(final LivingEntity caster, final LivingEntity target,
                             final String elementId, final float amount) {
        if (SpellDamage.hitElement(caster.level(), caster, target, elementId, amount))
            caster.setLastHurtMob(target);
        if (target.hasEffect(NewSpellContent.POLARITY_DISORDER))
            target.invulnerableTime = 0;
    }

    /**
     * Gathers candidates in a cube and keeps enemies whose bounding box lies within `radius` of
     * the centre, so big entities count as soon as their edge enters. Each kept enemy must also be
     * visible from 0.4 blocks above the centre.
     */
    public static List<LivingEntity> enemies(final LivingEntity owner, final Vec3 center,
                                             final double radius) {
        return owner.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius),
                e -> enemy(owner, e)
                        && e.getBoundingBox().distanceToSqr(center) <= radius * radius
                        && clear(owner, center.add(0, 0.4, 0), e.getBoundingBox().getCenter()));
    }

    public static boolean clear(final LivingEntity caster, final Vec3 start, final Vec3 end) {
        return caster.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster)).getType() == HitResult.Type.MISS;
    }

    public static Vec3 blockEnd(final LivingEntity caster, final Vec3 start, final Vec3 end) {
        final HitResult hit = caster.level().clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.getType() == HitResult.Type.MISS ? end : hit.getLocation();
    }

    /**
     * Finds enemies whose box, grown by `width`, contains the start or is crossed by the segment,
     * sorted nearest to the start first. It does not test line of sight; callers that need it
     * check separately.
     */
    public static List<LivingEntity> pathTargets(final LivingEntity caster, final Vec3 start,
                                                 final Vec3 end, final double width) {
        final List<LivingEntity> result = new ArrayList<>(caster.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(start, end).inflate(width + 1),
                e -> enemy(caster, e)
                        && (e.getBoundingBox().inflate(width).contains(start)
                        || e.getBoundingBox().inflate(width).clip(start, end).isPresent())));
        result.sort(Comparator.comparingDouble(e -> e.distanceToSqr(start)));
        return result;
    }

    /**
     * The `hit` set can be shared across calls, so a dash moving a block per tick still strikes
     * each entity once. Targets hidden behind blocks from the start point are skipped but stay in
     * `hit`.
     */
    public static void pathDamage(final LivingEntity player, final Vec3 start, final Vec3 end,
                                  final double width, final float amount,
                                  final ElementType element, final Set<UUID> hit,
                                  final int knock) {
        for (LivingEntity target : pathTargets(player, start, end, width)) {
            if (!hit.add(target.getUUID())) continue;
            if (!clear(player, start, target.getBoundingBox().getCenter())) continue;
            damage(player, target, amount, element);
            if (knock > 0) knock(start, target, knock);
        }
    }

    /**
     * Stores a push of blocks / 10 per tick for 10 ticks, which `tickLiving` carries out, plus a
     * small 0.12 upward hop. For example, 2 blocks becomes 0.2 per tick. A target standing
     * directly on the source is pushed along +Z.
     */
    public static void knock(final Vec3 start, final LivingEntity target, final double blocks) {
        Vec3 dir = target.position().subtract(start).multiply(1, 0, 1).normalize();
        if (dir.lengthSqr() < .01) dir = new Vec3(0, 0, 1);
        final CompoundTag push = new CompoundTag();
        push.putDouble("x", dir.x * blocks / 10.0);
        push.putDouble("z", dir.z * blocks / 10.0);
        push.putInt("ticks", 10);
        target.getPersistentData().put("DimensionalManaSpellPush", push);
        target.setDeltaMovement(0, .12, 0);
        target.hurtMarked = true;
    }

    /**
     * Walks 0.2-block steps along `dir`. It stops before a step that enters an unloaded chunk,
     * leaves the world border or would make the player's shifted box collide, and returns the last
     * good point. If the very first step fails, it returns the start position.
     */
    private static Vec3 safeEnd(final ServerPlayer player, final Vec3 dir, final double range) {
        final Vec3 start = player.position();
        Vec3 last = start;
        for (double d = .2; d <= range + .01; d += .2) {
            final Vec3 next = start.add(dir.scale(d));
            if (!player.serverLevel().hasChunkAt(BlockPos.containing(next))
                    || !player.level().getWorldBorder().isWithinBounds(BlockPos.containing(next))
                    || !player.level().noCollision(player, player.getBoundingBox().move(next.subtract(start))))
                break;
            last = next;
        }
        return last;
    }

    /**
     * Looks from 2 blocks above to 5 below. If no block is found, the point is returned unchanged.
     */
    public static Vec3 ground(final ServerLevel level, final Vec3 at) {
        final HitResult hit = level.clip(new ClipContext(at.add(0, 2, 0), at.add(0, -5, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS ? at : hit.getLocation();
    }

    private static void zone(final ServerPlayer owner, final Vec3 center, final double radius,
                             final int duration, final SpellDefinition spell) {
        final long now = owner.level().getGameTime();
        ZONES.add(new Zone(owner.serverLevel(), owner.getUUID(), center, radius,
                now + duration, spell, now, new HashSet<>()));
    }

    /**
     * Handles the post-tick level event and does nothing on the client. It runs cooling, springs,
     * domains, tempests, the helper classes and the environment first, then volleys, dashes,
     * zones, cages, barriers and barrier fields.
     */
    public static void tickLevel(final LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        final long now = level.getGameTime();
        tickLavaCooling(level, now);
        tickSprings(level, now);
        tickDomains(level, now);
        tickTempests(level, now);
        WindSpells.tickLevel(level, now);
        EarthSpells.tickLevel(level, now);
        ArcaneSpells.tickLevel(level, now);
        WoodSpells.tickLevel(level, now);
        MetalSpells.tickLevel(level, now);
        LightSpells.tickLevel(level, now);
        PoisonSpells.tickLevel(level, now);
        SonicSpells.tickLevel(level, now);
        SpellEnvironmentSystem.tickLevel(level, now);
        final Iterator<Volley> volleys = VOLLEYS.iterator();
        while (volleys.hasNext()) {
            final Volley volley = volleys.next();
            // Volleys not yet due, or for other levels, are skipped. A due volley is removed even
            // when its owner cannot fire, so a silenced caster loses that slash rather than
            // delaying it.
            if (volley.level != level || volley.at > now) continue;
            volleys.remove();
            final Entity owner = level.getEntity(volley.owner);
            if (owner instanceof ServerPlayer player && player.isAlive() && !cannotCast(player))
                projectile(player, SpellDefinition.GALE_SLASHES, volley.start,
                        volley.direction, volley.index);
        }
        final Iterator<Map.Entry<UUID, Dash>> dashes = DASHES.entrySet().iterator();
        while (dashes.hasNext()) {
            final Map.Entry<UUID, Dash> entry = dashes.next();
            final Dash dash = entry.getValue();
            if (dash.level != level) continue;
            final Entity e = level.getEntity(entry.getKey());
            if (!(e instanceof ServerPlayer player) || !player.isAlive() || immobilized(player)) {
                dashes.remove();
                continue;
            }
            final Vec3 start = player.position();
            // Moves at most one block per tick, so an 8-block slide takes about 8 ticks. The dash
            // ends when the player moves less than 0.05 because of a wall, or when less than 0.05
            // of its length is left.
            final Vec3 end = safeEnd(player, dash.direction, Math.min(1.0, dash.remaining));
            final double moved = start.distanceTo(end);
            if (moved < .05) {
                dashes.remove();
                continue;
            }
            if (dash.spell == SpellDefinition.METAL_DASH)
                pathDamage(player, start.add(0, .8, 0), end.add(0, .8, 0),
                        .70, 6.0F, ElementType.METAL, dash.hit, 2);
            else {
                // Ice slide leaves a small frost zone for 40 ticks only where the floor lies
                // within 1.3 blocks of the new position, so sliding over a drop leaves no trail
                // there.
                final Vec3 floor = ground(level, end);
                if (Math.abs(floor.y - end.y) < 1.3) {
                    zone(player, floor.add(0, .03, 0), .85, 40, SpellDefinition.ICE_SLIDE);
                    visual(player, SpellDefinition.ICE_SLIDE, floor, floor, -1, 40);
                }
            }
            player.teleportTo(end.x, end.y, end.z);
            player.setDeltaMovement(Vec3.ZERO);
            player.resetFallDistance();
            dash.remaining -= moved;
            if (dash.remaining < .05) dashes.remove();
        }
        final Iterator<Zone> zones = ZONES.iterator();
        while (zones.hasNext()) {
            final Zone z = zones.next();
            if (z.level != level) continue;
            // A zone is removed after `until`. It acts only every 5 ticks from `born`, and while
            // its owner is missing it is skipped but kept.
            if (now > z.until) {
                zones.remove();
                continue;
            }
            if ((now - z.born) % 5 != 0) continue;
            final Entity entity = level.getEntity(z.owner);
            if (!(entity instanceof LivingEntity owner) || !owner.isAlive()) continue;
            if (z.spell == SpellDefinition.ICE_SLIDE && now > z.born && (now - z.born) % 20 == 0)
                SpellEnvironmentSystem.freezeNear(level, z.center);
            // The 7-tick effects are reapplied every 5 ticks, so they run on without a gap while a
            // victim stays inside and fade soon after they leave.
            for (LivingEntity victim : enemies(owner, z.center, z.radius)) {
                if (z.spell == SpellDefinition.MUD_SWAMP) {
                    if (!RainBootsItem.worn(victim))
                        effect(victim, NewSpellContent.MUD, 7);
                } else if (z.spell == SpellDefinition.ICE_SLIDE) {
                    // Ice slide frost only reaches victims whose feet are between 0.4 blocks below
                    // and 0.9 blocks above the zone's surface.
                    if (victim.getY() >= z.center.y - .4 && victim.getY() <= z.center.y + .9)
                        effect(victim, NewSpellContent.FROST, 7);
                } else if (z.spell == SpellDefinition.PLAGUE) {
                    effect(victim, NewSpellContent.PLAGUE, 7);
                    // Every 20 ticks plague deals 3 base poison damage. `periodicHits.add` returns
                    // true only the first time a victim is hit, and that result is passed on as a
                    // first-hit flag.
                    if (now > z.born && (now - z.born) % 20 == 0) {
                        final float periodic = SpellAttributes.calculateSecondarySpellDamage(
                                owner, victim, 3.0F, z.periodicHits.add(victim.getUUID()));
                        hurt(owner, victim, ElementType.POISON.id(),
                                ElementReactionSystem.elementalDamage(owner, victim, ElementType.POISON, periodic));
                    }
                }
            }
        }
        // Cages tick after zones and dashes, so a cage break queued earlier in this tick's damage
        // runs in the same pass when it is already due.
        tickCages(level, now);

        final Iterator<Barrier> barriers = BARRIERS.iterator();
        while (barriers.hasNext()) {
            final Barrier barrier = barriers.next();
            if (barrier.level != level) continue;
            if (now >= barrier.until) {
                barriers.remove();
                continue;
            }
            // A barrier is skipped until it is due. Its next shot is scheduled before the owner
            // check, and a barrier whose owner is missing or dead is removed.
            if (now < barrier.nextShot) continue;
            barrier.nextShot = now + BARRIER_INTERVAL;
            final Entity entity = level.getEntity(barrier.owner);
            if (!(entity instanceof ServerPlayer owner) || !owner.isAlive()) {
                barriers.remove();
                continue;
            }
            fireBarrier(owner, barrier);
        }
        final Iterator<Map.Entry<UUID, BarrierField>> fields = FIELDS.entrySet().iterator();
        while (fields.hasNext()) {
            final BarrierField field = fields.next().getValue();
            if (field.level != level) continue;
            final Entity fieldOwner = level.getEntity(field.owner);
            final boolean alive = fieldOwner instanceof ServerPlayer player && player.isAlive();
            // A field is removed after its expiry or when its owner is missing or dead. Only a
            // living owner is told it ended. Live fields sync the HUD every 10 ticks.
            if (now > field.expiresAt || !alive) {
                fields.remove();
                if (alive) {
                    final ServerPlayer player = (ServerPlayer) fieldOwner;
                    player.displayClientMessage(Component.translatable(
                            "message.dimensional_mana.barrier_field_end", field.count), true);
                    SpellSyncPayload.send(player);
                }
                continue;
            }
            if ((now - field.born) % 10L == 0L)
                SpellSyncPayload.send((ServerPlayer) fieldOwner);
        }
    }

    /**
     * Runs once per entity tick on the server. It carries out any stored push, then pins or
     * releases an immobilized entity. It then applies lightness, life-blessing healing, the health
     * clamp, coffin cleanup and glimmer, and finally the helper-class per-entity ticks.
     */
    public static void tickLiving(final LivingEntity entity) {
        if (entity.level().isClientSide) return;
        final CompoundTag data = entity.getPersistentData();
        // The push moves the entity with collision, one step per tick. Players are moved through
        // their connection so their client follows. A pinned entity's lock is moved with it, so
        // knockback can shift a frozen target. The push ends when its ticks run out or the entity
        // moves less than 0.01 blocks.
        if (data.contains("DimensionalManaSpellPush")) {
            final CompoundTag push = data.getCompound("DimensionalManaSpellPush");
            final Vec3 before = entity.position();
            entity.move(MoverType.SELF,
                    new Vec3(push.getDouble("x"), 0, push.getDouble("z")));
            final Vec3 after = entity.position();
            if (entity instanceof ServerPlayer p)
                p.connection.teleport(after.x, after.y, after.z, p.getYRot(), p.getXRot());
            if (data.contains(LOCK)) {
                final CompoundTag lock = data.getCompound(LOCK);
                lock.putDouble("x", after.x);
                lock.putDouble("y", after.y);
                lock.putDouble("z", after.z);
            }
            entity.setDeltaMovement(0, entity.getDeltaMovement().y, 0);
            final int left = push.getInt("ticks") - 1;
            if (left <= 0 || before.distanceToSqr(after) < .0001)
                data.remove("DimensionalManaSpellPush");
            else
                push.putInt("ticks", left);
        }
        // Creates a lock at the current spot when none exists, for example when an immobilizing
        // effect was applied without `control`. The entity is teleported back if it drifts more
        // than 0.05 blocks (0.0025 squared). Velocity, fall distance, item use and mob AI,
        // navigation and target are then cleared every tick.
        if (immobilized(entity)) {
            if (!data.contains(LOCK)) {
                final CompoundTag lock = new CompoundTag();
                lock.putDouble("x", entity.getX());
                lock.putDouble("y", entity.getY());
                lock.putDouble("z", entity.getZ());
                data.put(LOCK, lock);
            }
            final CompoundTag lock = data.getCompound(LOCK);
            final Vec3 pos = new Vec3(lock.getDouble("x"), lock.getDouble("y"), lock.getDouble("z"));
            if (entity.distanceToSqr(pos) > .0025)
                entity.teleportTo(pos.x, pos.y, pos.z);
            entity.setDeltaMovement(Vec3.ZERO);
            entity.hurtMarked = true;
            entity.resetFallDistance();
            entity.stopUsingItem();
            if (entity instanceof Mob mob) {
                if (!data.contains("DimensionalManaSpellOldNoAI"))
                    data.putBoolean("DimensionalManaSpellOldNoAI", mob.isNoAi());
                mob.setNoAi(true);
                mob.getNavigation().stop();
                mob.setTarget(null);
            }
        } else {
            // Once free, the lock is removed and a mob's original NoAI flag is restored from the
            // saved value, which is then removed.
            data.remove(LOCK);
            if (entity instanceof Mob mob && data.contains("DimensionalManaSpellOldNoAI")) {
                mob.setNoAi(data.getBoolean("DimensionalManaSpellOldNoAI"));
                data.remove("DimensionalManaSpellOldNoAI");
            }
        }
        if (entity.hasEffect(NewSpellContent.LIGHTNESS)) entity.resetFallDistance();
        // Life blessing heals 1 health every 20 entity ticks. The clamp that follows keeps any
        // heal from pushing health above the maximum.
        if (entity.hasEffect(NewSpellContent.LIFE_BLESSING) && entity.tickCount % 20 == 0)
            entity.heal(1.0F);
        if (entity.getHealth() > entity.getMaxHealth())
            entity.setHealth(entity.getMaxHealth());
        // The coffin data outlives its effect only until this check, so a coffin that simply
        // expired does not leave shell data behind for `incoming` to read.
        if (data.contains(COFFIN) && !entity.hasEffect(NewSpellContent.ICE_COFFIN))
            data.remove(COFFIN);
        if (entity.hasEffect(NewSpellContent.GLIMMER) && entity.tickCount % 20 == 0)
            TemporarySpellLight.illuminate(entity);
        EarthSpells.tickLiving(entity);
        WoodSpells.tickParasite(entity);
        MetalSpells.tickLiving(entity);
        LightSpells.tickLiving(entity);
        PoisonSpells.tickLiving(entity);
        SonicSpells.tickLiving(entity);
    }

    /**
     * Returns the adjusted damage, or -1.0 for the hits it blocks. Blocked hits include Bankai
     * invulnerability, light invulnerability, attackers that are immobilized, and fall damage
     * under lightness. Sonic damage passes through unchanged. Multipliers stack in order. For
     * example, 10 damage with life blessing, volt state and polarity disorder becomes 10 * 0.8 *
     * 0.5 * 1.34 = 5.36, before the light and sonic factors.
     */
    public static float incoming(final LivingEntity victim, final DamageSource source, float amount) {
        if (SonicSpells.isSonic(source)) return amount;
        if (victim.getPersistentData().getLong("DimensionalManaBankaiInvuln")
                > victim.level().getGameTime()) return -1.0F;
        if ((source == null || !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
                && LightSpells.invulnerable(victim)) return -1.0F;

        LightSpells.onIncomingDamage(victim, source);
        if (source.getEntity() instanceof LivingEntity attacker && immobilized(attacker)) return -1.0F;
        if (victim.hasEffect(NewSpellContent.LIGHTNESS) && source.is(DamageTypeTags.IS_FALL)) return -1.0F;
        if (victim.hasEffect(NewSpellContent.LIFE_BLESSING)) amount *= 0.8F;
        amount = SonicSpells.onIncomingDamage(victim, source, amount);
        amount *= LightSpells.damageTakenMultiplier(victim);
        if (victim.hasEffect(NewSpellContent.VOLT_STATE)) amount *= VOLT_DAMAGE_TAKEN;
        if (victim.hasEffect(NewSpellContent.POLARITY_DISORDER))
            amount *= TEMPEST_POLARITY_WEAKNESS;
        if (source.getEntity() instanceof LivingEntity attacker
                && attacker.hasEffect(NewSpellContent.POLARITY_DISORDER))
            amount *= TEMPEST_POLARITY_OUTPUT;

        // The coffin shell loses the full incoming amount before the victim's damage is halved. A
        // shell of 20 hit for 25 drops to -5, the victim takes 12.5, and the break flag is set for
        // `afterDamage`.
        if (victim.hasEffect(NewSpellContent.ICE_COFFIN)) {
            final CompoundTag coffin = victim.getPersistentData().getCompound(COFFIN);
            final float shell = coffin.getFloat("shell") - amount;
            coffin.putFloat("shell", shell);
            amount *= .5F;
            if (shell <= 0) victim.getPersistentData().putBoolean("DimensionalManaBreakCoffin", true);
        }
        return amount;
    }

    /**
     * Runs after damage is dealt. Polarity disorder clears hurt invulnerability again, and player
     * melee hits are passed to the metal spell hooks. A flagged coffin then shatters: its effect
     * and data are removed, and its owner, if loaded, deals 15 ice damage to other enemies within
     * 3 blocks.
     */
    public static void afterDamage(final LivingDamageEvent.Post event) {
        final LivingEntity victim = event.getEntity();

        if (victim.hasEffect(NewSpellContent.POLARITY_DISORDER))
            victim.invulnerableTime = 0;
        if (event.getSource().getEntity() instanceof ServerPlayer attacker
                && MetalSpells.isPlayerAttack(attacker, event.getSource()))
            MetalSpells.onPlayerAttack(attacker, victim,
                    event.getSource(), event.getNewDamage());

        if (!victim.getPersistentData().getBoolean("DimensionalManaBreakCoffin")) return;
        victim.getPersistentData().remove("DimensionalManaBreakCoffin");
        final CompoundTag tag = victim.getPersistentData().getCompound(COFFIN);
        final UUID ownerId = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        victim.removeEffect(NewSpellContent.ICE_COFFIN);
        victim.getPersistentData().remove(COFFIN);
        if (victim.level() instanceof ServerLevel level) {
            final Entity entity = ownerId == null ? null : level.getEntity(ownerId);
            if (entity instanceof LivingEntity owner) {
                for (LivingEntity other : enemies(owner, victim.position(), 3.0))
                    if (other != victim) damage(owner, other, 15.0F, ElementType.ICE);
                if (owner instanceof ServerPlayer p)
                    visual(p, SpellDefinition.ICE_COFFIN, victim.position(), victim.position(), -1, 16);
            }
            level.sendParticles(ParticleTypes.SNOWFLAKE, victim.getX(), victim.getY() + 1, victim.getZ(),
                    55, 1.0, 1.0, 1.0, .15);
        }
    }

    /**
     * Cancels removal of light eclipse while the entity lives, of poison effects that
     * `PoisonSpells` protects and of a sonic blast that is forced. Any other removal that goes
     * through sends the end visual for water prison or ice coffin.
     */
    public static void effectRemoved(final MobEffectEvent.Remove event) {
        if (!event.isCanceled() && event.getEntity().isAlive()
                && event.getEffect().is(NewSpellContent.LIGHT_ECLIPSE.getKey())) {
            event.setCanceled(true);
            return;
        }
        if (!event.isCanceled() && PoisonSpells.vetoRemoval(event.getEntity(), event.getEffect())) {
            event.setCanceled(true); return;
        }
        if (!event.isCanceled() && event.getEffect().is(NewSpellContent.SONIC_BLAST.getKey())
                && SonicSpells.blastForced(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        if (!event.isCanceled())
            endAttached(event.getEntity(), event.getEffect());
    }

    public static void effectExpired(final MobEffectEvent.Expired event) {
        if (!event.isCanceled() && event.getEffectInstance() != null)
            endAttached(event.getEntity(), event.getEffectInstance().getEffect());
    }

    /**
     * Only water prison and ice coffin have an end visual. Other effects and client-side calls do
     * nothing.
     */
    private static void endAttached(final LivingEntity target, final Holder<MobEffect> effect) {
        if (target.level().isClientSide) return;
        final SpellDefinition spell = effect.is(NewSpellContent.WATER_PRISON.getKey()) ? SpellDefinition.WATER_PRISON
                : effect.is(NewSpellContent.ICE_COFFIN.getKey()) ? SpellDefinition.ICE_COFFIN : null;
        if (spell != null)
            SpellVisualPayload.send(target, spell, 4, target.getId(), target.position(), target.position(), 1);
    }

    /**
     * Plague and Zhen poison each halve healing, so both together leave a quarter. For example, 8
     * becomes 2, before `MagicEtchingSystem` applies its own limit.
     */
    public static void heal(final LivingHealEvent event) {
        if (event.getEntity().hasEffect(NewSpellContent.PLAGUE))
            event.setAmount(event.getAmount() * .5F);
        if (event.getEntity().hasEffect(NewSpellContent.ZHEN_POISON))
            event.setAmount(event.getAmount() * .5F);
        MagicEtchingSystem.limitHealing(event);
    }
    /**
     * A channelling beam caster or an immobilized entity cannot jump, since all velocity is
     * zeroed. Otherwise upward jumps are rescaled: volt state to 1.5 times the height and mud to a
     * quarter.
     */
    public static void jump(final LivingEvent.LivingJumpEvent event) {
        final LivingEntity entity = event.getEntity();
        if (DRAGONS.containsKey(entity.getUUID())) {
            entity.setDeltaMovement(Vec3.ZERO);
            return;
        }
        if (immobilized(entity)) {
            entity.setDeltaMovement(Vec3.ZERO);
            return;
        }
        final Vec3 motion = entity.getDeltaMovement();
        if (motion.y <= 0) return;
        if (entity.hasEffect(NewSpellContent.VOLT_STATE)) {
            rescaleJump(entity, motion, 1.5);
            return;
        }
        if (!entity.hasEffect(NewSpellContent.MUD)) return;
        rescaleJump(entity, motion, 0.25);
    }

    // Binary-searches the launch velocity whose jump height is the given fraction of the original.
    private static void rescaleJump(final LivingEntity entity, final Vec3 motion, final double scale) {
        // Gravity is floored at 0.001 so the simulation below always ends. The upper bound
        // `motion.y * max(1, scale)` is enough because height grows faster than linearly with
        // velocity. For example, 1.5 times the height needs under 1.5 times the speed. Twenty
        // halvings narrow the range to about a millionth of its width.
        final double gravity = Math.max(.001, entity.getGravity());
        final double desired = jumpHeight(motion.y, gravity) * scale;
        double low = 0.0, high = motion.y * Math.max(1.0, scale);
        for (int i = 0; i < 20; i++) {
            final double middle = (low + high) * .5;
            if (jumpHeight(middle, gravity) > desired)
                high = middle;
            else
                low = middle;
        }
        entity.setDeltaMovement(motion.x, (low + high) * .5, motion.z);
    }

    /**
     * Follows a vertical motion model step by step: add velocity, subtract gravity, multiply by
     * 0.98 drag, for at most 200 ticks. For example, 0.42 with gravity 0.08 sums 0.42 + 0.333 +
     * 0.248 + 0.165 + 0.083 + 0.003, about 1.25 blocks.
     */
    private static double jumpHeight(double velocity, final double gravity) {
        double height = 0.0;
        for (int tick = 0; tick < 200 && velocity > 0.0; tick++, velocity = (velocity - gravity) * .98)
            height += velocity;
        return height;
    }

    /**
     * An immobilized attacker is always cancelled. Attacks already cancelled elsewhere skip the
     * battle-qi and metal hooks.
     */
    public static void attack(final AttackEntityEvent event) {
        if (immobilized(event.getEntity())) {
            event.setCanceled(true);
            return;
        }
        if (event.isCanceled()) return;
        if (event.getEntity() instanceof ServerPlayer attacker)
            BattleQiParry.consumeFullPower(attacker);
        if (event.getEntity() instanceof ServerPlayer player
                && event.getTarget() instanceof LivingEntity victim)
            MetalSpells.onMeleeHit(player, victim);
    }
    /**
     * Each of these interaction hooks cancels the action while the acting entity is immobilized.
     */
    public static void use(final PlayerInteractEvent.RightClickItem event) {
        if (immobilized(event.getEntity())) event.setCanceled(true);
    }

    public static void startItem(final LivingEntityUseItemEvent.Start event) {
        if (immobilized(event.getEntity())) event.setCanceled(true);
    }

    public static void useEntity(final PlayerInteractEvent.EntityInteract event) {
        if (immobilized(event.getEntity())) event.setCanceled(true);
    }

    public static void useEntitySpecific(final PlayerInteractEvent.EntityInteractSpecific event) {
        if (immobilized(event.getEntity())) event.setCanceled(true);
    }

    public static void useBlock(final PlayerInteractEvent.RightClickBlock event) {
        if (immobilized(event.getEntity())) event.setCanceled(true);
    }

    /**
     * Block breaking is cancelled when the player is immobilized or the position is protected by
     * `WoodSpells`. Either check alone is enough.
     */
    public static void breakBlock(final BlockEvent.BreakEvent event) {
        if (immobilized(event.getPlayer())) event.setCanceled(true);
        if (WoodSpells.protects(event.getPos())) event.setCanceled(true);
    }

    /**
     * Draws from the caster's eye to the target's box centre, anchored to the target's id so the
     * client can follow it.
     */
    public static void visual(final ServerPlayer player, final SpellDefinition spell,
                              final LivingEntity target, final int ticks) {
        visual(player, spell, player.getEyePosition(),
                target.getBoundingBox().getCenter(), target.getId(), ticks);
    }

    /**
     * Every generic visual is sent as stage 1. The spell-specific stages use
     * `SpellVisualPayload.send` directly with their own stage numbers.
     */
    public static void visual(final ServerPlayer player, final SpellDefinition spell,
                              final Vec3 start, final Vec3 end, final int anchor, final int ticks) {
        SpellVisualPayload.send(player, spell, 1, anchor, start, end, ticks);
    }

    /**
     * Index 0 goes straight ahead. Indices 1 to 8 are spaced 45 degrees around the ring, starting
     * at the top with angle pi/2. For example, index 3 has angle pi and sits on the left, 1.85
     * blocks along -right. The point is then pulled back toward the origin if a block is in the
     * way.
     */
    private static Vec3 barrierCenter(final ServerLevel level, final BarrierField field, final int index) {
        Vec3 point = field.origin;
        if (index == 0) {
            point = point.add(field.forward.scale(BARRIER_DISTANCE));
        } else {
            final double angle = (index - 1) * Math.PI * 2.0 / 8.0 + Math.PI * 0.5;
            point = point.add(field.forward.scale(BARRIER_DISTANCE))
                    .add(field.right.scale(Math.cos(angle) * BARRIER_RING))
                    .add(0.0, Math.sin(angle) * BARRIER_RING, 0.0);
        }
        return clearPoint(level, field.origin, point);
    }

    /**
     * Tries the full offset, then fractions stepping down by 0.15 from 0.80. The first clear one
     * is used. If none is clear, it settles at 0.20 of the way without checking, so a barrier can
     * end up partly inside a wall.
     */
    private static Vec3 clearPoint(final ServerLevel level, final Vec3 from, final Vec3 to) {
        if (clear(level, from, to)) return to;
        final Vec3 offset = to.subtract(from);
        for (double scale = 0.80; scale > 0.20; scale -= 0.15) {
            final Vec3 candidate = from.add(offset.scale(scale));
            if (clear(level, from, candidate)) return candidate;
        }
        return from.add(offset.scale(0.20));
    }

    /**
     * Unlike the public `clear`, this trace has no entity context, so it works from a level alone
     * during barrier placement.
     */
    private static boolean clear(final ServerLevel level, final Vec3 from, final Vec3 to) {
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, CollisionContext.empty())).getType()
                == HitResult.Type.MISS;
    }

    private static void removePlayerBarriers(final UUID owner) {
        BARRIERS.removeIf(barrier -> barrier.owner.equals(owner));
    }

    /**
     * Prefers the mob the owner last hurt, if it is still valid from this barrier. Otherwise it
     * prefers entities that implement `Enemy` over others, and then the nearest. It returns null
     * when nothing valid is within 50 blocks.
     */
    private static LivingEntity barrierTarget(final ServerPlayer owner, final Vec3 from) {
        final LivingEntity attacked = owner.getLastHurtMob();
        if (validBarrierTarget(owner, from, attacked)) return attacked;

        LivingEntity best = null;
        final List<LivingEntity> candidates = owner.serverLevel().getEntitiesOfClass(
                LivingEntity.class,
                new AABB(from, from).inflate(BARRIER_RANGE),
                target -> validBarrierTarget(owner, from, target));
        for (LivingEntity candidate : candidates) {
            if (best == null) {
                best = candidate;
                continue;
            }
            final boolean candidateEnemy = candidate instanceof Enemy;
            final boolean bestEnemy = best instanceof Enemy;
            if (candidateEnemy != bestEnemy) {
                if (candidateEnemy) best = candidate;
                continue;
            }
            if (candidate.distanceToSqr(from) < best.distanceToSqr(from)) best = candidate;
        }
        return best;
    }

    /**
     * A valid target is alive, within 50 blocks, an enemy of the owner, and visible from the
     * barrier's position.
     */
    private static boolean validBarrierTarget(final ServerPlayer owner,
                                              final Vec3 from,
                                              final LivingEntity target) {
        return target != null && target.isAlive()
                && target.distanceToSqr(from) <= BARRIER_RANGE * BARRIER_RANGE
                && enemy(owner, target)
                && clear(owner, from, target.getBoundingBox().getCenter());
    }

    /**
     * The barrier lives 300 ticks from its own spawn, not from the field's start. So barriers
     * added late outlast the field, and each can fire on its first level tick.
     */
    private static Barrier spawnBarrier(final ServerPlayer player, final BarrierField field, final int index) {
        final ServerLevel level = field.level;
        final long now = level.getGameTime();
        final Vec3 center = barrierCenter(level, field, index);
        final double radius = index == 0 ? BARRIER_CORE_RADIUS : BARRIER_SEAL_RADIUS;
        final Barrier barrier = new Barrier(level, player.getUUID(), center,
                field.forward, radius, now + BARRIER_LIFETIME, now);
        BARRIERS.add(barrier);
        SpellVisualPayload.send(player, SpellDefinition.MULTI_BARRIER_RAY, 5, -1,
                center, center.add(field.forward.scale(radius)), BARRIER_LIFETIME);
        return barrier;
    }

    /**
     * Fires toward the chosen target, cut at the first block within 50 blocks. It pierces up to 5
     * visible enemies on the way, nearest first, dealing 32 arcane damage to each. Each hit has a
     * 10 percent drain chance. The beam visual ends at the last enemy hit, and a miss sends none.
     */
    private static void fireBarrier(final ServerPlayer owner, final Barrier barrier) {
        final LivingEntity target = barrierTarget(owner, barrier.position);
        if (target == null) return;
        final Vec3 start = barrier.position;
        final Vec3 aim = target.getBoundingBox().getCenter();
        Vec3 direction = aim.subtract(start);
        if (direction.lengthSqr() < 0.0001) return;
        direction = direction.normalize();
        final Vec3 end = blockEnd(owner, start, start.add(direction.scale(BARRIER_RANGE)));
        final Set<UUID> pierced = new HashSet<>();
        int hits = 0;
        Vec3 last = null;
        for (LivingEntity victim : pathTargets(owner, start, end, 0.55)) {
            if (hits >= 5) break;
            final Vec3 center = victim.getBoundingBox().getCenter();
            if (!pierced.add(victim.getUUID()) || !clear(owner, start, center)) continue;
            damage(owner, victim, 32.0F, null);
            if (owner.getRandom().nextFloat() < 0.10F) barrierDrain(owner, victim);
            hits++;
            last = center;
        }
        if (last != null)
            SpellVisualPayload.send(owner, SpellDefinition.MULTI_BARRIER_RAY, 6, -1,
                    start, last, 14);
    }

    /**
     * Takes 1 percent of the victim's maximum mana, so victims with no maximum mana lose none. It
     * then deals 1.25 percent of maximum health as plain, unscaled damage; for example, 20 maximum
     * health gives 0.25.
     */
    private static void barrierDrain(final ServerPlayer owner, final LivingEntity victim) {
        final ManaData.Snapshot mana = ManaData.get(victim);
        final double stolen = mana.maxMana() * 0.01;
        if (stolen > 0.0) {
            ManaData.setMana(victim, mana.mana() - stolen, true);
            if (victim instanceof ServerPlayer player)
                SpellCasting.syncMana(player);
        }
        hurt(owner, victim, victim.getMaxHealth() * 0.0125F);
        final Vec3 center = victim.getBoundingBox().getCenter();
        SpellVisualPayload.send(owner, SpellDefinition.MULTI_BARRIER_RAY, 6, -1,
                center, center.add(0, 0.01, 0), 16);
        if (owner.level() instanceof ServerLevel level)
            level.playSound(null, victim.blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK,
                    SoundSource.PLAYERS, 0.70F, 1.35F);
    }

    /**
     * Drops every spell state the player owns. A running beam ends silently but still starts its
     * cooldown. Cages send their end visual without the break explosion. A charging domain ends
     * without releasing, and a tempest field or blast ends without its blast. The position lock
     * and pending push are removed from the player's data.
     */
    public static void clear(final ServerPlayer player) {
        DASHES.remove(player.getUUID());
        VOLLEYS.removeIf(v -> v.owner.equals(player.getUUID()));
        FIELDS.remove(player.getUUID());
        removePlayerBarriers(player.getUUID());
        final BlazingSun sun = SUNS.remove(player.getUUID());
        if (sun != null) sun.discard();
        final DragonBeam beam = DRAGONS.remove(player.getUUID());
        if (beam != null) {
            setDragonSlow(player, false);
            if (beam.start != null)
                SpellVisualPayload.send(player, SpellDefinition.ABYSS_DRAGON_STRIKE,
                        10, -1, beam.start, beam.start, 1);
            SpellCasting.startCooldown(player, SpellDefinition.ABYSS_DRAGON_STRIKE);
        }
        SPRINGS.removeIf(spring -> spring.owner.equals(player.getUUID())
                && spring.level == player.serverLevel());
        CAGES.removeIf(cage -> {
            final boolean owned = cage.owner.equals(player.getUUID())
                    && cage.level == player.serverLevel();
            if (owned)
                SpellVisualPayload.send(player, SpellDefinition.FLAME_CAGE,
                        8, -1, cage.center, cage.center, 1);
            return owned;
        });
        final DomainField domain = DOMAINS.remove(player.getUUID());
        setDomainSlow(player, false);
        if (domain != null)
            SpellVisualPayload.send(player, SpellDefinition.SUBZERO_DOMAIN, 12, player.getId(),
                    player.position(), player.position(), 1);
        TEMPEST_CHARGES.remove(player.getUUID());
        VOLT_NEXT_ZAP.remove(player.getUUID());
        final boolean hadTempest = TEMPESTS.remove(player.getUUID()) != null
                || TEMPEST_BLASTS.remove(player.getUUID()) != null;
        if (hadTempest) sendTempestEnd(player);
        WindSpells.clear(player);
        EarthSpells.clear(player);
        ArcaneSpells.clear(player);
        WoodSpells.clear(player);
        MetalSpells.clear(player);
        LightSpells.clear(player);
        PoisonSpells.clear(player);
        SonicSpells.clear(player);
        player.getPersistentData().remove(LOCK);
        player.getPersistentData().remove("DimensionalManaSpellPush");
    }

    /**
     * Empties every collection here and in the helper classes. Suns are discarded from a copy of
     * the map's values, so discarding cannot change the map while it is being iterated.
     */
    public static void clearAll() {
        ZONES.clear();
        DASHES.clear();
        VOLLEYS.clear();
        BARRIERS.clear();
        FIELDS.clear();
        CAGES.clear();
        PENDING_CAGE_BREAKS.clear();
        SPRINGS.clear();
        DRAGONS.clear();
        DOMAINS.clear();
        TEMPEST_CHARGES.clear();
        TEMPESTS.clear();
        TEMPEST_BLASTS.clear();
        VOLT_NEXT_ZAP.clear();
        WindSpells.clearAll();
        EarthSpells.clearAll();
        ArcaneSpells.clearAll();
        WoodSpells.clearAll();
        MetalSpells.clearAll();
        LightSpells.clearAll();
        PoisonSpells.clearAll();
        SonicSpells.clearAll();
        for (BlazingSun sun : new ArrayList<>(SUNS.values())) sun.discard();
        SUNS.clear();
    }

    /**
     * Builds the ids of the speed modifiers under this mod's namespace.
     */
    private static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath("dimensional_mana", path);
    }
}
