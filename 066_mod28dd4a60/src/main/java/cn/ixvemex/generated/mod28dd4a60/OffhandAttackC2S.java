package cn.ixvemex.generated.mod28dd4a60;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Client → server: attack the entity with the given id using the offhand weapon. The server re-validates the target before
 * attacking. {@code entityId < 0} = swing air.
 */
public record OffhandAttackC2S(int entityId) {

    /**
     * Wire format is a single int; a negative id means a swing at air.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
    }

    public static OffhandAttackC2S decode(FriendlyByteBuf buf) {
        return new OffhandAttackC2S(buf.readInt());
    }
}
