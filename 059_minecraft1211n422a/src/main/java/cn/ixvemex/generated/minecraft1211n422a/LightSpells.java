/*
 * Runs the light spells on the server. Light Shelter protects the caster and nearby friendly
 * entities: they take less damage and heal over time, and poison attacks are purged and reflected
 * back one tick later. Radiant Rift is a channelled spell: casting again during the channel spends
 * mana to stack charges, and finishing it sets off a burst that leaves an eclipse mark doing
 * periodic light damage. All state sits in static UUID-keyed maps and lists, and in entity
 * persistent data. The tickLevel, tickLiving and tickPlayer methods move that state forward from
 * the game time, while clear and clearAll drop it.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 光系法术的运行时效果。
 *
 * <ul>
 *   <li>光之守护：40 秒减伤再生护盾，护盾期间遭受毒素攻击时净化毒素并反伤攻击者。</li>
 *   <li>辉光裂隙：施法后段无敌，施法期间每次再次施法叠加一层
 *       裂隙能量进入充能池，单发伤害随充能层数大幅提升；施法期间移速折半。
 *       释放时在前方生成辉光裂隙，对大范围敌人一次性造成爆发伤害。</li>
 * </ul>
 */
public final class LightSpells {
    // —— 光之守护数值 ——
    private static final int SHELTER_TICKS = 20 * 40;
    /**
     * Half-extent added to the caster's bounding box on every side, so the area searched is a box,
     * not a sphere.
     */
    private static final double SHELTER_RADIUS = 6.0D;
    /**
     * Checked against each entity's own tickCount, so every sheltered entity heals on its own
     * 20-tick schedule rather than in sync with the others.
     */
    private static final int SHELTER_HEAL_INTERVAL = 20;
    /**
     * Health restored per interval; over the 800-tick shelter this is at most 40 heals, or 80
     * health.
     */
    private static final float SHELTER_HEAL = 2.0F;
    /**
     * Value returned by damageTakenMultiplier while the shelter effect is present; 0.78 turns a
     * 10-damage hit into 7.8.
     */
    private static final float SHELTER_DAMAGE_TAKEN = 0.78F;
    /**
     * Flat light damage for each reflected poison attack; the purify message shows it as the
     * integer 15.
     */
    private static final float SHELTER_REFLECT = 15.0F;
    /**
     * The shelter visual is resent every 40 game ticks but lasts 60, so each refresh overlaps the
     * last by 20 ticks and leaves no gap.
     */
    private static final int SHELTER_VISUAL_REFRESH = 40;
    private static final int SHELTER_VISUAL_TICKS = SHELTER_VISUAL_REFRESH + 20;

    // —— 辉光裂隙数值 ——
    public static final int RIFT_MAX_CHARGE = 6;
    /**
     * Base mana per charge layer before SpellAttributes reduces it for the affordability check.
     */
    private static final double RIFT_CHARGE_COST = 190.0D;
    /**
     * Burst damage is 100 × 1.33^charges and radius is 16 + 2 × charges; at 6 charges that gives
     * about 553.5 damage in a 28-block radius.
     */
    private static final float RIFT_BASE_DAMAGE = 100.0F;
    private static final double RIFT_BASE_RADIUS = 16.0D;
    private static final double RIFT_RADIUS_PER_CHARGE = 2.0D;
    private static final float RIFT_DAMAGE_MULTIPLIER = 1.33F;
    private static final int RIFT_BURST_VISUAL_TICKS = 40;
    private static final int RIFT_FLASH_TICKS = 16;
    /**
     * Fraction of the channel that must pass before invulnerable returns true.
     */
    private static final double RIFT_INVULNERABLE_WINDOW = 0.60D;
    /**
     * Used with ADD_MULTIPLIED_TOTAL, so the final movement speed is multiplied by 1 − 0.5, which
     * halves it.
     */
    private static final double RIFT_CAST_SLOW = -0.50D;
    private static final int RIFT_ORB_DISTANCE = 2;
    /**
     * Duration of each charge visual; tickPlayer resends it every 40 ticks while the channel
     * lasts.
     */
    private static final int RIFT_CHARGE_VISUAL_TICKS = 320;

    // —— 光辉蚀印 ——
    public static final int ECLIPSE_MAX_LEVEL = 7;
    /**
     * The hit interval is 7 − (level − 1) ticks, floored at 5: level 1 hits every 7 ticks, level 2
     * every 6, and level 3 and up every 5.
     */
    private static final int ECLIPSE_BASE_INTERVAL = 7;
    private static final int ECLIPSE_MIN_INTERVAL = 5;
    /**
     * Mark duration is 60 + 40 × charges ticks, so 3 seconds at 0 charges and 15 seconds at 6.
     */
    private static final int ECLIPSE_BASE_TICKS = 60;
    private static final int ECLIPSE_TICKS_PER_LEVEL = 40;
    /**
     * Keys in the victim's persistent data, so the mark's caster, end time and level survive
     * outside the effect instance itself.
     */
    private static final String ECLIPSE_CASTER = "DimensionalManaLightEclipseCaster";
    private static final String ECLIPSE_UNTIL = "DimensionalManaLightEclipseUntil";
    private static final String ECLIPSE_FORCED_LEVEL = "DimensionalManaLightEclipseForcedLevel";

    /**
     * Charge layers per player, valid only while that player is channelling the rift; cleared when
     * the burst fires or the channel stops.
     */
    private static final Map<UUID, Integer> CHARGES = new HashMap<>();
    /**
     * Expiry time and level of each sheltered entity; only used to refresh and close the client
     * visual.
     */
    private static final Map<UUID, Shelter> SHELTERS = new HashMap<>();
    /**
     * Players whose current rift channel has already been seen; the first add of a channel is what
     * starts the charge visual right away.
     */
    private static final Set<UUID> RIFT_CASTING = new HashSet<>();
    /**
     * Game time of each player's last action-bar notice, used to space notices at least 10 ticks
     * apart; pruned every 200 ticks.
     */
    private static final Map<UUID, Long> SHELTER_NOTICE = new HashMap<>();
    private static final Map<UUID, Long> CHARGE_NOTICE = new HashMap<>();
    /**
     * Reflect hits waiting for their due tick; only tickReflects takes entries off it.
     */
    private static final List<PendingReflect> REFLECTS = new ArrayList<>();
    /**
     * Fixed id, so each call to setCastSlow updates or removes the same speed modifier instead of
     * stacking new ones.
     */
    private static final ResourceLocation CAST_SLOW = ResourceLocation.fromNamespaceAndPath(
            "dimensional_mana", "radiant_rift_slow");

    private record Shelter(ServerLevel level, long until) {
    }

    /**
     * caster is the sheltered victim who deals the reflect, target is the attacker, and at is the
     * game time when the hit becomes due.
     */
    private record PendingReflect(ServerLevel level, UUID caster, UUID target, long at) {
    }

    /**
     * Holds only static state and helpers, so it is never instantiated.
     */
    private LightSpells() {
    }

    /* ================= 光之守护 ================= */

    public static void beginLightShelter(ServerPlayer player) {
        // The caster is added first and skipped in the loop, so it appears once even though
        // friendly always accepts it.
        ServerLevel level = player.serverLevel();
        List<LivingEntity> sheltered = new ArrayList<>();
        sheltered.add(player);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(SHELTER_RADIUS),
                candidate -> friendly(player, candidate))) {
            if (entity != player) {
                sheltered.add(entity);
            }
        }
        // Each target gets the effects, a SHELTERS entry and an opening visual (kind 34) lasting
        // SHELTER_VISUAL_TICKS.
        for (LivingEntity target : sheltered) {
            applyShelter(target);
            SpellVisualPayload.send(target, SpellDefinition.LIGHT_SHELTER,
                    34, target.getId(), target.position(),
                    target.position(), SHELTER_VISUAL_TICKS);
        }
        // The count includes the caster, and the duration is shown in seconds: 800 / 20 = 40.
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.light_shelter_cast", sheltered.size(),
                SHELTER_TICKS / 20), true);
        Vec3 center = player.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.END_ROD,
                center.x, center.y, center.z, 46, 1.4D, 1.8D, 1.4D, 0.06D);
        level.sendParticles(ParticleTypes.GLOW, center.x, center.y, center.z,
                30, 1.6D, 1.9D, 1.6D, 0.02D);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 0.9F, 1.55F);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 0.7F, 1.6F);
        SpellSyncPayload.send(player);
    }

    /**
     * Recasting on an already sheltered target overwrites its SHELTERS expiry with a fresh 800
     * ticks; the map is only written on the server.
     */
    private static void applyShelter(LivingEntity target) {
        target.addEffect(new MobEffectInstance(NewSpellContent.LIGHT_SHELTER,
                SHELTER_TICKS, 0, false, true, true));
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING,
                SHELTER_TICKS, 0, false, false, true));
        if (target.level() instanceof ServerLevel level) {
            SHELTERS.put(target.getUUID(), new Shelter(level, level.getGameTime() + SHELTER_TICKS));
        }
    }

    /**
     * Rules are checked in order, so the first match decides: dead or spectating targets fail, the
     * owner passes, then players, Enemy mobs, summons and tamed animals are handled before the
     * general enemy test.
     */
    private static boolean friendly(LivingEntity owner, LivingEntity target) {
        if (target == null || !target.isAlive() || target.isSpectator()) {
            return false;
        }
        if (target == owner) {
            return true;
        }
        if (target instanceof Player player) {
            return !player.isSpectator() && !NewSpellSystem.enemy(owner, target);
        }
        // 敌对生物一律不算同伴
        if (target instanceof Enemy) {
            return false;
        }
        // A summon counts as friendly only when its owner UUID matches this owner, whatever the
        // enemy test would say.
        if (target instanceof SpellSummon summon) {
            return owner.getUUID().equals(summon.ownerId());
        }
        // Any tamed animal that has an owner passes, whoever that owner is.
        if (target instanceof TamableAnimal tamable && tamable.getOwnerUUID() != null) {
            return true;
        }
        return !NewSpellSystem.enemy(owner, target);
    }

    /** 光之守护期间受伤减免。 */
    public static float damageTakenMultiplier(LivingEntity victim) {
        // Looks only at the effect itself, not at SHELTERS, so a shelter applied from anywhere
        // else also reduces damage.
        return victim.hasEffect(NewSpellContent.LIGHT_SHELTER) ? SHELTER_DAMAGE_TAKEN : 1.0F;
    }

    /** 移除单个目标的守护（护盾结束或被清除）。 */
    public static void clearShelter(LivingEntity target) {
        // The map entry is removed in every case, but the closing visual (kind 35, one tick) is
        // sent only if the effect was actually present.
        SHELTERS.remove(target.getUUID());
        if (target.hasEffect(NewSpellContent.LIGHT_SHELTER)) {
            target.removeEffect(NewSpellContent.LIGHT_SHELTER);
            target.removeEffect(MobEffects.GLOWING);
            // 护盾提前结束或被清除时，立刻关闭客户端光罩动画
            SpellVisualPayload.send(target, SpellDefinition.LIGHT_SHELTER,
                    35, target.getId(),
                    target.position(), target.position(), 1);
        }
    }

    /** 护盾期间遭受毒素攻击时净化毒素，并在下一 tick 反伤攻击者。 */
    public static void onIncomingDamage(LivingEntity victim, DamageSource source) {
        // Only on the server, and only for victims that currently have the shelter effect.
        if (victim.level().isClientSide || !victim.hasEffect(NewSpellContent.LIGHT_SHELTER)) {
            return;
        }
        // Damage types tagged as bypassing invulnerability are never purified or reflected.
        if (source != null && source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        // The attacker is the causing entity of the source, and only if it is a LivingEntity;
        // otherwise it is null.
        LivingEntity attacker = (source != null && source.getEntity() instanceof LivingEntity living)
                ? living : null;
        if (!poisonAttack(victim, source, attacker)) {
            return;
        }
        // Poison is purged even with no attacker; the reflect, effects and notice need a living
        // attacker other than the victim.
        clearPoison(victim);
        if (attacker != null && attacker != victim && victim.level() instanceof ServerLevel level) {
            // The reflect is queued for the next game tick rather than dealt here; tickReflects
            // resolves it once the level's game time reaches at.
            REFLECTS.add(new PendingReflect(level, victim.getUUID(), attacker.getUUID(), level.getGameTime() + 1L));
            Vec3 center = victim.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.END_ROD,
                    center.x, center.y, center.z, 18, 0.7D, 0.9D, 0.7D, 0.10D);
            level.playSound(null, victim.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.75F, 1.85F);
            if (victim instanceof ServerPlayer player) {
                notifyShelter(player);
            }
        }
    }

    /**
     * 判断这次攻击是不是毒素攻击：攻击者身上挂着毒素（原版药水或毒素元素效果），
     * 或者伤害类型本身含有 poison 且不是法术伤害。
     */
    private static boolean poisonAttack(LivingEntity victim, DamageSource source, LivingEntity attacker) {
        // An attacker carrying vanilla poison or the poison element effect makes any of its hits
        // count, melee included.
        if (attacker != null && (attacker.hasEffect(MobEffects.POISON) || poisonAttached(attacker))) {
            return true;
        }
        if (source == null) {
            return false;
        }
        // Failing that, the damage type's message id must contain "poison" and the source must not
        // be spell damage.
        String messageId = source.getMsgId();
        return messageId != null && messageId.contains("poison") && !SpellDamage.isSpell(source);
    }

    private static boolean poisonAttached(LivingEntity entity) {
        return entity.hasEffect(GeneratedMod.elementEffect(ElementType.POISON));
    }

    private static void clearPoison(LivingEntity victim) {
        victim.removeEffect(MobEffects.POISON);
        victim.removeEffect(GeneratedMod.elementEffect(ElementType.POISON));
    }

    /** 守护拦毒的动作条提示，10 tick 内不重复。 */
    private static void notifyShelter(ServerPlayer player) {
        // Throttled per player: a second purify within 10 game ticks of the last one gets no
        // message.
        long gameTime = player.level().getGameTime();
        Long last = SHELTER_NOTICE.get(player.getUUID());
        if (last != null && gameTime - last < 10L) {
            return;
        }
        SHELTER_NOTICE.put(player.getUUID(), gameTime);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.light_shelter_purify", (int) SHELTER_REFLECT), true);
    }

    /** 结算已到时的毒素反伤。 */
    private static void tickReflects(ServerLevel level, long gameTime) {
        // Entries for other levels are skipped and left for that level's own call.
        Iterator<PendingReflect> iterator = REFLECTS.iterator();
        while (iterator.hasNext()) {
            PendingReflect pending = iterator.next();
            if (pending.level() != level || pending.at() > gameTime) {
                continue;
            }
            // The entry is removed before the entities are looked up, so a reflect whose caster or
            // attacker can't be found in this level is dropped, not retried.
            iterator.remove();
            if (!(level.getEntity(pending.caster()) instanceof LivingEntity caster)
                    || !(level.getEntity(pending.target()) instanceof LivingEntity target)
                    || !target.isAlive() || target.isSpectator()) {
                continue;
            }
            // The damage is credited to the sheltered entity, as a light-element spell hit.
            NewSpellSystem.damage(caster, target, SHELTER_REFLECT, ElementType.LIGHT);
            Vec3 center = target.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.END_ROD,
                    center.x, center.y, center.z, 16, 0.45D, 0.6D, 0.45D, 0.16D);
            level.playSound(null, target.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT,
                    SoundSource.PLAYERS, 0.65F, 1.7F);
        }
    }

    /* ================= 辉光裂隙 ================= */

    /** 施法期间再次施法：消耗能量叠加一层裂隙充能。 */
    public static void addRadiantCharge(ServerPlayer player) {
        // Charging works only while the rift channel is running; outside it the call does nothing.
        if (!castingRadiantRift(player)) {
            return;
        }
        int current = CHARGES.getOrDefault(player.getUUID(), 0);
        // At the cap a message is shown and no mana is touched.
        if (current >= RIFT_MAX_CHARGE) {
            player.displayClientMessage(Component.translatable(
                    "message.dimensional_mana.radiant_rift_full", RIFT_MAX_CHARGE), true);
            return;
        }
        // Affordability is checked against the reduced cost; the message rounds it up, so a cost
        // of 171.2 is shown as 172.
        double cost = SpellAttributes.reducedManaCost(player, RIFT_CHARGE_COST);
        if (!ManaCheats.hasMana(player, cost)) {
            notifyChargeMana(player, (int) Math.ceil(cost));
            return;
        }
        // If spending fails, nothing else happens and no message is shown.
        if (!ManaData.spendMana(player, RIFT_CHARGE_COST)) {
            return;
        }
        SpellCasting.syncMana(player);
        // The count goes up only after a successful spend. The chime pitch rises by 0.06 per
        // existing layer, from 0.9 at the first charge to 1.2 at the sixth.
        CHARGES.put(player.getUUID(), current + 1);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.radiant_rift_charge", current + 1, RIFT_MAX_CHARGE), true);
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS,
                0.7F, 0.9F + current * 0.06F);
        player.playNotifySound(SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.PLAYERS,
                0.55F, 0.85F + current * 0.05F);
        sendChargeVisual(player, current + 1);
        SpellSyncPayload.send(player);
    }

    /**
     * Throttled per player in the same way as the purify notice, using its own map of timestamps.
     */
    private static void notifyChargeMana(ServerPlayer player, int cost) {
        long gameTime = player.level().getGameTime();
        Long last = CHARGE_NOTICE.get(player.getUUID());
        if (last != null && gameTime - last < 10L) {
            return;
        }
        CHARGE_NOTICE.put(player.getUUID(), gameTime);
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.radiant_rift_no_mana", cost), true);
    }

    /**
     * Returns 0 whenever the player is not channelling the rift, even if an old count is still in
     * CHARGES.
     */
    public static int radiantCharge(ServerPlayer player) {
        return castingRadiantRift(player) ? CHARGES.getOrDefault(player.getUUID(), 0) : 0;
    }

    /**
     * Channelling means the cast snapshot names the rift spell and has a positive total duration.
     */
    private static boolean castingRadiantRift(ServerPlayer player) {
        SpellCasting.CastSnapshot snapshot = SpellCasting.snapshot(player);
        return SpellDefinition.RADIANT_RIFT.id().equals(snapshot.spellId())
                && snapshot.totalTicks() > 0;
    }

    /** 辉光裂隙施法进行到约 60% 之后无敌。 */
    public static boolean invulnerable(LivingEntity victim) {
        // Only players channelling the rift can be made invulnerable here.
        if (!(victim instanceof ServerPlayer player)) {
            return false;
        }
        SpellCasting.CastSnapshot snapshot = SpellCasting.snapshot(player);
        if (!SpellDefinition.RADIANT_RIFT.id().equals(snapshot.spellId())
                || snapshot.totalTicks() <= 0) {
            return false;
        }
        // The threshold is ceil(total × 0.6) − 1; for a 40-tick channel that is 23, so the player
        // is invulnerable from elapsed tick 23 until the channel ends.
        int elapsed = snapshot.totalTicks() - snapshot.remainingTicks();
        return elapsed >= Math.ceil(snapshot.totalTicks() * RIFT_INVULNERABLE_WINDOW) - 1;
    }

    /** 引导完成：在前方生成辉光裂隙——大范围爆炸，充能层数决定范围和伤害。 */
    public static void castRadiantRift(ServerPlayer player) {
        // The count is clamped to 0–6 and removed right away, so the next channel starts from
        // zero; the speed penalty is lifted at the same moment.
        int charges = Math.max(0, Math.min(RIFT_MAX_CHARGE, CHARGES.getOrDefault(player.getUUID(), 0)));
        CHARGES.remove(player.getUUID());
        setCastSlow(player, false);

        ServerLevel level = player.serverLevel();
        Vec3 center = radiantOrbCenter(player);
        // Example with 3 charges: radius 22, damage 100 × 1.33³ ≈ 235.3, eclipse level 4, eclipse
        // duration 180 ticks (9 seconds in the message).
        double radius = RIFT_BASE_RADIUS + RIFT_RADIUS_PER_CHARGE * charges;
        float damage = RIFT_BASE_DAMAGE * (float) Math.pow(RIFT_DAMAGE_MULTIPLIER, charges);
        int eclipseLevel = Math.max(1, Math.min(ECLIPSE_MAX_LEVEL, 1 + charges));
        int eclipseTicks = ECLIPSE_BASE_TICKS + ECLIPSE_TICKS_PER_LEVEL * charges;
        // The query box is only a broad pass. The squared distance from the center to each
        // entity's bounding box must be within radius², so entities partly inside the sphere are
        // hit.
        List<LivingEntity> victims = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(radius),
                entity -> NewSpellSystem.enemy(player, entity)
                        && entity.getBoundingBox().distanceToSqr(center) <= radius * radius);
        // Damage comes before the mark; applyEclipse skips any victim that is no longer alive.
        for (LivingEntity victim : victims) {
            NewSpellSystem.damage(player, victim, damage, ElementType.LIGHT);
            applyEclipse(player, victim, eclipseLevel, eclipseTicks);
        }

        // 客户端爆发特效，终点高度带上爆炸半径
        SpellVisualPayload.send(player, SpellDefinition.RADIANT_RIFT,
                32, -1, center,
                center.add(0.0D, radius, 0.0D), RIFT_BURST_VISUAL_TICKS);
        // The flash goes to every nearby player, while the burst visual above goes through
        // SpellVisualPayload.send for the caster.
        sendFlash(level, center);
        level.sendParticles(ParticleTypes.END_ROD,
                center.x, center.y, center.z, 120, radius * 0.35D, radius * 0.30D,
                radius * 0.35D, 0.18D);
        level.sendParticles(ParticleTypes.GLOW, center.x, center.y, center.z,
                80, radius * 0.30D, radius * 0.26D, radius * 0.30D, 0.05D);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.2F, 1.35F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.PLAYERS, 0.85F, 1.45F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.GLASS_BREAK,
                SoundSource.PLAYERS, 1.1F, 0.65F);
        level.playSound(null, center.x, center.y, center.z, SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.0F, 1.15F);
        // Radius and damage are cut to integers for display, so 235.3 is shown as 235.
        player.displayClientMessage(Component.translatable(
                "message.dimensional_mana.radiant_rift_burst", charges, (int) radius,
                (int) damage, eclipseLevel, eclipseTicks / 20), true);
        SpellSyncPayload.send(player);
    }

    /** 辉光裂隙的爆炸球心：玩家视线方向前方、眼高位置。 */
    public static Vec3 radiantOrbCenter(ServerPlayer player) {
        // The vertical part of the look vector is kept, so the orb follows pitch. The +Z fallback
        // applies only when the squared length is under 1e-4.
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, look.y, look.z);
        if (flat.lengthSqr() < 1.0E-4D) {
            flat = new Vec3(0.0D, 0.0D, 1.0D);
        }
        return player.getEyePosition().add(flat.normalize().scale(RIFT_ORB_DISTANCE));
    }

    /** 向球心 96 格内的玩家广播辉光裂隙起爆闪光。 */
    private static void sendFlash(ServerLevel level, Vec3 center) {
        // Visual kind 33 with no entity ids goes to every player within 96 blocks; the null
        // excluded player means no one is left out.
        SpellVisualPayload payload = new SpellVisualPayload(
                SpellDefinition.RADIANT_RIFT.id(), 33,
                -1, -1, center, center, RIFT_FLASH_TICKS);
        PacketDistributor.sendToPlayersNear(level, null, center.x, center.y, center.z,
                96.0D, payload);
    }

    /** 向施法者和附近玩家同步充能特效，layers 为当前充能层数。 */
    private static void sendChargeVisual(ServerPlayer player, int layers) {
        // The end point is raised by layers blocks, so the client can read the charge count from
        // its height. The caster is sent the payload directly and then excluded from the 64-block
        // broadcast, so it gets one copy.
        Vec3 feet = player.position();
        SpellVisualPayload payload = new SpellVisualPayload(
                SpellDefinition.RADIANT_RIFT.id(), 31,
                player.getId(), -1, feet, feet.add(0.0D, layers, 0.0D), RIFT_CHARGE_VISUAL_TICKS);
        PacketDistributor.sendToPlayer(player, payload);
        PacketDistributor.sendToPlayersNear(player.serverLevel(), player,
                player.getX(), player.getY(), player.getZ(), 64.0D, payload);
    }

    /** 辉光裂隙施法期间移速折半。 */
    private static void setCastSlow(ServerPlayer player, boolean active) {
        // Players without a movement-speed attribute are left alone; the transient modifier is not
        // saved with the player.
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        if (active) {
            speed.addOrUpdateTransientModifier(new AttributeModifier(CAST_SLOW,
                    RIFT_CAST_SLOW, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else {
            speed.removeModifier(CAST_SLOW);
        }
    }

    /* ================= 光辉蚀印 ================= */

    /**
     * Reapplying only raises the eclipse level and extends the duration; a new
     * caster other than the victim replaces the stored caster. The forced level
     * and end time are kept in persistent data so the effect can be restored
     * while the mark should still be active.
     */
    public static void applyEclipse(LivingEntity caster, LivingEntity victim, int level, int durationTicks) {
        // Client-side, missing or dead victims are ignored.
        if (victim == null || victim.level().isClientSide || !victim.isAlive()) {
            return;
        }
        int newLevel = Math.max(1, Math.min(ECLIPSE_MAX_LEVEL, level));
        MobEffectInstance existing = victim.getEffect(NewSpellContent.LIGHT_ECLIPSE);
        // Reapplying keeps the higher level: an existing amplifier 4 (level 5) plus a new level 3
        // gives level 5.
        int finalLevel = existing == null ? newLevel
                : Math.max(newLevel, Math.max(1, Math.min(ECLIPSE_MAX_LEVEL, existing.getAmplifier() + 1)));
        int finalDuration = Math.max(durationTicks, existing == null ? 0 : existing.getDuration());
        victim.addEffect(new MobEffectInstance(NewSpellContent.LIGHT_ECLIPSE,
                finalDuration, finalLevel - 1, false, true, true));

        // The stored end time and forced level only ever go up; missing keys read as 0, so the
        // first application stores its own values.
        var data = victim.getPersistentData();
        long until = victim.level().getGameTime() + finalDuration;
        data.putLong(ECLIPSE_UNTIL, Math.max(until, data.getLong(ECLIPSE_UNTIL)));
        data.putInt(ECLIPSE_FORCED_LEVEL, Math.max(finalLevel, data.getInt(ECLIPSE_FORCED_LEVEL)));
        // A self-applied or casterless mark keeps any caster already stored.
        if (caster != null && caster != victim) {
            data.putUUID(ECLIPSE_CASTER, caster.getUUID());
        }
        if (victim.level() instanceof ServerLevel server) {
            Vec3 center = victim.getBoundingBox().getCenter();
            server.sendParticles(ParticleTypes.END_ROD,
                    center.x, center.y, center.z, 10, 0.4D, 0.5D, 0.4D, 0.08D);
        }
    }

    /**
     * Once the entity dies or the end time passes, the end time and level keys are removed; the
     * caster key is cleared later by tickEclipse once the effect is gone.
     */
    private static void restoreEclipse(LivingEntity entity, CompoundTag data, long gameTime) {
        long until = data.getLong(ECLIPSE_UNTIL);
        if (!entity.isAlive() || gameTime >= until) {
            data.remove(ECLIPSE_UNTIL);
            data.remove(ECLIPSE_FORCED_LEVEL);
            return;
        }
        // A missing level key reads as 0 and is clamped up to 1.
        int forcedLevel = Math.max(1, Math.min(ECLIPSE_MAX_LEVEL, data.getInt(ECLIPSE_FORCED_LEVEL)));
        MobEffectInstance current = entity.getEffect(NewSpellContent.LIGHT_ECLIPSE);
        // The remaining ticks are capped at Integer.MAX_VALUE so a far-off end time can't overflow
        // the int duration.
        int remaining = (int) Math.min(Integer.MAX_VALUE, until - gameTime);
        // The effect is left as it is when its level meets the forced level and its duration is
        // within two ticks of the stored remainder, so a normal countdown doesn't re-add it on
        // every tick.
        if (current != null && current.getAmplifier() + 1 >= forcedLevel
                && current.getDuration() + 2 >= remaining) {
            return;
        }
        entity.addEffect(new MobEffectInstance(NewSpellContent.LIGHT_ECLIPSE,
                remaining, forcedLevel - 1, false, true, true));
    }

    public static int eclipseInterval(int level) {
        return Math.max(ECLIPSE_MIN_INTERVAL, ECLIPSE_BASE_INTERVAL
                - (Math.max(1, Math.min(ECLIPSE_MAX_LEVEL, level)) - 1));
    }

    /**
     * Base damage per hit equals the clamped level, so a level-7 mark deals 7 before scaling.
     */
    public static int eclipseDamage(int level) {
        return Math.max(1, Math.min(ECLIPSE_MAX_LEVEL, level));
    }

    private static void tickEclipse(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();
        var data = entity.getPersistentData();
        // The mark is restored from persistent data before the effect is read, so a removed effect
        // comes back on the same tick.
        if (data.contains(ECLIPSE_UNTIL)) {
            restoreEclipse(entity, data, now);
        }
        MobEffectInstance effect = entity.getEffect(NewSpellContent.LIGHT_ECLIPSE);
        if (effect == null) {
            data.remove(ECLIPSE_CASTER);
            return;
        }
        int amplifier = Math.max(1, Math.min(ECLIPSE_MAX_LEVEL, effect.getAmplifier() + 1));
        // Hits land on game times divisible by the interval and are shared by every marked entity;
        // at level 3 that is every 5 ticks, or four hits a second.
        if (now % eclipseInterval(amplifier) != 0L) {
            return;
        }
        UUID casterId = entity.getPersistentData().hasUUID(ECLIPSE_CASTER)
                ? entity.getPersistentData().getUUID(ECLIPSE_CASTER) : null;
        // The caster is looked up by UUID in this level only. If it can't be found, the marked
        // entity itself becomes the damage source.
        LivingEntity caster = casterId == null ? null : level.getEntity(casterId) instanceof LivingEntity living ? living : null;
        if (caster == null) {
            caster = entity;
        }
        float base = eclipseDamage(amplifier);
        // The base goes through secondary spell scaling and then elemental reaction scaling; a
        // result of zero or less deals no hit.
        float increased = SpellAttributes.calculateSecondarySpellDamage(caster, entity, base, false);
        increased = ElementReactionSystem.elementalDamage(caster, entity, ElementType.LIGHT, increased);
        if (increased <= 0.0F) {
            return;
        }
        SpellDamage.hitElement(level, caster, entity, ElementType.LIGHT.id(), increased);
        Vec3 center = entity.getBoundingBox().getCenter();
        level.sendParticles(ParticleTypes.END_ROD, center.x,
                center.y, center.z, 3, 0.28D, 0.34D, 0.28D, 0.04D);
        // The chime plays only when a hit tick is also divisible by 20: every 20 ticks at interval
        // 5, every 60 at interval 6, and every 140 at interval 7.
        if (now % 20L == 0L) {
            level.playSound(null, entity.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.20F, 1.95F);
        }
    }

    /* ================= 持续逻辑 ================= */

    /** 守护期间定期为受护者回血（每个在场的受护者各自计时）。 */
    public static void tickLiving(LivingEntity entity) {
        // Eclipse runs before the shelter check, so marked entities without a shelter still take
        // their hits.
        if (entity.level().isClientSide) {
            return;
        }
        tickEclipse(entity);
        if (!entity.hasEffect(NewSpellContent.LIGHT_SHELTER)) {
            return;
        }
        // Heals only injured entities, with a heart particle for each heal.
        if (entity.tickCount % SHELTER_HEAL_INTERVAL == 0 && entity.getHealth() < entity.getMaxHealth()) {
            entity.heal(SHELTER_HEAL);
            if (entity.level() instanceof ServerLevel level) {
                Vec3 heart = entity.getBoundingBox().getCenter();
                level.sendParticles(ParticleTypes.HEART, heart.x, heart.y + 0.5D, heart.z,
                        1, 0.35D, 0.3D, 0.35D, 0.02D);
            }
        }
    }

    /** 辉光裂隙的施法期追踪：移速折半 + 施法期间维持充能特效。 */
    public static void tickPlayer(ServerPlayer player) {
        // The slow follows the channel state every tick. When the channel ends, any unspent
        // charges are dropped here, so castRadiantRift must run before a tick that sees the
        // channel over.
        boolean casting = castingRadiantRift(player);
        setCastSlow(player, casting);
        if (!casting) {
            CHARGES.remove(player.getUUID());
            RIFT_CASTING.remove(player.getUUID());
            return;
        }
        // 刚开始施法时立即发送，之后每 40 tick 补发一次充能特效
        if (RIFT_CASTING.add(player.getUUID()) || player.tickCount % 40 == 0) {
            sendChargeVisual(player, CHARGES.getOrDefault(player.getUUID(), 0));
        }
        // Light sparkles every 6 ticks mark the invulnerable part of the channel.
        if (invulnerable(player) && player.tickCount % 6 == 0) {
            ServerLevel level = player.serverLevel();
            Vec3 center = player.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.END_ROD,
                    center.x, center.y, center.z, 6, 0.6D, 1.0D, 0.6D, 0.04D);
        }
    }

    /**
     * Reflects are handled before shelter visuals. Every 200 game ticks, notice entries whose UUID
     * isn't found in this level are pruned, which also drops players in other levels and only
     * resets their throttle.
     */
    public static void tickLevel(ServerLevel level, long gameTime) {
        tickReflects(level, gameTime);
        tickShelters(level, gameTime);
        if (gameTime % 200L != 0L) {
            return;
        }
        SHELTER_NOTICE.entrySet().removeIf(entry -> level.getEntity(entry.getKey()) == null);
        CHARGE_NOTICE.entrySet().removeIf(entry -> level.getEntity(entry.getKey()) == null);
    }

    /**
     * 定期刷新光罩特效；护盾过期或目标失效时移出表并发送关闭包。
     */
    private static void tickShelters(ServerLevel level, long gameTime) {
        if (SHELTERS.isEmpty()) {
            return;
        }
        // One refresh decision for the whole pass, true every 40 game ticks.
        boolean refresh = gameTime % SHELTER_VISUAL_REFRESH == 0L;
        Iterator<Map.Entry<UUID, Shelter>> iterator = SHELTERS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Shelter> entry = iterator.next();
            Shelter shelter = entry.getValue();
            if (shelter.level() != level) {
                continue;
            }
            Entity entity = level.getEntity(entry.getKey());
            // A shelter stays tracked only while its entity resolves in this level, is alive and
            // still has the effect.
            boolean active = entity instanceof LivingEntity living
                    && living.isAlive()
                    && living.hasEffect(NewSpellContent.LIGHT_SHELTER);
            // Expired or invalid entries are removed, and a closing visual is sent only if the
            // entity still resolves.
            if (!active || gameTime >= shelter.until()) {
                iterator.remove();
                if (entity instanceof LivingEntity living) {
                    SpellVisualPayload.send(living, SpellDefinition.LIGHT_SHELTER,
                            35, living.getId(),
                            living.position(), living.position(), 1);
                }
            } else if (refresh) {
                // The cast holds because an active entry always resolved to a LivingEntity.
                SpellVisualPayload.send((LivingEntity) entity, SpellDefinition.LIGHT_SHELTER,
                        34, entity.getId(), entity.position(),
                        entity.position(), SHELTER_VISUAL_TICKS);
            }
        }
    }

    /**
     * Resets one player's charges, channel flag, notice throttles, speed modifier and shelter;
     * queued reflects and eclipse data stay as they are.
     */
    public static void clear(ServerPlayer player) {
        UUID id = player.getUUID();
        CHARGES.remove(id);
        RIFT_CASTING.remove(id);
        SHELTER_NOTICE.remove(id);
        CHARGE_NOTICE.remove(id);
        setCastSlow(player, false);
        clearShelter(player);
    }

    /**
     * Only empties the static collections; effects, speed modifiers and persistent eclipse data
     * already on entities are left untouched.
     */
    public static void clearAll() {
        CHARGES.clear();
        SHELTERS.clear();
        RIFT_CASTING.clear();
        SHELTER_NOTICE.clear();
        CHARGE_NOTICE.clear();
        REFLECTS.clear();
    }
}
