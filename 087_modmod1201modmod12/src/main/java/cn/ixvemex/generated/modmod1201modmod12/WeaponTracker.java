/*
 * Finds where a boss entity's weapon is and whether its current animation tick is an attack frame,
 * using reflection with caches per class. handles resolves, once per entity class name, three
 * optional public methods and a socket-position field. windowActive matches the current animation
 * object against the tick windows registered in WINDOWS. bladeTip first replays the renderer
 * model's part transforms through resolveWeapon, chainOf and tipOf, and falls back to the first
 * socket position. Failed lookups are cached too, as null handles, an empty map or MISS, so they
 * are not retried until clearCaches.
 */
package cn.ixvemex.generated.modmod1201modmod12;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector4f;

public final class WeaponTracker {

    // 监控的动画常量名 -> 生效的 (起始tick, 结束tick) 开区间
    private static final Map<String, List<int[]>> WINDOWS = new HashMap<>();

    static {
        // Each call adds one open interval. With 15 and 27, ticks 16 through 26 count as attack
        // frames.
        win("SWING_ATTACK", 15, 27);
        win("SWING_ATTACK_SOUL", 16, 19);
        win("SWING_ATTACK_BERSERK", 12, 17);
        win("HORIZONTAL_SWING_ATTACK", 27, 33);
        win("HORIZONTAL_SWING_ATTACK_SOUL", 24, 28);
        win("PHASE_3", 96, 100);
        win("STRIKE", 28, 33);
        win("SWING_UPPERSLASH", 23, 28);
        // Integer.MAX_VALUE as the upper bound keeps the window open for every tick after the
        // lower bound.
        win("HORIZONTAL_SMALL_SWING_ATTACK", 7, Integer.MAX_VALUE);
        win("HORIZONTAL_SMALL_SWING_ALT_ATTACK2", 3, Integer.MAX_VALUE);
        win("SPIN_ATTACK", 10, 18);
        win("REINFORCED_SMASH_IN_AIR", 19, 58);
        win("REINFORCED_SMASH_IN_AIR_SOUL", 19, 58);
        win("SHIELD_BREAK_STRIKE", 37, 49);
        win("ULTIMATE_ATTACK", 71, 74);
        win("COMBO1", 16, 21);
        // Registering a name again appends another range, so COMBO1 ends up with three separate
        // windows checked in turn.
        winRange("COMBO1", 36, 40);
        winRange("COMBO1", 60, 78);
        win("COMBO2", 59, 62);
        winRange("COMBO2", 74, 77);
        winRange("COMBO2", 107, 114);
    }

    /**
     * Appends rather than replaces, which is what lets one animation carry several ranges.
     */
    private static void win(String name, int lo, int hi) {
        WINDOWS.computeIfAbsent(name, k -> new ArrayList<>()).add(new int[]{lo, hi});
    }

    private static void winRange(String name, int lo, int hi) {
        win(name, lo, hi);
    }

    /** 某个实体实现类上解析到（或测定不可用）的方法/字段句柄。 */
    public static final class Handles {
        /**
         * A null method or field means the class does not expose it. animToWindows is built lazily
         * on the first windowActive call, and windowResolved stops rebuilding even when that build
         * came out empty.
         */
        Method getAnimation;
        Method getAnimationTick;
        Method getBossPhase;
        Field socketPosArray;
        Map<Object, List<int[]>> animToWindows;
        boolean windowResolved;
    }

    /**
     * Keyed by class name rather than Class, so classes with the same name share one entry.
     */
    private static final Map<String, Handles> HANDLES = new HashMap<>();

    private WeaponTracker() {}

    public static void clearCaches() {
        HANDLES.clear();
        WEAPON_CACHE.clear();
    }

    public static Handles handles(Class<?> entityClass) {
        return HANDLES.computeIfAbsent(entityClass.getName(), k -> resolve(entityClass));
    }

    private static Handles resolve(Class<?> c) {
        Handles h = new Handles();
        h.getAnimation = findMethod(c, "getAnimation");
        h.getAnimationTick = findMethod(c, "getAnimationTick");
        h.getBossPhase = findMethod(c, "getBossPhase");
        h.socketPosArray = findField(c, "socketPosArray");
        return h;
    }

    private static Method findMethod(Class<?> c, String name) {
        try {
            // Only public no-argument methods, inherited ones included, are found; anything else
            // yields null.
            return c.getMethod(name);
        } catch (NoSuchMethodException ex) {
            return null;
        }
    }

    private static Field findField(Class<?> c, String name) {
        Class<?> cur = c;
        // Walks up superclasses only while the class name keeps a fixed package prefix, stopping
        // at the first ancestor outside it. setAccessible lets private fields be read later.
        while (cur != null && cur.getName().startsWith("com.github.L_Ender")) {
            try {
                Field f = cur.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ex) {
                cur = cur.getSuperclass();
            }
        }
        return null;
    }

    /** null = 该实体无法检测动画（使用速度兜底）；true/false = 当前 tick 是否处于攻击窗口内。 */
    public static Boolean windowActive(LivingEntity entity, Handles handles) {
        if (handles == null || handles.getAnimation == null || handles.getAnimationTick == null) {
            return null;
        }
        if (!handles.windowResolved) {
            // The flag is set before building, so an empty or failed map is never rebuilt for
            // these handles.
            handles.windowResolved = true;
            handles.animToWindows = buildWindowMap(entity.getClass());
        }
        Map<Object, List<int[]>> map = handles.animToWindows;
        if (map == null || map.isEmpty()) {
            return null;
        }
        try {
            Object anim = handles.getAnimation.invoke(entity);
            // The map compares by identity, so the animation must be the very constant object read
            // from the class. An animation not in the table gives false rather than null, so the
            // speed fallback is not used for such entities.
            List<int[]> ranges = map.get(anim);
            if (ranges == null) {
                return false;
            }
            // A non-Integer result throws, is caught below, and turns into null. The checks are
            // strict: a tick equal to either bound is outside the window.
            int tick = (int) handles.getAnimationTick.invoke(entity);
            for (int[] r : ranges) {
                if (tick > r[0] && tick < r[1]) {
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * For each listed name it reads a public static field of that name. A missing field, an
     * instance field or an access failure throws, and that name is simply skipped.
     */
    private static Map<Object, List<int[]>> buildWindowMap(Class<?> c) {
        Map<Object, List<int[]>> map = new IdentityHashMap<>();
        for (Map.Entry<String, List<int[]>> entry : WINDOWS.entrySet()) {
            try {
                Field f = c.getField(entry.getKey());
                Object anim = f.get(null);
                if (anim != null) {
                    map.put(anim, entry.getValue());
                }
            } catch (Throwable ignored) {
                // 该类没有此动画常量，忽略
            }
        }
        return map;
    }

    /** 当前 Boss 阶段；无法获取时为 0。 */
    public static int bossPhase(LivingEntity entity, Handles handles) {
        if (handles == null || handles.getBossPhase == null) {
            return 0;
        }
        try {
            Object v = handles.getBossPhase.invoke(entity);
            // Any non-Integer result, or a failed call, counts as phase 0.
            return v instanceof Integer ? (Integer) v : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * 武器刀尖（端点）的世界坐标。优先从模型部件链＋动画动作（translateAndRotate）
     * 重放渲染管线；拿不到再退回实体字段 socketPosArray。
     */
    public static Vec3 bladeTip(LivingEntity entity, float partialTicks, Handles handles) {
        Vec3 fromModel = bladeTipFromModel(entity, partialTicks);
        if (fromModel != null) {
            return fromModel;
        }
        if (handles == null || handles.socketPosArray == null) {
            return null;
        }
        try {
            Object v = handles.socketPosArray.get(entity);
            if (v instanceof Vec3[]) {
                Vec3[] arr = (Vec3[]) v;
                if (arr.length > 0) {
                    Vec3 p = arr[0];
                    // Only the first socket entry is used, and only if its absolute coordinates
                    // sum to more than 1. For example, (0.3, 0.3, 0.3) sums to 0.9 and is rejected
                    // as unset.
                    if (p != null && (Math.abs(p.f_82479_) + Math.abs(p.f_82480_) + Math.abs(p.f_82481_)) > 1.0) {
                        return p;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    // ===== 从渲染器模型解析武器部件链 =====

    private static final Map<String, Object> WEAPON_CACHE = new HashMap<>();
    /**
     * Sentinel stored for models with no weapon chain, since HashMap.get returns null both for a
     * missing key and for a null value.
     */
    private static final Object MISS = new Object();

    /** 已解析的武器部件链：渲染器模型根部件 -> ... -> 武器部件（含） */
    private static final class WeaponRef {
        /**
         * Ordered root first, so tipOf can apply transforms parent before child.
         */
        final List<Object> chain;
        WeaponRef(List<Object> chain) {
            this.chain = chain;
        }
    }

    private static Vec3 bladeTipFromModel(LivingEntity entity, float partialTicks) {
        return tipOf(entity, partialTicks, resolveWeapon(entity));
    }

    /**
     * 按关键词找模型上名字含该词的武器部件（public 字段），返回各自端点世界坐标（最多 4 个）。
     * 部件链没有可见性，requireVisible 不起作用。
     */
    public static List<Vec3> weaponPoints(LivingEntity entity, float partialTicks, String[] keywords, boolean requireVisible) {
        // Keywords are compared against lowercased field names, so only lowercase keywords can
        // match. Results are capped at 4, duplicates are removed by Vec3 equality, and nothing
        // here is cached, so reflection runs on every call.
        List<Vec3> out = new ArrayList<>();
        Object model = modelOf(entity);
        if (model == null) {
            return out;
        }
        for (String kw : keywords) {
            for (Field field : model.getClass().getFields()) {
                if (out.size() < 4 && field.getName().toLowerCase(java.util.Locale.ROOT).contains(kw)) {
                    Vec3 p = tipOf(entity, partialTicks, chainOf(findPart(model, field.getName())));
                    if (p != null && !out.contains(p)) out.add(p);
                }
            }
        }
        return out;
    }

    private static Vec3 tipOf(LivingEntity entity, float partialTicks, Object[] weapon) {
        if (weapon == null) {
            return null;
        }
        // The array layout is the one chainOf returns: the WeaponRef, then the part's
        // translateAndRotate method.
        List<Object> chain = ((WeaponRef) weapon[0]).chain;
        Method translateAndRotate = (Method) weapon[1];
        try {
            // Rebuilds the pose before drawing the model. It translates to the interpolated
            // position, turns about Y by 180° minus the yaw interpolated between the two
            // body-rotation fields, flips X and Y, then shifts down 1.5.
            Vec3 pos = entity.m_20318_(partialTicks);
            float yaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
            PoseStack poseStack = new PoseStack();
            poseStack.m_85837_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            poseStack.m_252781_(new Quaternionf().rotationY((180.0f - yaw) * ((float) Math.PI / 180f)));
            poseStack.m_85841_(-1.0f, -1.0f, 1.0f);
            poseStack.m_252880_(0.0f, -1.5f, 0.0f);
            // 从根部件起逐级应用各部件的变换
            for (Object node : chain) {
                translateAndRotate.invoke(node, poseStack);
            }
            // Transforms the weapon part's local origin, its pivot after its own
            // translateAndRotate, into world space.
            Vector4f v = new Vector4f(0.0f, 0.0f, 0.0f, 1.0f);
            v.mul(poseStack.m_85850_().m_252922_());
            return new Vec3(v.x(), v.y(), v.z());
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * One result per model class name, MISS included, is kept until clearCaches. Changes to
     * weaponParts therefore need a cache clear to take effect.
     */
    private static Object[] resolveWeapon(LivingEntity entity) {
        Object model = modelOf(entity);
        if (model == null) {
            return null;
        }
        String key = model.getClass().getName();
        Object cached = WEAPON_CACHE.get(key);
        if (cached != null) {
            return cached == MISS ? null : (Object[]) cached;
        }
        Object[] result = doResolveWeapon(model);
        WEAPON_CACHE.put(key, result == null ? MISS : result);
        return result;
    }

    /**
     * The renderer comes from the client's entity render dispatcher. Any exception, or a renderer
     * that is not a LivingEntityRenderer, gives null.
     */
    private static Object modelOf(LivingEntity entity) {
        EntityRenderer<?> renderer;
        try {
            renderer = Minecraft.m_91087_().m_91290_().m_114382_(entity);
        } catch (Throwable t) {
            return null;
        }
        if (!(renderer instanceof LivingEntityRenderer)) {
            return null;
        }
        try {
            return ((LivingEntityRenderer<?, ?>) renderer).m_7200_();
        } catch (Throwable t) {
            return null;
        }
    }

    private static Object[] doResolveWeapon(Object model) {
        // Names are tried in config order, and the first part that exists and has both required
        // methods wins.
        for (String partName : BladeTrailConfig.weaponParts) {
            Object[] weapon = chainOf(findPart(model, partName));
            if (weapon != null) {
                return weapon;
            }
        }
        return null;
    }

    private static Object[] chainOf(Object part) {
        if (part == null) {
            return null;
        }
        Method translateAndRotate;
        Method getParent;
        try {
            // Both methods must be public; a part without them is treated as absent.
            translateAndRotate = part.getClass().getMethod("translateAndRotate", PoseStack.class);
            getParent = part.getClass().getMethod("getParent");
        } catch (Throwable t) {
            return null;
        }
        // 沿 parent 收集到根，再反转：索引0=根
        List<Object> chain = new ArrayList<>();
        // The counter caps the chain at 64 nodes so a cyclic parent link cannot loop forever. A
        // node that is its own parent also ends the walk.
        int guard = 0;
        Object node = part;
        while (node != null && guard++ < 64) {
            chain.add(node);
            Object parent;
            try {
                parent = getParent.invoke(node);
            } catch (Throwable t) {
                break;
            }
            if (parent == null || parent == node) {
                break;
            }
            node = parent;
        }
        // Reversed so index 0 is the root, matching the order in which tipOf applies transforms.
        Collections.reverse(chain);
        return new Object[]{new WeaponRef(chain), translateAndRotate};
    }

    private static Object findPart(Object model, String name) {
        try {
            // Only public fields are read; a missing field or a failed read gives null.
            Field field = model.getClass().getField(name);
            return field.get(model);
        } catch (Throwable ex) {
            return null;
        }
    }

    /** 是否已成功解析出任何模型的武器部件链。 */
    public static boolean hasWeaponTracking() {
        // True once any model class has resolved to a chain; MISS entries don't count.
        for (Object v : WEAPON_CACHE.values()) {
            if (v instanceof Object[]) {
                return true;
            }
        }
        return false;
    }
}
