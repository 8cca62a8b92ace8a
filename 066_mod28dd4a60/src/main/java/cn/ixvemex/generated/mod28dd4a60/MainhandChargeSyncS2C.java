/*
 * Carries one float from server to client; encode and decode must write and read exactly that one
 * float.
 */
package cn.ixvemex.generated.mod28dd4a60;

import net.minecraft.network.FriendlyByteBuf;

public record MainhandChargeSyncS2C(float scale) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(scale);
    }

    public static MainhandChargeSyncS2C decode(FriendlyByteBuf buf) {
        return new MainhandChargeSyncS2C(buf.readFloat());
    }
}
