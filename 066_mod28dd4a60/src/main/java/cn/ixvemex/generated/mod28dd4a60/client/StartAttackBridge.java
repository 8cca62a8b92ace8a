/*
 * Looks up a no-argument method of Minecraft by reflection once, when the class loads, and lets
 * callers invoke it on a given instance. findMethod tries two names in order and keeps the first
 * that is public or can be made accessible. When neither works METHOD is null: available reports
 * false and invoke returns false.
 */
package cn.ixvemex.generated.mod28dd4a60.client;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.client.Minecraft;

/**
 * 通过反射调用 {@code Minecraft#startAttack}（按开发名或 SRG 名 {@code m_202354_} 查找）。
 */
public final class StartAttackBridge {

    private StartAttackBridge() {
    }

    private static final Method METHOD = findMethod();

    private static Method findMethod() {
        // The names are tried in this order; a name that is not declared, or cannot be made
        // accessible, moves on to the next.
        for (final String name : new String[]{"startAttack", "m_202354_"}) {
            Method candidate;
            try {
                candidate = Minecraft.class.getDeclaredMethod(name);
            } catch (final NoSuchMethodException ignored) {
                continue;
            }
            if (Modifier.isPublic(candidate.getModifiers())) {
                return candidate;
            }
            try {
                candidate.setAccessible(true);
                return candidate;
            } catch (final RuntimeException | Error ignored) {
                // 无法设为可访问时尝试下一个名称。
            }
        }
        return null;
    }

    /** 是否找到了可调用的方法。 */
    public static boolean available() {
        return METHOD != null;
    }

    /** 调用 startAttack()，返回其结果是否为 true；方法不可用或调用失败时返回 false。 */
    public static boolean invoke(final Minecraft mc) {
        final Method m = METHOD;
        if (m == null) {
            return false;
        }
        try {
            final Object result = m.invoke(mc);
            // A null or non-Boolean result counts as false.
            return Boolean.TRUE.equals(result);
        } catch (final ReflectiveOperationException | RuntimeException | Error ignored) {
            return false;
        }
    }
}
