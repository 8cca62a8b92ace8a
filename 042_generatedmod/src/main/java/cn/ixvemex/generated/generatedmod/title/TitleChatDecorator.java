/*
 * Hooks server chat decoration so each message with a sender is rewritten using that sender's
 * title, returned in an already completed future.
 */
package cn.ixvemex.generated.generatedmod.title;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.message.v1.ServerMessageDecoratorEvent;

public final class TitleChatDecorator {
    private TitleChatDecorator() {
    }

    public static void register() {
        ServerMessageDecoratorEvent.EVENT.register((sender, message) -> {
            // With no sender there is no profile to look up, so the text passes through unchanged;
            // otherwise the profile goes to decorateChatContent without an active() check.
            if (sender == null) {
                return CompletableFuture.completedFuture(message);
            }
            TitleProfile profile = TitleState.get(sender.field_13995).getProfile(sender.method_5667());
            return CompletableFuture.completedFuture(TitleTexts.decorateChatContent(profile, message));
        });
    }
}
