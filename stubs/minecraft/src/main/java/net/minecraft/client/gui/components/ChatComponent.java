// Stand-in for Minecraft's ChatComponent: the chat's messages, newest at the bottom, one line each (the
// stand-in wraps none), at the game's places: lines 9 pixels high up from 40 above the screen's bottom,
// text from x 4, 320 wide; the chat screen draws them and finds the text under the mouse.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;

public class ChatComponent {
    private static final int LINES_PER_PAGE = 20;
    private static final int WIDTH = 320;
    private final Minecraft minecraft;
    /** The messages, newest first. */
    private final List<Component> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        // Kept without limit here; the game wraps each message into lines and drops the oldest
        // past its history cap.
        messages.add(0, message);
    }

    /** Draws the lines that show, newest at the bottom. */
    public void render(GuiGraphics graphics, int tickCount, int mouseX, int mouseY, boolean focused) {
        int bottom = minecraft.getWindow().getGuiScaledHeight() - 40;
        // tickCount and focused are ignored: every one of up to twenty messages shows, where the
        // game fades old lines while the chat is closed and shows fewer then.
        for (int i = Math.min(LINES_PER_PAGE, messages.size()) - 1; i >= 0; i--) {
            graphics.drawString(minecraft.font, messages.get(i), 4, bottom - 9 * (i + 1) + 1, 0xFFFFFF);
        }
    }

    /** A click on the queued-messages line (the stand-in queues none). */
    public boolean handleChatQueueClicked(double mouseX, double mouseY) {
        return false;
    }

    /** The style of the text under the mouse while the chat screen is open, else null. */
    public Style getClickedComponentStyleAt(double mouseX, double mouseY) {
        double chatX = mouseX - 4.0;
        double chatY = (minecraft.getWindow().getGuiScaledHeight() - mouseY - 40.0) / 9.0;
        if (!(minecraft.screen instanceof ChatScreen) || chatX < -4.0 || chatX > WIDTH || chatY < 0.0
                || chatY >= Math.min(LINES_PER_PAGE, messages.size())) {
            return null;
        }
        Style[] found = {null};
        int[] width = {0};
        visit(messages.get((int) chatY), Style.EMPTY, (text, style) -> {
            width[0] += minecraft.font.width(text);
            if (found[0] == null && Math.floor(chatX) < width[0]) {
                found[0] = style;
            }
        });
        return found[0];
    }

    /** Each piece of the text with its style in effect, in order. */
    private static void visit(Component component, Style parent, java.util.function.BiConsumer<String, Style> consumer) {
        Style style = component.getStyle().applyTo(parent);
        if (component.getContents() instanceof TranslatableContents translation) {
            // as the game: the translation's text in this style, each argument that is a component in its own over it
            for (Object part : translation.parts()) {
                if (part instanceof Component arg) {
                    visit(arg, style, consumer);
                } else {
                    consumer.accept((String) part, style);
                }
            }
        } else {
            component.getContents().visit(text -> {
                consumer.accept(text, style);
                return java.util.Optional.empty();
            });
        }
        for (Component sibling : component.getSiblings()) {
            visit(sibling, style, consumer);
        }
    }
}
