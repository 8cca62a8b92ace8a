// Stand-in for Fabric API's ServerMessageDecoratorEvent (1.20.1): decorators the server runs over a
// player's chat message before it goes to every recipient, each on the result of the one before.
package net.fabricmc.fabric.api.message.v1;

import java.util.concurrent.CompletableFuture;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.ChatDecorator;

public final class ServerMessageDecoratorEvent {
    /**
     * No content or styling phases here, unlike Fabric API.
     */
    public static final Event<ChatDecorator> EVENT = EventFactory.createArrayBacked(ChatDecorator.class, decorators -> (sender, message) -> {
        CompletableFuture<net.minecraft.network.chat.Component> result = CompletableFuture.completedFuture(message);
        for (ChatDecorator decorator : decorators) {
            result = result.thenCompose(decorated -> decorator.decorate(sender, decorated));
        }
        return result;
    });

    private ServerMessageDecoratorEvent() {
    }
}
