/*
 * Turns melee swings of configured golem mobs into attack-animation packets on the server side,
 * and keeps per-entity timing for them. Calls enter either through onGoalSwing, which reflectively
 * pulls the Mob and its interval out of an AI goal, or through the shorter trigger overloads. Both
 * paths end in the four-argument trigger, which drops repeats within a tick, advances a combo
 * counter, picks an animation and, when enabled, records a hit window. Four UUID-keyed concurrent
 * maps hold that state; shouldSuppressVanillaSwing and hitTickForSwing read it back, evictIfBig
 * trims it and clearRuntimeState wipes it. Interval math has two modes, switched on by a flag that
 * recalcIntervalFrom sets.
 */
package cn.ixvemex.generated.mod68c4e07a;

import cn.ixvemex.generated.mod68c4e07a.network.AnimNetwork;
import cn.ixvemex.generated.mod68c4e07a.network.AttackAnimPacket;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.PacketDistributor;

/**
 * 傀儡战斗动画兼容层：Goal 挥击注入 {@link #onGoalSwing} 与兜底 {@link #trigger} 解析动画
 * （武器属性 → 拳套属性 → 默认动画）、维护连击与挥手命中窗口，并向客户端发送攻击动画包；
 * 另提供攻速间隔覆写 {@link #recalcIntervalFrom} 与原版挥手压制判定 {@link #shouldSuppressVanillaSwing}。
 *
 * <p>条件门：{@code modulargolems} 已加载、兼容与动画开关均开启，且实体命中 {@link #isTargetGolem}。
 */
public final class GolemCompatHooks {

    /**
     * Private, so the class is used only through its static members.
     */
    private GolemCompatHooks() {
    }

    /** 反射取 Goal 中的 Mob 字段 / 间隔方法（按类缓存）；FIELD_ABSENT=没这字段，METHOD_ABSENT=没这方法。 */
    private static final Map<Class<?>, Field> GOLEM_FIELD_CACHE = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> INTERVAL_METHOD_CACHE = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap refuses null values, and computeIfAbsent stores nothing when the mapping
     * function returns null, so a class with no match would be rescanned on every call. Mapping
     * such a class to these non-null markers caches the miss, and callers test for it by identity.
     */
    private static final Field FIELD_ABSENT;
    private static final Method METHOD_ABSENT;
    /** 哨兵字段（{@link #FIELD_ABSENT} 通过反射取它）。 */
    @SuppressWarnings("unused")
    private static final Object SENTINEL = new Object();

    static {
        try {
            // Both markers are looked up from this class's own declared members; if either lookup
            // fails, class initialization fails with IllegalStateException.
            FIELD_ABSENT = GolemCompatHooks.class.getDeclaredField("SENTINEL");
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
        try {
            METHOD_ABSENT = GolemCompatHooks.class.getDeclaredMethod("SENTINEL_M");
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 哨兵方法（{@link #METHOD_ABSENT} 通过反射取它）。 */
    @SuppressWarnings("unused")
    private static void SENTINEL_M() {
    }

    /** 每实体上次触发游戏刻（防同 tick 双发），超上限时周期清理。 */
    private static final Map<UUID, Long> LAST_TRIGGER = new ConcurrentHashMap<>();
    /** 每实体最近一次代发挥手的 gameTime：{@link #trigger} 登记，供 {@link #shouldSuppressVanillaSwing}
     *  判断原版此刻的挥手是否为重复包。 */
    private static final Map<UUID, Long> ANIM_SENT = new ConcurrentHashMap<>();
    /** 压制窗口（tick）：原版挥手距上次代发 ≤ 此值才视为重复。 */
    private static final long SWING_SUPPRESS_WINDOW = 1L;

    /** 每实体挥手窗口 [start, hitTick, consumed]（游戏刻）；命中 tick 只被消费一次。 */
    private static final Map<UUID, long[]> SWING_TIMING = new ConcurrentHashMap<>();
    /** 每实体最近 combo 状态 [comboCount, lastTriggerGameTime, windowTicks]。 */
    private static final Map<UUID, long[]> COMBO = new ConcurrentHashMap<>();
    /** combo 窗口 = max(20, round(interval × {@link #COMBO_RESET_RATE}))。 */
    private static final double COMBO_RESET_RATE = 3.0;

    /** 攻速覆写已生效标记：{@link #recalcIntervalFrom} 命中后置 true，{@link #attributeInterval} 据此改走 {@link #uncappedInterval}。 */
    private static volatile boolean intervalMixinLanded = false;

    /**
     * Goal 实际挥击时的注入入口：取出 Goal 持有的傀儡，按 Goal 的近战间隔触发动画。
     */
    public static void onGoalSwing(Object goal) {
        // Any throwable, including reflection failures, is logged through debug and swallowed, so
        // the goal that calls in keeps running.
        try {
            Object carrier = extractGolem(goal);
            if (carrier instanceof Mob mob && isTargetGolem(mob)) {
                int interval = meleeInterval(goal, mob);
                // realSwing=true skips the distance filter in trigger. The target is whatever
                // m_5448_ returns; a null target is fine, because trigger reads it only inside the
                // distance filter.
                trigger(mob, mob.m_5448_(), interval, true);
            }
        } catch (Throwable t) {
            debug("Goal 挥击注入处理异常: %s", t);
        }
    }

    public static void trigger(Mob golem, LivingEntity target) {
        // The fallback overloads pass realSwing=false, so the distance filter applies; this
        // overload derives the interval from the attack-speed attribute.
        trigger(golem, target, attributeInterval(golem), false);
    }

    public static void trigger(Mob golem, LivingEntity target, int intervalTicks) {
        trigger(golem, target, intervalTicks, false);
    }

    /**
     * 触发一次攻击动画：同 tick 去重、推进连击、解析动画、登记挥手命中窗口并发包。
     * realSwing=false（兜底路径）时按距离过滤。
     */
    public static void trigger(Mob golem, LivingEntity target, int intervalTicks, boolean realSwing) {
        // Each guard returns silently, and none of them touches the maps. Calls also stop when
        // GolemDamageScheduler.isExecutingFor reports true for this golem.
        if (golem.m_9236_().f_46443_) return;
        if (GolemDamageScheduler.isExecutingFor(golem)) return;
        if (!ModList.get().isLoaded("modulargolems")) return;
        if (!Boolean.TRUE.equals(AnimConfig.ENABLE_MODULARGOLEMS_COMPAT.get())
                || !Boolean.TRUE.equals(AnimConfig.ENABLE_BETTERCOMBAT_ANIMATIONS.get())) return;
        if (!isTargetGolem(golem)) return;
        long gameTime = golem.m_9236_().m_46467_();
        double rangeMult = AnimConfig.MOB_BEGIN_ATTACK_RANGE_MULTIPLIER.get();
        // Worked number: a multiplier of 1.5 gives limit 9.0, so any m_20280_ value above 81.0 is
        // skipped. A multiplier of 0 or less turns the filter off.
        if (!realSwing && rangeMult > 0 && target != null) {
            double limit = 6.0 * rangeMult;
            if (golem.m_20280_(target) > limit * limit) {
                debug("跳过（兜底路径距离过滤）：%s 距目标 %.1f > %.1f 格",
                        golem.m_7755_().getString(), Math.sqrt(golem.m_20280_(target)), limit);
                return;
            }
        }
        // put records this tick and returns the previous value, so a second call in the same game
        // tick exits here. The tick is recorded even when a later step returns early.
        Long last = LAST_TRIGGER.put(golem.m_20148_(), gameTime);
        if (last != null && last == gameTime) return;
        // The interval is clamped to 1..400 ticks. The combo window is three intervals but at
        // least 20: interval 5 gives window 20, interval 12 gives 36.
        int interval = Math.max(1, Math.min(intervalTicks, 400));
        long window = Math.max(20L, Math.round(interval * COMBO_RESET_RATE));
        // compute is atomic per key. The gap is tested against the window stored in the old entry:
        // with a last trigger at 100 and a window of 36, a call at 130 raises the count, while a
        // call at 140 restarts it at 1.
        long[] cs = COMBO.compute(golem.m_20148_(), (id, v) -> {
            if (v != null && gameTime - v[1] <= v[2]) return new long[]{v[0] + 1, gameTime, window};
            return new long[]{1, gameTime, window};
        });
        // The index is zero-based, so the first swing of a chain asks the resolver for entry 0.
        int comboIndex = (int) (cs[0] - 1);
        ItemStack weapon = golem.m_21205_();
        String animation = null;
        float upswing = 1.0F;
        boolean twoHanded = false;
        String source = "武器属性";
        // Resolution order is weapon attributes, then unarmed attributes (only when the weapon
        // resolves to null and the fist option is on), then the configured default; source only
        // feeds the log.
        BetterCombatBridge.ResolvedWeapon resolved = BetterCombatBridge.resolve(weapon);
        if (resolved == null && Boolean.TRUE.equals(AnimConfig.USE_FIST_ANIM_WHEN_NO_WEAPON.get())) {
            resolved = UnarmedCombatAttributes.resolve();
            source = "拳套属性";
        }
        if (resolved != null) {
            animation = resolved.animationFor(comboIndex);
            upswing = resolved.upswingFor(comboIndex);
            twoHanded = resolved.twoHanded();
        }
        // An empty animation from the resolver also falls through to the default. A blank default
        // returns without sending a packet or recording a hit window, though LAST_TRIGGER and
        // COMBO have already been updated.
        if (animation == null || animation.isEmpty()) {
            String fallback = AnimConfig.DEFAULT_ANIMATION.get();
            if (fallback == null || fallback.isBlank()) {
                debug("跳过：%s 未给出动画（武器=%s，拳套回退=%b）",
                        source, weapon, Boolean.TRUE.equals(AnimConfig.USE_FIST_ANIM_WHEN_NO_WEAPON.get()));
                return;
            }
            animation = fallback.trim();
            source = "default_animation";
        }
        int delay = AnimConfig.MOB_BEGIN_ATTACK_DELAY.get();
        // Stamped on every sent animation, so shouldSuppressVanillaSwing can match a vanilla swing
        // in this tick or the next.
        ANIM_SENT.put(golem.m_20148_(), gameTime);
        // Each new window starts unconsumed and replaces whatever window the golem had before,
        // consumed or not.
        if (Boolean.TRUE.equals(AnimConfig.DELAY_DAMAGE_UNTIL_HIT_FRAME.get())) {
            SWING_TIMING.put(golem.m_20148_(),
                    new long[]{gameTime, computeHitTick(gameTime, delay, interval, upswing), 0L});
        }
        // The packet goes to everyone tracking the golem, plus the golem itself, and identifies
        // the golem by m_19879_ rather than the UUID key the maps use.
        AnimNetwork.INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> golem),
                new AttackAnimPacket(golem.m_19879_(), animation, upswing, delay, twoHanded, interval));
        debug("触发动画: entity=%s id=%d anim=%s src=%s upswing=%.2f interval=%d combo=%d delay=%d twoHanded=%b",
                golem.m_7755_().getString(), golem.m_19879_(), animation, source, upswing, interval, comboIndex,
                delay, twoHanded);
        evictIfBig(gameTime);
    }

    /** 原版挥手是否为刚代发过的重复挥手（距代发 ≤ {@link #SWING_SUPPRESS_WINDOW}）。 */
    public static boolean shouldSuppressVanillaSwing(LivingEntity entity) {
        // Example: an animation sent at tick 500 suppresses a vanilla swing at tick 500 or 501,
        // but not at 502.
        if (entity.m_9236_().f_46443_) return false;
        if (!Boolean.TRUE.equals(AnimConfig.SUPPRESS_VANILLA_SWING.get())) return false;
        if (!isTargetGolem(entity)) return false;
        Long sent = ANIM_SENT.get(entity.m_20148_());
        return sent != null && entity.m_9236_().m_46467_() - sent <= SWING_SUPPRESS_WINDOW;
    }

    /** 命中 tick = 当前刻 + 延迟 + 前摇（interval × upswing × 倍率，至少 1）+ 偏移，且不早于下一刻。 */
    private static long computeHitTick(long gameTime, int delayTicks, int interval, float upswing) {
        // The upswing is clamped to 0..1 and then scaled. With a multiplier of 1 and an offset of
        // 0, interval 20, upswing 0.5 and delay 2 at gameTime 1000 give 10 upswing ticks and a hit
        // at 1012.
        double rate = Math.max(0.0, Math.min(1.0, upswing)) * BetterCombatBridge.upswingMultiplier();
        long upswingTicks = Math.round(Math.max(1, interval) * rate);
        // Keeps the upswing within 1..interval ticks even when the multiplier pushes the rate
        // above 1 or rounding gives 0.
        upswingTicks = Math.max(1L, Math.min(Math.max(1, interval), upswingTicks));
        int offset = AnimConfig.HIT_FRAME_OFFSET_TICKS.get();
        long hit = gameTime + Math.max(0, delayTicks) + upswingTicks + offset;
        // A negative offset can pull the hit below gameTime+1; this floor keeps the hit off the
        // trigger tick itself.
        return Math.max(gameTime + 1L, hit);
    }

    /** 当前刻落在挥手窗口内且未消费时返回命中 tick 并标记已消费，否则返回 -1。 */
    public static long hitTickForSwing(Mob golem, long nowGameTime) {
        // The array is changed in place, so at most one call per window gets the hit tick. With a
        // window of [1000, 1012, 0], a call at 1005 returns 1012 and marks it consumed; a call at
        // 1013 gets -1 and leaves the window unconsumed.
        long[] t = SWING_TIMING.get(golem.m_20148_());
        if (t != null && t[1] > 0 && t[2] == 0) {
            if (nowGameTime >= t[0] && nowGameTime <= t[1]) {
                t[2] = 1L;
                return t[1];
            }
            return -1L;
        }
        return -1L;
    }

    /** Goal 自带 getMeleeInterval 时用它，否则按攻速属性算。 */
    private static int meleeInterval(Object goal, Mob golem) {
        // Searches for a no-argument getMeleeInterval from the goal class up to, but not
        // including, Object. Non-public matches are made accessible, and the result is cached per
        // class.
        Method m = INTERVAL_METHOD_CACHE.computeIfAbsent(goal.getClass(), c -> {
            for (Class<?> cur = c; cur != null && cur != Object.class; cur = cur.getSuperclass()) {
                try {
                    Method found = cur.getDeclaredMethod("getMeleeInterval");
                    if (!Modifier.isPublic(found.getModifiers())) found.setAccessible(true);
                    return found;
                } catch (NoSuchMethodException ignored) {
                }
            }
            return METHOD_ABSENT;
        });
        if (m != METHOD_ABSENT) {
            try {
                // If invoke throws or returns a non-Integer or null, the attribute interval is
                // used. The value is not clamped here; trigger clamps it.
                return (Integer) m.invoke(goal);
            } catch (Throwable ignored) {
            }
        }
        return attributeInterval(golem);
    }

    /**
     * 攻速间隔覆写入口：算好返回非负间隔，不处理或算不动返回 -1。
     */
    public static int recalcIntervalFrom(Object goal) {
        // -1 tells the caller to keep its own value. The flag set below only ever turns on, so
        // from then on attributeInterval also uses the uncapped formula while the option stays on;
        // unarmed is computed only for the log line.
        if (!Boolean.TRUE.equals(AnimConfig.FIX_GOLEM_ATTACK_SPEED.get())) return -1;
        try {
            Object golem = extractGolem(goal);
            if (!(golem instanceof LivingEntity le) || !isTargetGolem(le)) return -1;
            intervalMixinLanded = true;
            boolean unarmed = isUnarmedAttack(le);
            int v = uncappedInterval(le);
            debug("攻速覆写：interval=%d speed=%.2f unarmed=%b", v, le.m_21133_(Attributes.f_22283_), unarmed);
            return v;
        } catch (Throwable t) {
            debug("攻速覆写计算失败: %s", t);
            return -1;
        }
    }

    /**
     * 按攻速计算挥砍间隔（攻速不封顶于 1，可短于 20 tick）。
     */
    private static int uncappedInterval(LivingEntity e) {
        // The speed is capped by MAX_GOLEM_ATTACK_SPEED when that is positive, then scaled, scaled
        // again when unarmed, floored at 0.05 and turned into ceil(20/speed). Speed 1.6 with scale
        // 1 gives 13 ticks; the floor caps the result at 400.
        double speed = e.m_21133_(Attributes.f_22283_);
        if (!Double.isFinite(speed) || speed <= 0) return 20;
        double cap = AnimConfig.MAX_GOLEM_ATTACK_SPEED.get();
        if (cap > 0) speed = Math.min(speed, cap);
        speed = Math.max(0.05, speed * speedScale());
        if (isUnarmedAttack(e)) {
            speed = Math.max(0.05, speed * unarmedSpeedScale());
        }
        return Math.max(1, (int) Math.ceil(20.0 / speed));
    }

    private static double unarmedSpeedScale() {
        double s = AnimConfig.UNARMED_ATTACK_SPEED_SCALE.get();
        // A non-finite config value falls back to 1.0; any other value is clamped to 0.05..4.0,
        // the same as in speedScale.
        if (!Double.isFinite(s)) return 1.0;
        return Math.max(0.05, Math.min(4.0, s));
    }

    /**
     * 拳头攻击判定：主手为空 → 徒手；启用拳套回退且 BetterCombat 无此武器档案时也算"用拳"。
     */
    public static boolean isUnarmedAttack(LivingEntity e) {
        ItemStack main = e.m_21205_();
        // A main-hand stack for which m_41619_ is true counts as unarmed whatever the options say.
        if (main.m_41619_()) return true;
        if (!Boolean.TRUE.equals(AnimConfig.USE_FIST_ANIM_WHEN_NO_WEAPON.get())) return false;
        // Without the bridge, a held item never counts as unarmed, even with the fist option on.
        if (!BetterCombatBridge.isAvailable()) return false;
        // 返 null = 无武器档案，视作徒手
        return BetterCombatBridge.resolve(main) == null;
    }

    private static double speedScale() {
        double s = AnimConfig.GOLEM_ATTACK_SPEED_SCALE.get();
        if (!Double.isFinite(s)) return 1.0;
        return Math.max(0.05, Math.min(4.0, s));
    }

    /**
     * 兜底路径的挥砍间隔：攻速≥1 封顶为 20 tick；<1 拉长间隔（如 0.75→27 tick）。
     *
     * <p>攻速覆写已生效（{@link #intervalMixinLanded}）且开关开启时改走 {@link #uncappedInterval}（攻速>1 也生效）。
     */
    private static int attributeInterval(Mob golem) {
        // Without the override, speed is capped at 1: speed 2.0 yields 20 ticks and 0.75 yields
        // ceil(26.67) = 27. A non-finite or non-positive speed, or any exception, yields 20.
        try {
            double speed = golem.m_21133_(Attributes.f_22283_);
            if (!Double.isFinite(speed) || speed <= 0) return 20;
            if (intervalMixinLanded && Boolean.TRUE.equals(AnimConfig.FIX_GOLEM_ATTACK_SPEED.get())) {
                return uncappedInterval(golem);
            }
            return (int) Math.ceil(20.0 / Math.min(1.0, speed));
        } catch (Throwable t) {
            return 20;
        }
    }

    /**
     * 固定黑名单：类层级中任一类的全名或简单名在此列表内的傀儡不处理。
     */
    private static final Set<String> BLACKLIST_GOLEM_CLASS_NAMES = Set.of(
            "dev.xkmc.modulargolems.content.entity.metalgolem.MetalGolemEntity",
            "dev.xkmc.modulargolems.content.entity.dog.DogGolemEntity",
            // 简单名匹配
            "MetalGolemEntity", "DogGolemEntity"
    );

    /** 黑名单兜底：实体 type id path 含任一子串的也视为黑名单。 */
    private static final Set<String> BLACKLIST_GOLEM_TYPE_ID_HINTS = Set.of(
            "metal_golem", "metalgolem", "dog_golem", "doggolem"
    );

    private static boolean isBlacklistedGolem(Entity entity) {
        // 1) 类名（含超类）黑名单
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            // Tests both the qualified and the simple name at every level, so subclasses of listed
            // classes are caught, as is any class that shares a listed simple name.
            String name = c.getName();
            if (BLACKLIST_GOLEM_CLASS_NAMES.contains(name) || BLACKLIST_GOLEM_CLASS_NAMES.contains(c.getSimpleName())) {
                return true;
            }
        }
        // 2) type id path 子串兜底
        try {
            // The path is lowercased and tested for substrings; a failed lookup is ignored, so the
            // entity passes this step.
            ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
            if (id != null) {
                String path = id.m_135815_().toLowerCase(Locale.ROOT);
                for (String hint : BLACKLIST_GOLEM_TYPE_ID_HINTS) {
                    if (path.contains(hint)) return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * 目标傀儡：不在黑名单，且类层级中任一类名在配置的类过滤列表（逗号分隔）内。
     */
    public static boolean isTargetGolem(Entity entity) {
        // The blacklist wins over the filter. Unlike the blacklist, the filter matches only fully
        // qualified names, and an empty filter matches nothing.
        if (isBlacklistedGolem(entity)) return false;
        String raw = AnimConfig.GOLEM_CLASS_FILTER.get();
        if (raw == null) return false;  // 防 null
        // Reparsed only when the raw string changes: entries are trimmed and empty ones dropped,
        // so " a.B, ,c.D" becomes [a.B, c.D].
        if (!raw.equals(lastFilterRaw)) {
            List<String> parsed = new ArrayList<>();
            for (String s : raw.split(",")) {
                String t = s.trim();
                if (!t.isEmpty()) parsed.add(t);
            }
            filterClasses = parsed;
            lastFilterRaw = raw;
        }
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (filterClasses.contains(c.getName())) return true;
        }
        return false;
    }

    private static List<String> filterClasses = List.of();
    /**
     * Starts null, so the first non-null config string always causes a parse.
     */
    private static String lastFilterRaw = null;

    private static Object extractGolem(Object goal) throws Exception {
        Field f = findGolemField(goal.getClass());
        // Returns null when the class has no instance field of Mob type; callers treat null as
        // "not a golem" through instanceof.
        return f != null && f != FIELD_ABSENT ? f.get(goal) : null;
    }

    private static Field findGolemField(Class<?> goalClass) {
        // Takes the first non-static field whose declared type is Mob or a subtype, scanning from
        // the goal class upward; within one class, the order is whatever getDeclaredFields
        // returns.
        return GOLEM_FIELD_CACHE.computeIfAbsent(goalClass, c -> {
            for (Class<?> cur = c; cur != null && cur != Object.class; cur = cur.getSuperclass()) {
                for (Field f : cur.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    // 取首个 Mob 类型（含其派生类型）的实例字段
                    if (Mob.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        return f;
                    }
                }
            }
            return FIELD_ABSENT;
        });
    }

    private static void evictIfBig(long gameTime) {
        // Each map is trimmed only after it grows past 1024 entries, dropping entries whose stored
        // tick is more than 200 behind. COMBO is trimmed only together with LAST_TRIGGER.
        if (LAST_TRIGGER.size() > 1024) {
            Iterator<Map.Entry<UUID, Long>> it = LAST_TRIGGER.entrySet().iterator();
            while (it.hasNext()) if (gameTime - it.next().getValue() > 200) it.remove();
            COMBO.entrySet().removeIf(e -> gameTime - e.getValue()[1] > 200);
        }
        if (ANIM_SENT.size() > 1024) ANIM_SENT.entrySet().removeIf(e -> gameTime - e.getValue() > 200);
        // Hit windows age from their start tick t[0], not from the hit tick.
        if (SWING_TIMING.size() > 1024) SWING_TIMING.entrySet().removeIf(e -> gameTime - e.getValue()[0] > 200);
    }

    /**
     * 清空所有 in-memory 运行时 map。
     */
    public static void clearRuntimeState() {
        // The reflection caches, the parsed filter and intervalMixinLanded are left untouched.
        LAST_TRIGGER.clear();
        ANIM_SENT.clear();
        COMBO.clear();
        SWING_TIMING.clear();
    }

    public static void debug(String fmt, Object... args) {
        if (!Boolean.TRUE.equals(AnimConfig.DEBUG_LOGGING.get())) return;
        String msg;
        try {
            // With no args, fmt is logged verbatim, so a stray % in it cannot fail formatting.
            msg = (args == null || args.length == 0) ? fmt : String.format(fmt, args);
        } catch (RuntimeException e) {
            // 格式/参数不匹配时别静默吞日志——退回拼接原始 fmt + args
            StringBuilder sb = new StringBuilder(fmt);
            if (args != null) for (Object a : args) sb.append(" | ").append(a);
            msg = sb.toString();
        }
        GolemCombatAnimFix.LOGGER.info("[GolemAnimFix] " + msg);
    }
}
