/*
 * Reads which skill or animation a living entity is performing, and how far into it, by reflection
 * on methods and fields its class may or may not have. currentSkillId tries two animation getters,
 * then an integer attack state from a getter or field; elapsedTicks tries a tick getter, then two
 * tick fields. resolveAttacker turns a damage source into the living entity behind it, following
 * projectile owners and owner-like members. Per-class lookups are memoized in concurrent maps,
 * with sentinel Method and Field values recording "not found" because those maps reject null.
 * Static animation fields are scanned per class into a value-to-field-name map, used both to name
 * live animations and to list ids.
 */
package cn.ixvemex.generated.minecraft1201f9444.skill;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.projectile.Projectile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SkillProbe {
    private static final Logger LOGGER = LogManager.getLogger("visual_entity_skill_edit.probe");
    /**
     * Per entity class, maps each static animation field value to its field name, in declaration
     * order from the class itself up through its superclasses.
     */
    private static final Map<Class<?>, Map<Object, String>> ANIM_CACHE = new ConcurrentHashMap<>();
    /**
     * Each method cache maps an entity class to the resolved no-arg method, or to NONE once a
     * lookup has failed, so the hierarchy is not searched again.
     */
    private static final Map<Class<?>, Method> GET_ANIMATION = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> GET_CURRENT_ANIMATION = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> GET_ANIM_TICK = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Method> GET_ATTACK_STATE = new ConcurrentHashMap<>();
    /**
     * Field caches store NO_FIELD for a class whose hierarchy lacks the field.
     */
    private static final Map<Class<?>, Field> ATTACK_TICKS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Field> ANIM_TICK_FIELD = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Field> ATTACK_STATE_FIELD = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Field> NO_ANIMATION_FIELD = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Boolean> PROBEABLE = new ConcurrentHashMap<>();
    /**
     * Object.toString serves only as an identity marker for a failed method lookup.
     */
    private static final Method NONE = sentinel();

    private SkillProbe() {
    }

    public static boolean isProbeable(Class<?> type) {
        if (type == null) return false;
        // The answer is cached per class, so the reflective checks are not repeated on later calls
        // for that class.
        return PROBEABLE.computeIfAbsent(type, SkillProbe::checkProbeable);
    }

    private static boolean checkProbeable(Class<?> type) {
        if (findMethod(type, "getAnimation") != null
                || findMethod(type, "getCurrentAnimation") != null
                || findMethod(type, "getAttackState") != null) {
            return true;
        }
        Field f = findField(type, "attackState");
        // An attackState field counts only when it is int or Integer, matching what fieldInt can
        // return.
        if (f != null && (f.getType() == int.class || f.getType() == Integer.class)) {
            return true;
        }
        // Last resort: at least one static animation field passing the name filters; this call
        // also fills ANIM_CACHE for later use.
        return !ensureAnimMap(type).isEmpty();
    }

    /**
     * Returns "" when nothing is found. For example, getAttackState returning 3 gives "state:3",
     * while 0 or a negative state is treated as idle and gives "".
     */
    public static String currentSkillId(LivingEntity entity) {
        if (entity == null) return "";
        String byAnim = animationSkillId(entity, GET_ANIMATION, "getAnimation");
        if (!byAnim.isEmpty()) return byAnim;
        String byCur = animationSkillId(entity, GET_CURRENT_ANIMATION, "getCurrentAnimation");
        if (!byCur.isEmpty()) return byCur;
        Integer state = invokeInt(entity, GET_ATTACK_STATE, "getAttackState");
        // The field is read only when the getter is missing, throws, or returns something other
        // than an Integer.
        if (state == null) state = fieldInt(entity, ATTACK_STATE_FIELD, "attackState");
        if (state != null && state > 0) return "state:" + state;
        return "";
    }

    private static String animationSkillId(LivingEntity entity, Map<Class<?>, Method> cache, String name) {
        Object animation = invoke(entity, cache, name);
        if (animation == null || isNoAnimation(animation)) return "";
        // A string animation such as " slam " becomes "anim:slam"; a blank string was already
        // rejected by isNoAnimation.
        if (animation instanceof String s) return s.isBlank() ? "" : "anim:" + s.trim();
        // A match in the static-field map yields the bare field name, e.g. "SLAM", with no prefix.
        String id = animationId(entity.getClass(), animation);
        if (id != null && !id.isEmpty()) return id;
        String objName = animationNameOf(animation);
        return objName.isEmpty() ? "" : "anim:" + objName;
    }

    private static String animationNameOf(Object animation) {
        for (String getter : new String[]{"getAnimationName", "getAnimName", "getName", "name"}) {
            try {
                Method m = animation.getClass().getMethod(getter);
                Object v = m.invoke(animation);
                // Takes the first non-blank string of at most 96 characters; a missing getter or
                // any exception just moves on to the next name.
                if (v instanceof String s && !s.isBlank() && s.length() <= 96) return s.trim();
            } catch (Throwable ignored) {
            }
        }
        return "";
    }

    public static int elapsedTicks(LivingEntity entity) {
        if (entity == null) return 0;
        Integer tick = invokeInt(entity, GET_ANIM_TICK, "getAnimationTick");
        // Negative counts are clamped to 0 at every step; the order is getter, then attackTicks,
        // then animationTick.
        if (tick != null) return Math.max(0, tick);
        Integer attackTicks = fieldInt(entity, ATTACK_TICKS, "attackTicks");
        if (attackTicks != null) return Math.max(0, attackTicks);
        Integer animTick = fieldInt(entity, ANIM_TICK_FIELD, "animationTick");
        return animTick == null ? 0 : Math.max(0, animTick);
    }

    public static List<String> discoverAnimationIds(Class<?> type) {
        List<String> ids = new ArrayList<>();
        if (type == null) return ids;
        ensureAnimMap(type);
        Map<Object, String> map = ANIM_CACHE.get(type);
        if (map != null) {
            for (String id : map.values()) {
                // Field names can repeat when a subclass and a superclass both declare one, so
                // duplicates are dropped while keeping first-seen order.
                if (!ids.contains(id)) ids.add(id);
            }
        }
        return ids;
    }

    public static LivingEntity resolveAttacker(DamageSource source) {
        if (source == null) return null;
        // The entity from m_7639_ is preferred; m_7640_ is consulted only when the first gives no
        // living entity.
        LivingEntity fromCausing = asLiving(source.m_7639_());
        if (fromCausing != null) return fromCausing;
        return asLiving(source.m_7640_());
    }

    /**
     * A non-living owner does not end the search: it falls through to the next check and finally
     * to reflection.
     */
    public static LivingEntity asLiving(Entity entity) {
        if (entity == null) return null;
        if (entity instanceof LivingEntity living) return living;
        if (entity instanceof Projectile projectile) {
            Entity owner = projectile.m_19749_();
            if (owner instanceof LivingEntity projectileOwnerLiving) return projectileOwnerLiving;
        }
        if (entity instanceof TraceableEntity traceable) {
            Entity owner = traceable.m_19749_();
            if (owner instanceof LivingEntity traceableOwnerLiving) return traceableOwnerLiving;
        }
        return reflectOwner(entity);
    }

    private static LivingEntity reflectOwner(Entity entity) {
        // getMethod sees only public methods; the field pass below also reaches private fields
        // declared anywhere up the hierarchy.
        for (String name : new String[]{"getCaster", "getOwner", "getShooter"}) {
            try {
                Method m = entity.getClass().getMethod(name);
                Object v = m.invoke(entity);
                if (v instanceof LivingEntity living) return living;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        for (String name : new String[]{"caster", "owner", "shooter"}) {
            for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    Object v = f.get(entity);
                    // A field that exists but holds null or a non-living value lets the search
                    // continue with superclasses and the next name.
                    if (v instanceof LivingEntity living) return living;
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }
        return null;
    }

    private static String animationId(Class<?> type, Object animation) {
        Map<Object, String> map = ensureAnimMap(type);
        // A hash lookup first, then a linear equals scan over every key in case the hash lookup
        // misses an equal value.
        String id = map.get(animation);
        if (id != null) return id;
        for (Map.Entry<Object, String> e : map.entrySet()) {
            if (e.getKey() != null && e.getKey().equals(animation)) return e.getValue();
        }
        return "";
    }

    private static Map<Object, String> ensureAnimMap(Class<?> type) {
        Map<Object, String> existing = ANIM_CACHE.get(type);
        if (existing != null) return existing;
        Map<Object, String> map = new LinkedHashMap<>();
        // Subclasses come first, and putIfAbsent keeps the first name seen, so when several fields
        // share one value the most derived field's name wins.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Field[] fields;
            try {
                fields = c.getDeclaredFields();
            } catch (Throwable ignored) {
                // If reflection on one class fails, the scan stops there but keeps and caches what
                // was gathered from its subclasses.
                break;
            }
            for (Field f : fields) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                if (!isAnimationType(f.getType())) continue;
                String name = f.getName();
                if (skipAnimationName(name)) continue;
                try {
                    f.setAccessible(true);
                    Object value = f.get(null);
                    if (value != null) {
                        map.putIfAbsent(value, name);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        ANIM_CACHE.put(type, map);
        if (!map.isEmpty()) {
            LOGGER.debug("扫描到 {} 个动画技能：{}", map.size(), type.getName());
        }
        return map;
    }

    /**
     * Case-insensitive substring rules: "BOSS_DEATH" and "stun_loop" are skipped, "ATTACK" is
     * kept, and null counts as skipped.
     */
    static boolean skipAnimationName(String name) {
        if (name == null) return true;
        String u = name.toUpperCase();
        return u.contains("NO_ANIMATION")
                || u.endsWith("_DEATH")
                || u.equals("DEATH")
                || u.contains("DEATH_ANIMATION")
                || u.contains("FALLEN")
                || u.contains("STUN");
    }

    /**
     * Lower-cases the name and rejects it on any listed substring, so "falling" or "SpawnIn" is
     * skipped while "slam" is kept.
     */
    static boolean skipStateName(String name) {
        if (name == null) return true;
        String u = name.toLowerCase();
        return u.contains("death")
                || u.contains("sleep")
                || u.contains("awaken")
                || u.contains("awake")
                || u.contains("spawn")
                || u.contains("stun")
                || u.contains("fall");
    }

    private static boolean isAnimationType(Class<?> type) {
        if (type == null) return false;
        String n = type.getName();
        // Matched by fully qualified name, so any class whose simple name is Animation qualifies
        // regardless of its package.
        return n.endsWith(".Animation") || n.contains("animation.Animation");
    }

    private static boolean isNoAnimation(Object animation) {
        if (animation instanceof String s) return s.isBlank() || s.toUpperCase().contains("NO_ANIMATION");
        Class<?> animClass = animation.getClass();
        Field f = NO_ANIMATION_FIELD.get(animClass);
        // A missing key means the class was never examined; a stored NO_FIELD means it was
        // examined and has no public NO_ANIMATION field.
        if (f == null && !NO_ANIMATION_FIELD.containsKey(animClass)) {
            Field found = null;
            try {
                found = animClass.getField("NO_ANIMATION");
                found.setAccessible(true);
            } catch (Throwable ignored) {
            }
            NO_ANIMATION_FIELD.put(animClass, found == null ? NO_FIELD : found);
            f = found;
        }
        if (f == null || f == NO_FIELD) return false;
        try {
            Object none = f.get(null);
            // Compared by identity first, then by equals; a null constant or a read failure means
            // "not the empty animation".
            return none != null && (none == animation || none.equals(animation));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object invoke(LivingEntity entity, Map<Class<?>, Method> cache, String name) {
        // A null result covers a missing method, a thrown exception and a genuine null return
        // alike.
        Method m = lookup(entity.getClass(), cache, name);
        if (m == null) return null;
        try {
            return m.invoke(entity);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Integer invokeInt(LivingEntity entity, Map<Class<?>, Method> cache, String name) {
        Object v = invoke(entity, cache, name);
        return v instanceof Integer i ? i : null;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getMethod(name);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * The Field for NONE_CACHE, used solely as the "not found" marker in field caches.
     */
    private static final Field NO_FIELD = sentinelField();
    private static final String NONE_CACHE = "";

    /**
     * Three cache states: no key (search now and record the result), NO_FIELD (return null at
     * once), or a real field to read.
     */
    private static Integer fieldInt(LivingEntity entity, Map<Class<?>, Field> cache, String name) {
        Field f = cache.get(entity.getClass());
        if (f == null) {
            if (!cache.containsKey(entity.getClass())) {
                Field found = findField(entity.getClass(), name);
                cache.put(entity.getClass(), found == null ? NO_FIELD : found);
                f = found;
            }
        } else if (f == NO_FIELD) {
            return null;
        }
        if (f == null || f == NO_FIELD) return null;
        try {
            Object v = f.get(entity);
            // A field holding a non-Integer value yields null, just as a missing field does.
            return v instanceof Integer i ? i : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Method lookup(Class<?> type, Map<Class<?>, Method> cache, String name) {
        Method cached = cache.get(type);
        // NONE turns into null without another search; any other cached method is returned
        // directly.
        if (cached != null) return cached == NONE ? null : cached;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getMethod(name);
                m.setAccessible(true);
                cache.put(type, m);
                return m;
            } catch (NoSuchMethodException ignored) {
            } catch (Throwable ignored) {
                // Errors other than NoSuchMethodException stop the search, and NONE is cached
                // below.
                break;
            }
        }
        cache.put(type, NONE);
        return null;
    }

    private static Method sentinel() {
        try {
            // Object always declares toString, so this lookup succeeds whenever the class
            // initializes.
            return Object.class.getMethod("toString");
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field sentinelField() {
        try {
            // Looks up this class's own NONE_CACHE field, which exists only to supply the marker.
            return SkillProbe.class.getDeclaredField("NONE_CACHE");
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
