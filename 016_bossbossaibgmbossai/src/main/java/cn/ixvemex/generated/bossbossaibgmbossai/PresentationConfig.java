/*
 * Holds presentation settings: relic sound volumes, orbit and trail visuals, encounter and boss
 * effect toggles, and music range. parse builds one from a Properties object through ConfigFile
 * helpers. Each helper gets a key and a default, and numeric ones also get a lower and an upper
 * bound. The Consumer is passed to every helper.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.Properties;
import java.util.function.Consumer;

public record PresentationConfig(
        boolean relicSounds, double consumeVolume, double restoreVolume, double volleyVolume,
        int reformationTicks, double orbitSpeed, double orbitTilt, double orbitBob,
        double lightSize, int orbitTrail, boolean encounterEffects, boolean finaleBell,
        double musicRange, boolean bossCastEffects, boolean bossImpactEffects, int bossEffectDetail) {
    /**
     * Built from empty Properties, so every value is its default, with a consumer that drops all
     * messages; volatile so that an instance assigned later is seen across threads.
     */
    public static volatile PresentationConfig current = parse(new Properties(), message -> {});

    static PresentationConfig parse(Properties p, Consumer<String> w) {
        // Arguments must follow the record's component order, and several keys differ from the
        // component names, such as relicTrailSegments feeding orbitTrail.
        return new PresentationConfig(
                ConfigFile.bool(p, "relicSounds", true, w),
                ConfigFile.number(p, "relicConsumeVolume", 0.45D, 0D, 2D, w),
                ConfigFile.number(p, "relicRestoreVolume", 0.50D, 0D, 2D, w),
                ConfigFile.number(p, "relicVolleyVolume", 0.60D, 0D, 2D, w),
                ConfigFile.integer(p, "relicReformationTicks", 24, 4, 80, w),
                ConfigFile.number(p, "relicOrbitSpeed", 1D, 0D, 4D, w),
                ConfigFile.number(p, "relicOrbitTilt", 0.7D, 0D, 1D, w),
                ConfigFile.number(p, "relicOrbitBob", 1D, 0D, 3D, w),
                ConfigFile.number(p, "relicLightSize", 0.11D, 0.03D, 0.30D, w),
                ConfigFile.integer(p, "relicTrailSegments", 5, 0, 12, w),
                ConfigFile.bool(p, "encounterEffects", true, w),
                ConfigFile.bool(p, "finaleBell", true, w),
                ConfigFile.number(p, "musicRange", 128D, 16D, 192D, w),
                ConfigFile.bool(p, "bossCastEffects", true, w),
                ConfigFile.bool(p, "bossImpactEffects", true, w),
                ConfigFile.integer(p, "bossEffectDetail", 2, 0, 2, w));
    }
}
