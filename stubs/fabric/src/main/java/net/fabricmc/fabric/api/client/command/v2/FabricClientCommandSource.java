// Stand-in for Fabric API's FabricClientCommandSource: the source of a command run on the client.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.commands.SharedSuggestionProvider;

public interface FabricClientCommandSource extends SharedSuggestionProvider {
    /** A line for the player, in the client's chat. */
    default void sendFeedback(net.minecraft.network.chat.Component message) {
        getClient().player.displayClientMessage(message, false);
    }

    /** An error line for the player, in the client's chat (red). */
    default void sendError(net.minecraft.network.chat.Component message) {
        getClient().player.displayClientMessage(net.minecraft.network.chat.Component.literal("").append(message).withStyle(net.minecraft.ChatFormatting.RED), false);
    }

    default net.minecraft.client.Minecraft getClient() {
        return net.minecraft.client.Minecraft.getInstance();
    }
}
