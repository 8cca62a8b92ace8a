/*
 * Runs the server side of two metal spells: a golden bell shell that soaks up damage, and a sword
 * rift above the caster that launches flying swords at targets the caster hits. The bell keeps its
 * remaining shell points in the entity's persistent data next to a mob effect, and damage hooks
 * drain those points through absorbBell. The rift is stored per player in a static map; each
 * qualifying attack queues a volley, and tickLevel spawns one sword per tick from it. Each sword
 * works out once, at spawn, on which tick it reaches each victim along its path, and is then aged
 * until those ticks come due. tickLevel must run once per level per tick, in the order rifts,
 * swords, bell visuals, then notice cleanup.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MetalSpells {
    /**
     * Key of the persistent-data compound holding the remaining shell under "hp" and the caster
     * under "owner".
     */
    private static final String BELL_KEY = "DimensionalManaGoldenBell";
    /**
     * 1000 ticks, shown to the player as 50 seconds by dividing by 20.
     */
    private static final int BELL_TICKS = 20 * 50;
    private static final float BELL_HEALTH = 250.0F;
    private static final int BELL_VISUAL_REFRESH = 40;
    /**
     * Each visual lasts 60 ticks and is resent every 40, so two sends overlap by 20 ticks and the
     * shell never shows a gap.
     */
    private static final int BELL_VISUAL_TICKS = 60;
    /**
     * Game tick of the last "shell left" message for each player, used to show at most one every
     * 10 ticks; pruned by cleanupNotices.
     */
    private static final Map<UUID, Long> BELL_NOTICE = new HashMap<>();

    /**
     * 1200 ticks, or 60 seconds.
     */
    private static final int RIFT_DURATION = 20 * 60;
    /**
     * Half sizes, so the rift is 64 blocks long along the look direction and 24 wide across it.
     */
    private static final double RIFT_HALF_LENGTH = 32.0;
    private static final double RIFT_HALF_WIDTH = 12.0;
    /**
     * The rift hangs this many blocks below the max build height; sendRiftVisual also uses it as a
     * vertical offset.
     */
    private static final int RIFT_SKY_MARGIN = 12;
    private static final int RIFT_VISUAL_REFRESH = 40;
    private static final int RIFT_VISUAL_TICKS = 60;

    /**
     * A volley queues 16 swords, spawned one per tick; a new volley may begin 20 ticks after the
     * last one began, and only once the last one has finished spawning.
     */
    private static final int VOLLEY_SWORDS = 16;
    private static final int VOLLEY_INTERVAL = 20;
    /**
     * Blocks a sword moves per tick; flight time and impact ticks are both derived from it.
     */
    private static final double SWORD_SPEED = 4.95;
    private static final double SWORD_MANA = 6.0;
    private static final float SWORD_DAMAGE = 10.0F;
    private static final double SWORD_HIT_RADIUS = 0.90;
    /**
     * Upper limit on a sword's flight ticks, however far its target is.
     */
    private static final int SWORD_MAX_TICKS = 160;
    /**
     * Sword intent stacks run from 1 to 18, are stored as amplifier = stacks - 1, last 200 ticks,
     * and each adds 2% of attack damage as metal damage.
     */
    private static final int SWORD_STACK_MAX = 18;
    private static final int SWORD_STACK_TICKS = 20 * 10;
    private static final float SWORD_STACK_BONUS = 0.02F;

    private static final Map<UUID, Long> SWORD_MANA_NOTICE = new HashMap<>();
    /**
     * At most one rift per player UUID; a new cast replaces the old one.
     */
    private static final Map<UUID, SwordRift> RIFTS = new HashMap<>();
    /**
     * Swords of every player in every level share this list; tickSwords skips those whose level is
     * not the one being ticked.
     */
    private static final List<FlyingSword> SWORDS = new ArrayList<>();

    /**
     * Applies the bell effect for 1000 ticks and writes a fresh 250-point shell; recasting
     * overwrites the compound, so an active shell is refilled rather than stacked. It then shows
     * the cast message, sends visual phase 28 and plays effects.
     */
    public static void beginGoldenBell(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        player.addEffect(new MobEffectInstance(NewSpellContent.GOLDEN_BELL, BELL_TICKS, 0, false, true, true));
        CompoundTag tag = new CompoundTag();
        tag.putFloat("hp", BELL_HEALTH);
        tag.putUUID("owner", player.getUUID());
        player.getPersistentData().put(BELL_KEY, tag);
        player.displayClientMessage(
                Component.translatable("message.dimensional_mana.golden_bell_cast",
                        (int) BELL_HEALTH, BELL_TICKS / 20),
                true);
        SpellVisualPayload.send(player, SpellDefinition.GOLDEN_BELL, 28,
                player.getId(), player.position(), player.position(), BELL_VISUAL_TICKS);
        Vec3 at = player.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z,
                34, 0.85, 1.05, 0.85, 0.05);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                18, 0.70, 0.90, 0.70, 0.22);
        level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 0.85F, 0.65F);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.80F, 1.35F);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0F, 0.62F);
        SpellSyncPayload.send(player);
    }

    /**
     * Returns the damage left after the shell takes its share. Example: shell 250 and damage 30
     * absorb all 30, leave 220 and return 0; shell 10 and damage 30 absorb 10, break the bell and
     * return 20. Client calls, zero damage, damage tagged to bypass invulnerability and entities
     * without the effect all pass through unchanged.
     */
    public static float absorbBell(LivingEntity victim, float damage, DamageSource source) {
        if (damage <= 0.0F || victim.level().isClientSide) {
            return damage;
        }
        if (source != null && source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return damage;
        }
        if (!victim.hasEffect(NewSpellContent.GOLDEN_BELL)) {
            return damage;
        }
        // getCompound yields an empty tag when the key is absent, so an effect with no stored
        // shell is treated as a full 250 points.
        CompoundTag tag = victim.getPersistentData().getCompound(BELL_KEY);
        float shell = tag.isEmpty() ? BELL_HEALTH : tag.getFloat("hp");
        if (shell <= 0.0F) {
            return damage;
        }
        float absorbed = Math.min(shell, damage);
        shell -= absorbed;
        tag.putFloat("hp", shell);
        // Writes the tag back because, when the key was missing, the compound is not yet attached
        // to the entity's data.
        victim.getPersistentData().put(BELL_KEY, tag);
        ServerLevel level = victim.level() instanceof ServerLevel server ? server : null;
        // Anything under 0.001 counts as broken, so float leftovers do not keep a useless shell
        // alive.
        if (shell <= 0.001F) {
            breakBell(victim, level);
        } else if (level != null) {
            Vec3 at = victim.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z,
                    7, 0.50, 0.60, 0.50, 0.06);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                    4, 0.45, 0.55, 0.45, 0.18);
            // The hit sound plays only on game ticks divisible by 4, which limits how often it
            // sounds during rapid damage.
            if (level.getGameTime() % 4L == 0L) {
                level.playSound(null, victim.blockPosition(), SoundEvents.ANVIL_LAND,
                        SoundSource.PLAYERS, 0.30F, 1.55F);
            }
            if (victim instanceof ServerPlayer player) {
                notifyBell(player, shell);
            }
        }
        return damage - absorbed;
    }

    /**
     * Immunity follows the effect alone, not the shell points left.
     */
    public static boolean immuneToArmorBreak(LivingEntity entity) {
        return entity != null && entity.hasEffect(NewSpellContent.GOLDEN_BELL);
    }

    /**
     * After the bell effect ends by any route, this removes the stale compound and sends the
     * closing phase 29 once, since the key is gone on later ticks. While the effect lasts, it
     * clears armor breaks every 20 of the entity's own ticks.
     */
    public static void tickLiving(LivingEntity entity) {
        if (entity.level().isClientSide) {
            return;
        }
        if (!entity.hasEffect(NewSpellContent.GOLDEN_BELL)) {
            if (entity.getPersistentData().contains(BELL_KEY)) {
                entity.getPersistentData().remove(BELL_KEY);
                SpellVisualPayload.send(entity, SpellDefinition.GOLDEN_BELL, 29,
                        entity.getId(), entity.position(), entity.position(), 1);
            }
            return;
        }
        if (entity.tickCount % 20 == 0) {
            SpellCasting.clearArmorBreaks(entity);
        }
    }

    /**
     * Removes the compound before the effect, so the next tickLiving finds no key and does not
     * send phase 29 a second time. Particles, sounds and the message need a server level; the
     * closing visual is always sent.
     */
    private static void breakBell(LivingEntity victim, ServerLevel level) {
        victim.getPersistentData().remove(BELL_KEY);
        victim.removeEffect(NewSpellContent.GOLDEN_BELL);
        if (level != null) {
            Vec3 at = victim.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z,
                    42, 0.80, 1.00, 0.80, 0.12);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                    22, 0.80, 1.00, 0.80, 0.32);
            level.playSound(null, victim.blockPosition(), SoundEvents.ANVIL_BREAK,
                    SoundSource.PLAYERS, 1.0F, 1.15F);
            level.playSound(null, victim.blockPosition(), SoundEvents.GLASS_BREAK,
                    SoundSource.PLAYERS, 0.90F, 0.72F);
            if (victim instanceof ServerPlayer player) {
                player.displayClientMessage(
                        Component.translatable("message.dimensional_mana.golden_bell_broken"),
                        true);
            }
        }
        SpellVisualPayload.send(victim, SpellDefinition.GOLDEN_BELL, 29,
                victim.getId(), victim.position(), victim.position(), 1);
    }

    /**
     * Skips the message when fewer than 10 ticks have passed since the last one; the value is
     * rounded up, so 12.3 points shows as 13.
     */
    private static void notifyBell(ServerPlayer player, float shell) {
        long now = player.level().getGameTime();
        Long last = BELL_NOTICE.get(player.getUUID());
        if (last != null && now - last < 10L) {
            return;
        }
        BELL_NOTICE.put(player.getUUID(), now);
        player.displayClientMessage(
                Component.translatable("message.dimensional_mana.golden_bell_left",
                        (int) Math.ceil(shell)),
                true);
    }

    /**
     * Ends any existing rift without a message, then builds a new one centered above the player at
     * sky height. Only the horizontal part of the look vector sets the long axis, so looking
     * straight up or down falls back to +Z.
     */
    public static void beginTenThousandSwords(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        SwordRift old = RIFTS.get(player.getUUID());
        if (old != null) {
            endRift(player, old, false);
        }
        Vec3 look = player.getLookAngle().multiply(1.0, 0.0, 1.0);
        if (look.lengthSqr() < 1.0E-4) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.normalize();
        // (-z, 0, x) is the look direction turned 90 degrees in the horizontal plane, which gives
        // the rift's width axis.
        Vec3 side = new Vec3(-look.z, 0.0, look.x).normalize();
        double sky = level.getMaxBuildHeight() - RIFT_SKY_MARGIN;
        Vec3 center = new Vec3(player.getX(), sky, player.getZ());
        // nextVolleyAt starts at 0, so the first qualifying hit can launch a volley at once.
        SwordRift rift = new SwordRift(level, player.getUUID(), center, look, side, now);
        RIFTS.put(player.getUUID(), rift);
        player.displayClientMessage(Component.translatable("message.dimensional_mana.ten_thousand_swords_start",
                        (int) (RIFT_HALF_LENGTH * 2.0), (int) (RIFT_HALF_WIDTH * 2.0),
                        RIFT_DURATION / 20)
                .append(Component.literal("\u3000"))
                .append(Component.translatable("message.dimensional_mana.ten_thousand_swords_hint")), true);

        // 21 burst points evenly spread over the rift's length: i = 0 gives -32 blocks along look,
        // i = 10 the center, i = 20 +32.
        for (int i = 0; i <= 20; i++) {
            double t = i / 20.0;
            Vec3 p = center.add(look.scale((t - 0.5) * RIFT_HALF_LENGTH * 2.0));
            level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z,
                    5, 0.60, 1.20, 0.60, 0.03);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z,
                    3, 0.70, 1.40, 0.70, 0.28);
        }
        Vec3 at = player.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z,
                40, 1.60, 2.20, 1.60, 0.08);
        level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z,
                30, 1.80, 2.40, 1.80, 0.25);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.PLAYERS, 1.15F, 0.48F);
        level.playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 1.0F, 0.72F);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.0F, 0.55F);
        sendRiftVisual(player, rift, 25, RIFT_VISUAL_TICKS);
        SpellSyncPayload.send(player);
    }

    /**
     * Returns false when the player has no rift; otherwise ends it with the end message.
     */
    public static boolean cancelRift(ServerPlayer player) {
        SwordRift rift = RIFTS.get(player.getUUID());
        if (rift == null) {
            return false;
        }
        endRift(player, rift, true);
        return true;
    }

    /**
     * Melee hook: may launch a volley but adds no sword intent damage, unlike onPlayerAttack.
     */
    public static void onMeleeHit(ServerPlayer player, LivingEntity victim) {
        if (player == null || victim == null || player == victim) {
            return;
        }
        if (player.level().isClientSide || victim.isRemoved()) {
            return;
        }
        startVolley(player, victim);
    }

    public static void onPlayerAttack(ServerPlayer player, LivingEntity victim,
                                      DamageSource source, float damage) {
        if (player.level().isClientSide || victim == null || victim.isRemoved()) {
            return;
        }
        startVolley(player, victim);
        applySwordIntent(player, victim, damage);
    }

    /**
     * Starts a volley only when the player's rift is in the player's current level, has not
     * expired, has nothing pending and its 20-tick spacing has passed. It records the victim as
     * the target and its center as the fallback aim; tickRifts then spawns the swords, the first
     * on this same tick if rifts have not yet ticked.
     */
    private static void startVolley(ServerPlayer player, LivingEntity victim) {
        long now = player.level().getGameTime();
        SwordRift rift = RIFTS.get(player.getUUID());
        if (rift == null || rift.level != player.serverLevel() || now >= rift.until) {
            return;
        }
        if (rift.pending > 0 || now < rift.nextVolleyAt) {
            return;
        }
        rift.nextVolleyAt = now + VOLLEY_INTERVAL;
        rift.pending = VOLLEY_SWORDS;
        rift.nextSwordAt = now;
        rift.aim = victim.getBoundingBox().getCenter();
        rift.targetId = victim.getUUID();
        player.playNotifySound(SoundEvents.ENDER_EYE_LAUNCH, SoundSource.PLAYERS, 0.65F, 0.62F);
    }

    /**
     * Bonus metal damage from sword intent. Stacks are amplifier + 1, clamped to 1..18; with 10
     * damage and 5 stacks, 10 * 0.02 * 5 = 1.0 goes into elementalDamage before being applied.
     * Particles appear only when the hit resolves.
     */
    private static void applySwordIntent(ServerPlayer player, LivingEntity victim, float damage) {
        MobEffectInstance intent = player.getEffect(NewSpellContent.SWORD_INTENT);
        if (intent == null || damage <= 0.0F || victim.level().isClientSide) {
            return;
        }
        int stacks = Math.max(1, Math.min(SWORD_STACK_MAX, intent.getAmplifier() + 1));
        float extra = ElementReactionSystem.elementalDamage(player, victim, ElementType.METAL,
                damage * SWORD_STACK_BONUS * stacks);
        if (extra <= 0.0F) {
            return;
        }
        if (SpellDamage.hitResolvedElement(victim.level(), player, victim, ElementType.METAL.id(), extra)
                && victim.level() instanceof ServerLevel level) {
            Vec3 at = victim.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z,
                    5, 0.32, 0.40, 0.32, 0.14);
        }
    }

    /**
     * Each sword hit adds one stack up to 18 and restarts the 200-tick duration. Example:
     * amplifier 4 (5 stacks) gives min(18, 6) = 6 stacks, stored as amplifier 5.
     */
    private static void addSwordIntent(ServerPlayer player) {
        MobEffectInstance current = player.getEffect(NewSpellContent.SWORD_INTENT);
        int stacks = current == null ? 1 : Math.min(SWORD_STACK_MAX, current.getAmplifier() + 2);
        player.addEffect(new MobEffectInstance(NewSpellContent.SWORD_INTENT,
                SWORD_STACK_TICKS, stacks - 1, false, true, true));
    }

    /**
     * Charges mana for one sword and puts it at a random point of the rift. It returns false, with
     * a throttled message, when either mana check refuses; tickRifts then drops the rest of the
     * volley.
     */
    private static boolean spawnSword(ServerPlayer owner, SwordRift rift) {
        double cost = SpellAttributes.reducedManaCost(owner, SWORD_MANA);
        if (ManaCheats.manaCostEnabled(owner) && !ManaCheats.hasMana(owner, cost)) {
            notifySwordMana(owner, (int) Math.ceil(cost));
            return false;
        }
        if (!ManaData.spendMana(owner, SWORD_MANA)) {
            notifySwordMana(owner, (int) Math.ceil(cost));
            return false;
        }
        SpellCasting.syncMana(owner);
        ServerLevel level = rift.level;
        // Uniform offsets in [-32, 32] along the rift and [-12, 12] across it, plus up to 0.6
        // blocks of vertical jitter.
        double along = (owner.getRandom().nextDouble() * 2.0 - 1.0) * RIFT_HALF_LENGTH;
        double across = (owner.getRandom().nextDouble() * 2.0 - 1.0) * RIFT_HALF_WIDTH;
        double jitter = (owner.getRandom().nextDouble() - 0.5) * 1.2;
        Vec3 spawn = rift.center.add(rift.direction.scale(along))
                .add(rift.side.scale(across))
                .add(0.0, jitter, 0.0);
        Vec3 aim = rift.aim;
        // Aims at the target's current center while it is loaded and alive; otherwise at the point
        // saved when the volley began.
        LivingEntity target = rift.targetId == null ? null
                : level.getEntity(rift.targetId) instanceof LivingEntity living ? living : null;
        if (target != null && target.isAlive()) {
            aim = target.getBoundingBox().getCenter();
        }
        double distance = spawn.distanceTo(aim);
        // Flight ticks = ceil(distance / 4.95) + 1, clamped to 3..160. Example: 100 blocks gives
        // ceil(20.2) + 1 = 22 ticks.
        int landAge = Math.max(3, Math.min(SWORD_MAX_TICKS, (int) Math.ceil(distance / SWORD_SPEED) + 1));
        FlyingSword sword = new FlyingSword(level, owner.getUUID(), spawn, aim, landAge);
        // Hits are planned once, against the straight path at spawn time; victims that move later
        // are not checked again.
        planSwordImpacts(sword, owner, rift.targetId);
        SWORDS.add(sword);
        sendSwordVisual(owner, spawn, aim, landAge);
        return true;
    }

    /**
     * Fills the sword's impact map with the tick on which it reaches each victim. Candidates come
     * from the path's box widened by 2.5; each victim's box, widened by 0.9, is clipped against
     * the segment. The tick is ceil(along / 4.95), clamped to 1..landAge; a first contact 20
     * blocks out gives tick 5. A path that ends inside a victim's box counts as a hit on landing.
     * A zero-length path plans no hits at all.
     */
    private static void planSwordImpacts(FlyingSword sword, ServerPlayer owner, UUID confirmed) {
        Vec3 from = sword.position;
        Vec3 to = sword.aim;
        double distance = from.distanceTo(to);
        if (distance < 1.0E-4) {
            return;
        }
        AABB corridor = new AABB(from, to).inflate(2.5);
        for (LivingEntity victim : sword.level.getEntitiesOfClass(LivingEntity.class, corridor,
                entity -> swordVictim(owner, entity, confirmed))) {
            AABB bounds = victim.getBoundingBox().inflate(SWORD_HIT_RADIUS);
            Optional<Vec3> clip = bounds.clip(from, to);
            double along;
            if (clip.isPresent()) {
                along = clip.get().distanceTo(from);
            } else if (bounds.contains(to)) {
                along = distance;
            } else {
                continue;
            }
            sword.impacts.put(victim.getUUID(),
                    Math.max(1, Math.min(sword.landAge, (int) Math.ceil(along / SWORD_SPEED))));
        }
    }

    /**
     * The volley's confirmed target always qualifies; anyone else must pass NewSpellSystem.enemy.
     * Dead entities, spectators and the owner never qualify.
     */
    private static boolean swordVictim(ServerPlayer owner, LivingEntity entity, UUID confirmed) {
        if (!entity.isAlive() || entity.isSpectator() || entity == owner) {
            return false;
        }
        if (confirmed != null && confirmed.equals(entity.getUUID())) {
            return true;
        }
        return NewSpellSystem.enemy(owner, entity);
    }

    /**
     * Allows the no-mana message at most once per 20 ticks per player.
     */
    private static void notifySwordMana(ServerPlayer player, int cost) {
        long now = player.level().getGameTime();
        Long last = SWORD_MANA_NOTICE.get(player.getUUID());
        if (last != null && now - last < 20L) {
            return;
        }
        SWORD_MANA_NOTICE.put(player.getUUID(), now);
        player.displayClientMessage(
                Component.translatable("message.dimensional_mana.ten_thousand_swords_no_mana", cost),
                true);
    }

    /**
     * A sword is dropped without dealing damage once its owner is missing, dead, a spectator or in
     * another level. Age goes up first; when it reaches landAge, every remaining planned hit is
     * resolved and the sword is removed. Otherwise the sword moves 4.95 blocks toward its aim,
     * snapping onto it when closer than that. Damage comes only from the precomputed ticks, never
     * from the moved position.
     */
    private static void tickSwords(ServerLevel level, long now) {
        Iterator<FlyingSword> iterator = SWORDS.iterator();
        while (iterator.hasNext()) {
            FlyingSword sword = iterator.next();
            if (sword.level != level) {
                continue;
            }
            Entity ownerEntity = level.getEntity(sword.owner);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.isAlive()
                    || owner.isSpectator() || owner.serverLevel() != level) {
                iterator.remove();
                continue;
            }
            if (++sword.age >= sword.landAge) {
                resolveSwordHits(owner, sword, Integer.MAX_VALUE);
                iterator.remove();
                continue;
            }
            Vec3 delta = sword.aim.subtract(sword.position);
            double distance = delta.length();
            if (distance > 1.0E-4) {
                sword.position = distance <= SWORD_SPEED
                        ? sword.aim
                        : sword.position.add(delta.scale(SWORD_SPEED / distance));
            }
            resolveSwordHits(owner, sword, sword.age);
        }
    }

    /**
     * Resolves the planned hits whose tick is at or before age. Each entry is removed before any
     * damage, so one sword hits a victim at most once; victims that are gone, dead or spectating
     * are quietly dropped. A stack of sword intent and hit effects follow only when swordDamage
     * reports success.
     */
    private static void resolveSwordHits(ServerPlayer owner, FlyingSword sword, int age) {
        if (sword.impacts.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Integer>> iterator = sword.impacts.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            if (entry.getValue() > age) {
                continue;
            }
            iterator.remove();
            if (!(sword.level.getEntity(entry.getKey()) instanceof LivingEntity victim)
                    || !victim.isAlive() || victim.isSpectator()) {
                continue;
            }
            if (NewSpellSystem.swordDamage(owner, victim, SWORD_DAMAGE, ElementType.METAL)) {
                addSwordIntent(owner);
                Vec3 at = victim.getBoundingBox().getCenter();
                sword.level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z,
                        14, 0.40, 0.55, 0.40, 0.22);
                sword.level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z,
                        8, 0.35, 0.50, 0.35, 0.04);
                sword.level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z,
                        6, 0.35, 0.50, 0.35, 0.30);
                sword.level.playSound(null, victim.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                        SoundSource.PLAYERS, 0.75F, 1.35F);
                sword.level.playSound(null, victim.blockPosition(), SoundEvents.ANVIL_LAND,
                        SoundSource.PLAYERS, 0.32F, 1.85F);
            }
        }
    }

    /**
     * Loops over a copy, because endRift removes entries from RIFTS. A rift whose owner is missing
     * or has left the level ends silently; an expired one ends with the message. At most one sword
     * spawns per rift per tick, the rift visual is resent every 40 ticks after the last send, and
     * a random particle puff appears on game ticks divisible by 10.
     */
    private static void tickRifts(ServerLevel level, long now) {
        for (SwordRift rift : new ArrayList<>(RIFTS.values())) {
            if (rift.level != level) {
                continue;
            }
            Entity ownerEntity = level.getEntity(rift.owner);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.isAlive()
                    || owner.isSpectator() || owner.serverLevel() != level) {
                endRift(ownerEntity instanceof ServerPlayer player ? player : null, rift, false);
                continue;
            }
            if (now >= rift.until) {
                endRift(owner, rift, true);
                continue;
            }
            // Waiting at least one tick between spawns spreads a 16-sword volley over 16 ticks.
            if (rift.pending > 0 && now >= rift.nextSwordAt) {
                rift.nextSwordAt = now + 1L;
                if (spawnSword(owner, rift)) {
                    rift.pending--;
                } else {
                    // A failed spawn cancels the rest of the volley; nextVolleyAt was already set
                    // when the volley began, so the next one still waits its spacing.
                    rift.pending = 0;
                }
            }
            if (now >= rift.lastVisualAt + RIFT_VISUAL_REFRESH) {
                rift.lastVisualAt = now;
                sendRiftVisual(owner, rift, 25, RIFT_VISUAL_TICKS);
            }
            if (now % 10L == 0L) {
                Vec3 p = rift.center.add(rift.direction.scale(
                                (owner.getRandom().nextDouble() * 2.0 - 1.0) * RIFT_HALF_LENGTH))
                        .add(rift.side.scale((owner.getRandom().nextDouble() * 2.0 - 1.0) * RIFT_HALF_WIDTH));
                level.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z,
                        2, 1.20, 2.00, 1.20, 0.02);
            }
        }
    }

    /**
     * Resends phase 28 for every player with the bell effect on game ticks divisible by 40,
     * counted on world time rather than from the cast.
     */
    private static void tickBellVisuals(ServerLevel level, long now) {
        for (ServerPlayer player : level.players()) {
            if (!player.hasEffect(NewSpellContent.GOLDEN_BELL)) {
                continue;
            }
            if (now % BELL_VISUAL_REFRESH == 0L) {
                SpellVisualPayload.send(player, SpellDefinition.GOLDEN_BELL, 28,
                        player.getId(), player.position(), player.position(),
                        BELL_VISUAL_TICKS);
            }
        }
    }

    /**
     * The end point is 32 blocks along the rift from its center, raised by 12; the visual goes to
     * players within 128 blocks of the owner, with -1 as its second entity id.
     */
    private static void sendRiftVisual(ServerPlayer owner, SwordRift rift, int phase, int ticks) {
        Vec3 center = rift.center;
        Vec3 end = center.add(rift.direction.scale(RIFT_HALF_LENGTH)).add(0.0, RIFT_SKY_MARGIN, 0.0);
        SpellVisualPayload payload = new SpellVisualPayload(SpellDefinition.TEN_THOUSAND_SWORDS.id(),
                phase, owner.getId(), -1, center, end, ticks);
        PacketDistributor.sendToPlayersNear(rift.level, null, owner.getX(), owner.getY(), owner.getZ(),
                128.0, payload);
    }

    /**
     * Sends phase 27 to the owner directly, then to players within 96 blocks of the landing point
     * with the owner excluded, so the owner does not get it twice.
     */
    private static void sendSwordVisual(ServerPlayer owner, Vec3 from, Vec3 to, int ticks) {
        SpellVisualPayload payload = new SpellVisualPayload(SpellDefinition.TEN_THOUSAND_SWORDS.id(),
                27, owner.getId(), -1, from, to, ticks);
        PacketDistributor.sendToPlayer(owner, payload);
        if (owner.level() instanceof ServerLevel level) {
            PacketDistributor.sendToPlayersNear(level, owner, to.x, to.y, to.z, 96.0, payload);
        }
    }

    /**
     * Removes the map entry only when it still points to this rift, so ending an old rift cannot
     * delete a newer one. Clearing pending stops further spawns, but swords already in flight keep
     * flying. When player is null, no message, visual, sound or sync is sent.
     */
    private static void endRift(ServerPlayer player, SwordRift rift, boolean message) {
        if (RIFTS.get(rift.owner) == rift) {
            RIFTS.remove(rift.owner);
        }
        rift.pending = 0;
        if (player != null) {
            if (message) {
                player.displayClientMessage(
                        Component.translatable("message.dimensional_mana.ten_thousand_swords_end"),
                        true);
            }
            sendRiftVisual(player, rift, 26, 1);
            player.playNotifySound(SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.7F, 0.8F);
            SpellSyncPayload.send(player);
        }
    }

    /**
     * Ticks left on the player's rift, 0 when there is none; clamped at 0 for a rift that has
     * expired but has not yet been ended by tickRifts.
     */
    public static int riftTicks(ServerPlayer player) {
        SwordRift rift = RIFTS.get(player.getUUID());
        if (rift == null) {
            return 0;
        }
        return (int) Math.max(0L, rift.until - player.level().getGameTime());
    }

    /**
     * Any source tagged as a player attack counts, whoever caused it; projectile sources count
     * only when this player is the causing entity.
     */
    public static boolean isPlayerAttack(ServerPlayer player, DamageSource source) {
        if (source == null) {
            return false;
        }
        if (source.is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return true;
        }
        return source.is(DamageTypeTags.IS_PROJECTILE) && source.getEntity() == player;
    }

    /**
     * Rifts tick before swords, so a sword spawned this tick is aged and moved once within the
     * same call.
     */
    public static void tickLevel(ServerLevel level, long now) {
        tickRifts(level, now);
        tickSwords(level, now);
        tickBellVisuals(level, now);
        cleanupNotices(level, now);
    }

    /**
     * Every 200 ticks, drops notice timestamps for UUIDs that do not resolve to an entity in this
     * level.
     */
    private static void cleanupNotices(ServerLevel level, long now) {
        if (now % 200L != 0L) {
            return;
        }
        BELL_NOTICE.entrySet().removeIf(entry -> level.getEntity(entry.getKey()) == null);
        SWORD_MANA_NOTICE.entrySet().removeIf(entry -> level.getEntity(entry.getKey()) == null);
    }

    /**
     * Per-player teardown: removes the rift without an end message, discards that player's swords
     * and notice timestamps, and breaks an active bell along with its break effects.
     */
    public static void clear(ServerPlayer player) {
        UUID id = player.getUUID();
        SwordRift rift = RIFTS.remove(id);
        if (rift != null) {
            sendRiftVisual(player, rift, 26, 1);
        }
        SWORDS.removeIf(sword -> sword.owner.equals(id));
        BELL_NOTICE.remove(id);
        SWORD_MANA_NOTICE.remove(id);
        if (player.hasEffect(NewSpellContent.GOLDEN_BELL)) {
            breakBell(player, player.serverLevel());
        }
    }

    /**
     * Drops every rift, sword and timestamp without sending any visual or message.
     */
    public static void clearAll() {
        RIFTS.clear();
        SWORDS.clear();
        BELL_NOTICE.clear();
        SWORD_MANA_NOTICE.clear();
    }

    private MetalSpells() {
    }

    /**
     * Per-player rift state: fixed geometry and lifetime set at cast time, plus mutable volley
     * fields that startVolley writes and tickRifts reads.
     */
    private static final class SwordRift {
        final ServerLevel level;
        final UUID owner;
        final Vec3 center;
        final Vec3 direction;
        final Vec3 side;
        final long born;
        final long until;
        /**
         * Earliest tick a new volley may begin; set to the volley start plus 20.
         */
        long nextVolleyAt;
        long nextSwordAt;
        long lastVisualAt;
        /**
         * Swords still to spawn in the current volley; 0 means no volley is running.
         */
        int pending;
        /**
         * Fallback aim, used when the target cannot be found or is dead.
         */
        Vec3 aim = Vec3.ZERO;
        UUID targetId;

        SwordRift(ServerLevel level, UUID owner, Vec3 center, Vec3 direction, Vec3 side, long born) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            this.direction = direction;
            this.side = side;
            this.born = born;
            until = born + RIFT_DURATION;
            lastVisualAt = born;
        }
    }

    /**
     * One sword in flight, with its position, fixed aim point and the tick on which it lands.
     */
    private static final class FlyingSword {
        final ServerLevel level;
        final UUID owner;
        /**
         * Victim UUID mapped to the age at which the sword reaches it; insertion order keeps hits
         * resolving in the order planSwordImpacts found them.
         */
        final Map<UUID, Integer> impacts = new LinkedHashMap<>();
        Vec3 position;
        final Vec3 aim;
        final int landAge;
        /**
         * Ticks since spawn, increased by tickSwords before movement and hit checks.
         */
        int age;

        FlyingSword(ServerLevel level, UUID owner, Vec3 position, Vec3 aim, int landAge) {
            this.level = level;
            this.owner = owner;
            this.position = position;
            this.aim = aim;
            this.landAge = landAge;
        }
    }
}
