/*
 * Empty final class; its private constructor blocks instantiation elsewhere.
 */
package cn.ixvemex.generated.enterbackspacecapslock.client;

final class VehicleClientModEvents {
    private VehicleClientModEvents() {
    }
}
