/*
 * Emits flame particles at a boss's weapon tips on the client, once per rendered frame.
 * onRenderLevel resolves the particle types once and picks living entities near the camera whose
 * type passes the flame-target check. It reads each boss's held weapon by reflection and hands
 * each matching weapon group to emitGroup, which gets tip points from WeaponTracker and passes
 * each one to emitTip. Group and tip state share one Slot map keyed by entity UUID plus indices,
 * and the particle count comes from tip speed times elapsed time through a fractional accumulator.
 * Slots unseen for two seconds are dropped, and clearCaches resets all static state.
 */
package cn.ixvemex.generated.ignis_bladetrail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Boss 武器拖尾粒子效果管理器
 * <p>
 * 在 Boss 武器刀尖位置按挥动速度直接 addParticle 生成火焰粒子。
 * <p>
 * 粒子来源优先级:
 * 1. cataclysm:cursed_flame / small_cursed_flame
 * 2. 扫描 cataclysm 命名空间里的 cursed / flame / fire 粒子
 * 3. 原版 SOUL_FIRE_FLAME + FLAME (兜底)
 */
public final class BossEffectManager {

    private BossEffectManager() {}

    /**
     * 一组武器粒子配置：只在 Boss 持有对应武器时采样，
     * 用各自的骨骼关键字取刀尖点。
     */
    private static final class WeaponGroup {
        final String name;
        final int weapon;        // 对应的武器值，与 getWeapon 返回值比较
        final String[] keywords; // 骨骼关键字
        WeaponGroup(String name, int weapon, String... keywords) {
            this.name = name; this.weapon = weapon; this.keywords = keywords;
        }
    }

    /**
     * 粒子按【武器类型】分组。每组单独走 WeaponTracker.weaponPoints
     * 采样，自己限定 keywords 范围，避免跨武器横跨拉线。
     */
    private static final WeaponGroup[] GROUPS = {
        // HALBERD: keywords=halberd/glaive
        new WeaponGroup("断魂战戟", 2, "halberd", "glaive"),
        // MACE: keywords=mace/hammer/warhammer
        new WeaponGroup("歼灭战锤", 0, "mace", "hammer", "warhammer"),
    };

    /** 每个武器组 / 刀尖点的速度与节流状态 */
    private static final class Slot {
        /**
         * Last tip position and its nanoTime stamp; null until the first sample, so a slot's first
         * frame yields zero speed.
         */
        Vec3 prev;
        long prevNanos;
        /**
         * Fractional particle carry-over: the whole part is emitted and subtracted, and the
         * remainder waits for later frames.
         */
        double acc;
        /**
         * Refreshed whenever the slot is touched; cleanup removes slots untouched for over two
         * seconds.
         */
        long lastSeenNanos;
        /** 该 slot 连续采不到可见刀尖点的次数，达阈值进入"忽略可见性"模式 */
        int hiddenStreak;
        /** 已判定为全隐藏，关闭可见性过滤 */
        boolean ignoreVisible;
    }

    /**
     * Group slots are keyed "<uuid>#g<index>" and use only the visibility fields and
     * lastSeenNanos; tip slots are keyed "<uuid>#g<index>#t<i>" and use the motion and accumulator
     * fields.
     */
    private static final Map<String, Slot> SLOTS = new HashMap<>();

    /** 实体类型 → 是否为火焰特效目标 的缓存 */
    private static final Map<ResourceLocation, Boolean> FLAME_MATCH_CACHE = new HashMap<>();
    /** 实体类 → getWeapon 方法的反射缓存（找不到时存 null） */
    private static final Map<Class<?>, java.lang.reflect.Method> WEAPON_METHOD = new HashMap<>();

    private static final Random RANDOM = new Random();

    // cursedFlame：主粒子（跟着武器骨骼画出火焰流）
    private static ParticleOptions cursedFlame;
    // smallCursedFlame：小粒子（同上，更细）
    private static ParticleOptions smallCursedFlame;
    private static boolean particlesResolved = false;

    /** 当前使用的粒子来源描述（诊断用） */
    private static String flameSource = null;

    // --- 诊断状态 ---
    private static boolean targetSeen = false;   // 本帧有没扫到 Boss 实体
    /**
     * Overwritten by each boss visited in a frame, so with several bosses it shows the last one;
     * -1 means getWeapon could not be read.
     */
    private static int lastWeapon = -1;           // 当前持有武器
    /**
     * Highest tip speed, in blocks per second, over all tips since the last window roll.
     */
    private static double lastSpeed = 0;          // 刀尖近期最大速度
    /**
     * Zeroed at each window roll, so it counts particles since the last roll rather than over a
     * sliding second.
     */
    private static int emittedRecent = 0;          // 近一秒发射的粒子数（近似）
    private static long emittedWindowStart = 0;

    /**
     * Also clears particlesResolved, so the next frame repeats the whole three-step particle
     * lookup.
     */
    public static void clearCaches() {
        SLOTS.clear();
        FLAME_MATCH_CACHE.clear();
        WEAPON_METHOD.clear();
        particlesResolved = false;
        flameSource = null;
        targetSeen = false;
        lastWeapon = -1;
        lastSpeed = 0;
        emittedRecent = 0;
        emittedWindowStart = 0;
    }

    // ===== 诊断 getter =====
    public static boolean targetSeen() { return targetSeen; }
    public static int weaponValue() { return lastWeapon; }
    public static double tipSpeed() { return lastSpeed; }
    public static int emittedLastSecond() { return emittedRecent; }
    /** 粒子解析状态: 0=尚未解析, -1=解析后无可用粒子, 1=成功 */
    public static int particleStatus() {
        if (!particlesResolved) return 0;
        return (cursedFlame == null && smallCursedFlame == null) ? -1 : 1;
    }
    /** 当前使用的粒子来源描述 */
    public static String flameSource() { return flameSource; }

    /** 实体类型是否为火焰特效目标（结果缓存） */
    public static boolean isFlameTarget(LivingEntity e) {
        // Cached per entity type id, so BladeTrailConfig.matchesFlame runs once per type until
        // clearCaches.
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType());
        Boolean cached = FLAME_MATCH_CACHE.get(id);
        if (cached == null) {
            cached = BladeTrailConfig.matchesFlame(id);
            FLAME_MATCH_CACHE.put(id, cached);
        }
        return cached;
    }

    /**
     * 解析要用的粒子 (只做一次)：先取 cataclysm cursed_flame 系粒子，
     * 找不到则扫描 cataclysm 命名空间，再不行用原版火粒子兜底。
     */
    private static void resolveParticles() {
        if (particlesResolved) return;
        // The flag is raised before any lookup, so a scan that finds nothing is not retried on
        // later frames.
        particlesResolved = true;

        // 1) 精确尝试 Cataclysm cursed_flame / small_cursed_flame
        cursedFlame = optionsOf("cataclysm", "cursed_flame");
        smallCursedFlame = optionsOf("cataclysm", "small_cursed_flame");
        // Either exact id is enough; a missing one stays null and spawnFlameParticle then uses the
        // other alone.
        if (cursedFlame != null || smallCursedFlame != null) {
            flameSource = "灾变粒子(cursed_flame/small_cursed_flame)";
            return;
        }

        // 2) 精确路径找不到 → 宽搜: 扫所有已注册粒子, cataclysm 命名空间里
        //    找路径含 "cursed" 或 "flame"/"fire" 的
        ParticleOptions first = null, second = null;
        String firstName = null, secondName = null;
        try {
            List<ResourceLocation> cursed = new ArrayList<>();
            List<ResourceLocation> flames = new ArrayList<>();
            // Paths containing "cursed" go only to the cursed list, even if they also contain
            // "flame"; lowercasing with Locale.ROOT makes the match case-insensitive.
            for (ResourceLocation id : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
                if (!"cataclysm".equals(id.getNamespace())) continue;
                String path = id.getPath().toLowerCase(Locale.ROOT);
                if (path.contains("cursed")) { cursed.add(id); continue; }
                if (path.contains("flame") || path.contains("fire")) flames.add(id);
            }
            // 优先 cursed 类
            for (ResourceLocation id : cursed) {
                // Tried in registry iteration order: the first usable id becomes the main
                // particle, the second the small one, and the loop then stops.
                ParticleOptions po = optionsOf(id);
                if (po == null) continue;
                if (first == null) { first = po; firstName = id.toString(); continue; }
                if (second == null) { second = po; secondName = id.toString(); break; }
            }
            // 没 cursed 的话找 flame 类当主粒子
            if (first == null) {
                // Flame-named ids only fill the main particle, so this tier leaves the small slot
                // null and every particle uses one type.
                for (ResourceLocation id : flames) {
                    ParticleOptions po = optionsOf(id);
                    if (po != null) { first = po; firstName = id.toString(); break; }
                }
            }
        } catch (Throwable ignored) {}

        if (first != null) {
            cursedFlame = first;
            smallCursedFlame = second;
            flameSource = "灾变粒子扫描命中: " + firstName +
                (secondName == null ? "" : " + " + secondName);
            return;
        }

        // 3) 兜底原版
        cursedFlame = net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME;
        smallCursedFlame = net.minecraft.core.particles.ParticleTypes.FLAME;
        flameSource = (cursedFlame == null && smallCursedFlame == null)
            ? "找不到任何可用粒子"
            : "原版火粒子兜底(没找到灾变诅咒焰)";
    }

    /**
     * 安全查粒子类型：用 Registry 查，找不到或不是 ParticleOptions 直接返回 null（不 crash）。
     */
    private static ParticleOptions optionsOf(String ns, String path) {
        return optionsOf(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(ns, path));
    }
    private static ParticleOptions optionsOf(ResourceLocation id) {
        try {
            // Any lookup failure or a type that is not ParticleOptions yields null, so callers
            // only need a null check.
            var type = BuiltInRegistries.PARTICLE_TYPE.get(id);
            if (type instanceof ParticleOptions po) return po;
        } catch (Throwable ignored) {}
        return null;
    }

    /** 反射调用 getWeapon 取 Boss 当前持有武器值。失败返回 -1 */
    private static int weaponOf(LivingEntity e) {
        // getMethod finds a public no-argument getWeapon, inherited ones included, once per
        // concrete class. A null is cached when it is absent, which is why containsKey is used.
        // Only an Integer result counts; anything else, or a failed invoke, gives -1.
        Class<?> c = e.getClass();
        java.lang.reflect.Method m;
        if (WEAPON_METHOD.containsKey(c)) m = WEAPON_METHOD.get(c);
        else {
            try { m = c.getMethod("getWeapon"); } catch (Throwable t) { m = null; }
            WEAPON_METHOD.put(c, m);
        }
        if (m == null) return -1;
        try {
            Object v = m.invoke(e);
            return v instanceof Integer ? (Integer) v : -1;
        } catch (Throwable t) { return -1; }
    }

    // ===== 渲染主入口 =====

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Works once per frame at the after-particles stage, and only while
        // BladeTrailConfig.flameActive() holds.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (!BladeTrailConfig.flameActive()) return;

        resolveParticles();
        if (cursedFlame == null && smallCursedFlame == null) return;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;

        long now = System.nanoTime();
        float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camPos = event.getCamera().getPosition();
        // Squared so that the per-entity check can use distanceToSqr; for example, renderDistance
        // 32 gives 1024.
        double maxDistSqr = BladeTrailConfig.renderDistance * BladeTrailConfig.renderDistance;

        // 1) 遍历可见实体，只认 Boss
        targetSeen = false;
        // Dead, invisible and out-of-range entities are skipped before the cached type check.
        for (Entity e : level.entitiesForRendering()) {
            if (!(e instanceof LivingEntity le)) continue;
            if (!le.isAlive() || le.isInvisible()) continue;
            if (le.distanceToSqr(camPos) > maxDistSqr) continue;
            if (!isFlameTarget(le)) continue;
            targetSeen = true;

            // 2) 取当前持有武器类型，用于分组过滤
            int weapon = weaponOf(le);
            lastWeapon = weapon;

            // 3) 每组粒子各自走一套 weaponPoints 采样 + 粒子生成
            for (int g = 0; g < GROUPS.length; g++) {
                emitGroup(level, le, g, pt, now, weapon);
            }
        }

        // 4) 统计上一秒发射数量（近似：每秒 roll 一次）
        rollEmittedWindow(now);
        // Both run every frame, even with no boss seen, so stale slots still expire and the window
        // still rolls.
        cleanup(now);
    }

    /**
     * 按武器组过滤 + 采样 + 发粒子。
     * 只采样与当前持有武器匹配的组，避免画无关武器的粒子（如持断魂时不画狼牙锤）。
     */
    private static void emitGroup(ClientLevel level, LivingEntity e, int groupIdx,
                                  float pt, long now, int weapon) {
        // For example, weapon 2 keeps only the halberd group (index 0) and weapon 0 only the mace
        // group. A value of -1 keeps both, because the check needs both values to be non-negative.
        WeaponGroup grp = GROUPS[groupIdx];
        // 该组只在指定武器时采样，防跨武器粒子横跨
        if (grp.weapon >= 0 && weapon >= 0 && grp.weapon != weapon) return;

        String gsKey = e.getUUID() + "#g" + groupIdx;
        Slot gslot = SLOTS.computeIfAbsent(gsKey, k -> new Slot());
        gslot.lastSeenNanos = now;

        // requireVisible = 该组没被判定为全隐藏才启用可见性过滤
        boolean requireVisible = !gslot.ignoreVisible;
        List<Vec3> tips = WeaponTracker.weaponPoints(e, pt, grp.keywords, requireVisible);
        // Counts consecutive frames in which the visible-only lookup found nothing. On the 601st,
        // the group switches to unfiltered lookup until its slot expires and retries once in the
        // same frame. A non-empty result resets the count.
        if (tips.isEmpty() && requireVisible) {
            // 可见性过滤全被裁光 → 累加 hiddenStreak，达阈值切换到忽略模式
            if (++gslot.hiddenStreak > 600) {
                gslot.ignoreVisible = true;
                tips = WeaponTracker.weaponPoints(e, pt, grp.keywords, false);
            }
        } else if (!tips.isEmpty()) {
            gslot.hiddenStreak = 0;
        }

        // Tip slots are keyed by list index, so the same index across frames is measured as one
        // moving point.
        for (int i = 0; i < tips.size(); i++) {
            emitTip(level, e, gsKey + "#t" + i, tips.get(i), pt, now);
        }
    }

    /** 每个刀尖点独立的速度/节流/发粒子逻辑 */
    private static void emitTip(ClientLevel level, LivingEntity e, String key,
                                Vec3 tip, float pt, long now) {
        Slot slot = SLOTS.computeIfAbsent(key, k -> new Slot());
        slot.lastSeenNanos = now;

        double speed = 0;
        double dt = 0;
        // Gaps under 0.4 ms and jumps of 16 blocks or more leave speed at 0. prev is still
        // updated, so the next frame measures from here.
        if (slot.prev != null) {
            dt = (now - slot.prevNanos) / 1e9;
            if (dt > 0.0004) {
                double d = tip.distanceTo(slot.prev);
                if (d < 16) speed = d / dt;
            }
        }
        slot.prev = tip;
        slot.prevNanos = now;
        // 最大值记忆（看持续挥舞时的峰值）
        if (speed > lastSpeed) lastSpeed = speed;

        // 密度累积：每 tip 独立累积，同帧到达数量 = density * speed * dt
        slot.acc += BladeTrailConfig.cursedFlameDensity * speed * Math.max(0, dt);
        // density * speed * dt reduces to density times distance moved. For example, density 4 and
        // a 0.5-block move in 0.05 s give speed 10, so acc rises by 2 and two particles spawn.
        int n = (int) slot.acc;
        if (n > 0) {
            // The whole part is subtracted before the cap of 20, so a burst above 20 is dropped,
            // not carried over.
            slot.acc -= n;
            if (n > 20) n = 20;
            for (int i = 0; i < n; i++) {
                spawnFlameParticle(level, tip);
                emittedRecent++;
            }
        }
    }

    /** 每秒重置一次发射计数（近似速率统计） */
    private static void rollEmittedWindow(long now) {
        // The first call only starts the window. After that, once more than a second has passed,
        // the count and the speed peak both restart from zero.
        if (emittedWindowStart == 0) {
            emittedWindowStart = now;
            emittedRecent = 0;
            return;
        }
        if (now - emittedWindowStart > 1_000_000_000L) {
            emittedWindowStart = now;
            // 也顺便衰减 lastSpeed 的峰值显示（防一次性峰值卡住）
            lastSpeed = 0;
            emittedRecent = 0;
        }
    }

    /**
     * 在刀尖附近发一个火焰粒子，小粒子与主粒子混用。
     */
    private static void spawnFlameParticle(ClientLevel level, Vec3 at) {
        // 混合: small 30% 点细节, 主粒子 70% 做主体
        ParticleOptions use = (smallCursedFlame != null && (cursedFlame == null || RANDOM.nextFloat() < 0.30f))
            ? smallCursedFlame : cursedFlame;
        // If only one type is set, it is always used; with both, one nextFloat draw picks small
        // about 30% of the time. Each particle then lands within ±0.14 blocks per axis, with
        // horizontal velocity within ±0.05 and upward velocity from 0.03 to 0.10.
        if (use == null) return;
        // 小散开 + 缓慢向上飘 (有点上升速度模拟火焰)
        level.addParticle(use,
            at.x + (RANDOM.nextDouble() - 0.5) * 0.28,
            at.y + (RANDOM.nextDouble() - 0.5) * 0.28,
            at.z + (RANDOM.nextDouble() - 0.5) * 0.28,
            (RANDOM.nextDouble() - 0.5) * 0.10,
            0.03 + RANDOM.nextDouble() * 0.07,
            (RANDOM.nextDouble() - 0.5) * 0.10);
    }

    /**
     * Removes group and tip slots alike once untouched for two seconds, as happens when a boss
     * leaves range or its group is filtered out.
     */
    private static void cleanup(long now) {
        Iterator<Map.Entry<String, Slot>> it = SLOTS.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue().lastSeenNanos > 2_000_000_000L) it.remove();
        }
    }
}
