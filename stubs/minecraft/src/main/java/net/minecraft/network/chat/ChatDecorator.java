// Stand-in for Minecraft's ChatDecorator (1.20.1): changes a player's chat message on the server
// before it goes to the players.
package net.minecraft.network.chat;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;

@FunctionalInterface
public interface ChatDecorator {
    CompletableFuture<Component> decorate(ServerPlayer sender, Component message);
}
