/*
 * Sets up a Forge SimpleChannel named after the mod ID with path "command" that carries
 * CommandPacket messages from client to server. register must run before send so that message
 * index 0 is bound to CommandPacket's encode, decode and handle. send then wraps a ChatCommand in
 * a packet and sends it to the server.
 */
package cn.ixvemex.generated.modid2324chatvilla.net;

import cn.ixvemex.generated.modid2324chatvilla.GeneratedMod;
import cn.ixvemex.generated.modid2324chatvilla.chat.ChatCommand;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 指挥菜单的网络通道：客户端按钮 → 服务端，一个 {@link CommandPacket} 带一条口令。
 */
public final class CommandNetwork {

    /**
     * Both version checks below accept only this exact string, so a peer reporting any other
     * protocol string is refused.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(GeneratedMod.MOD_ID, "command"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private CommandNetwork() {
    }

    public static void register() {
        CHANNEL.registerMessage(0, CommandPacket.class, CommandPacket::encode, CommandPacket::decode,
                CommandPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /** 客户端：把一条口令发给服务端执行。 */
    public static void send(ChatCommand cmd) {
        CHANNEL.sendToServer(new CommandPacket(cmd));
    }
}
