/*
 * Lists the presence states a vehicle can have, with a lenient lookup by constant name.
 */
package cn.ixvemex.generated.enterbackspacecapslock.data;

public enum VehiclePresence {
    AVAILABLE,
    ACTIVE,
    RETRACTED,
    TEMPORARILY_OFFLINE,
    LOST;

    public static VehiclePresence fromName(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException exception) {
            // Names are matched exactly, so "active" or an unknown name falls back to AVAILABLE
            // instead of throwing.
            return AVAILABLE;
        }
    }
}
