/*
 * World-generation feature that carves a round, bowl-shaped crater around the placement origin and
 * scatters moon soil on its outer ring. For each column inside the radius it picks a floor height
 * and digs down a depth that shrinks quadratically toward the edge. It may then place a rim block
 * just above that floor. The feature is registered through its own deferred register, which the
 * mod constructor attaches to the mod bus. Placement reports success only when at least one block
 * was removed.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Moon crater feature: carves a bowl-shaped depression and scatters moon soil along its rim.
 */
public class RegulusMoonFeature extends Feature<NoneFeatureConfiguration> {
    public RegulusMoonFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    public static void register(IEventBus modBus) {
        FEATURES.register(modBus);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        BlockPos origin = context.m_159777_();
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState rim = RegulusBlocks.MOON_SOIL.get().m_49966_();

        // Radius and depth are rolled once per placement; radius 6, for example, gives an inner
        // edge of 6.5.
        int radius = 4 + random.m_188503_(6);   // 4..9
        int depth = 2 + random.m_188503_(4);    // 2..5, deepest at the center
        double innerEdge = (double) radius + 0.5D;
        int carved = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double distance = Math.sqrt((double) x * x + (double) z * z);
                // Columns in the corners of the square loop fall outside the circle and are
                // skipped: with an edge of 6.5, (5,4) at about 6.4 is kept, while (6,3) at about
                // 6.7 is not.
                if (distance > innerEdge) {
                    continue;
                }
                int worldX = origin.m_123341_() + x;
                int worldZ = origin.m_123343_() + z;
                // Follow the local surface only when it is within 6 blocks of the origin height.
                int referenceY = origin.m_123342_() - 1;
                int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, worldX, worldZ) - 1;
                // A column whose surface lies more than 6 blocks from the origin's falls back to
                // the origin's floor height.
                int bottom = Math.abs(surfaceY - referenceY) <= 6 ? surfaceY : referenceY;
                if (bottom < level.m_141937_()) {
                    continue;
                }
                double t = 1.0D - distance / innerEdge;
                // Example with depth 4 and edge 6.5: the center has t = 1 and digs 4; at distance
                // 3, t ≈ 0.54, and 4 × 0.29 ≈ 1.16 rounds to 1.
                int dig = (int) Math.round(depth * t * t);   // parabolic bowl
                for (int i = 0; i < dig; i++) {
                    BlockPos pos = new BlockPos(worldX, bottom - i, worldZ);
                    // Digging stops before the lowest build height.
                    if (pos.m_123342_() <= level.m_141937_()) {
                        break;
                    }
                    // Only blocks that are not air are counted, so carved reflects real changes;
                    // flag 2 sends the change to clients.
                    if (!level.m_8055_(pos).m_60795_()) {
                        level.m_7731_(pos, air, 2);
                        carved++;
                    }
                }
                // The rim band is the outer 1.6 blocks (distance above 4.9 for an edge of 6.5),
                // and each of those columns gets soil with a 45 % chance.
                if (distance > innerEdge - 1.6D && random.m_188501_() < 0.45F) {
                    BlockPos above = new BlockPos(worldX, bottom + 1, worldZ);
                    if (level.m_8055_(above).m_60795_()) {
                        level.m_7731_(above, rim, 2);
                    }
                }
            }
        }
        return carved > 0;
    }

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(
                    ForgeRegistries.FEATURES,
                    RegulusMod.MOD_ID
            );

    public static final RegistryObject<RegulusMoonFeature> MOON_CRATER = FEATURES.register(
            "moon_crater",
            () -> new RegulusMoonFeature(NoneFeatureConfiguration.f_67815_)
    );
}
