// Stand-in for Sophisticated Core's ButtonBase: a small widget that hands its clicks (the mouse button) to onClick.
package net.p3pp3rf1y.sophisticatedcore.client.gui.controls;

import java.util.function.IntConsumer;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;

public abstract class ButtonBase extends AbstractWidget {
    protected IntConsumer onClick;

    protected ButtonBase(Position position, int width, int height, Component message, IntConsumer onClick) {
        super(position.x(), position.y(), width, height, message);
        this.onClick = onClick;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || !isMouseOver(mouseX, mouseY)) {
            return false;
        }
        onClick.accept(button);
        return true;
    }
}
