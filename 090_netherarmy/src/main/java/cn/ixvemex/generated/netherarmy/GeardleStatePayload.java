/*
 * Network payload holding one boolean, the apocalypse flag. TYPE names the channel and
 * STREAM_CODEC writes and reads just that boolean, so GeardleSync.sendState can push it to one
 * client, where it sets GeardleHandler.CLIENT_APOCALYPSE.
 */
package cn.ixvemex.generated.netherarmy;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GeardleStatePayload(boolean active) implements CustomPacketPayload {
    public static final Type<GeardleStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("netherarmy", "geardle_state"));

    public static final StreamCodec<ByteBuf, GeardleStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            GeardleStatePayload::active,
            GeardleStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
