/*
 * Holds the parameters for ground scorch decals and the static entry points that place them. Each
 * ScorchStyle constant carries a magma colour, crack scale and width, an emissive boost and a
 * crust opacity. The placement methods take a centre or a start/end segment, a size, a duration in
 * seconds and a style; clearAll and hasActiveDecals cover resetting and querying.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.effects;

import net.minecraft.world.phys.Vec3;

public final class AnimeGroundScorchManager {
    /**
     * The seven constructor arguments map in order to magmaR, magmaG, magmaB, crackScale,
     * crackWidth, emissiveBoost and crustOpacity.
     */
    public enum ScorchStyle {
        MOLTEN_ORANGE(1.0f, 0.44f, 0.06f, 0.42f, 0.24f, 2.6f, 0.92f),
        CRIMSON_ABYSS(1.0f, 0.14f, 0.10f, 0.46f, 0.26f, 2.8f, 0.94f),
        HOLY_GOLD(1.0f, 0.78f, 0.16f, 0.40f, 0.24f, 2.6f, 0.88f),
        ASTRAL_BLUE(0.28f, 0.76f, 1.0f, 0.44f, 0.24f, 2.5f, 0.88f);

        public final float magmaR, magmaG, magmaB;
        public final float crackScale, crackWidth, emissiveBoost, crustOpacity;

        ScorchStyle(float r, float g, float b, float cs, float cw, float ei, float co) {
            this.magmaR = r;
            this.magmaG = g;
            this.magmaB = b;
            this.crackScale = cs;
            this.crackWidth = cw;
            this.emissiveBoost = ei;
            this.crustOpacity = co;
        }
    }

    /**
     * Only static members exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private AnimeGroundScorchManager() {
    }

    public static void stampImpactCrater(
            Vec3 center, float radius, float durationSeconds, ScorchStyle style) {
    }

    public static void stampBeamPath(
            Vec3 start, Vec3 end, float halfWidth, float durationSeconds, ScorchStyle style) {
    }

    public static void stampSlashGouge(
            Vec3 start, Vec3 end, float width, float durationSeconds, ScorchStyle style) {
    }

    public static void clearAll() {
    }

    public static boolean hasActiveDecals() {
        return false;
    }
}
