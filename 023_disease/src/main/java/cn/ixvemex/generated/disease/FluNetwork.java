package cn.ixvemex.generated.disease;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The Disease mod's SimpleChannel. Carries server-to-client packets
 * that drive flu client-side responses: sneeze bursts, the warning
 * state, and similar.
 */
public final class FluNetwork {

    /**
     * Client and server must carry the same protocol string, or the channel rejects the
     * connection.
     */
    private static final String PROTOCOL = "1";

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("disease", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    /** Packet "kind" bytes: sub-data encoded alongside. */
    public static final byte KIND_WARN_STATE = 0;  // data: one of the STATE_* values
    public static final byte KIND_SNEEZE = 1;      // data: unused
    /**
     * One signed byte holds only up to 127, which is why the duration is clamped.
     */
    public static final byte KIND_VOMIT = 2;       // data: duration in ticks, clamped to 1..127
    public static final byte KIND_VITAMIN = 3;     // data: percentage, clamped to 0..100
    /**
     * The mask is passed through to the client unchanged.
     */
    public static final byte KIND_CURED = 4;       // data: purge mask

    /** Byte encoding for warning state. */
    public static final byte STATE_NORMAL = 0;
    public static final byte STATE_WARNING = 1;
    public static final byte STATE_PUNISHMENT = 2;

    private FluNetwork() {}

    public static void init() {
        // Discriminator 0 is the only message; every kind shares this one two-byte packet.
        CHANNEL.registerMessage(
                0,
                FluSyncPacket.class,
                FluSyncPacket::encode,
                FluSyncPacket::decode,
                FluSyncPacket::handle);
    }

    /** Server pushes the player's current flu warning state to the client. */
    static void sendWarnState(ServerPlayer player, byte state) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FluSyncPacket(KIND_WARN_STATE, state));
    }

    /** Server tells the client to play a sneeze tell. */
    static void sendSneeze(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FluSyncPacket(KIND_SNEEZE, (byte) 0));
    }

    /** Server tells the client to play the vomit tell for N ticks. */
    static void sendVomit(ServerPlayer player, int durationTicks) {
        // Clamping before the cast avoids wraparound, e.g. 300 would otherwise become a negative
        // byte.
        byte clamped = (byte) Math.max(1, Math.min(127, durationTicks));
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FluSyncPacket(KIND_VOMIT, clamped));
    }

    /** Server sends a vitamin percentage for the client to show. */
    static void sendVitamin(ServerPlayer player, int percent) {
        byte b = (byte) Math.max(0, Math.min(100, percent));
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FluSyncPacket(KIND_VITAMIN, b));
    }

    /** Server tells the client that the player is cured. */
    static void sendCured(ServerPlayer player, byte purgeMask) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new FluSyncPacket(KIND_CURED, purgeMask));
    }

    record FluSyncPacket(byte kind, byte value) {
        static void encode(FluSyncPacket msg, FriendlyByteBuf buf) {
            buf.writeByte(msg.kind);
            buf.writeByte(msg.value);
        }

        /**
         * The read order must match the write order in encode: kind first, then value.
         */
        static FluSyncPacket decode(FriendlyByteBuf buf) {
            return new FluSyncPacket(buf.readByte(), buf.readByte());
        }

        static void handle(FluSyncPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
            NetworkEvent.Context ctx = ctxSupplier.get();
            // Handling is queued onto the main thread rather than run on the network thread.
            ctx.enqueueWork(() -> {
                // The dist check keeps client-only handler code from running on a dedicated
                // server.
                if (FMLEnvironment.dist == Dist.CLIENT) {
                    if (msg.kind == KIND_WARN_STATE) {
                        FluClientHandler.setWarnState(msg.value);
                    } else if (msg.kind == KIND_SNEEZE) {
                        FluClientHandler.startSneeze();
                    } else if (msg.kind == KIND_VOMIT) {
                        FluClientHandler.startVomit(msg.value);
                    } else if (msg.kind == KIND_VITAMIN) {
                        FluClientHandler.showVitamin(msg.value);
                    } else if (msg.kind == KIND_CURED) {
                        // Unknown kind bytes fall through silently and are still marked handled.
                        FluClientHandler.onCured(msg.value);
                    }
                }
            });
            ctx.setPacketHandled(true);
        }
    }
}
