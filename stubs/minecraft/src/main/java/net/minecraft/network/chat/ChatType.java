// Stand-in for Minecraft's ChatType: how a chat line is framed, as a translation of the sender's name
// and the content (chat.type.text: "<name> content").
package net.minecraft.network.chat;

public final class ChatType {
    private ChatType() {
    }

    /** A chat type with the sender's name. */
    public record Bound(String translationKey, Component name) {
        public Component decorate(Component content) {
            return Component.translatable(translationKey, name, content);
        }
    }
}
