/*
 * Client copy of the active descent owner, filled by apply from owner packets and read through
 * active, entityId, name and ratio. The fields are volatile statics written as a group, and active
 * is written last in apply. An owner counts as active only while packets keep arriving. A read
 * more than 3 s after the last update resets everything, as does an inactive packet or logging
 * out.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "eschaton_dragon", value = Dist.CLIENT)
public final class DivineDescentOwnerSync {
    // Going this long without an update means the broadcast stopped without a clearing packet.
    private static final long TIMEOUT_MS = 3000L;

    private static volatile boolean active;
    private static volatile int entityId = -1;
    private static volatile String name = "";
    private static volatile float health;
    /**
     * Kept at 1 or more here, in apply and in reset.
     */
    private static volatile float maxHealth = 1.0F;
    private static volatile long lastUpdateMillis;

    private DivineDescentOwnerSync() {
    }

    static void apply(int id, String ownerName, float currentHealth, float maximumHealth,
                      boolean isActive) {
        if (!isActive) {
            reset();
            return;
        }

        entityId = id;
        name = ownerName == null ? "" : ownerName;
        health = currentHealth;
        // Clamped to at least 1; for example, a reported 0 becomes 1.
        maxHealth = Math.max(1.0F, maximumHealth);
        lastUpdateMillis = System.currentTimeMillis();
        // Written after the other fields, so a reader that sees active as true also sees the
        // values this call stored.
        active = true;
    }

    static void reset() {
        active = false;
        entityId = -1;
        name = "";
        health = 0.0F;
        maxHealth = 1.0F;
        lastUpdateMillis = 0L;
    }

    public static boolean active() {
        if (!active) {
            return false;
        }

        // Expiry is checked when the value is read, so a stale owner is cleared the first time
        // anything asks.
        if (System.currentTimeMillis() - lastUpdateMillis > TIMEOUT_MS) {
            reset();
            return false;
        }

        return true;
    }

    public static int entityId() {
        return entityId;
    }

    public static String name() {
        return name;
    }

    public static float ratio() {
        // For example, 30 of 40 health gives 0.75, and health above max clamps to 1.
        return Mth.clamp(health / Math.max(1.0F, maxHealth), 0.0F, 1.0F);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }
}
