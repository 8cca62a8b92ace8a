// Stand-in for Sophisticated Core's ToggleButton: a button that shows the state getState gives, by
// its state data (icon and tooltip); its message is the current state's first tooltip line.
package net.p3pp3rf1y.sophisticatedcore.client.gui.controls;

import java.util.Map;
import java.util.function.IntConsumer;
import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.TextureBlitData;

public class ToggleButton<T> extends ButtonBase {
    private Map<T, StateData> stateData;
    private Supplier<T> getState;

    public ToggleButton(Position position, ButtonDefinition.Toggle<T> buttonDefinition, IntConsumer onClick, Supplier<T> getState) {
        super(position, 12, 12, Component.empty(), onClick);
        this.stateData = buttonDefinition.getStateData();
        this.getState = getState;
    }

    /** The first tooltip line of the state shown now. */
    @Override
    public Component getMessage() {
        StateData data = stateData.get(getState.get());
        return data == null || data.getTooltip().length == 0 ? Component.empty() : data.getTooltip()[0];
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // This stub draws the message as text, while Sophisticated Core draws the current state's
        // icon from its texture data.
        graphics.drawString(net.minecraft.client.Minecraft.getInstance().font, getMessage(), getX(), getY(), 0xFFFFFF);
    }

    public static class StateData {
        private final TextureBlitData texture;
        private final Component[] tooltip;

        public StateData(TextureBlitData texture, Component... tooltip) {
            this.texture = texture;
            this.tooltip = tooltip;
        }

        public TextureBlitData getTexture() {
            return texture;
        }

        public Component[] getTooltip() {
            return tooltip;
        }
    }
}
