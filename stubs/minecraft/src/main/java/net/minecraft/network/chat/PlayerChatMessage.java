// Stand-in for Minecraft's PlayerChatMessage: a player's chat message as the server passes it on (the
// stand-in signs nothing): its content as the server's decorators left it.
package net.minecraft.network.chat;

public record PlayerChatMessage(Component decoratedContent) {
}
