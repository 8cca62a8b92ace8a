/*
 * Carries the off-hand attack delay to the client as a single float, which decode reads back in
 * the same order encode wrote it.
 */
package cn.ixvemex.generated.mod28dd4a60;

import net.minecraft.network.FriendlyByteBuf;

public record OffhandDelaySyncS2C(float delayTicks) {
    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(this.delayTicks);
    }

    public static OffhandDelaySyncS2C decode(FriendlyByteBuf buf) {
        return new OffhandDelaySyncS2C(buf.readFloat());
    }
}
