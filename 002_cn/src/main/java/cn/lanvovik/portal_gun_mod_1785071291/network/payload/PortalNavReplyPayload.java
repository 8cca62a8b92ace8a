/*
 * Carries an optional death location plus a list of player positions under the portal_nav_reply
 * id. STREAM_CODEC is written by hand so that a null death location can be encoded. The encoder
 * writes a presence flag, then the coordinate only when it exists, then the player list. The
 * decoder mirrors those steps in the same order.
 */
package cn.lanvovik.portal_gun_mod_1785071291.network.payload;

import cn.lanvovik.portal_gun_mod_1785071291.component.PlayerPositionInfo;
import cn.lanvovik.portal_gun_mod_1785071291.component.SavedCoordinate;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Payload that carries the death location and player positions for portal navigation.
 *
 * @param deathLocation  saved death position, or {@code null} if there is none
 * @param players        player positions
 */
public record PortalNavReplyPayload(
        SavedCoordinate deathLocation,
        List<PlayerPositionInfo>  players
) implements CustomPacketPayload {

    public static final Type<PortalNavReplyPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "portal_nav_reply"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PortalNavReplyPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The flag lets a null death location travel as a single false byte. True
                        // means the SavedCoordinate bytes follow before the player list.
                        buf.writeBoolean(p.deathLocation() != null);
                        if (p.deathLocation() != null)
                            SavedCoordinate.STREAM_CODEC.encode(buf, p.deathLocation());
                        PlayerPositionInfo.LIST_STREAM_CODEC.encode(buf, p.players());
                    },
                    buf -> {
                        // The decoder reads the flag, then the optional coordinate, then the list,
                        // which is exactly the order written above. Reading the list first would
                        // misalign every later byte.
                        SavedCoordinate death = buf.readBoolean()
                                ? SavedCoordinate.STREAM_CODEC.decode(buf) : null;
                        List<PlayerPositionInfo> players = PlayerPositionInfo.LIST_STREAM_CODEC.decode(buf);
                        return new PortalNavReplyPayload(death, players);
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
