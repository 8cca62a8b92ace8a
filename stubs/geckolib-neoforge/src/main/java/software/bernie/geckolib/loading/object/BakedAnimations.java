// Stand-in for GeckoLib's BakedAnimations: an animation file's animations by name.
package software.bernie.geckolib.loading.object;

import com.google.gson.JsonObject;
import java.util.Map;

/**
 * The values stay raw JSON here; GeckoLib's hold baked, keyframed Animation objects.
 */
public record BakedAnimations(Map<String, JsonObject> animations) {
}
