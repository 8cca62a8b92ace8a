// Stand-in for Minecraft's ContainerEventHandler: a listener holding others (a screen, a list).
package net.minecraft.client.gui.components.events;

import java.util.List;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();

    /** Whether a mouse drag is under way (a screen keeps it; others hold none). */
    default boolean isDragging() {
        return false;
    }

    /**
     * Vanilla declares this abstract.
     */
    default void setDragging(boolean dragging) {
    }
}
