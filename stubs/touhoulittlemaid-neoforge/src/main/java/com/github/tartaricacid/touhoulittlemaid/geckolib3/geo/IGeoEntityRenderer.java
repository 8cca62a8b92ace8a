// Stand-in for Touhou Little Maid's bundled GeckoLib 3 IGeoEntityRenderer: a GeckoLib entity renderer.
package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo;

import net.minecraft.world.entity.Mob;

public interface IGeoEntityRenderer<T extends Mob> {
}
