// Stand-in for Fabric API's ClientReceiveMessageEvents: the client gets a player's chat line (which a
// listener may drop) or a game message (which a listener may change, then others hear).
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;
import java.time.Instant;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

public final class ClientReceiveMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = EventFactory.createArrayBacked(AllowChat.class,
        callbacks -> (message, signedMessage, sender, params, receptionTimestamp) -> {
            for (AllowChat callback : callbacks) {
                if (!callback.allowReceiveChatMessage(message, signedMessage, sender, params, receptionTimestamp)) {
                    return false;
                }
            }
            return true;
        });
    public static final Event<ModifyGame> MODIFY_GAME = EventFactory.createArrayBacked(ModifyGame.class, callbacks -> (message, overlay) -> {
        for (ModifyGame callback : callbacks) {
            message = callback.modifyReceivedGameMessage(message, overlay);
        }
        return message;
    });

    /** A game message the client got (after MODIFY_GAME), in the chat or on the action bar (overlay). */
    public static final Event<Game> GAME = EventFactory.createArrayBacked(Game.class, callbacks -> (message, overlay) -> {
        for (Game callback : callbacks) {
            callback.onReceiveGameMessage(message, overlay);
        }
    });

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowChat {
        boolean allowReceiveChatMessage(Component message, PlayerChatMessage signedMessage, GameProfile sender, ChatType.Bound params, Instant receptionTimestamp);
    }

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(Component message, boolean overlay);
    }

    @FunctionalInterface
    public interface ModifyGame {
        Component modifyReceivedGameMessage(Component message, boolean overlay);
    }
}
