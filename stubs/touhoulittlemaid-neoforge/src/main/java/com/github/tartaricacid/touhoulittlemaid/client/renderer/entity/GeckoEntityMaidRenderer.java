// Stand-in for Touhou Little Maid's GeckoEntityMaidRenderer: draws a maid with a GeckoLib model
// (draws nothing in the stand-in).
package com.github.tartaricacid.touhoulittlemaid.client.renderer.entity;

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.IGeoEntityRenderer;
import net.minecraft.world.entity.Mob;

public class GeckoEntityMaidRenderer<T extends Mob> implements IGeoEntityRenderer<T> {
}
