// Stand-in for Minecraft's ChatScreen: the chat line, opened with a text already in it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    protected EditBox input;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        input = addRenderableWidget(new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox")));
        input.setMaxLength(256);
        input.setValue(initial);
        setInitialFocus(input);
    }
}
