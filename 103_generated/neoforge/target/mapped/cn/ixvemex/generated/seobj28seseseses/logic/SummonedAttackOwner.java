package cn.ixvemex.generated.seobj28seseseses.logic;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;

/**
 * 解析攻击实体的所有者：先看 TraceableEntity 和 OwnableEntity，
 * 再通过反射读取 SlashBlade IShootable 的射手。
 */
final class SummonedAttackOwner {
    private static final Class<?> SHOOTABLE;
    private static final Method SHOOTER;

    static {
        Class<?> type = null;
        Method method = null;
        // If SlashBlade is absent, SHOOTABLE stays null and owner() skips the reflective step.
        try {
            type = Class.forName("mods.flammpfeil.slashblade.entity.IShootable");
            method = type.getMethod("getShooter");
        } catch (ReflectiveOperationException | LinkageError ignored) {
            type = null;
        }
        SHOOTABLE = type;
        SHOOTER = method;
    }

    static Entity owner(Entity entity) {
        Entity owner = entity instanceof TraceableEntity trace ? trace.getOwner()
                : entity instanceof OwnableEntity own ? own.getOwner() : null;
        if (owner != null) return owner;
        // SHOOTER is non-null whenever SHOOTABLE is, because both are assigned together and type
        // is reset on failure.
        if (SHOOTABLE == null || !SHOOTABLE.isInstance(entity)) return null;
        try {
            Object shooter = SHOOTER.invoke(entity);
            return shooter instanceof Entity result ? result : null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    private SummonedAttackOwner() {}
}
