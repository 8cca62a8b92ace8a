// Stand-in for Minecraft's AdvancementTab: the tree of one root advancement, laid out (a column a level
// deep; each leaf a row of its own, a parent on its first child's row), scrolled within the 234x113
// inside of the screen's window, centred when first drawn.
package net.minecraft.client.gui.screens.advancements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.network.chat.Component;

public class AdvancementTab {
    private final DisplayInfo display;
    private final Map<AdvancementHolder, AdvancementWidget> widgets = new LinkedHashMap<>();
    private double scrollX;
    private double scrollY;
    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private boolean centered;
    private int rows;

    public AdvancementTab(AdvancementHolder root, List<AdvancementHolder> all, ClientAdvancements advancements) {
        this.display = root.value().display().orElseThrow();
        place(root, 0, all, advancements);
    }

    /** Lays the node and those under it out; answers its row. */
    private int place(AdvancementHolder node, int depth, List<AdvancementHolder> all, ClientAdvancements advancements) {
        int row = -1;
        for (AdvancementHolder child : all) {
            if (child.value().parent().filter(node.id()::equals).isPresent()) {
                int childRow = place(child, depth + 1, all, advancements);
                row = row < 0 ? childRow : row;
            }
        }
        row = row < 0 ? rows++ : row;
        DisplayInfo shown = node.value().display().orElseThrow();
        shown.setLocation(depth, row);
        AdvancementWidget widget = new AdvancementWidget(shown, advancements.getProgress(node));
        widgets.put(node, widget);
        minX = Math.min(minX, widget.getX());
        maxX = Math.max(maxX, widget.getX() + 28);
        minY = Math.min(minY, widget.getY());
        maxY = Math.max(maxY, widget.getY() + 27);
        return row;
    }

    public Component getTitle() {
        return display.getTitle();
    }

    /** The tree inside the window (nothing drawn); the first time, scrolled to its middle. */
    public void drawContents(GuiGraphics graphics, int x, int y) {
        if (!centered) {
            scrollX = 117 - (maxX + minX) / 2;
            scrollY = 56 - (maxY + minY) / 2;
            centered = true;
        }
    }

    /** The hover box of the node under the mouse (given in the inside's space). */
    public void drawTooltips(GuiGraphics graphics, int mouseX, int mouseY, int width, int height) {
        int x = (int) Math.floor(scrollX);
        int y = (int) Math.floor(scrollY);
        if (mouseX > 0 && mouseX < 234 && mouseY > 0 && mouseY < 113) {
            for (AdvancementWidget widget : widgets.values()) {
                if (widget.isMouseOver(x, y, mouseX, mouseY)) {
                    widget.drawHover(graphics, x, y, 1.0F, width, height);
                    break;
                }
            }
        }
    }

    /** Dragged: a tree wider or taller than the inside scrolls, within its edges. */
    public void scroll(double dragX, double dragY) {
        if (maxX - minX > 234) {
            scrollX = Math.max(-(maxX - 234), Math.min(0.0, scrollX + dragX));
        }
        if (maxY - minY > 113) {
            scrollY = Math.max(-(maxY - 113), Math.min(0.0, scrollY + dragY));
        }
    }
}
