/*
 * Computes the mana concentration at a block from four inputs: a base level per dimension, smooth
 * seeded noise over X and Z, a fixed offset per biome, and minimum floors near mana caves or
 * amethyst geodes. regenerationMultiplier then turns that concentration into a regeneration
 * factor. The noise is seeded with the world seed XORed with the dimension's salt, so the same
 * seed and position always give the same value.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class ManaConcentration {
    public static double at(final ServerLevel level, final BlockPos pos) {
        final DimensionProfile profile = profile(level);
        // Block coordinates are divided by 16 here and again by 12 inside smoothValueNoise, so
        // noise cells are 192 blocks wide. Height plays no part in the noise.
        final double largeField = smoothValueNoise(level.getSeed() ^ profile.salt, pos.getX() / 16.0, pos.getZ() / 16.0);
        final double biomeBias = biomeShift(level.getBiome(pos), profile.variation);
        // Example: in the overworld, with average 10 and variation 0.25, a noise value of 0.4 and
        // a biome bias of 0.05 give 10*(1+0.1+0.05)=11.5.
        double concentration = profile.average * (1.0 + largeField * profile.variation + biomeBias);
        final ManaCaveData caves = ManaCaveData.get(level);
        // Within 48 blocks of a cave the floor is 15, and the geode scan runs only when no cave is
        // that near. The final clamp keeps the result at zero or above.
        if (caves.isNearCave(pos, 48)) {
            concentration = Math.max(15.0, concentration);
        } else if (isInsideAmethystGeode(level, pos)) {
            concentration = Math.max(12.0, concentration);
        }
        return Math.max(0.0, concentration);
    }

    public static double regenerationMultiplier(final double concentration) {
        // A concentration of 10 gives 1.0, and each point above or below changes it by 0.1. For
        // example, 15 gives 1.5 and 5 gives 0.5, while any concentration of 0 or less gives 0.
        return Math.max(0.0, 1.0 + (concentration - 10.0) * 0.10);
    }

    private static DimensionProfile profile(final ServerLevel level) {
        // Any dimension other than the Nether and the End uses the last profile.
        if (level.dimension() == Level.NETHER) {
            return new DimensionProfile(8.0, 0.35, 22031276475503180L);
        }
        if (level.dimension() == Level.END) {
            return new DimensionProfile(1.0, 0.05, 19507828653903425L);
        }
        return new DimensionProfile(10.0, 0.25, 22331378894327634L);
    }

    private static double biomeShift(final Holder<Biome> biome, final double variation) {
        final long hash = biome.unwrapKey()
                .map(ResourceKey::location)
                .map(Object::toString)
                .map(ManaConcentration::hashString)
                .orElse(0L);
        // The biome id's hash is mapped into [-1,1) and scaled by variation*0.32. A biome with no
        // key hashes to 0 and gets -variation*0.32, which is -0.08 in the overworld.
        return (toUnit(hash) * 2.0 - 1.0) * variation * 0.32;
    }

    private static double smoothValueNoise(final long seed, final double x, final double z) {
        final double scale = 12.0;
        final double sampleX = x / scale;
        final double sampleZ = z / scale;
        final int cellX = Mth.floor(sampleX);
        final int cellZ = Mth.floor(sampleZ);
        // Easing the fractions before blending the four corner values makes the field's slope zero
        // at cell edges, so adjacent cells join smoothly.
        final double fractionX = smoothstep(sampleX - cellX);
        final double fractionZ = smoothstep(sampleZ - cellZ);
        final double a = signed(seed, cellX, cellZ);
        final double b = signed(seed, cellX + 1, cellZ);
        final double c = signed(seed, cellX, cellZ + 1);
        final double d = signed(seed, cellX + 1, cellZ + 1);
        return Mth.lerp(fractionZ, Mth.lerp(fractionX, a, b), Mth.lerp(fractionX, c, d));
    }

    private static boolean isInsideAmethystGeode(final ServerLevel level, final BlockPos center) {
        int amethyst = 0;
        final BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        // Samples 5×5×5 = 125 points on a 4-block grid reaching 8 blocks along each axis and skips
        // points in unloaded chunks. It returns true as soon as four amethyst blocks are found.
        for (int x = -8; x <= 8; x += 4) {
            for (int y = -8; y <= 8; y += 4) {
                for (int z = -8; z <= 8; z += 4) {
                    mutable.setWithOffset(center, x, y, z);
                    if (!level.isLoaded(mutable)) {
                        continue;
                    }
                    final BlockState state = level.getBlockState(mutable);
                    if (state.is(Blocks.AMETHYST_BLOCK)
                            || state.is(Blocks.BUDDING_AMETHYST)
                            || state.is(Blocks.AMETHYST_CLUSTER)
                            || state.is(Blocks.LARGE_AMETHYST_BUD)) {
                        amethyst++;
                        if (amethyst >= 4) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private static double smoothstep(final double value) {
        // Computes 3t²−2t³, which maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both
        // ends.
        return value * value * (3.0 - 2.0 * value);
    }

    private static double signed(final long seed, final int x, final int z) {
        // Mixes the seed and the cell coordinates into one long with repeated shift, XOR and
        // multiply steps. Equal inputs always give equal output, which is then mapped to [-1,1).
        long value = seed;
        value ^= x * 341873128712L;
        value ^= z * 132897987541L;
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        value *= -4265267296055464877L;
        value ^= value >>> 33;
        return toUnit(value) * 2.0 - 1.0;
    }

    private static double toUnit(final long value) {
        // Keeps the top 53 bits and scales them by 2^-53, giving a value in [0,1) that a double
        // holds exactly.
        return (value >>> 11) * 0x1.0p-53;
    }

    // 64-bit FNV-1a hash.
    private static long hashString(final String value) {
        long result = 0xcbf29ce484222325L;
        for (int index = 0; index < value.length(); index++) {
            result ^= value.charAt(index);
            result *= 0x100000001b3L;
        }
        return result;
    }

    private record DimensionProfile(double average, double variation, long salt) {}

    private ManaConcentration() {
    }
}
