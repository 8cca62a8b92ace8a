package xaero.test;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Test-only: a screen of the minimap's waypoints, with its world list and drop-down. */
public class GuiWaypointsTest extends Screen {
    /**
     * The test reads these fields directly.
     */
    public final GuiWaypointWorlds worlds = new GuiWaypointWorlds();
    public final DropDownWidget dropDown = new DropDownWidget();

    public GuiWaypointsTest() {
        super(Component.literal("Waypoints"));
    }

    @Override
    protected void init() {
        // Adds the drop-down to the screen's widgets when the screen is initialised.
        addRenderableWidget(dropDown);
    }
}
