// Stand-in for GeckoLib's GeckoLibCache: the baked models and animations by resource location (filled as they are loaded).
package software.bernie.geckolib.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class GeckoLibCache {
    // read-only views, as GeckoLib hands them out after a resource reload
    private static Map<ResourceLocation, BakedAnimations> ANIMATIONS = Collections.unmodifiableMap(new HashMap<>());
    private static Map<ResourceLocation, BakedGeoModel> MODELS = Collections.unmodifiableMap(new HashMap<>());

    private GeckoLibCache() {
    }

    /**
     * Stays empty here; GeckoLib fills it on resource reload.
     */
    public static Map<ResourceLocation, BakedAnimations> getBakedAnimations() {
        return ANIMATIONS;
    }

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        return MODELS;
    }
}
