/*
 * Carries an optional locked target UUID and a set of friendly UUIDs under the lock_state id. The
 * codec sends a presence flag and then the target, followed by a VarInt count and that many UUIDs.
 * The compact constructor replaces the given set with an unmodifiable copy.
 */
package cn.ixvemex.generated.gshifthudhud.network;

import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LockStatePayload(UUID lockedTarget, Set<UUID> friendlyEntities) implements CustomPacketPayload {

    public static final Type<LockStatePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("g_shift_hud_hud", "lock_state"));

    /**
     * Decode rejects any count above this. Encode does not check it, so larger sets encode but
     * fail on the reading side.
     */
    private static final int MAX_FRIENDLY_ENTITIES = 4_096;

    public static final StreamCodec<RegistryFriendlyByteBuf, LockStatePayload> STREAM_CODEC =
        new StreamCodec<>() {
            @Override
            public LockStatePayload decode(RegistryFriendlyByteBuf buf) {
                UUID target = buf.readBoolean() ? buf.readUUID() : null;
                int count = buf.readVarInt();
                // The count is checked before the set is allocated, so a corrupt count cannot
                // request a huge capacity. Throwing DecoderException fails this packet's decode.
                if (count < 0 || count > MAX_FRIENDLY_ENTITIES) {
                    throw new DecoderException("Invalid friendly entity count: " + count);
                }
                Set<UUID> friendlies = new LinkedHashSet<>(count);
                for (int i = 0; i < count; i++) {
                    friendlies.add(buf.readUUID());
                }
                return new LockStatePayload(target, friendlies);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, LockStatePayload pl) {
                // For example, a target plus two friendlies is 1 + 16 + 1 + 32 = 50 bytes, and no
                // target with no friendlies is 2 bytes.
                buf.writeBoolean(pl.lockedTarget != null);
                if (pl.lockedTarget != null) buf.writeUUID(pl.lockedTarget);
                buf.writeVarInt(pl.friendlyEntities.size());
                for (UUID id : pl.friendlyEntities) buf.writeUUID(id);
            }
        };

    public LockStatePayload {
        // Set.copyOf throws NullPointerException for a null set or a null element. Later edits to
        // the caller's set do not reach the record.
        friendlyEntities = Set.copyOf(friendlyEntities);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
