// Stand-in for Minecraft's CreateWorldScreen: the Create World screen and its settings; its footer's
// Create New World button (the game's tabs and other widgets are not stood in for).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private final WorldCreationUiState uiState = new WorldCreationUiState();

    public CreateWorldScreen() {
        super(Component.translatable("selectWorld.create"));
    }

    public WorldCreationUiState getUiState() {
        return uiState;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), button -> onCreate())
            .bounds(width / 2 - 155, height - 28, 150, 20).build());
    }

    /** Creates the world with the dimensions chosen so far, and the client plays in it. */
    private void onCreate() {
        minecraft.createWorldOpenFlows().createFreshLevel(uiState.getSettings().selectedDimensions());
    }
}
