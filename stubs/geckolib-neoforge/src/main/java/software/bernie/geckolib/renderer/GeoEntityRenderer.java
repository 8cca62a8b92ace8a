// Stand-in for GeckoLib's GeoEntityRenderer: draws a GeckoLib entity; runs its controllers, turns and scales the pose,
// then draws as the game's entity renderer does (nothing but the "[draw]" line).
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected T animatable;
    protected float scaleWidth = 1;
    protected float scaleHeight = 1;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T> withScale(float scale) {
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        return this;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return GeoRenderer.super.getTextureLocation(animatable);
    }

    protected void applyRotations(T animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick, float nativeScale) {
        // Only the yaw turn here; GeckoLib also turns dying, sleeping, spinning and upside-down
        // living entities.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - rotationYaw));
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.animatable = entity;
        poseStack.pushPose();
        AnimationState<T> state = new AnimationState<>(entity, 0, 0, partialTick, false);
        state.setData(DataTickets.TICK, entity.getTick(entity));
        model.handleAnimations(entity, entity.getId(), state, partialTick);
        applyRotations(entity, poseStack, entity.tickCount + partialTick, entityYaw, partialTick, 1.0F);
        poseStack.scale(scaleWidth, scaleHeight, scaleWidth);
        // The model here is always empty, so no geometry is drawn; GeckoLib uses the animatable's
        // baked model.
        BakedGeoModel baked = new BakedGeoModel(java.util.List.of());
        if (firePreRenderEvent(poseStack, baked, bufferSource, partialTick, packedLight)) {
            preRender(poseStack, entity, baked, bufferSource, null, false, partialTick, packedLight, 0, 0xFFFFFFFF);
            super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            firePostRenderEvent(poseStack, baked, bufferSource, partialTick, packedLight);
        }
        poseStack.popPose();
    }

    @Override
    public void fireCompileRenderLayersEvent() {
    }

    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
        // Always true here; GeckoLib posts a pre-render event and returns whether it went
        // uncancelled.
        return true;
    }

    /**
     * Posts nothing here, unlike GeckoLib.
     */
    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
    }

    @Override
    public void updateAnimatedTextureFrame(T animatable) {
    }
}
