package cn.ixvemex.generated.commandaccess6363;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The two payload channels. Each one carries a single fixed-layout binary
 * body written to a plain byte buffer.
 * 权限状态包与开关请求包
 */
public final class CommandAccessPayloads {

    // 【桥接身份】客户端与服务端约定的权限状态/开关请求通道
    public static final class_2960 STATE_ID = new class_2960(GeneratedMod.MOD_ID, "state");
    /**
     * Both sides must register the same identifier, so changing a path breaks mixed client and
     * server versions.
     */
    public static final class_2960 TOGGLE_ID = new class_2960(GeneratedMod.MOD_ID, "toggle");

    private CommandAccessPayloads() {
    }

    /** State body: boolean isAdmin, then boolean enabled[COUNT]. 写出同序开关值供客户端镜像显示. */// 【客户端镜像】
    public static void sendStateTo(MinecraftServer server, class_3222 player) {
        class_2540 buf = PacketByteBufs.create();
        // Field order must match the client reader exactly: one admin flag, then COUNT switches,
        // no length prefix.
        buf.writeBoolean(isAdmin(server, player));
        for (int i = 0; i < CommandAccessConfig.COUNT; i++) {
            buf.writeBoolean(CommandAccessConfig.SERVER_ENABLED[i]);
        }
        ServerPlayNetworking.send(player, STATE_ID, buf);
    }

    /** Delegates to the shared admin check. */
    private static boolean isAdmin(MinecraftServer server, class_3222 player) {
        return GeneratedMod.isAdmin(server, player);
    }
}
