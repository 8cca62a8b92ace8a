/*
 * Sends an empty release request from the client to the server and, on the server, activates the
 * six-winged echo that the sender wears. register() must run before requestRelease() can be
 * handled, and it adds the message to the channel only once. On receipt, the handler checks the
 * worn curios and the cooldown before activating.
 */
package com.brisarel;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Client-to-server relic requests. */
public final class RelicNetwork {
    private RelicNetwork() {}

    /**
     * Client and server accept each other only when both report exactly this version string.
     */
    private static final String VERSION = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("eternity", "relic"),
            () -> VERSION,
            VERSION::equals,
            VERSION::equals);
    /**
     * Read and set only inside the synchronized register(), so the message is added once.
     */
    private static boolean registered;

    public static final class ReleaseMessage {
        /**
         * Carries no fields; the message type on its own is the whole request.
         */
        public static void encode(ReleaseMessage message, FriendlyByteBuf buffer) {}

        public static ReleaseMessage decode(FriendlyByteBuf buffer) {
            return new ReleaseMessage();
        }
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        CHANNEL.messageBuilder(ReleaseMessage.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ReleaseMessage::encode)
                .decoder(ReleaseMessage::decode)
                .consumerMainThread((message, context) -> {
                    // A null sender is skipped, so no release runs without a server player.
                    ServerPlayer player = context.get().getSender();
                    if (player != null) {
                        context.get().enqueueWork(() -> release(player));
                    }
                })
                .add();
    }

    public static void requestRelease() {
        CHANNEL.sendToServer(new ReleaseMessage());
    }

    /**
     * Stops at the first worn echo stack: while the echo is on cooldown it returns silently,
     * otherwise it activates it; the not-worn message appears only when no worn stack matches.
     */
    private static void release(ServerPlayer player) {
        Item echo = ModItems.SIX_WINGED_ECHO.get();
        for (ItemStack stack : CurioCompat.wornCurioStacks(player)) {
            if (!stack.m_150930_(echo)) {
                continue;
            }
            if (player.m_36335_().m_41519_(echo)) {
                return; // still on cooldown
            }
            FinaleItems.SixWingedEcho.activate(player.m_9236_(), player, stack);
            return;
        }
        player.m_5661_(Component.m_237115_("message.eternity.six_winged_echo_not_worn"), true);
    }
}
