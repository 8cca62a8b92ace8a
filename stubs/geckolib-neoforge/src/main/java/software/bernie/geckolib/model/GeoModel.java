// Stand-in for GeckoLib's GeoModel: names an animatable's geo model, texture and animation files; runs its controllers.
package software.bernie.geckolib.model;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.FileLoader;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;

public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked model: from GeckoLib's cache, else read from the resources. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        // On a miss this stub reads and bakes the file each call, unstored; GeckoLib throws
        // instead.
        if (model == null) {
            model = BakedModelFactory.getForNamespace(location.getNamespace())
                    .constructGeoModel(GeometryTree.fromModel(FileLoader.loadModelFile(location, Minecraft.getInstance().getResourceManager())));
        }
        return model;
    }

    /** Runs each controller of the instance's manager for this frame. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        // Only the handlers run here; GeckoLib also poses the model's bones from them.
        for (AnimationController controller : manager.getAnimationControllers().values()) {
            controller.process(state);
        }
    }
}
