/*
 * Provides one shared static object for callers to synchronize on.
 */
package cn.ixvemex.generated.machinerylegend.client;

public final class ItemPropertyRegistrationLock {
    public static final Object LOCK = new Object();

    private ItemPropertyRegistrationLock() {
    }
}
