// Stand-in for Minecraft's ClientTooltipComponent: one line (or picture) of a tooltip as the client draws it.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public interface ClientTooltipComponent {
    int getHeight();

    int getWidth(Font font);

    default void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffers) {
    }

    default void renderImage(Font font, int x, int y, GuiGraphics graphics) {
    }

    /** A line of text: 10 pixels high, as wide as the font makes it; its text goes into the buffers. */
    static ClientTooltipComponent create(FormattedCharSequence text) {
        return new ClientTooltipComponent() {
            public int getHeight() {
                return 10;
            }

            public int getWidth(Font font) {
                return font.width(text);
            }

            public void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffers) {
                buffers.addText(text.text(), x, y, font.width(text));
            }
        };
    }
}
