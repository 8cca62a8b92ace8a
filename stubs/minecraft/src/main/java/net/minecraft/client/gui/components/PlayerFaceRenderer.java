// Stand-in for Minecraft's PlayerFaceRenderer: draws a player's face from the skin texture (the
// stand-in draws no textures).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
    /** Late 1.21's form, from the player's skin (its texture is art: nothing drawn). */
    public static void draw(GuiGraphics graphics, net.minecraft.client.resources.PlayerSkin skin, int x, int y, int size) {
    }

    public static void draw(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size, boolean drawHat, boolean upsideDown) {
        // Ignores drawHat and upsideDown, unlike vanilla.
        graphics.blit(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
    }
}
