/*
 * Static helpers for a living entity's attributes and status effects. setBase and addModifier look
 * up the attribute instance first and do nothing when the entity lacks it. addModifier and
 * infiniteEffect skip work already done, so repeating them is harmless; timedEffect applies on
 * every call.
 */
package cn.ixvemex.generated.ultimatedifficulty300.util;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

public final class AttributeUtil {
    private AttributeUtil() {}

    /**
     * Returns true only when it changed the base value. False means either the entity lacks this
     * attribute or the base already equals value, using an exact double comparison.
     */
    public static boolean setBase(final class_1309 entity, final class_6880<class_1320> attribute, final double value) {
        final class_1324 instance = entity.method_5996(attribute);
        if (instance == null || instance.method_6201() == value) {
            return false;
        }
        instance.method_6192(value);
        return true;
    }

    /**
     * If a modifier with this id already exists, its value and operation stay as they were. A
     * later call with a different value therefore changes nothing.
     */
    public static void addModifier(final class_1309 entity, final class_6880<class_1320> attribute, final class_2960 id, final double value, final class_1322.class_1323 operation) {
        final class_1324 instance = entity.method_5996(attribute);
        if (instance == null || instance.method_6196(id)) {
            return;
        }
        instance.method_26837(new class_1322(id, value, operation));
    }

    /**
     * Stores factor minus one as the modifier value: factor 1.5 gives 0.5, and 1.0 gives 0.0. The
     * id guard in addModifier still applies.
     */
    public static void multiplyBase(final class_1309 entity, final class_6880<class_1320> attribute, final class_2960 id, final double factor) {
        addModifier(entity, attribute, id, factor - 1.0D, class_1322.class_1323.field_6330);
    }

    /**
     * Duration -1 makes the effect never expire. Any existing instance of this effect, even a
     * shorter or weaker one, turns the call into a no-op.
     */
    public static void infiniteEffect(final class_1309 entity, final class_6880<class_1291> effect, final int amplifier) {
        if (entity.method_6059(effect)) {
            return;
        }
        entity.method_6092(new class_1293(effect, -1, amplifier, false, false));
    }

    /**
     * Applies on every call with no presence check, so an already active effect is handled by the
     * entity's own rules for re-adding effects.
     */
    public static void timedEffect(final class_1309 entity, final class_6880<class_1291> effect, final int duration, final int amplifier) {
        entity.method_6092(new class_1293(effect, duration, amplifier, false, false));
    }
}
