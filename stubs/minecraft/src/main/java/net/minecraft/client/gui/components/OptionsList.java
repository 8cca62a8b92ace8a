// Stand-in for Minecraft's OptionsList: an options screen's rows of one or two options; a row draws each
// option's caption and value (recorded), and a click on an on/off option turns it over.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphics;

public class OptionsList extends AbstractSelectionList<OptionsList.Entry> {
    public OptionsList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(minecraft, width, height, y0, y1, itemHeight);
    }

    /** A row of one wide option. */
    public int addBig(OptionInstance<?> option) {
        return addEntry(new Entry(List.of(option)));
    }

    /** A row of two options side by side (the second may be null). */
    public void addSmall(OptionInstance<?> left, OptionInstance<?> right) {
        List<OptionInstance<?>> options = new ArrayList<>();
        options.add(left);
        if (right != null) {
            options.add(right);
        }
        addEntry(new Entry(options));
    }

    public class Entry extends AbstractSelectionList.Entry<Entry> {
        private final List<OptionInstance<?>> options;

        Entry(List<OptionInstance<?>> options) {
            this.options = options;
        }

        public List<OptionInstance<?>> options() {
            return options;
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int cell = width / options.size();
            for (int i = 0; i < options.size(); i++) {
                OptionInstance<?> option = options.get(i);
                graphics.drawString(minecraft.font, option.caption() == null ? option.label()
                        : option.caption().copy().append(": ").append(option.label()), left + i * cell, top, 0xFFFFFF);
            }
        }

        /** The option under the click: an on/off one turns over. */
        @Override
        @SuppressWarnings("unchecked")
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // The column is picked by an equal share of the row; vanilla passes the click to each
            // option's own button.
            int i = (int) Math.floor((mouseX - getRowLeft()) / (getRowWidth() / (double) options.size()));
            // Options that are not Boolean ignore clicks here.
            if (i < 0 || i >= options.size() || !(options.get(i).get() instanceof Boolean on)) {
                return false;
            }
            ((OptionInstance<Boolean>) options.get(i)).set(!on);
            return true;
        }
    }
}
