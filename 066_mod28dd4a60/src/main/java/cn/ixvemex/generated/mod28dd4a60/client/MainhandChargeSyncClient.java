package cn.ixvemex.generated.mod28dd4a60.client;

import cn.ixvemex.generated.mod28dd4a60.AttackChargeBridge;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/**
 * Client side of the mainhand charge sync: applies the server's mainhand charge (0..1) to the
 * local player's attack strength ticker.
 */
public final class MainhandChargeSyncClient {

    private MainhandChargeSyncClient() {}

    public static void apply(float serverScale) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // NaN and negative values fail !(>= 0) and are dropped; a full charge needs no pull-back.
        if (player == null || !(serverScale >= 0) || serverScale >= 1.0f) return;

        // Only pull the local charge back; never advance it.
        float local = player.m_36403_(0.5f);
        // Only reduces: a local charge already at or below the server's is left alone.
        if (serverScale >= local) return;

        float full = player.m_36333_();
        // Guards the division-free tick conversion against a zero delay.
        if (full <= 0) return;
        // Example: scale 0.5, full 10 ticks gives floor(4.5) = 4 ticks; the -0.5 offsets the
        // half-tick partial used when reading.
        int ticks = Mth.m_14143_(serverScale * full - 0.5f);
        AttackChargeBridge.set(player, Math.max(0, ticks));
    }
}
