package cn.ixvemex.generated.focusvalue;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;

/**
 * One armed flag per player: the client arms it for its sensory phase, the server zone arms and
 * disarms it too, and the damage hook spends it on the first fall damage.
 */
final class FallProtection {
    /**
     * A concurrent set lets arm, disarm and consume run from different threads without a lock.
     */
    private static final Set<UUID> ARMED = ConcurrentHashMap.newKeySet();

    private FallProtection() {
    }

    static void arm(UUID playerId) {
        ARMED.add(playerId);
    }

    static void disarm(UUID playerId) {
        // Disarming a player who is not armed changes nothing.
        ARMED.remove(playerId);
    }

    static boolean isArmed(UUID playerId) {
        return ARMED.contains(playerId);
    }

    static boolean consumeIfArmed(UUID playerId, DamageSource source) {
        // The fall check comes first, so other damage never spends the flag. remove is true only
        // when the player was armed, so one arming spares at most one fall.
        return source.is(DamageTypes.FALL) && ARMED.remove(playerId);
    }
}
