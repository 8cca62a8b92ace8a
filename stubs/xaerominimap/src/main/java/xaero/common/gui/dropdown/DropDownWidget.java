// Stand-in for Xaero's Minimap's DropDownWidget: a drop-down of options (realOptions) and what it
// shows of them (options, cut to fit by shortenOptions); it draws what it shows (recorded).
package xaero.common.gui.dropdown;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class DropDownWidget extends AbstractWidget {
    private final Component[] realOptions;
    private final Component[] options;

    public DropDownWidget(String[] options, int x, int y, int width) {
        super(x, y, width, 12 * options.length, Component.empty());
        this.realOptions = new Component[options.length];
        for (int i = 0; i < options.length; i++) {
            realOptions[i] = Component.literal(options[i]);
        }
        this.options = realOptions.clone();
    }

    /** Cuts each shown option to the widget's width. */
    private void shortenOptions() {
        for (int i = 0; i < options.length; i++) {
            String text = realOptions[i].getString();
            options[i] = Component.literal(Minecraft.getInstance().font.plainSubstrByWidth(text, width));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < options.length; i++) {
            graphics.drawString(Minecraft.getInstance().font, options[i], getX(), getY() + 12 * i, 0xFFFFFF);
        }
    }
}
