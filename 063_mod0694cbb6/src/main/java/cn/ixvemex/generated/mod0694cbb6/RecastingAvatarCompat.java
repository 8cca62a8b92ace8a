/*
 * Reaches another mod's attack entities only by reflection, matching class names along each
 * superclass chain, so none of that mod's classes are referenced directly. ACCESS caches, per
 * entity class, the four public methods of subclasses of BASE, or empty for any other class.
 * owner, scaleNative and suppressTechniqueSlash return null or false when ACCESS is empty.
 * Reflection failures are logged once per class through WARNED and turned into null, 0F or false.
 * scaleNative marks an entity with SCALED in its persistent data so its size is multiplied at most
 * once.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Reflective access to recasting attack entities: owner, roll and size scaling. */
public final class RecastingAvatarCompat {
    private static final String BASE = "com.til.recasting.entity.StandardizationAttackEntity";
    private static final String SLASH = "com.til.recasting.entity.SlashEffectEntity";
    private static final String SCALED = "brainhole_avatar_recasting_scaled";
    private record Access(Method shooter, Method size, Method setSize, Method setShooter) {}
    /**
     * add returns true only for a class not seen before, so each class is logged once. The
     * concurrent set allows calls from several threads.
     */
    private static final java.util.Set<Class<?>> WARNED = ConcurrentHashMap.newKeySet();
    private static final ClassValue<Optional<Access>> ACCESS = new ClassValue<>() {
        @Override protected Optional<Access> computeValue(Class<?> type) {
            // getMethod also finds inherited public methods, so the lookup works on subclasses
            // that do not redeclare them.
            if (!inherits(type, BASE)) return Optional.empty();
            try {
                return Optional.of(new Access(type.getMethod("getShooter"), type.getMethod("getSize"),
                        type.getMethod("setSize", float.class), type.getMethod("setShooter", LivingEntity.class)));
            } catch (ReflectiveOperationException e) {
                warn(type, e);
                return Optional.empty();
            }
        }
    };

    private static boolean inherits(Class<?> type, String name) {
        // Walks superclasses and compares names, so neither BASE nor SLASH has to be loadable. A
        // type outside the chain gives false.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            if (current.getName().equals(name)) return true;
        }
        return false;
    }

    public static Entity owner(Entity entity) {
        Access access = ACCESS.get(entity.getClass()).orElse(null);
        if (access == null) return null;
        // A shooter that is null or not an Entity gives null.
        try { return access.shooter().invoke(entity) instanceof Entity owner ? owner : null; }
        catch (ReflectiveOperationException e) { warn(entity.getClass(), e); return null; }
    }

    public static boolean isSlash(Entity entity) { return inherits(entity.getClass(), SLASH); }

    private static final ClassValue<Optional<Method>> ROLL = new ClassValue<>() {
        @Override protected Optional<Method> computeValue(Class<?> type) {
            // getRoll is looked up on any class. Classes without it are cached as empty, and
            // slashRoll returns 0F for them.
            try { return Optional.of(type.getMethod("getRoll")); }
            catch (ReflectiveOperationException e) { return Optional.empty(); }
        }
    };

    public static float slashRoll(Entity entity) {
        Method method = ROLL.get(entity.getClass()).orElse(null);
        if (method == null) return 0F;
        try { return ((Number) method.invoke(entity)).floatValue(); }
        catch (ReflectiveOperationException e) { warn(entity.getClass(), e); return 0F; }
    }

    public static boolean alreadyScaled(Entity entity) {
        return entity.getPersistentData().m_128471_(SCALED);
    }

    public static boolean scaleNative(Entity entity) {
        Access access = ACCESS.get(entity.getClass()).orElse(null);
        if (access == null) return false;
        // An entity already marked counts as handled, and its size is not touched again.
        if (entity.getPersistentData().m_128471_(SCALED)) return true;
        try {
            float original = ((Number) access.size().invoke(entity)).floatValue();
            // A non-finite or non-positive size counts as handled but is left unscaled and
            // unmarked, so later calls check it again.
            if (!Float.isFinite(original) || original <= 0F) return true;
            // Slash entities grow 20 times and other recasting entities 10 times. For example,
            // size 0.5 becomes 10.0 or 5.0.
            float scale = inherits(entity.getClass(), SLASH) ? 20F : 10F;
            access.setSize().invoke(entity, original * scale);
            entity.getPersistentData().m_128379_(SCALED, true);
            return true;
        } catch (ReflectiveOperationException e) {
            warn(entity.getClass(), e);
            return false;
        }
    }

    /** Moves a recasting slash onto the target, detaches its shooter and anchors it in the world. */
    public static boolean suppressTechniqueSlash(Entity entity, LivingEntity target) {
        if (!inherits(entity.getClass(), SLASH)) return false;
        Access access = ACCESS.get(entity.getClass()).orElse(null);
        if (access == null) return false;
        try {
            // The destination is the point from m_20182_, raised by 0.55 times m_20206_.
            entity.m_146884_(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D));
            // Wrapping null in an array passes one null argument. A bare null would be read as an
            // empty argument list, and the one-parameter call would fail.
            access.setShooter().invoke(entity, new Object[]{null});
            AvatarEffects.worldAnchored(entity);
            return true;
        } catch (ReflectiveOperationException e) {
            warn(entity.getClass(), e);
            return false;
        }
    }

    private static void warn(Class<?> type, Exception error) {
        if (WARNED.add(type)) GeneratedMod.LOGGER.warn("战体无法接入重铸实体 {}：{}", type.getName(), error.toString());
    }

    private RecastingAvatarCompat() {
    }
}
