/*
 * Wraps Dragon Survival's MagicData by reflection so mana can be read, drained and casting
 * stopped. resolve caches the static getData and three instance methods on first use, dataOf
 * fetches the player's instance, and each public method invokes one cached method on it. A failure
 * at any step sets the shared unavailable flag for good, so every later call returns -1 or does
 * nothing.
 */
package cn.ixvemex.generated.eschatondragon;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

/**
 * 通过反射读写 Dragon Survival 的 MagicData（法力）。
 *
 * <p>所有反射均惰性解析；任一环节失败即标记整体不可用，之后不再尝试，也不会向外抛错。
 */
public final class DragonMana {
    private static Method getData;
    private static Method availableMana;
    private static Method adjustMana;
    private static Method stopCasting;

    private static boolean unavailable;

    private DragonMana() {
    }

    /**
     * A non-null getData means all four lookups succeeded, because it is cleared again if any
     * later lookup throws.
     */
    private static boolean resolve() {
        if (unavailable) {
            return false;
        }
        if (getData != null) {
            return true;
        }
        try {
            Class<?> cls = Class.forName(
                    "by.dragonsurvivalteam.dragonsurvival.registry.attachments.MagicData");
            getData = cls.getMethod("getData", Player.class);
            availableMana = cls.getMethod("getAvailableMana");
            adjustMana = cls.getMethod("adjustMana", Player.class, float.class);
            stopCasting = cls.getMethod("stopCasting", Player.class);
            return true;
        } catch (Throwable ignored) {
            unavailable = true;
            getData = null;
            return false;
        }
    }

    private static Object dataOf(Player player) {
        if (player == null || !resolve()) {
            return null;
        }
        try {
            return getData.invoke(null, player);
        } catch (Throwable ignored) {
            unavailable = true;
            return null;
        }
    }

    /**
     * 读取可用法力值（getAvailableMana）。任一环节失败返回 -1。
     */
    public static float available(Player player) {
        Object data = dataOf(player);
        if (data == null) {
            // -1 lets callers tell "unknown" apart from a real zero mana value.
            return -1;
        }
        try {
            // The cast unboxes the returned Float; any other return type throws and disables the
            // class like every other failure.
            return (float) availableMana.invoke(data);
        } catch (Throwable ignored) {
            unavailable = true;
            return -1;
        }
    }

    /**
     * 扣除法力：经 {@code adjustMana(player, -amount)} 下调。失败静默跳过。
     */
    public static void drain(Player player, float amount) {
        Object data = dataOf(player);
        if (data == null) {
            return;
        }
        try {
            // The amount is negated here, so callers pass a positive cost: drain(p, 15) calls
            // adjustMana(p, -15.0).
            adjustMana.invoke(data, player, -amount);
        } catch (Throwable ignored) {
            unavailable = true;
        }
    }

    /** 打断当前施法（MagicData#stopCasting）。失败静默。 */
    public static void interruptCast(Player player) {
        Object data = dataOf(player);
        if (data == null) {
            return;
        }
        try {
            stopCasting.invoke(data, player);
        } catch (Throwable ignored) {
            unavailable = true;
        }
    }
}
