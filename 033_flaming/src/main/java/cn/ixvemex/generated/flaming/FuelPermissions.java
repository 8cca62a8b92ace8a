package cn.ixvemex.generated.flaming;

import net.minecraft.class_310;

/**
 * Decides on the client whether the local player may edit the fuel and smelting rules.
 *
 *   - Not connected → allow.
 *   - Integrated server present (singleplayer host) → allow.
 *   - Otherwise → allow only when the permission level tracked through
 *     FlamingClientPlayerAccess is at least 2, matching the level the commands require.
 */
public final class FuelPermissions {
    private FuelPermissions() {}

    /**
     * A null client means no decision can be made, so editing is refused.
     */
    public static boolean canEdit(class_310 mc) {
        if (mc == null) return false;
        if (mc.method_1562() == null) return true;            // no network connection
        if (mc.method_1576() != null) return true;            // integrated server host
        return mc.field_1724 instanceof FlamingClientPlayerAccess access
                && access.flaming$getPermissionLevel() >= 2;
    }
}
