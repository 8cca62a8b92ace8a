// Stand-in for Minecraft's AbstractSelectionList: a scrolling list of rows of one height between
// y0 and y1, one of them selected; a click selects the row under it. Rows draw their text (recorded).
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;

/**
 * Rows sit in a plain list with no scroll position; setRenderBackground, setRenderTopAndBottom and
 * centerScrollOn do nothing here, unlike Minecraft, where they change drawing and scrolling.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> implements ContainerEventHandler {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    protected int width;
    protected int height;
    protected int y0;
    protected int y1;
    protected int x0;
    private E selected;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
    }

    public void setRenderBackground(boolean renderBackground) {
    }

    public void setRenderTopAndBottom(boolean renderTopAndBottom) {
    }

    /** Moves the list's left edge there. */
    public void setLeftPos(int left) {
        x0 = left;
    }

    @Override
    public List<E> children() {
        return children;
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    protected void centerScrollOn(E entry) {
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return x0 + width / 2 - getRowWidth() / 2 + 2;
    }

    protected int getScrollbarPosition() {
        return width / 2 + 124;
    }

    /** Draws the rows that fit between y0 and y1. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No scroll offset: rows start at y0 + 4 and one ending past y1 is skipped (y0 32, y1 100,
        // itemHeight 20 draws rows 0 to 2).
        for (int i = 0; i < children.size() && y0 + 4 + (i + 1) * itemHeight <= y1; i++) {
            children.get(i).render(graphics, i, y0 + 4 + i * itemHeight, getRowLeft(), getRowWidth(), itemHeight - 4, mouseX, mouseY, false, partialTick);
        }
    }

    /** A click on a row goes to that row. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int index = (int) Math.floor((mouseY - y0 - 4) / itemHeight);
        if (mouseY < y0 || mouseY >= y1 || mouseX < getRowLeft() || mouseX > getRowLeft() + getRowWidth() || index < 0 || index >= children.size()) {
            return false;
        }
        return children.get(index).mouseClicked(mouseX, mouseY, button);
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick);
    }
}
