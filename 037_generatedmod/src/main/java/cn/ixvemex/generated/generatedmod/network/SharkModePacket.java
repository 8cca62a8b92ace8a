/*
 * Asks the server to switch the sending player's shark mode; the packet has no fields, so decode
 * just returns a new instance. The handler queues its work on the main thread and needs a non-null
 * sender. If that player holds the infinity shark melon, it cycles the infinity mode; otherwise it
 * toggles the explosion or protection mode. It then sends the player the matching translated
 * message.
 */
package cn.ixvemex.generated.generatedmod.network;

import cn.ixvemex.generated.generatedmod.GeneratedMod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class SharkModePacket {
    public static void encode(SharkModePacket packet, FriendlyByteBuf buffer) {
        // No fields.
    }

    public static SharkModePacket decode(FriendlyByteBuf buffer) {
        return new SharkModePacket();
    }

    public static void handle(SharkModePacket packet, java.util.function.Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                if (GeneratedMod.holdsInfinitySharkMelon(player)) {
                    int mode = GeneratedMod.cycleInfinityMode(player);
                    // Key suffixes count from 1: mode 0 gives ".1", mode 1 gives ".2".
                    player.m_5661_(Component.m_237115_("message.watermelonmod.shark_mode.infinity." + (mode + 1)), true);
                } else {
                    boolean destructive = GeneratedMod.toggleSharkMode(player);
                    player.m_5661_(Component.m_237115_(destructive
                            ? "message.watermelonmod.shark_mode.explosion"
                            : "message.watermelonmod.shark_mode.protection"), true);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
