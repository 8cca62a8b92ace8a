/*
 * Tracks on the client which players are in spirit travel and until what wall-clock time, fed by
 * server state packets. For the local player it also sets the persistent flag and no-clip state.
 * tick reasserts them until the entry expires, then restores them once.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

public final class SpiritTravelClient {
    private static final Map<UUID, Long> ACTIVE = new ConcurrentHashMap<>();
    private static boolean applied;

    public static void receive(RefiningNetwork.SpiritStatePacket packet) {
        // Ticks become milliseconds at 50 each, so 100 remaining ticks expire 5000 ms from now;
        // negative counts expire at once.
        if (packet.active()) ACTIVE.put(packet.player(), System.currentTimeMillis() + Math.max(0L, packet.remainingTicks()) * 50L);
        else ACTIVE.remove(packet.player());
        var player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_20148_().equals(packet.player())) {
            player.getPersistentData().m_128379_("brainhole_spirit_travel", packet.active());
            player.f_19794_ = packet.active() || player.m_5833_() || ThreeFlowersMovement.flying(player);
            applied = packet.active();
        }
    }

    public static boolean active(UUID player) {
        var until = ACTIVE.get(player);
        if (until == null) return false;
        if (until > System.currentTimeMillis()) return true;
        // The two-argument remove drops the entry only if it still holds this expired time, so a
        // time set meanwhile by a newer packet survives.
        ACTIVE.remove(player, until);
        return false;
    }

    public static boolean active() {
        var player = Minecraft.m_91087_().f_91074_;
        return player != null && active(player.m_20148_());
    }

    public static void tick() {
        var player = Minecraft.m_91087_().f_91074_;
        if (player != null && active(player.m_20148_())) {
            player.f_19794_ = true;
            player.getPersistentData().m_128379_("brainhole_spirit_travel", true);
            player.f_19789_ = 0.0F;
            applied = true;
        } else if (player != null && applied) {
            player.f_19794_ = player.m_5833_() || ThreeFlowersMovement.flying(player);
            player.getPersistentData().m_128473_("brainhole_spirit_travel");
            applied = false;
        }
    }

    private SpiritTravelClient() {}
}
