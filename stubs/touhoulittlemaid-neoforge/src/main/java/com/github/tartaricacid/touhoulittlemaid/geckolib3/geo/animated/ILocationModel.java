// Stand-in for Touhou Little Maid's bundled GeckoLib 3 ILocationModel: a model's named locator bones.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated;

import java.util.List;

public interface ILocationModel {
    List<Object> headBones();
}
