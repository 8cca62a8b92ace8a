package xaero.test;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** Test-only: the minimap's drop-down, its options and what it shows of them. */
public class DropDownWidget extends AbstractWidget {
    /**
     * Raw names the localizer has to rewrite.
     */
    public Component[] realOptions = {Component.literal("the_end"), Component.literal("dim%0 (auto)")};
    /**
     * Left empty; the test reads the second entry after localizing.
     */
    public Component[] options = new Component[2];
    public int shortened;

    public DropDownWidget() {
        super(0, 0, 100, 20, Component.literal("minecraft:the_nether"));
    }

    /**
     * Only counts its calls. The test expects one.
     */
    private void shortenOptions() {
        shortened++;
    }
}
