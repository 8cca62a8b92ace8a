/*
 * Holds the latest fog flag received in a packet; the field is volatile, so other threads see
 * updates.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class FogClient {
    private static volatile boolean active;

    private FogClient() {
    }

    public static void receive(RefiningNetwork.FogPacket packet) {
        active = packet.active();
    }

    public static boolean active() {
        return active;
    }
}
