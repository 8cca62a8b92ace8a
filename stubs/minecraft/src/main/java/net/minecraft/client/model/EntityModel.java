// Stand-in for Minecraft's EntityModel: the model an entity is drawn with (drawing is the engine's).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    /** The entity sits (rides): a humanoid's legs are drawn bent forward. */
    public boolean riding;
    /** How far through its attack swing the entity is (0 to 1). */
    public float attackTime;
    /** The entity is a baby (drawn smaller). */
    public boolean young;
    private final java.util.function.Function<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.RenderType> renderType;

    protected EntityModel() {
        this(net.minecraft.client.renderer.RenderType::entityCutoutNoCull);
    }

    /** With the render type its texture is drawn in. */
    protected EntityModel(java.util.function.Function<net.minecraft.resources.ResourceLocation, net.minecraft.client.renderer.RenderType> renderType) {
        this.renderType = renderType;
    }

    public final net.minecraft.client.renderer.RenderType renderType(net.minecraft.resources.ResourceLocation texture) {
        return renderType.apply(texture);
    }

    /** Hands its riding state to another model drawn with it (part 003). */
    public void copyPropertiesTo(EntityModel<T> other) {
        // Only riding is passed on; the game also copies attackTime and young.
        other.riding = riding;
    }

    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
    }

    /** Drawn untinted (1.21's form with the colour white). */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        renderToBuffer(poseStack, consumer, light, overlay, -1);
    }

    /** 1.21's form, with a colour (ARGB). */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
    }

    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
    }
    // part 090 (nether army)
}
