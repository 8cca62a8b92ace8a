/*
 * Defines the wire format of every vehicle message as a record with an instance encode and a
 * static decode, which VehicleNetworking registers as each message's writer and reader. Each
 * decode reads fields in exactly the order encode writes them, so reordering or adding a field
 * must change both methods together. Many records carry a single binding or shared UUID; Bind and
 * Unbind carry an int, CooldownRequest carries nothing, and SyncStore carries a whole CompoundTag.
 */
package cn.ixvemex.generated.enterbackspacecapslock.network;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class VehiclePayloads {

    private VehiclePayloads() {
    }

    /**
     * Identifies the vehicle by its entity id int rather than a UUID, the same form Unbind uses;
     * the server passes it to VehicleManager.bind.
     */
    public record Bind(int entityId) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130130_(entityId);
        }

        public static Bind decode(FriendlyByteBuf buf) {
            return new Bind(buf.m_130242_());
        }
    }

    public record Unbind(int entityId) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130130_(entityId);
        }

        public static Unbind decode(FriendlyByteBuf buf) {
            return new Unbind(buf.m_130242_());
        }
    }

    /**
     * This record and the next five have the same single-UUID layout. Only the distinct class
     * tells them apart, giving each its own discriminator and so its own VehicleManager action.
     */
    public record CancelBinding(UUID bindingId) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(bindingId);
        }

        public static CancelBinding decode(FriendlyByteBuf buf) {
            return new CancelBinding(buf.m_130259_());
        }
    }

    public record Favorite(UUID bindingId) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(bindingId);
        }

        public static Favorite decode(FriendlyByteBuf buf) {
            return new Favorite(buf.m_130259_());
        }
    }

    public record Summon(UUID bindingId) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(bindingId);
        }

        public static Summon decode(FriendlyByteBuf buf) {
            return new Summon(buf.m_130259_());
        }
    }

    public record Retract(UUID bindingId) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(bindingId);
        }

        public static Retract decode(FriendlyByteBuf buf) {
            return new Retract(buf.m_130259_());
        }
    }

    public record SummonPassengers(UUID bindingId) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(bindingId);
        }

        public static SummonPassengers decode(FriendlyByteBuf buf) {
            return new SummonPassengers(buf.m_130259_());
        }
    }

    public record RetractPassengers(UUID bindingId) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(bindingId);
        }

        public static RetractPassengers decode(FriendlyByteBuf buf) {
            return new RetractPassengers(buf.m_130259_());
        }
    }

    /**
     * With no fields, encode writes nothing and decode ignores the buffer. Its arrival alone
     * triggers VehicleManager.sendCooldowns for the sender.
     */
    public record CooldownRequest() {
        public void encode(FriendlyByteBuf buf) {
        }

        public static CooldownRequest decode(FriendlyByteBuf buf) {
            return new CooldownRequest();
        }
    }

    /**
     * Sent from server to client. remainingTicks follows sharedId on the wire, and decode reads
     * the UUID first to match.
     */
    public record CooldownStatus(UUID sharedId, int remainingTicks) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(sharedId);
            buf.m_130130_(remainingTicks);
        }

        public static CooldownStatus decode(FriendlyByteBuf buf) {
            return new CooldownStatus(buf.m_130259_(), buf.m_130242_());
        }
    }

    /**
     * Travels from client to server and reaches VehicleManager.rename with the binding id; the
     * UUID precedes the name in both methods.
     */
    public record Rename(UUID bindingId, String name) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(bindingId);
            buf.m_130072_(name, 32);
        }

        public static Rename decode(FriendlyByteBuf buf) {
            return new Rename(buf.m_130259_(), buf.m_130136_(64));
        }
    }

    /**
     * Server-to-client prompt. decode calls the UUID reader twice in a row and assigns the results
     * by position, so sharedId and ownerId must keep the same order in encode and decode; the two
     * strings follow in the same way.
     */
    public record SharePrompt(UUID sharedId, UUID ownerId, String ownerName, String vehicleName) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(sharedId);
            buf.m_130077_(ownerId);
            buf.m_130072_(ownerName, 64);
            buf.m_130072_(vehicleName, 64);
        }

        public static SharePrompt decode(FriendlyByteBuf buf) {
            return new SharePrompt(buf.m_130259_(), buf.m_130259_(), buf.m_130136_(128), buf.m_130136_(128));
        }
    }

    public record ShareRequest(UUID sharedId) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(sharedId);
        }

        public static ShareRequest decode(FriendlyByteBuf buf) {
            return new ShareRequest(buf.m_130259_());
        }
    }

    /**
     * Reaches VehicleManager.decideShare. The boolean is written after the UUID with writeBoolean
     * and read back with readBoolean in the same position.
     */
    public record ShareDecision(UUID requestId, boolean accepted) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(requestId);
            buf.writeBoolean(accepted);
        }

        public static ShareDecision decode(FriendlyByteBuf buf) {
            return new ShareDecision(buf.m_130259_(), buf.readBoolean());
        }
    }

    /**
     * Two values of the same type sit back to back. decode assigns the first read to bindingId and
     * the second to memberId, so swapping the writes in encode would silently swap the ids.
     */
    public record RevokeMember(UUID bindingId, UUID memberId) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130077_(bindingId);
            buf.m_130077_(memberId);
        }

        public static RevokeMember decode(FriendlyByteBuf buf) {
            return new RevokeMember(buf.m_130259_(), buf.m_130259_());
        }
    }

    /**
     * Carries the whole synced store as one tag, delivered to VehicleClientNetworking.onSyncStore.
     */
    public record SyncStore(CompoundTag data) {
        public void encode(FriendlyByteBuf buf) {
            buf.m_130079_(data);
        }

        public static SyncStore decode(FriendlyByteBuf buf) {
            CompoundTag tag = buf.m_130261_();
            // The read can yield null; an empty CompoundTag is substituted, so the client handler
            // always gets a non-null data.
            return new SyncStore(tag == null ? new CompoundTag() : tag);
        }
    }
}
