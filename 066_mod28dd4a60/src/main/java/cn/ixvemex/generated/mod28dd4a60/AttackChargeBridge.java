package cn.ixvemex.generated.mod28dd4a60;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.world.entity.LivingEntity;

public final class AttackChargeBridge {

    private AttackChargeBridge() {
    }

    public static final int UNAVAILABLE = -1;

    // Mapped name first, SRG name as the fallback. Looked up by reflection so a missing field
    // leaves the ticker unavailable instead of failing.
    private static final Field TICKER = findField();

    private static Field findField() {
        for (String name : new String[]{"attackStrengthTicker", "f_20922_"}) {
            Field candidate;
            try {
                candidate = LivingEntity.class.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                continue;
            }
            // A public field needs no setAccessible call, so it is returned as found.
            if (Modifier.isPublic(candidate.getModifiers())) {
                return candidate;
            }
            try {
                // If access is refused, the failure is swallowed and the next name is tried.
                candidate.setAccessible(true);
                return candidate;
            } catch (RuntimeException | Error ignored) {
            }
        }
        // Null when neither name resolves or neither can be opened; get and set then treat the
        // ticker as unavailable.
        return null;
    }

    /** The current attack strength ticker, or {@link #UNAVAILABLE} if it cannot be read. */
    public static int get(LivingEntity entity) {
        Field ticker = TICKER;
        if (ticker == null) {
            return UNAVAILABLE;
        }
        try {
            return ticker.getInt(entity);
        } catch (IllegalAccessException | RuntimeException | Error ignored) {
            return UNAVAILABLE;
        }
    }

    /**
     * Rewrite the attack strength ticker. No-op when unavailable or when the value is negative.
     */
    public static void set(LivingEntity entity, int value) {
        Field ticker = TICKER;
        // Negative values are never written, so passing UNAVAILABLE from get straight back into
        // set leaves the field unchanged.
        if (ticker == null || value < 0) {
            return;
        }
        try {
            ticker.setInt(entity, value);
        } catch (IllegalAccessException | RuntimeException | Error ignored) {
        }
    }
}
