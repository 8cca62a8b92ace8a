// Stand-in for Minecraft's LivingEntityRenderer: a living entity drawn with its model and the layers
// over it after the scale step on the pose (each layer draws; the model's drawing is the engine's),
// then as any entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (standin.GameEvents.any(l -> l.renderLiving(entity, this, partialTick, poseStack, buffers, light))) {
            return;
        }
        poseStack.pushPose();
        setupRotations(entity, poseStack, entity.tickCount + partialTick, yaw, partialTick);
        scale(entity, poseStack, partialTick);
        // the model takes its pose for the frame (limbs at rest, the head straight), as the game does before it draws
        // (some of the stand-in's vanilla renderers carry no model)
        if (model != null) model.setupAnim(entity, 0.0F, 0.0F, entity.tickCount + partialTick, 0.0F, entity.getXRot());
        // The game's skips layers for spectators.
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, buffers, light, entity, 0.0F, 0.0F, partialTick, entity.tickCount + partialTick, 0.0F, entity.getXRot());
        }
        super.render(entity, yaw, partialTick, poseStack, buffers, light);
        poseStack.popPose();
        standin.GameEvents.fire(l -> l.renderLivingPost(entity, this, partialTick, poseStack, buffers, light));
    }

    /** How far a dying entity tips over (degrees). */
    protected float getFlipDegrees(T entity) {
        return 90.0F;
    }

    /** Turns the pose to the body (the stand-in draws in the entity's own frame; a renderer may add its own turns): one
     * upside down stands on its head, lifted by its height. */
    protected void setupRotations(T entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        if (isEntityUpsideDown(entity)) {
            poseStack.translate(0.0F, entity.getBbHeight() + 0.1F, 0.0F);
            poseStack.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(180.0F));
        }
    }

    /** Whether it is drawn upside down: a player or a named entity called Dinnerbone or Grumm (a player shows its cape:
     * the stand-in's players show every model part). */
    public static boolean isEntityUpsideDown(LivingEntity entity) {
        if (entity instanceof net.minecraft.world.entity.player.Player || entity.hasCustomName()) {
            String name = entity.getName().getString();
            return "Dinnerbone".equals(name) || "Grumm".equals(name);
        }
        return false;
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }

    /** The model's render type for the texture while the body shows; none when hidden. */
    protected net.minecraft.client.renderer.RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // translucent and glowing are ignored; the game's gives a translucent or outline type for
        // them.
        return bodyVisible ? model.renderType(getTextureLocation(entity)) : null;
    }

    /** The overlay texture's coordinates: red while hurt. */
    public static int getOverlayCoords(net.minecraft.world.entity.LivingEntity entity, float whiteOverlayProgress) {
        int u = (int) (whiteOverlayProgress * 15.0F);
        // The game's also goes red while deathTime is above zero.
        int v = entity.hurtTime > 0 ? 3 : 10;
        return u | v << 16;
    }
}
