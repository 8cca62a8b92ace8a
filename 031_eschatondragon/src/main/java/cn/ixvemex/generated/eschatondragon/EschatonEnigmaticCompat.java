/*
 * Rescales the cursed scroll amount for eschaton dragon players. The amount is treated as a curse
 * count raised to a power, a fixed number of curses is added, and the result is mapped back to an
 * amount. The decay setting is read once, lazily, from the scroll's config field.
 */
package cn.ixvemex.generated.eschatondragon;

import java.lang.reflect.Field;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * 守终龙与 Enigmatic Legacy 诅咒卷轴的联动：守终龙玩家在卷轴的 {@code decayFactor} 曲线上额外计入
 * {@link #ESCHATON_CURSES} 个诅咒。
 *
 * <p>{@code decayFactor} 通过反射读取；卷轴类或字段不可用时回退到默认值 0.1。</p>
 */
public final class EschatonEnigmaticCompat {
    /** 守终龙额外计入的诅咒数。 */
    public static final int ESCHATON_CURSES = 14;

    private static final String SCROLL_CLASS =
            "auviotre.enigmatic.legacy.contents.item.scrolls.CursedScroll";
    private static final String DECAY_FIELD = "decayFactor";
    private static final double DEFAULT_DECAY = 0.1;

    private static boolean decayResolved;
    private static double decay = DEFAULT_DECAY;

    private EschatonEnigmaticCompat() {
    }

    /**
     * 若 {@code entity} 是守终龙玩家，按 {@code 1 - decayFactor} 为指数反解出 {@code scrollAmount} 对应的诅咒数，
     * 加上 {@link #ESCHATON_CURSES} 后再代回曲线（向下取整到 0.1）；其余实体原样返回 {@code scrollAmount}。
     */
    public static float stackOntoScroll(LivingEntity entity, float scrollAmount) {
        if (!(entity instanceof Player player) || !EschatonPassives.isEschatonDragon(player)) {
            return scrollAmount;
        }
        // With the default decay of 0.1, the exponent is 0.9.
        double exponent = 1.0 - decay();
        if (exponent <= 0) {
            // 指数不为正时无法反解曲线，原样返回。
            return scrollAmount;
        }
        // Inverts amount = curses^exponent. Example: an amount of 0 gives 0 curses; 14^0.9 ≈
        // 10.75, which is returned as 10.7.
        double base = scrollAmount <= 0 ? 0.0 : Math.pow(scrollAmount, 1.0 / exponent);
        return (float) (Math.floor(Math.pow(base + ESCHATON_CURSES, exponent) * 10.0) * 0.1);
    }

    private static double decay() {
        if (!decayResolved) {
            // Set before the lookup, so a failed lookup is not retried.
            decayResolved = true;
            try {
                Field field = Class.forName(SCROLL_CLASS).getField(DECAY_FIELD);
                // A field of any other type leaves the default in place.
                if (field.get(null) instanceof ModConfigSpec.DoubleValue value) {
                    decay = value.get();
                }
            } catch (Throwable ignored) {
                decay = DEFAULT_DECAY;
            }
        }
        return decay;
    }
}
