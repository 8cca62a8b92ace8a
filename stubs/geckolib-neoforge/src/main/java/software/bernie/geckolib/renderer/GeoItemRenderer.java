// Stand-in for GeckoLib's GeoItemRenderer: draws a GeckoLib item (as a custom item renderer); runs the stack's
// controllers, draws nothing.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected T animatable;
    protected ItemStack currentItemStack;

    public GeoItemRenderer(GeoModel<T> model) {
        // GeckoLib passes the client's block entity render dispatcher and entity model set to the
        // super constructor, but this stub passes null for both.
        super(null, null);
        this.model = model;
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
    @SuppressWarnings("unchecked")
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        this.animatable = (T) stack.getItem();
        this.currentItemStack = stack;
        AnimationState<T> state = new AnimationState<>(animatable, 0, 0, 0, false);
        model.handleAnimations(animatable, GeoItem.getId(stack), state, 0);
        // GeckoLib bakes and draws the real model here, but this stub builds an empty model and
        // draws nothing.
        BakedGeoModel baked = new BakedGeoModel(java.util.List.of());
        if (firePreRenderEvent(poseStack, baked, bufferSource, 0, packedLight)) {
            getRenderType(animatable, getTextureLocation(animatable), bufferSource, 0);
            firePostRenderEvent(poseStack, baked, bufferSource, 0, packedLight);
        }
    }

    @Override
    public void fireCompileRenderLayersEvent() {
    }

    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
        return true;
    }

    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
    }

    @Override
    public void updateAnimatedTextureFrame(T animatable) {
    }
}
