// Stand-in for Sophisticated Core's Button: a 12x12 icon button.
package net.p3pp3rf1y.sophisticatedcore.client.gui.controls;

import java.util.function.IntConsumer;
import net.minecraft.network.chat.Component;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;

public class Button extends ButtonBase {
    public Button(Position position, Component message, IntConsumer onClick) {
        super(position, 12, 12, message, onClick);
    }
}
