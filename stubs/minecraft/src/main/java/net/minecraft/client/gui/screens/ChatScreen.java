// Stand-in for Minecraft's ChatScreen: the chat line, opened with a text already in it; it shows the
// chat, and a click on chat text runs what the text's style says.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class ChatScreen extends Screen {
    protected EditBox input;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        this.initial = initial;
    }

    /** Late 1.21's form: whether the text is a draft kept when the screen closes (the stand-in keeps none). */
    public ChatScreen(String initial, boolean isDraft) {
        this(initial);
    }

    @Override
    protected void init() {
        input = addRenderableWidget(new EditBox(font, 4, height - 12, width - 4, 12, Component.translatable("chat.editBox")));
        input.setMaxLength(256);
        input.setValue(initial);
        setInitialFocus(input);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        minecraft.gui.getChat().render(graphics, 0, mouseX, mouseY, true);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** A left click on the chat: the queued-messages line, else the clicked text's click action. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (minecraft.gui.getChat().handleChatQueueClicked(mouseX, mouseY)) {
                return true;
            }
            Style style = getComponentStyleAt(mouseX, mouseY);
            if (style != null && handleComponentClicked(style)) {
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private Style getComponentStyleAt(double mouseX, double mouseY) {
        return minecraft.gui.getChat().getClickedComponentStyleAt(mouseX, mouseY);
    }
}
