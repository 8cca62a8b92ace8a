/*
 * Sets up one versioned Forge channel that carries two messages: a one-byte Action from client to
 * server (id 0) and a boolean FlightState from server to client (id 1). Client code calls the
 * three send methods. On the server, handleAction runs on the main thread and either launches a
 * volley or toggles or reads the worn case's flight mode, then replies with FlightState. The
 * client stores that reply in SwordCaseLogic's local flag. init must run before any message is
 * sent, so that both ids are registered on each side.
 */
package cn.ixvemex.generated.modcuriosmodcuriosap;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** 网络：客户端上报挥击、切换与请求飞行状态；服务端回传飞行状态。 */
public final class ModNetwork {
    private static final String VERSION = "1";
    /**
     * The version supplier and both acceptance checks use VERSION::equals, so a peer reporting
     * anything other than "1" is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(SwordCaseMod.MOD_ID, "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    /** 客户端 -> 服务端：0 = 挥击，1 = 切换飞行，2 = 请求状态。 */
    private record Action(int kind) {
    }

    /** 服务端 -> 客户端：剑匣飞行状态。 */
    private record FlightState(boolean enabled) {
    }

    private ModNetwork() {
    }

    public static void init() {
        // kind is sent as a single byte, which is enough for the three values 0 to 2 that the send
        // methods use.
        CHANNEL.registerMessage(0, Action.class, (m, buf) -> buf.writeByte(m.kind()), buf -> new Action(buf.readByte()), ModNetwork::handleAction);
        CHANNEL.registerMessage(1, FlightState.class, (m, buf) -> buf.writeBoolean(m.enabled()), buf -> new FlightState(buf.readBoolean()),
                (m, ctx) -> {
                    // The reply is applied on the client's main thread. It overwrites any
                    // optimistic flip made by flipClientFlightState.
                    ctx.get().enqueueWork(() -> SwordCaseLogic.setClientFlightState(m.enabled()));
                    ctx.get().setPacketHandled(true);
                });
    }

    public static void sendSwingToServer() {
        CHANNEL.sendToServer(new Action(0));
    }

    public static void sendToggleFlightToServer() {
        CHANNEL.sendToServer(new Action(1));
    }

    public static void requestFlightState() {
        CHANNEL.sendToServer(new Action(2));
    }

    private static void handleAction(Action action, Supplier<NetworkEvent.Context> ctx) {
        // The sender is read before the work is queued. The null check inside the queued work
        // drops packets that have no server player.
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            if (player == null) {
                return;
            }
            if (action.kind() == 0) {
                SwordCaseLogic.launchVolley(player);
            } else {
                // Kind 1 toggles the tag and returns the new state. Any other non-zero kind, such
                // as 2, only reads the tag. Either way the result is sent back to the same player.
                boolean enabled = action.kind() == 1 ? SwordCaseLogic.toggleFlight(player) : SwordCaseLogic.isFlightOn(player);
                CHANNEL.sendTo(new FlightState(enabled), player.connection.connection, NetworkDirection.PLAY_TO_CLIENT);
            }
        });
        // The packet is marked handled at once, while the queued work runs later on the server
        // thread.
        ctx.get().setPacketHandled(true);
    }
}
