// Stand-in for Minecraft's InventoryScreen: here only its drawing of an entity into a GUI (the drawing
// is the engine's: nothing is drawn).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public class InventoryScreen {
    public static void renderEntityInInventory(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation,
            LivingEntity entity) {
    }
}
