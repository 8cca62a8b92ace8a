// Stand-in for FML's FMLEnvironment: the physical side the game runs as, set by the loader at start.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
