// Stand-in for Serene Seasons' SeasonHooks: whether rain falls in a biome (the stand-in has no seasons).
package sereneseasons.season;

import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class SeasonHooks {
    public static boolean hasPrecipitationSeasonal(Level level, Holder<Biome> biome) {
        return biome.value().hasPrecipitation();
    }
}
