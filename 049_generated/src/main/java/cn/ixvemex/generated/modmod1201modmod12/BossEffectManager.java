/*
 * Spawns flame particles from the weapon tips of whitelisted living entities on the client, during
 * the after-particles render stage. onRenderLevel filters entities by camera distance and the
 * flame whitelist, then reads each entity's optional getWeapon value by reflection. It then runs
 * emitGroup once per weapon group; emitGroup asks WeaponTracker for tip points and hands each one
 * to emitTip. Per-entity state lives in the static SLOTS map and expires in cleanup, the particle
 * choice is resolved lazily and reset by clearCaches, and static getters expose diagnostic
 * counters.
 */
package cn.ixvemex.generated.modmod1201modmod12;

import java.lang.reflect.Method;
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
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered for the client dist only, so the static onRenderLevel handler is subscribed
 * automatically for this mod id.
 */
@Mod.EventBusSubscriber(modid = "ignis_bladetrail", value = Dist.CLIENT)
public final class BossEffectManager {

    private BossEffectManager() {}

    /** 白名单命名组：匹配武器英文关键词；weapon = 仅该 getWeapon() 值的实体生效，负值 = 任意武器。 */
    private static final class WeaponGroup {
        /**
         * The keywords are passed as-is to WeaponTracker.weaponPoints to pick the matching tip
         * points.
         */
        final String name; final int weapon; final String[] keywords;
        WeaponGroup(String name, int weapon, String... keywords) {
            this.name = name; this.weapon = weapon; this.keywords = keywords;
        }
    }

    // 两组：getWeapon()=2 时找战戟，getWeapon()=0 时找战锤；实体无 getWeapon 时两组都尝试。
    private static final WeaponGroup[] GROUPS = new WeaponGroup[] {
            new WeaponGroup("断魂战戟", 2, "halberd", "glaive"),
            new WeaponGroup("歼灭战锤", 0, "mace", "hammer", "warhammer"),
    };

    /** 每个组/刀尖的采样状态；首次采样 dt = 0，只记录起点不喷粒子。 */
    private static final class Slot {
        /**
         * prev and prevNanos hold the previous tip sample used to derive speed; acc carries the
         * fractional particle count from one frame to the next.
         */
        Vec3 prev; long prevNanos; double acc;
        /** 上次被扫到的时间；超 2 秒未见则清除。 */
        long lastSeenNanos;
        /** 连续拿不到可见刀尖的帧数；用于切 ignoreVisible。 */
        int hiddenStreak;
        /** 长期拿不到可见刀尖后改为忽略可见性。 */
        boolean ignoreVisible;
    }

    /**
     * Group slots use keys like "<uuid>#g0" and only track lastSeenNanos, hiddenStreak and
     * ignoreVisible. Tip slots use keys like "<uuid>#g0#t1" and track prev, prevNanos and acc.
     * Both kinds expire through cleanup.
     */
    private static final Map<String, Slot> SLOTS = new HashMap<>();
    private static final Map<ResourceLocation, Boolean> FLAME_MATCH_CACHE = new HashMap<>();
    /**
     * Null values are stored too, so a class without getWeapon is looked up only once; containsKey
     * separates "cached null" from "not looked up yet".
     */
    private static final Map<Class<?>, Method> WEAPON_METHOD = new HashMap<>();
    private static final Random RANDOM = new Random();

    // 灾变粒子：首次使用时解析一次
    private static ParticleOptions cursedFlame = null;
    private static ParticleOptions smallCursedFlame = null;
    private static boolean particlesResolved = false;
    /** 粒子来源描述（排查用）。 */
    private static String flameSource = null;

    // 排查数据
    /** 本帧是否扫到火焰白名单生物。 */
    private static boolean targetSeen = false;
    /** 最后一个白名单实体的 getWeapon 值（-1 = 无此方法或调用失败）。 */
    private static int lastWeapon = -1;
    /** 最近一秒内最大刀尖速度。 */
    private static double lastSpeed = 0;
    /** 当前一秒窗口内累计喷出的粒子数。 */
    private static int emittedRecent = 0;
    private static long emittedWindowStart = 0;

    /**
     * The particle fields are left as they are, but clearing particlesResolved makes the next
     * resolveParticles call reassign both of them on every path.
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

    public static boolean targetSeen() { return targetSeen; }
    public static int weaponValue() { return lastWeapon; }
    public static double tipSpeed() { return lastSpeed; }
    public static int emittedLastSecond() { return emittedRecent; }
    /** -1:缺失 0:未解析 1:就绪。 */
    public static int particleStatus() {
        if (!particlesResolved) return 0;
        return (cursedFlame == null && smallCursedFlame == null) ? -1 : 1;
    }
    public static String flameSource() { return flameSource; }

    /**
     * Results are cached per entity type id and kept until clearCaches, so a changed flame
     * whitelist only takes effect after that call.
     */
    public static boolean isFlameTarget(LivingEntity e) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        Boolean cached = FLAME_MATCH_CACHE.get(id);
        if (cached == null) {
            cached = BladeTrailConfig.matchesFlame(id); FLAME_MATCH_CACHE.put(id, cached);
        }
        return cached;
    }

    /** 优先灾变 cursed_flame/small_cursed_flame；缺失则扫描灾变的 cursed/火焰粒子；再不行回退原版火粒子。 */
    private static void resolveParticles() {
        if (particlesResolved) return;
        // The flag is set before any lookup, so a failed or empty resolution is not retried every
        // frame.
        particlesResolved = true;
        cursedFlame = optionsOf("cataclysm", "cursed_flame");
        smallCursedFlame = optionsOf("cataclysm", "small_cursed_flame");
        if (cursedFlame != null || smallCursedFlame != null) {
            flameSource = "灾变粒子(cursed_flame/small_cursed_flame)";
            return;
        }
        // 扫描灾变所有粒子 ID：cursed 系优先，其次 flame/fire 系
        ParticleOptions first = null, second = null;
        String firstName = null, secondName = null;
        try {
            List<ResourceLocation> cursed = new ArrayList<>();
            List<ResourceLocation> flames = new ArrayList<>();
            for (ResourceLocation id : ForgeRegistries.PARTICLE_TYPES.getKeys()) {
                // Only ids in the cataclysm namespace are considered.
                if (!"cataclysm".equals(id.m_135827_())) continue;
                String p = id.m_135815_().toLowerCase(Locale.ROOT);
                // A path containing both "cursed" and "flame" goes only into the cursed list,
                // because of the continue.
                if (p.contains("cursed")) { cursed.add(id); continue; }
                if (p.contains("flame") || p.contains("fire")) flames.add(id);
            }
            // cursed 系取前两个可用的
            for (ResourceLocation id : cursed) {
                ParticleOptions po = optionsOf(id);
                if (po == null) continue;
                // With three usable cursed ids, the first becomes cursedFlame, the second becomes
                // smallCursedFlame, and the loop stops without looking at the third.
                if (first == null) { first = po; firstName = id.toString(); }
                else if (second == null) { second = po; secondName = id.toString(); break; }
            }
            // cursed 系没有可用的，取第一个可用的 flame/fire 粒子
            if (first == null) {
                // This runs only when no cursed id yields options, so second stays null and
                // spawnFlameParticle then always uses cursedFlame.
                for (ResourceLocation id : flames) {
                    ParticleOptions po = optionsOf(id);
                    if (po != null) { first = po; firstName = id.toString(); break; }
                }
            }
        } catch (Throwable ignored) { /* best-effort */ }
        if (first != null) {
            cursedFlame = first; smallCursedFlame = second;
            flameSource = "灾变粒子扫描命中: " + firstName
                    + (secondName == null ? "" : " + " + secondName);
            return;
        }
        // 回退到原版灵魂火/火焰粒子
        cursedFlame = ParticleTypes.f_123745_;
        smallCursedFlame = ParticleTypes.f_123744_;
        flameSource = (cursedFlame == null && smallCursedFlame == null)
                ? "找不到任何可用粒子"
                : "原版火粒子兜底(没找到灾变诅咒焰)";
    }

    private static ParticleOptions optionsOf(String ns, String path) {
        return optionsOf(new ResourceLocation(ns, path));
    }

    private static ParticleOptions optionsOf(ResourceLocation id) {
        try {
            ParticleType<?> t = ForgeRegistries.PARTICLE_TYPES.getValue(id);
            // Only particle types that are themselves ParticleOptions qualify; a type that needs
            // extra parameters gives null.
            if (t instanceof ParticleOptions po) return po;
        } catch (Throwable ignored) { /* best-effort */ }
        return null;
    }

    /**
     * Returns -1 in three cases: the class has no public getWeapon (getMethod also finds inherited
     * ones), the result is not an Integer, or the call throws.
     */
    private static int weaponOf(LivingEntity e) {
        Class<?> c = e.getClass();
        Method m = WEAPON_METHOD.containsKey(c) ? WEAPON_METHOD.get(c) : null;
        if (!WEAPON_METHOD.containsKey(c)) {
            try { m = c.getMethod("getWeapon"); } catch (Throwable t) { m = null; }
            WEAPON_METHOD.put(c, m);
        }
        if (m == null) return -1;
        try { Object v = m.invoke(e); return v instanceof Integer i ? i : -1; } catch (Throwable t) { return -1; }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Work happens only at this one stage, so particles are spawned once per rendered frame
        // rather than once per stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (!BladeTrailConfig.flameActive()) return;
        resolveParticles();
        if (cursedFlame == null && smallCursedFlame == null) return;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        long now = System.nanoTime();
        float pt = event.getPartialTick();
        // 距离按相机位置计算
        Vec3 camPos = event.getCamera().m_90583_();
        // Squared distances avoid a square root per entity; for example, a renderDistance of 48
        // gives a limit of 2304.
        double maxDistSqr = BladeTrailConfig.renderDistance * BladeTrailConfig.renderDistance;

        // Reset every frame, so targetSeen only reflects entities found during this pass.
        targetSeen = false;
        for (Entity e : level.m_104735_()) {
            if (!(e instanceof LivingEntity le)) continue;
            if (le.m_6084_() && !le.m_20145_()) {
                if (le.m_20238_(camPos) > maxDistSqr) continue;
                if (!isFlameTarget(le)) continue;
                targetSeen = true;
                // With several targets, lastWeapon holds the value of the last one processed in
                // this frame.
                int weapon = weaponOf(le); lastWeapon = weapon;
                for (int g = 0; g < GROUPS.length; g++) {
                    emitGroup(level, le, g, pt, now, weapon);
                }
            }
        }
        // Both steps run on every frame that gets this far, even when no target was found, so
        // stale slots still expire.
        rollEmittedWindow(now);
        cleanup(now);
    }

    private static void emitGroup(ClientLevel level, LivingEntity e, int groupIdx, float pt, long now, int weapon) {
        WeaponGroup grp = GROUPS[groupIdx];
        // A group is skipped only when both values are known and differ. For example, weapon 2
        // runs group 0 and skips group 1, while weapon -1 runs both groups.
        if (grp.weapon >= 0 && weapon >= 0 && grp.weapon != weapon) return;
        // The group slot is touched every frame the entity is processed, which keeps its hidden
        // streak alive even while no tips are returned.
        String gsKey = String.valueOf(e.m_20148_()) + "#g" + groupIdx;
        Slot gslot = SLOTS.computeIfAbsent(gsKey, k -> new Slot());
        gslot.lastSeenNanos = now;

        boolean requireVisible = !gslot.ignoreVisible;
        List<Vec3> tips = WeaponTracker.weaponPoints(e, pt, grp.keywords, requireVisible);
        if (tips.isEmpty() && requireVisible) {
            // 连续 600 帧拿不到可见刀尖 → 永久改为忽略可见性
            if (++gslot.hiddenStreak > 600) {
                gslot.ignoreVisible = true;
                tips = WeaponTracker.weaponPoints(e, pt, grp.keywords, false);
            }
        } else if (!tips.isEmpty()) {
            // Any frame with tips resets the streak, so only an unbroken run of empty frames
            // triggers the switch.
            gslot.hiddenStreak = 0;
        }
        for (int i = 0; i < tips.size(); i++) {
            // Tip slots are keyed by list index, so speed tracking assumes weaponPoints returns
            // the tips in a stable order.
            emitTip(level, e, gsKey + "#t" + i, tips.get(i), pt, now);
        }
    }

    private static void emitTip(ClientLevel level, LivingEntity e, String key, Vec3 tip, float pt, long now) {
        Slot slot = SLOTS.computeIfAbsent(key, k -> new Slot());
        slot.lastSeenNanos = now;
        double speed = 0, dt = 0;
        // The first sample of a slot only records a starting point. Gaps of 0.0004 s or less, and
        // jumps of 16 blocks or more, leave speed at 0 so that teleports make no burst.
        if (slot.prev != null) {
            dt = (now - slot.prevNanos) / 1e9;
            if (dt > 0.0004) {
                double d = tip.m_82554_(slot.prev);
                if (d < 16.0) speed = d / dt;
            }
        }
        slot.prev = tip; slot.prevNanos = now;
        // lastSpeed keeps the peak across all tips until rollEmittedWindow resets it.
        if (speed > lastSpeed) lastSpeed = speed;

        // 粒子数与刀尖移动距离成正比，小数部分留在 acc 中累计
        slot.acc += BladeTrailConfig.cursedFlameDensity * speed * Math.max(0, dt);
        int n = (int) slot.acc;
        if (n > 0) {
            slot.acc -= n;
            // 单帧最多 20 个
            if (n > 20) n = 20;
            for (int i = 0; i < n; i++) { spawnFlameParticle(level, tip); emittedRecent++; }
        }
    }

    private static void rollEmittedWindow(long now) {
        // The first call only opens the window.
        if (emittedWindowStart == 0) { emittedWindowStart = now; emittedRecent = 0; return; }
        // Once more than one second has passed, the window restarts. emittedRecent therefore
        // counts particles since the window began, not over a full second that has ended.
        if (now - emittedWindowStart > 1_000_000_000L) {
            emittedWindowStart = now;
            lastSpeed = 0;       // 最大速度：每秒重置
            emittedRecent = 0;   // 累计粒子：窗口滚动清零
        }
    }

    /** 每粒独立随机散布，竖直速度向上。 */
    private static void spawnFlameParticle(ClientLevel level, Vec3 at) {
        ParticleOptions use;
        // With both options present, the small flame is picked about 30% of the time; with only
        // one present, that one is always used.
        if (smallCursedFlame != null && (cursedFlame == null || RANDOM.nextFloat() < 0.3f)) {
            use = smallCursedFlame;
        } else {
            use = cursedFlame;
        }
        if (use == null) return;
        // Each axis is offset by up to ±0.14, horizontal speed is up to ±0.05, and upward speed
        // falls between 0.03 and 0.10.
        level.m_7106_(use,
                at.f_82479_ + (RANDOM.nextDouble() - 0.5) * 0.28,
                at.f_82480_ + (RANDOM.nextDouble() - 0.5) * 0.28,
                at.f_82481_ + (RANDOM.nextDouble() - 0.5) * 0.28,
                (RANDOM.nextDouble() - 0.5) * 0.1,
                0.03 + RANDOM.nextDouble() * 0.07,
                (RANDOM.nextDouble() - 0.5) * 0.1);
    }

    /** 2 秒未被扫到的槽位丢弃。 */
    private static void cleanup(long now) {
        // Group slots and tip slots expire by the same rule; a tip slot stops being refreshed as
        // soon as its tip index is no longer returned.
        Iterator<Map.Entry<String, Slot>> it = SLOTS.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue().lastSeenNanos > 2_000_000_000L) it.remove();
        }
    }
}
