// Stand-in for Minecraft's InventoryScreen: here only its drawing of an entity into a GUI (the drawing
// is the engine's: nothing is drawn); 1.21's form draws it as the client's entity renderer does, which
// records the draw.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class InventoryScreen extends net.minecraft.client.gui.screens.Screen {
    /** The player's inventory screen (part 003: a Screen, so that a screen event can name it). */
    public InventoryScreen(net.minecraft.world.entity.player.Player player) {
        super(net.minecraft.network.chat.Component.translatable("container.crafting"));
    }

    public static void renderEntityInInventory(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation,
            LivingEntity entity) {
    }

    public static void renderEntityInInventory(GuiGraphics graphics, float x, float y, float scale, Vector3f translate, Quaternionf pose,
            Quaternionf cameraOrientation, LivingEntity entity) {
        // Position, scale and both rotations are ignored here; the game places, scales and turns
        // the entity with them.
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, new PoseStack(),
            new MultiBufferSource.BufferSource(), 15728880);
    }

    /** The entity in the box, turned by the angles, drawn as renderEntityInInventory draws it. */
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale, float yOffset,
            float angleX, float angleY, LivingEntity entity) {
        renderEntityInInventory(graphics, (x1 + x2) / 2.0F, y2, scale, new Vector3f(0.0F, entity.getBbHeight() / 2.0F + yOffset, 0.0F),
            new Quaternionf(), null, entity);
    }
    // part 090 (nether army)
    /** The entity in the box, turned toward the mouse, drawn as renderEntityInInventory draws it. */
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale, float yOffset,
            float mouseX, float mouseY, LivingEntity entity) {
        renderEntityInInventoryFollowsAngle(graphics, x1, y1, x2, y2, scale, yOffset,
            (float) Math.atan(((x1 + x2) / 2.0F - mouseX) / 40.0F), (float) Math.atan(((y1 + y2) / 2.0F - mouseY) / 40.0F), entity);
    }
}
