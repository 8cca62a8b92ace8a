/*
 * Client-to-server request to spin with a chosen colour, identified as unlockchunk:wheel_spin and
 * encoded as a single VarInt.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 幸运轮盘下注上行：选中的色按钮（WheelTable.RED/BLACK/GREEN，0..2）。
 * 投注物走菜单槽位，结算由 WheelSpinner.spin 处理，本包只携带选择。
 * 服务端再校验槽位状态与容器打开，越界包对菜单操作无效。 */
public record WheelSpinPayload(int color) implements CustomPacketPayload {

    public static final Type<WheelSpinPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("unlockchunk", "wheel_spin"));

    /**
     * A negative colour is sent as 0 (red); values above GREEN still pass through and are
     * discarded by WheelSpinner.spin's range check.
     */
    public static final StreamCodec<FriendlyByteBuf, WheelSpinPayload> CODEC =
            StreamCodec.of((buf, payload) -> buf.writeVarInt(Math.max(0, payload.color)),
                    buf -> new WheelSpinPayload(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
