// Stand-in for GeckoLib's BakedModelFactory: bakes a geometry tree into a bone tree (cubes are the engine's: none).
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public interface BakedModelFactory {
    BakedGeoModel constructGeoModel(GeometryTree tree);

    /**
     * The namespace is ignored here; GeckoLib picks a factory registered for it, else its default.
     */
    static BakedModelFactory getForNamespace(String namespace) {
        return tree -> {
            Map<String, GeoBone> bones = new HashMap<>();
            List<GeoBone> top = new ArrayList<>();
            for (Map.Entry<String, String> entry : tree.parents().entrySet()) {
                GeoBone parent = entry.getValue() == null ? null : bones.get(entry.getValue());
                GeoBone bone = new GeoBone(parent, entry.getKey());
                bones.put(entry.getKey(), bone);
                if (parent == null) {
                    top.add(bone);
                } else {
                    parent.getChildBones().add(bone);
                }
            }
            return new BakedGeoModel(top);
        };
    }
}
