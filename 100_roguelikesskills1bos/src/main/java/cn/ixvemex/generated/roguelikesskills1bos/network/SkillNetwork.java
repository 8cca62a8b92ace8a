/*
 * Sets up one versioned Forge SimpleChannel and the three messages it carries: a server-to-client
 * NBT state sync, a server-to-client screen-open request, and a client-to-server action. init
 * gives them ids by registration order, which both sides must share. Each handler defers its work
 * with enqueueWork and marks the packet handled straight away. The sync passes its tag to
 * ClientSkillState, the open request chooses a screen, and the action is forwarded with its sender
 * to SkillService.onClientAction.
 */
package cn.ixvemex.generated.roguelikesskills1bos.network;

import cn.ixvemex.generated.roguelikesskills1bos.RogueSkillsMod;
import cn.ixvemex.generated.roguelikesskills1bos.client.CardOfferScreen;
import cn.ixvemex.generated.roguelikesskills1bos.client.ClientSkillState;
import cn.ixvemex.generated.roguelikesskills1bos.client.SkillTreeScreen;
import cn.ixvemex.generated.roguelikesskills1bos.skill.SkillService;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Network channel with the S2C NBT state sync, the GUI open packet and the
 * typed client actions.
 */
public final class SkillNetwork {
    /**
     * Both the client and server predicates accept a peer only when its version string is
     * identical to this one.
     */
    public static final String PROTOCOL = "1";

    private SkillNetwork() {
    }

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            RogueSkillsMod.loc("main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    /**
     * Kind values carried by S2COpenGuiPacket; the client handler treats any value other than
     * GUI_CARDS as the tree.
     */
    public static final int GUI_TREE = 0;
    public static final int GUI_CARDS = 1;

    public static void init() {
        // The ids follow call order: sync gets 0, open-GUI gets 1, and action gets 2, because the
        // last call uses id without incrementing it. Reordering these calls changes the ids on
        // that side only.
        int id = 0;
        CHANNEL.registerMessage(id++, S2CSyncPacket.class,
                S2CSyncPacket::encode, S2CSyncPacket::decode, S2CSyncPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, S2COpenGuiPacket.class,
                S2COpenGuiPacket::encode, S2COpenGuiPacket::decode, S2COpenGuiPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id, C2SActionPacket.class,
                C2SActionPacket::encode, C2SActionPacket::decode, C2SActionPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static void openTree(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2COpenGuiPacket(GUI_TREE));
    }

    public static void openCards(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2COpenGuiPacket(GUI_CARDS));
    }

    /** Full state replace, encoded as a single NBT tag. */
    public static final class S2CSyncPacket {
        private final CompoundTag tag;

        public S2CSyncPacket(CompoundTag tag) {
            this.tag = tag;
        }

        public static void encode(S2CSyncPacket msg, FriendlyByteBuf buf) {
            buf.m_130079_(msg.tag);
        }

        public static S2CSyncPacket decode(FriendlyByteBuf buf) {
            return new S2CSyncPacket(buf.m_130260_());
        }

        public static void handle(S2CSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // enqueueWork runs the state update on the client's main thread instead of the network
            // thread.
            ctx.get().enqueueWork(() -> {
                // A null tag is ignored and leaves the previous client state in place.
                if (msg.tag != null) {
                    ClientSkillState.update(msg.tag);
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static final class S2COpenGuiPacket {
        private final int kind;

        public S2COpenGuiPacket(int kind) {
            this.kind = kind;
        }

        public static void encode(S2COpenGuiPacket msg, FriendlyByteBuf buf) {
            buf.m_130130_(msg.kind);
        }

        public static S2COpenGuiPacket decode(FriendlyByteBuf buf) {
            return new S2COpenGuiPacket(buf.m_130242_());
        }

        public static void handle(S2COpenGuiPacket msg, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                // When this client field is null, the request is dropped and no screen opens; it
                // is not retried later.
                if (mc.f_91074_ == null) {
                    return;
                }
                // Any kind other than GUI_CARDS, unknown values included, opens SkillTreeScreen.
                if (msg.kind == GUI_CARDS) {
                    mc.m_91152_(new CardOfferScreen());
                } else {
                    mc.m_91152_(new SkillTreeScreen());
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** action: "buy" | "awake" | "exchange" | "pick" | "pin" | "open_cards" | "open_tree" | "reroll". */
    public static final class C2SActionPacket {
        private final String action;
        private final int arg;
        private final String text;

        public C2SActionPacket(String action, int arg, String text) {
            this.action = action;
            this.arg = arg;
            this.text = text;
        }

        public static void encode(C2SActionPacket msg, FriendlyByteBuf buf) {
            // The write order must match decode: action (limit 32), then arg, then text (limit
            // 64).
            buf.m_130072_(msg.action, 32);
            buf.m_130130_(msg.arg);
            buf.m_130072_(msg.text, 64);
        }

        public static C2SActionPacket decode(FriendlyByteBuf buf) {
            // This reads in the same order and with the same limits as encode, and the int arg
            // uses the same read call as S2COpenGuiPacket's kind.
            return new C2SActionPacket(buf.m_130136_(32), buf.m_130242_(), buf.m_130136_(64));
        }

        public static void handle(C2SActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
            // A packet with no server-side sender is marked handled and dropped before any work is
            // queued.
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) {
                ctx.get().setPacketHandled(true);
                return;
            }
            // The lambda captures the sender read above, and action, arg and text are passed on as
            // received for SkillService to interpret on the main thread.
            ctx.get().enqueueWork(() -> SkillService.onClientAction(sender, msg.action, msg.arg, msg.text));
            ctx.get().setPacketHandled(true);
        }
    }
}
