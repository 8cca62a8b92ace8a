/*
 * Turns an entity into an enlarged form whose strength grows with effect level, where level is
 * amplifier + 1 clamped to 1..4. Static formulas turn the level into scale, eye height and
 * attribute amounts. applyModifiers writes these as fixed-id modifiers through ensure, so repeat
 * calls don't stack, and on the server side tops up absorption that is tracked in the entity's
 * persistent data. clearModifiers and reconcileLoadedEntity undo or resync that state. On ticks
 * where duration is a multiple of 5, server-side Enemy mobs inside a sphere of radius 16 × level
 * get two debuffs. RESYNC_PENDING is a static UUID set shared across entities.
 */
package cn.ixvemex.generated.idxianidxianaquapir.effects;

import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeMod;

/**
 * 法身 —— 化身巨尺：按等级放大尺寸、眼高、移速、攻击、法术强度、触及距离与台阶高度，
 * 附加击退与吸收，并对周围敌对生物施加虚弱与缓慢。
 */
public final class FaShenEffect extends MobEffect {
    /** 法身最大等级（含 0 基 amplifier 上限 3）。 */
    public static final int MAX_LEVEL = 4;
    /** 击退加值。 */
    public static final double KNOCKBACK_BONUS = 10.0D;
    /**
     * 气场半径：每个法身等级 +16 格（半径 = 16*L）。
     * 1/2/3/4 级 → 16/32/48/64 格。
     */
    public static final double AURA_RADIUS_PER_LEVEL = 16.0D;
    /** 气场脉冲间隔（游戏刻）：每 5 tick 一次。 */
    public static final int AURA_INTERVAL_TICKS = 5;
    /** 气场效果持续时间（游戏刻）。200 = 10 秒。 */
    public static final int AURA_DURATION_TICKS = 200;
    /** 气场效果等级（amplifier）。 */
    public static final int AURA_AMPLIFIER = 4;
    public static final double VANILLA_PLAYER_STEP_HEIGHT = 0.6;
    /**
     * Eye height is this value times baseScale: L1 gives 3.24 and L4 gives 8.1.
     */
    public static final float VANILLA_EYE_HEIGHT = 1.62F;

    /**
     * Each id comes from a fixed name, so ensure and remove address the same modifier across
     * reloads.
     */
    private static final UUID SPEED_ID = uuid("speed");
    private static final UUID ATTACK_ID = uuid("attack");
    private static final UUID SPELL_POWER_ID = uuid("spell_power");
    private static final UUID KNOCKBACK_ID = uuid("knockback");
    private static final UUID ENTITY_REACH_ID = uuid("entity_reach");
    private static final UUID BLOCK_REACH_ID = uuid("block_reach");
    private static final UUID STEP_HEIGHT_ID = uuid("step_height");

    /**
     * The base key stores the absorption (a float) seen before the first grant and acts as the
     * floor when taking absorption back. The bonus key stores the int amount currently granted.
     */
    private static final String ABSORPTION_BASE_KEY = "immortal_spells:fa_shen_absorption_base";
    private static final String ABSORPTION_BONUS_KEY = "immortal_spells:fa_shen_absorption_bonus";

    public FaShenEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xE0B040);
    }

    private static UUID uuid(String key) {
        return UUID.nameUUIDFromBytes(("immortal_spells:fa_shen_" + key).getBytes(StandardCharsets.UTF_8));
    }

    /** 效果移除后等待重新同步的实体。 */
    private static final Set<UUID> RESYNC_PENDING = ConcurrentHashMap.newKeySet();

    /** 登记：效果移除后需要重新同步。 */
    public static void requestResyncAfterRemoval(LivingEntity entity) {
        // Backed by a concurrent set keyed by entity UUID, so registering twice leaves a single
        // entry.
        RESYNC_PENDING.add(entity.m_20148_());
    }

    /** 取出登记：若实体在待同步集合内则移除并返回 true。 */
    public static boolean takeResyncRequest(LivingEntity entity) {
        // Returns true only for the first call after a registration, because remove consumes the
        // entry.
        return RESYNC_PENDING.remove(entity.m_20148_());
    }

    /** 丢弃某实体的待同步登记。 */
    public static void forgetResyncRequest(UUID uuid) {
        RESYNC_PENDING.remove(uuid);
    }

    public static boolean active(LivingEntity entity) {
        if (entity == null) return false;
        Map<MobEffect, MobEffectInstance> active = entity.m_21221_();
        return active != null && active.containsKey(XianEffects.FA_SHEN.get());
    }

    /** 有效等级 1..MAX_LEVEL（amplifier+1）；未激活为 0。 */
    public static int level(LivingEntity entity) {
        if (entity == null || !active(entity)) return 0;
        MobEffectInstance inst = entity.m_21221_().get(XianEffects.FA_SHEN.get());
        if (inst == null) return 0;
        // Clamps the level: amplifier 0 gives 1, amplifier 3 gives 4, and 7 also gives 4. Negative
        // amplifiers give 1.
        return Math.max(1, Math.min(MAX_LEVEL, inst.m_19564_() + 1));
    }

    /**
     * <b>静态比例</b> —— 给定等级的尺寸比例 = 1 + tier：
     * L1 2 / L2 3 / L3 4 / L4 5。
     */
    public static float baseScale(int lv) {
        // Because tier clamps, baseScale(0) is 2, not 1; scale() returns 1 for inactive entities
        // before this is reached.
        return 1F + tier(lv);
    }

    /** 实体当前尺寸比例；未激活为 1。 */
    public static float scale(LivingEntity entity) {
        int lv = level(entity);
        return lv <= 0 ? 1F : baseScale(lv);
    }

    /** 眼高：原版基值 1.62，随 baseScale 缩放。 */
    public static float eyeHeight(int lv) {
        return VANILLA_EYE_HEIGHT * baseScale(lv);
    }

    private static int tier(int lv) {
        return Math.max(1, Math.min(MAX_LEVEL, lv));
    }

    /** 攻击倍率 = baseScale。 */
    public static float attackMultiplier(int lv) {
        return baseScale(lv);
    }
    /** SPELL_POWER 加算 = 0.5 × tier（L1 +0.5 / L2 +1 / L3 +1.5 / L4 +2）。 */
    public static float spellPowerBonus(int lv) {
        return 0.5F * tier(lv);
    }
    /** entity reach 倍率 = 3 × tier，上限 15。 */
    public static float attackReachMultiplier(int lv) {
        // For example, L2 gives 6, which applyModifiers writes as a MULTIPLY_TOTAL amount of +5.
        return Math.min(15.0F, 3.0F * tier(lv));
    }
    /** block reach 倍率 = 4.5 × tier，上限 22.5。 */
    public static float blockReachMultiplier(int lv) {
        return Math.min(22.5F, 4.5F * tier(lv));
    }
    /** 移速倍率 = 0.5 + 1.2 × tier。 */
    public static float speedMultiplier(int lv) {
        // L1 gives 1.7 and L4 gives 5.3.
        return 0.5F + 1.2F * tier(lv);
    }
    /** 跳跃倍率 = 1 + 0.75 × tier。 */
    public static float jumpMultiplier(int lv) {
        // For example, L2 gives 2.5.
        return 1.0F + 0.75F * tier(lv);
    }

    /** 台阶高度 = baseScale；绑 STEP_HEIGHT_ADDITION 属性。 */
    public static float stepHeight(int lv) {
        return baseScale(lv);
    }

    // ================= 吸收 =================

    /** 法身吸收 = 10 × tier（L1 10 / L2 20 / L3 30 / L4 40）。 */
    public static int absorptionBonus(int lv) {
        return 10 * tier(lv);
    }

    /** 按当前是否激活重新套用或清除全部修饰，并刷新尺寸。 */
    public static void reconcileLoadedEntity(LivingEntity entity) {
        if (entity == null) return;
        // When the effect is not active, everything is stripped; a level change while active goes
        // through ensure instead.
        if (!active(entity)) {
            clearModifiers(entity);
            if (!entity.m_9236_().f_46443_) {
                removeGrantedAbsorption(entity);
            }
        } else {
            applyModifiers(entity);
        }
        entity.m_6210_();
    }

    /** 套用/刷新全部随等级变化的属性修饰；服务端另发放吸收。 */
    public static void applyModifiers(LivingEntity entity) {
        // Does nothing when the effect is inactive, so a stale call cannot reinstall modifiers.
        if (entity == null || !active(entity)) return;
        int lv = level(entity);
        // MULTIPLY_TOTAL scales by 1 + amount, so amounts are multiplier - 1: at L3, speed is 0.5
        // + 3.6 = 4.1 and the amount is 3.1.
        ensure(entity, Attributes.f_22279_, SPEED_ID, "immortal_spells:fa_shen_speed",
                speedMultiplier(lv) - 1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        ensure(entity, Attributes.f_22281_, ATTACK_ID, "immortal_spells:fa_shen_attack",
                attackMultiplier(lv) - 1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        ensure(entity, AttributeRegistry.SPELL_POWER.get(), SPELL_POWER_ID,
                "immortal_spells:fa_shen_spell_power", spellPowerBonus(lv), AttributeModifier.Operation.ADDITION);
        // Knockback gets a flat +10 at every level.
        ensure(entity, Attributes.f_22278_, KNOCKBACK_ID, "immortal_spells:fa_shen_knockback",
                KNOCKBACK_BONUS, AttributeModifier.Operation.ADDITION);
        ensure(entity, ForgeMod.ENTITY_REACH.get(), ENTITY_REACH_ID,
                "immortal_spells:fa_shen_entity_reach", attackReachMultiplier(lv) - 1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        ensure(entity, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH_ID,
                "immortal_spells:fa_shen_block_reach", blockReachMultiplier(lv) - 1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // The ADDITION amount is stepHeight - 0.6, so at L2 it is 3 - 0.6 = 2.4 on top of a 0.6
        // base, for a total of 3.
        ensure(entity, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP_HEIGHT_ID,
                "immortal_spells:fa_shen_step_height", stepHeight(lv) - 0.6D, AttributeModifier.Operation.ADDITION);
        if (!entity.m_9236_().f_46443_) {
            grantAbsorption(entity, lv);
        }
    }

    /** 移除全部属性修饰；服务端收回发放的吸收。 */
    public static void clearModifiers(LivingEntity entity) {
        if (entity == null) return;
        remove(entity, Attributes.f_22279_, SPEED_ID);
        remove(entity, Attributes.f_22281_, ATTACK_ID);
        remove(entity, AttributeRegistry.SPELL_POWER.get(), SPELL_POWER_ID);
        remove(entity, Attributes.f_22278_, KNOCKBACK_ID);
        remove(entity, ForgeMod.ENTITY_REACH.get(), ENTITY_REACH_ID);
        remove(entity, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH_ID);
        remove(entity, ForgeMod.STEP_HEIGHT_ADDITION.get(), STEP_HEIGHT_ID);
        if (!entity.m_9236_().f_46443_) {
            removeGrantedAbsorption(entity);
        }
    }

    // ================= 生命周期 =================

    @Override
    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        applyModifiers(entity);
    }

    @Override
    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        clearModifiers(entity);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // True only when duration is a multiple of 5 (for example 200, 195 or 190), which makes
        // the aura pulse every fifth call.
        return duration % AURA_INTERVAL_TICKS == 0;
    }

    /** 服务端气场脉冲。 */
    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;
        applyAura(entity);
    }

    // ================= helpers =================

    /** 按差量增减吸收；首次记录原有吸收值作为下限。 */
    private static void grantAbsorption(LivingEntity entity, int lv) {
        // Trace: the first call at L2 with 5 absorption records base 5, old 0 and g 20, then sets
        // absorption to 25. If the level later drops to L1 after damage has left 12, g is 10 and
        // old is 20, so absorption becomes max(5, 12 - 10) = 5.
        CompoundTag data = entity.getPersistentData();
        int g = absorptionBonus(lv);
        int old = data.m_128451_(ABSORPTION_BONUS_KEY);
        // The base is recorded only once and stays until removeGrantedAbsorption clears it.
        if (!data.m_128441_(ABSORPTION_BASE_KEY)) {
            data.m_128350_(ABSORPTION_BASE_KEY, entity.m_6103_());
        }
        if (g > old) {
            entity.m_7911_(entity.m_6103_() + (g - old));
        } else if (g < old) {
            entity.m_7911_(Math.max(data.m_128457_(ABSORPTION_BASE_KEY),
                    entity.m_6103_() - (old - g)));
        }
        // The current grant is always stored, so the next call can compute the difference.
        data.m_128405_(ABSORPTION_BONUS_KEY, g);
    }

    /** 收回已发放的吸收量，不低于记录的原有值，并清除记录。 */
    private static void removeGrantedAbsorption(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // With no bonus recorded, nothing was granted and absorption is left alone.
        if (!data.m_128441_(ABSORPTION_BONUS_KEY)) return;
        float base = data.m_128457_(ABSORPTION_BASE_KEY);
        int g = data.m_128451_(ABSORPTION_BONUS_KEY);
        // For example, base 5, grant 30 and current 33 give max(5, 3) = 5.
        entity.m_7911_(Math.max(base, entity.m_6103_() - g));
        // Clearing both keys lets the next activation record a fresh base.
        data.m_128473_(ABSORPTION_BASE_KEY);
        data.m_128473_(ABSORPTION_BONUS_KEY);
    }

    /** 球形气场：半径 16*L 内的存活敌对生物获得虚弱与缓慢。 */
    private static void applyAura(LivingEntity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return;
        int lv = level(caster);
        if (lv <= 0) return;
        // The box query finds candidates, and the squared-distance test against r² at 364 keeps
        // only those inside the sphere: at L2, r is 32 and r² is 1024.
        double r = AURA_RADIUS_PER_LEVEL * lv;
        double r2 = r * r;
        AABB area = caster.m_20191_().m_82400_(r);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, area)) {
            // Skips the caster and any entity that fails m_6084_ or passes m_5833_.
            if (target == caster || !target.m_6084_() || target.m_5833_()) continue;
            if (!(target instanceof Enemy)) continue;
            if (caster.m_20280_(target) > r2) continue; // 球外跳过
            // Both effects last 200 ticks at amplifier 4, and the pulse repeats every 5 ticks, so
            // they run out 200 ticks after a target leaves range.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, AURA_DURATION_TICKS, AURA_AMPLIFIER, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, AURA_DURATION_TICKS, AURA_AMPLIFIER, false, true, true));
        }
    }

    private static void ensure(LivingEntity entity, net.minecraft.world.entity.ai.attributes.Attribute attr,
                               UUID id, String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = entity.m_21051_(attr);
        if (inst == null) return;
        AttributeModifier existing = inst.m_22111_(id);
        // Exact equality holds because amounts are recomputed from the same formulas. Any change
        // of amount or operation removes the old modifier before adding the new one, so nothing
        // stacks.
        if (existing != null && existing.m_22218_() == amount && existing.m_22217_() == op) return;
        inst.m_22120_(id);
        inst.m_22118_(new AttributeModifier(id, name, amount, op));
    }

    /**
     * Entities without the attribute are skipped.
     */
    private static void remove(LivingEntity entity, net.minecraft.world.entity.ai.attributes.Attribute attr, UUID id) {
        AttributeInstance inst = entity.m_21051_(attr);
        if (inst != null) inst.m_22120_(id);
    }

}
