// Stand-in for FML's FMLEnvironment: the side the game runs on, set by the loader at the start.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
