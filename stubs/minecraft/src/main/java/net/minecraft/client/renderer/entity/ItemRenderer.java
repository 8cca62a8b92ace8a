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
    public static final net.minecraft.resources.ResourceLocation ENCHANTED_GLINT_ENTITY = net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_entity.png");
    public static final net.minecraft.resources.ResourceLocation ENCHANTED_GLINT_ITEM = net.minecraft.resources.ResourceLocation.withDefaultNamespace("textures/misc/enchanted_glint_item.png");
    private final net.minecraft.client.renderer.ItemModelShaper itemModelShaper = new net.minecraft.client.renderer.ItemModelShaper();

    public net.minecraft.client.renderer.ItemModelShaper getItemModelShaper() {
        return itemModelShaper;
    }

    /** The buffer of the type drawn straight (GUI and first person), with the glint over it if foil. */
    public static com.mojang.blaze3d.vertex.VertexConsumer getFoilBufferDirect(MultiBufferSource buffers, net.minecraft.client.renderer.RenderType type, boolean noEntity, boolean foil) {
        // foil is ignored here and in getFoilBuffer; Minecraft's joins a glint buffer when it is
        // set.
        return buffers.getBuffer(type);
    }

    public static com.mojang.blaze3d.vertex.VertexConsumer getFoilBuffer(MultiBufferSource buffers, net.minecraft.client.renderer.RenderType type, boolean isItem, boolean foil) {
        return buffers.getBuffer(type);
    }

    /**
     * Draws nothing; Minecraft's puts the model's quads in the buffer.
     */
    public void renderModelLists(net.minecraft.client.resources.model.BakedModel model, ItemStack stack, int light, int overlay, PoseStack poseStack,
            com.mojang.blaze3d.vertex.VertexConsumer buffer) {
    }

    /** The form without a holder (an item drawn in the world by itself). */
    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
            MultiBufferSource buffers, Level level, int seed) {
        renderStatic(null, stack, context, false, poseStack, buffers, level, light, overlay, seed);
    }

    /** The item's baked model (the stand-in bakes none: the missing one). */
    public net.minecraft.client.resources.model.BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return net.minecraft.client.resources.model.BakedModel.MISSING;
    }

    /** Draws the stack with that model, as renderStatic does. */
    public void render(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource buffers,
            int light, int overlay, net.minecraft.client.resources.model.BakedModel model) {
        // The model is ignored; drawing goes by the stack only.
        renderStatic(null, stack, context, leftHand, poseStack, buffers, null, light, overlay, 0);
    }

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

    /** 1.20's armour glint buffer: the type's own buffer (the glint is drawing's). */
    public static com.mojang.blaze3d.vertex.VertexConsumer getArmorFoilBuffer(MultiBufferSource buffers, net.minecraft.client.renderer.RenderType type, boolean noEntity, boolean foil) {
        return buffers.getBuffer(type);
    }
}
