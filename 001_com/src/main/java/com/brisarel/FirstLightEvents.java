/*
 * Implements First Light's passive and melee effects on the server. On each player tick, carrying
 * the item tops up the configured effect list. If the config allows it, the same tick also keeps
 * one fixed-UUID ADDITION modifier per attribute that cancels other sources' negative ADDITION
 * modifiers. When the item is not carried, those offset modifiers are removed. A melee hit with
 * the item in the main hand is cancelled and replaced by two piercing hits, each half of the
 * original damage times a multiplier based on the attacker's beneficial effect count. Both
 * listeners run inside EventListenerGuard, so a thrown exception is logged and dropped rather than
 * passed to the event bus.
 */
package com.brisarel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 「初光」持有效果 + 负面修饰符抵消 + 近战附伤。
 *
 * <p>背包或手中带有初光时，每 tick 把配置里的效果续满（急迫 II 级，其余 V 级）；<br>
 * 攻击倍率 = 1 + 0.05 × 正面效果数（上限 3 倍）。
 *
 * <p>当配置 {@code FIRST_LIGHT_BLOCKS_NEGATIVE_MODIFIERS} 为 {@code true} 时，
 * 每 tick 检查玩家身上所有 {@link Attribute}：把其它来源的 ADDITION 负修饰符之和，
 * 用一个 ADDITION 修饰符抵消到 0：
 * <ul>
 *   <li>raw = Σ(非本 mod 的负修饰符 amount)</li>
 *   <li>若 raw < 0：添加 / 更新 OFFSET = -raw</li>
 *   <li>否则：移除 OFFSET</li>
 * </ul>
 */
public final class FirstLightEvents {

    private FirstLightEvents() {}

    public static final int LEVEL = 5;
    /** amplifier 4 == level V. */
    private static final int AMPLIFIER = LEVEL - 1;
    /** 急迫的最高等级（II 级）；其它效果按 5 级处理。 */
    public static final int HASTE_MAX_LEVEL = 2;

    /** 抵消修饰符的固定 UUID —— 同一时刻只会保留一个。 */
    public static final UUID OFFSET_MODIFIER_ID =
            UUID.fromString("b7d3f210-9c48-4e1a-8f26-5d0a73c9b145");
    public static final String OFFSET_MODIFIER_NAME = "eternity:first_light_offset";

    /**
     * 效果持续时间（tick），由配置的秒数换算。
     */
    public static int durationTicks() {
        // 至少 1 秒保底。
        int seconds = Math.max(1, EternityConfig.FIRST_LIGHT_EFFECT_DURATION_SECONDS.get());
        // Worked: a configured 0 or negative value is raised to 1 second, giving 20 ticks; 15
        // seconds gives 300 ticks.
        return seconds * 20;
    }

    /** 急迫按 II 级；其余效果按 V 级。 */
    public static int amplifierFor(MobEffect effect) {
        // Haste gets amplifier HASTE_MAX_LEVEL - 1 = 1 (level II); every other effect gets
        // AMPLIFIER = 4 (level V).
        if (effect == MobEffects.f_19598_) return HASTE_MAX_LEVEL - 1;
        return AMPLIFIER;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("FirstLightEvents.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        // Only the END phase for server players is handled, so each player is processed once per
        // tick and never on the client.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Without the item, every attribute that still has the offset loses it, so the
        // cancellation stops on the first tick the item is gone.
        if (!carriesFirstLight(player)) {
            for (Attribute attr : ForgeRegistries.ATTRIBUTES) {
                AttributeInstance inst = player.m_21051_(attr);
                if (inst != null && inst.m_22111_(OFFSET_MODIFIER_ID) != null) inst.m_22120_(OFFSET_MODIFIER_ID);
            }
            return;
        }

        // 每 tick 把 duration 重置到 durationTicks()，持有期间效果不会消失。
        topUp(player);

        // Runs after topUp. While the flag is off, offsets that already exist stay in place until
        // the item is no longer carried.
        if (EternityConfig.FIRST_LIGHT_BLOCKS_NEGATIVE_MODIFIERS.get()) {
            offsetNegativeModifiers(player);
        }
    }

    /**
     * 把 ADDITION 类负属性修饰符的总和抵消为 0（用一个 ADDITION 固定 UUID 修饰符）。
     *
     * <p>每 tick 重新算一遍，因为药水 / 其它 mod 可能随时增减修饰符；不能缓存。
     * 用固定 UUID 替换同 id 原修饰符，避免反复添加。
     */
    static void offsetNegativeModifiers(ServerPlayer player) {
        // Walks the whole attribute registry; attributes the player lacks return null and are
        // skipped.
        for (Attribute attr : ForgeRegistries.ATTRIBUTES) {
            AttributeInstance inst = player.m_21051_(attr);
            if (inst == null) continue;
            AttributeModifier existing = inst.m_22111_(OFFSET_MODIFIER_ID);
            // 只算其它来源的负修饰符（自己的 offset 不要算进去，否则下一 tick 会把自己抵消）。
            double foreignSum = 0.0;
            for (AttributeModifier m : inst.m_22122_()) {
                // The current offset is excluded by identity. It is never negative anyway, so the
                // sign check would also skip it.
                if (m == existing) continue;
                // Only ADDITION modifiers can be offset by a flat ADDITION amount.
                if (m.m_22217_() != AttributeModifier.Operation.ADDITION) continue;
                // Zero and positive amounts never count, so the offset can only raise a value back
                // up, never lower it.
                if (m.m_22218_() >= 0) continue;
                if (isOurModifierName(m.m_22214_())) continue;
                foreignSum += m.m_22218_();
            }
            // Worked: foreign modifiers of -2 and -0.5 give foreignSum -2.5 and want 2.5; with no
            // foreign negatives, want is 0.
            double want = -foreignSum; // 负数总和 → 抵消到 0
            // An offset already within 1e-6 of the target is kept, so a steady state does no
            // remove or add on each tick.
            if (existing != null && Math.abs(existing.m_22218_() - want) < 1.0e-6) continue;
            // 需要更新：先删旧的（可能 amount 已经变了），再按新 amount 添加。
            if (existing != null) inst.m_22120_(OFFSET_MODIFIER_ID);
            // When want is 0 the old offset is only removed, and no modifier is left behind.
            if (want > 1.0e-6) {
                inst.m_22118_(new AttributeModifier(
                        OFFSET_MODIFIER_ID, OFFSET_MODIFIER_NAME, want, AttributeModifier.Operation.ADDITION));
            }
        }
    }

    /** 名字以 eternity: / eternity_ 开头的修饰符视为本 mod 自己的，不参与抵消。 */
    static boolean isOurModifierName(String name) {
        // A prefix check only; null names count as foreign. OFFSET_MODIFIER_NAME itself matches
        // the "eternity:" prefix.
        return name != null && (name.startsWith("eternity:") || name.startsWith("eternity_"));
    }

    /**
     * 续费所有有效条目的 duration。可以随时安全调用。
     * 已有且等级足够的，直接把 duration 拉回 durationTicks()；否则重新添加效果。
     * @return 本次重新添加的条目数
     */
    public static int topUp(ServerPlayer player) {
        // hideIcons feeds the last two constructor flags below, and both of them get its inverse.
        boolean hideIcons = EternityConfig.FIRST_LIGHT_HIDE_ICONS.get();
        int full = durationTicks();
        int applied = 0;
        for (MobEffect effect : resolveEffects()) {
            MobEffectInstance current = player.m_21124_(effect);
            int amp = amplifierFor(effect);
            // 已挂好：直接把 duration 写回 `full`。
            if (current != null && current.m_19564_() >= amp) {
                if (refreshDuration(current, full)) {
                    continue;
                }
                // duration 直写失败 → 退回重新添加效果。
            }
            // Reached when the effect is missing, weaker than wanted, or the duration write
            // failed. The effect is then reapplied at full duration with the wanted amplifier.
            player.m_7292_(new MobEffectInstance(effect, full, amp, false, !hideIcons, !hideIcons));
            applied++;
        }
        return applied;
    }

    // 反射直写 duration 字段（开发名与 SRG 名都尝试）。
    private static final Field DURATION_FIELD = findDurationField();

    private static Field findDurationField() {
        // Names are tried in order, and the first declared field found is made accessible. The
        // lookup runs once, when DURATION_FIELD is initialised at class load.
        for (String name : new String[]{"duration", "f_19503_"}) {
            try {
                Field f = MobEffectInstance.class.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (Throwable ignored) {}
        }
        // If neither field exists, refreshDuration always returns false, and topUp reapplies every
        // listed effect on each tick.
        return null;
    }

    /** 直接写 duration 字段。失败返回 false，由调用方降级。 */
    public static boolean refreshDuration(MobEffectInstance inst, int ticks) {
        if (DURATION_FIELD == null || inst == null) return false;
        try {
            DURATION_FIELD.setInt(inst, ticks);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 反射 duration 写入是否可用。 */
    public static boolean canRefreshDurationDirectly() {
        return DURATION_FIELD != null;
    }

    public static boolean carriesFirstLight(ServerPlayer player) {
        // A null item handle means nobody counts as carrying First Light.
        if (ModItems.FIRST_LIGHT == null) return false;
        Item wanted = ModItems.FIRST_LIGHT.get();
        if (player.m_21205_().m_150930_(wanted)) return true;
        if (player.m_21206_().m_150930_(wanted)) return true;
        // After the two held stacks, inventory slots are scanned by index until one matches.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(wanted)) return true;
        }
        return false;
    }

    /**
     * 解析配置里的效果列表，条目格式为「命名空间:路径」；
     * 路径为 * 时取该命名空间下所有正面效果。无效条目跳过，结果去重。
     */
    public static List<MobEffect> resolveEffects() {
        List<MobEffect> out = new ArrayList<>();
        List<? extends String> entries;
        try {
            entries = EternityConfig.FIRST_LIGHT_EFFECTS.get();
        } catch (Throwable t) {
            return out;
        }
        for (String raw : entries) {
            if (raw == null || raw.isBlank()) continue;
            String entry = raw.trim();
            int colon = entry.indexOf(':');
            // colon <= 0 drops entries with no colon or an empty namespace, such as "speed" or
            // ":speed".
            if (colon <= 0) continue;
            String namespace = entry.substring(0, colon);
            String path = entry.substring(colon + 1);
            // "ns:*" adds every registered beneficial effect whose id namespace equals ns.
            if ("*".equals(path)) {
                for (MobEffect effect : ForgeRegistries.MOB_EFFECTS) {
                    ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
                    if (id != null && id.m_135827_().equals(namespace)
                            && effect.m_19483_() == MobEffectCategory.BENEFICIAL && !out.contains(effect)) {
                        out.add(effect);
                    }
                }
                continue;
            }
            // Other entries are looked up by exact id, and unknown ids give null and are skipped.
            // The contains checks keep config order while dropping duplicates, e.g. an effect
            // listed alone and also covered by a "*" entry.
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(namespace, path));
            if (effect != null && !out.contains(effect)) {
                out.add(effect);
            }
        }
        return out;
    }

    // ============================== 附伤 ==============================

    /** 每个正面效果带来的伤害加成 = 5%。 */
    public static final float BONUS_PER_EFFECT = 0.05f;
    /** 伤害加成上限。 */
    public static final float MAX_DAMAGE_MULTIPLIER = 3.0f;

    /** 热寂 DamageType 的注册 key。 */
    public static final ResourceKey<DamageType> HEAT_DEATH_DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_,
            new ResourceLocation("eternity", "heat_death"));

    /**
     * 构造热寂（Heat Death）的 DamageSource，攻击者为 attacker。
     */
    public static DamageSource heatDeathSource(Level level, LivingEntity attacker) {
        Holder.Reference<DamageType> holder = level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(HEAT_DEATH_DAMAGE);
        return new DamageSource(holder, attacker);
    }

    /**
     * 攻击倍率 = 1 + 5% × 正面效果数，上限 {@link #MAX_DAMAGE_MULTIPLIER}。
     */
    public static float damageMultiplier(ServerPlayer player) {
        // Worked: 10 beneficial effects give 1 + 0.05 × 10 = 1.5; 40 or more reach the 3.0 cap.
        int beneficial = 0;
        for (MobEffectInstance inst : player.m_21220_()) {
            if (inst.m_19544_().m_19486_()) beneficial++;
        }
        return Math.min(MAX_DAMAGE_MULTIPLIER, 1.0f + BONUS_PER_EFFECT * beneficial);
    }

    /** 当前玩家身上的正面效果数量。 */
    public static int beneficialEffectCount(ServerPlayer player) {
        // Counts the same way as damageMultiplier, but without the scaling or the cap.
        int count = 0;
        for (MobEffectInstance inst : player.m_21220_()) {
            if (inst.m_19544_().m_19486_()) count++;
        }
        return count;
    }

    /**
     * 主手持初光的玩家直接命中时：原伤害 × 攻击倍率，取消原事件，
     * 再分成两段各 50% 的穿透伤害：
     * <ul>
     *   <li>撕裂</li>
     *   <li>热寂</li>
     * </ul>
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onFirstLightMelee(LivingHurtEvent event) {
        EventListenerGuard.run("FirstLightEvents.onFirstLightMelee", () -> onFirstLightMeleeInner(event));
    }

    private static void onFirstLightMeleeInner(LivingHurtEvent event) {
        // 跳过本方法自己打出的撕裂 / 热寂伤害，避免递归。
        DamageSource src = event.getSource();
        // The two pierce calls below deal heat-death and rend damage. Returning on those sources
        // stops them from re-entering this listener.
        if (src.m_276093_(HEAT_DEATH_DAMAGE)) return;
        if (Riftstring.isRend(src)) return;
        // Only hits whose source's m_7640_ entity is a server player with First Light in the main
        // hand are handled.
        if (!(src.m_7640_() instanceof ServerPlayer player)) return;
        if (!player.m_21205_().m_150930_(ModItems.FIRST_LIGHT.get())) return;
        LivingEntity target = event.getEntity();
        // Self-hits and targets outside a ServerLevel keep the normal damage path.
        if (target == player) return;
        if (!(target.m_9236_() instanceof ServerLevel sl)) return;

        // Worked: a 10-damage hit at multiplier 1.5 becomes 15, which then lands as two pierces of
        // 7.5.
        float originalFinal = event.getAmount() * damageMultiplier(player);
        // 取消原版 hit，改由两段穿透伤害结算。
        event.setCanceled(true);
        // Because the event is cancelled first, the original hurt never applies; the full
        // multiplied amount arrives only through the two halves.
        float half = originalFinal / 2f;
        // 撕裂
        PiercingDamage.pierce(Riftstring.source(sl, player), target, half, "初光·撕裂", PiercingDamage.levelFor(player, target));
        // 热寂
        PiercingDamage.pierce(heatDeathSource(sl, player), target, half, "初光·热寂", PiercingDamage.levelFor(player, target));
    }
}
