// Stand-in for Minecraft's ItemRenderer: draws nothing; each item drawn is printed with where the
// pose puts it and its scale, as "[draw] <item> <display context> at (x, y, z) scale s".
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Locale;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import standin.Output;

public class ItemRenderer {
    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffers, Level level, int light, int overlay, int seed) {
        if (stack.isEmpty()) {
            return;
        }
        Matrix4f pose = poseStack.last().pose();
        Vector3f at = pose.getTranslation(new Vector3f());
        Output.line(String.format(Locale.ROOT, "[draw] %s %s at (%.2f, %.2f, %.2f) scale %.2f", stack.getItem(),
            context.name().toLowerCase(Locale.ROOT), at.x, at.y, at.z, pose.getScale(new Vector3f()).x));
    }
}
