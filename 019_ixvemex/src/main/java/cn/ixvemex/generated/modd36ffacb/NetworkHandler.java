/*
 * Sets up one SimpleChannel with two messages. StateToClient (id 0) carries the admin flag and
 * every switch, and ToggleToServer (id 1) carries one index and value. The static block registers
 * both when init first loads the class. A toggle goes from the panel through sendToggle to
 * handleToggle on the server thread. There the server checks isAdmin again, updates and saves the
 * switch, and then refreshes every online player.
 */
package cn.ixvemex.generated.modd36ffacb;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** SimpleChannel 的注册，以一对嵌套载体在逻辑两侧共享。 */
public final class NetworkHandler {

    /**
     * Both version predicates are PROTOCOL::equals, so client and server must report the same
     * string.
     */
    private static final String PROTOCOL = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(GeneratedMod.MOD_ID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    private NetworkHandler() {
    }

    /** 空方法：调用时触发类加载，从而注册消息。 */
    public static void init() {
    }

    static {
        // The work is queued onto the main thread, and the handler marks the packet handled right
        // away.
        CHANNEL.messageBuilder(StateToClient.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(StateToClient::encode)
                .decoder(StateToClient::new)
                .consumerMainThread((message, ctx) -> {
                    NetworkEvent.Context context = ctx.get();
                    context.enqueueWork(() -> {
                        // The dist check ensures ClientSetup is reached only on a client
                        // installation.
                        if (FMLEnvironment.dist == Dist.CLIENT) {
                            ClientSetup.handleState(message);
                        }
                    });
                    context.setPacketHandled(true);
                })
                .add();

        CHANNEL.messageBuilder(ToggleToServer.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ToggleToServer::encode)
                .decoder(ToggleToServer::new)
                .consumerMainThread((message, ctx) -> {
                    NetworkEvent.Context context = ctx.get();
                    context.enqueueWork(() -> handleToggle(message, context));
                    context.setPacketHandled(true);
                })
                .add();
    }

    /** 服务端：把权威状态推送给某个玩家。 */
    public static void sendStateTo(ServerPlayer player) {
        // Arrays.copyOf gives the message its own array, so later switch changes cannot alter a
        // queued message.
        StateToClient message = new StateToClient(
                GeneratedMod.isAdmin(player),
                Arrays.copyOf(CommandAccessConfig.SERVER_ENABLED, CommandAccessConfig.COUNT));
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /** 客户端：请求切换某条指令开关。 */
    public static void sendToggle(int index, boolean enabled) {
        // This is only a client-side gate; nothing is sent when m_91403_ returns null.
        if (CommandAccessConfig.clientIsAdmin
                && Minecraft.m_91087_().m_91403_() != null) {
            CHANNEL.sendToServer(new ToggleToServer(index, enabled));
        }
    }

    private static void handleToggle(ToggleToServer message, NetworkEvent.Context context) {
        ServerPlayer sender = context.getSender();
        // Packets from a null sender or a non-admin sender are ignored, and no state is sent back.
        if (sender == null || !GeneratedMod.isAdmin(sender)) {
            return;
        }
        // An invalid index such as 7, or an unchanged value, makes setServerEnabled return false,
        // so nothing is saved, yet the loop below still runs.
        if (CommandAccessConfig.setServerEnabled(message.index, message.enabled)) {
            CommandAccessConfig.save();
        }
        // 为每个在线玩家重新发送权限等级、命令树与状态镜像。
        for (ServerPlayer player : sender.f_8924_.m_6846_().m_11314_()) {
            sender.f_8924_.m_6846_().m_11289_(player);
            sender.f_8924_.m_129892_().m_82095_(player);
            sendStateTo(player);
        }
    }

    /** 载体：服务端 -> 客户端的状态推送。 */
    static final class StateToClient {
        /**
         * True means isAdmin held for the receiving player when the message was built.
         */
        final boolean admin;
        /**
         * The array is COUNT long; the decoder always allocates that many entries.
         */
        final boolean[] states;

        StateToClient(boolean admin, boolean[] states) {
            this.admin = admin;
            this.states = states;
        }

        StateToClient(FriendlyByteBuf buf) {
            this.admin = buf.readBoolean();
            // The decoder reads exactly COUNT booleans after the admin flag (five in total), so
            // the encoder's states array must also hold COUNT entries, as sendStateTo ensures.
            this.states = new boolean[CommandAccessConfig.COUNT];
            for (int i = 0; i < states.length; i++) {
                states[i] = buf.readBoolean();
            }
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeBoolean(admin);
            for (boolean state : states) {
                buf.writeBoolean(state);
            }
        }
    }

    /** 载体：客户端 -> 服务端的切换请求。 */
    static final class ToggleToServer {
        final int index;
        final boolean enabled;

        ToggleToServer(int index, boolean enabled) {
            this.index = index;
            this.enabled = enabled;
        }

        ToggleToServer(FriendlyByteBuf buf) {
            // The index travels as one signed byte, so only -128 to 127 survive the trip; the four
            // indices fit.
            this.index = buf.readByte();
            this.enabled = buf.readBoolean();
        }

        void encode(FriendlyByteBuf buf) {
            buf.writeByte(index);
            buf.writeBoolean(enabled);
        }
    }
}
