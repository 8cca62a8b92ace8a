/*
 * Wraps a single SavedCoordinate in a payload under the save_coordinate id. Its wire format is
 * whatever SavedCoordinate.STREAM_CODEC defines, because the coordinate's own codec is reused
 * rather than written again here.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import cn.lanvovik.portal_gun_mod_1785071291.component.SavedCoordinate;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payload carrying a coordinate to save.
 */
public record SaveCoordinatePayload(SavedCoordinate coord) implements CustomPacketPayload {

    public static final Type<SaveCoordinatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "save_coordinate"));

    /**
     * With one composed field, encoding writes only the coordinate's bytes and decoding hands the
     * decoded coordinate straight to the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveCoordinatePayload> STREAM_CODEC =
            StreamCodec.composite(
                    SavedCoordinate.STREAM_CODEC, SaveCoordinatePayload::coord,
                    SaveCoordinatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
