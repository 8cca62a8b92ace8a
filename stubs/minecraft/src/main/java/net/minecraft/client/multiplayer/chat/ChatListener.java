// Stand-in for Minecraft's ChatListener: where the chat lines and game messages the server sends the
// client's player arrive; the loaders' hooks see them, then they go to the chat (or the action bar).
package net.minecraft.client.multiplayer.chat;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import standin.GameEvents;
import standin.GameListener;

public class ChatListener {
    private final Minecraft minecraft;

    public ChatListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A player's chat line: framed by its chat type, added to the chat unless a hook drops it. */
    public void handlePlayerChatMessage(PlayerChatMessage message, GameProfile sender, ChatType.Bound boundChatType) {
        Component decorated = boundChatType.decorate(message.decoratedContent());
        if (!GameEvents.any(l -> !l.allowChat(decorated, message, sender, boundChatType))) {
            minecraft.gui.getChat().addMessage(decorated);
        }
    }

    /** A game message, as the hooks change it (null: one dropped it): to the chat, or to the action bar (overlay; not kept here). */
    public void handleSystemMessage(Component message, boolean overlay) {
        for (GameListener listener : GameEvents.LISTENERS) {
            message = message == null ? null : listener.modifyGameMessage(message, overlay);
        }
        if (!overlay && message != null) {
            minecraft.gui.getChat().addMessage(message);
        }
    }
}
