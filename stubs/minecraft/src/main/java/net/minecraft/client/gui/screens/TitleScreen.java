// Stand-in for Minecraft's TitleScreen: the main menu, shown before a world is joined and after leaving
// one (its own buttons, singleplayer and the rest, are the engine's and not here).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }
}
