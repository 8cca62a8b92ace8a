/*
 * Builds ready-made plans from a fixed list of ten styles. create looks up a style by id and makes
 * a profile with a fixed radius and cell size. It then paints every grid cell with a biome from
 * biomeFor, which uses the cell's normalized position, its distance from the centre and two noise
 * samples seeded per style. Each style method turns those inputs into a biome id through a chain
 * of thresholds where the first match wins, and the profile is normalized before being returned.
 */
package cn.ixvemex.generated.generatedmod.data;

import java.util.List;
import java.util.Optional;

public final class PlanPresets {
    private static final int PRESET_RADIUS = 3072;
    private static final int PRESET_CELL_SIZE = 128;
    /**
     * A definition's position in this list is its style index. That index selects the branch in
     * biomeFor and feeds the noise seeds, so reordering entries changes what every preset paints.
     */
    private static final List<Definition> DEFINITIONS = List.of(
            new Definition("balanced_continent", "preset.balanced_continent.name", "preset.balanced_continent.description"),
            new Definition("island_chain", "preset.island_chain.name", "preset.island_chain.description"),
            new Definition("frozen_north", "preset.frozen_north.name", "preset.frozen_north.description"),
            new Definition("dry_frontier", "preset.dry_frontier.name", "preset.dry_frontier.description"),
            new Definition("mountain_ring", "preset.mountain_ring.name", "preset.mountain_ring.description"),
            new Definition("river_plains", "preset.river_plains.name", "preset.river_plains.description"),
            new Definition("tropical_wilds", "preset.tropical_wilds.name", "preset.tropical_wilds.description"),
            new Definition("wetland_delta", "preset.wetland_delta.name", "preset.wetland_delta.description"),
            new Definition("cherry_highlands", "preset.cherry_highlands.name", "preset.cherry_highlands.description"),
            new Definition("all_climates", "preset.all_climates.name", "preset.all_climates.description")
    );

    private PlanPresets() {
    }

    public static List<Definition> definitions() {
        return DEFINITIONS;
    }

    /**
     * Ids are compared exactly, so case matters, and an unknown or null id gives an empty
     * Optional.
     */
    public static Optional<PlanProfile> create(String id) {
        int style = -1;
        for (int index = 0; index < DEFINITIONS.size(); index++) {
            if (DEFINITIONS.get(index).id().equals(id)) {
                style = index;
                break;
            }
        }
        if (style < 0) {
            return Optional.empty();
        }

        Definition definition = DEFINITIONS.get(style);
        PlanProfile profile = PlanProfile.createDefault(definition.id());
        profile.radius = PRESET_RADIUS;
        profile.cellSize = PRESET_CELL_SIZE;
        profile.transitionScale = 1.5F;
        // With radius 3072 and cell size 128 this is 24, so the loops cover cells -24 to 23 on
        // each axis: 48 by 48 cells spanning blocks -3072 to 3071.
        int cells = PRESET_RADIUS / PRESET_CELL_SIZE;
        for (int z = -cells; z < cells; z++) {
            for (int x = -cells; x < cells; x++) {
                // containsCell tests overlap with the square from -radius to radius. Every cell in
                // this loop range overlaps it, so with these constants no cell is skipped.
                if (!profile.containsCell(x, z)) {
                    continue;
                }
                profile.paintBiome(x, z, biomeFor(style, x, z, cells));
            }
        }
        // Normalizing sorts the painted cells by z then x and rebuilds the lookup index. Every
        // painted cell here carries a non-blank biome and lies inside the radius, so none are
        // dropped.
        profile.normalize();
        return Optional.of(profile);
    }

    private static String biomeFor(int style, int x, int z, int cells) {
        // Cell centres map to about -1..1: x = -24 gives -23.5/24 ≈ -0.98 and x = 23 gives about
        // 0.98. radial is 0 at the centre and reaches about 1.38 at the corners, so thresholds
        // near 0.9 form a roughly circular coast inside the square grid.
        double nx = (x + 0.5D) / cells;
        double nz = (z + 0.5D) / cells;
        double radial = Math.sqrt(nx * nx + nz * nz);
        // broad samples the noise at cell resolution and detail at double frequency, so detail
        // varies faster. The seed offsets depend on the style, so each preset gets its own
        // pattern.
        double broad = noise(x, z, style * 31 + 7);
        double detail = noise(x * 2, z * 2, style * 47 + 19);

        return switch (style) {
            case 0 -> balancedContinent(nx, nz, radial, broad, detail);
            case 1 -> islandChain(radial, broad, detail);
            case 2 -> frozenNorth(radial, broad, detail);
            case 3 -> dryFrontier(radial, broad, detail);
            case 4 -> mountainRing(radial, broad, detail);
            case 5 -> riverPlains(nx, nz, radial, broad, detail);
            case 6 -> tropicalWilds(radial, broad, detail);
            case 7 -> wetlandDelta(nx, nz, radial, broad, detail);
            case 8 -> cherryHighlands(radial, broad, detail);
            // Index 9 and any other value fall through to allClimates.
            default -> allClimates(nx, nz, radial, broad, detail);
        };
    }

    private static String balancedContinent(double x, double z, double radial, double broad, double detail) {
        // Noise pushes the coastline in or out by up to 0.12. For example, radial 0.80 with broad
        // 0.10 gives 0.812, which lands in the shore band above 0.76.
        double coast = radial + broad * 0.12D;
        if (coast > 0.93D) return "minecraft:deep_ocean";
        if (coast > 0.82D) return "minecraft:ocean";
        if (coast > 0.76D) return detail > 0.20D ? "minecraft:stony_shore" : "minecraft:beach";
        // Cells near a wavy line close to z = 0 become river, giving one meandering river across
        // the land.
        if (Math.abs(Math.sin(x * 8.0D + z * 2.2D) * 0.12D + z) < 0.035D) return "minecraft:river";
        if (detail > 0.48D) return "minecraft:meadow";
        if (broad > 0.18D) return detail > 0.0D ? "minecraft:forest" : "minecraft:birch_forest";
        return "minecraft:plains";
    }

    private static String islandChain(double radial, double broad, double detail) {
        // The land score mixes both noises and drops toward the edge, so islands appear wherever
        // the noise is high rather than as one central mass.
        double land = broad * 0.72D + detail * 0.28D - radial * 0.22D;
        if (land < -0.30D) return "minecraft:deep_ocean";
        if (land < 0.08D) return "minecraft:ocean";
        if (land < 0.18D) return "minecraft:beach";
        if (land > 0.62D) return "minecraft:forest";
        return detail > 0.12D ? "minecraft:plains" : "minecraft:sparse_jungle";
    }

    private static String frozenNorth(double radial, double broad, double detail) {
        if (radial + broad * 0.08D > 0.90D) return "minecraft:deep_frozen_ocean";
        if (radial + broad * 0.08D > 0.78D) return "minecraft:frozen_ocean";
        if (detail > 0.63D) return "minecraft:ice_spikes";
        if (broad > 0.05D) return "minecraft:snowy_taiga";
        if (detail < -0.58D) return "minecraft:frozen_river";
        return "minecraft:snowy_plains";
    }

    private static String dryFrontier(double radial, double broad, double detail) {
        if (radial + broad * 0.08D > 0.91D) return "minecraft:warm_ocean";
        if (radial + broad * 0.08D > 0.82D) return "minecraft:beach";
        if (broad > 0.38D) return detail > 0.10D ? "minecraft:wooded_badlands" : "minecraft:badlands";
        if (broad < -0.22D) return "minecraft:savanna";
        if (detail > 0.50D) return "minecraft:savanna_plateau";
        return "minecraft:desert";
    }

    private static String mountainRing(double radial, double broad, double detail) {
        // The outermost band is shore. Inside it, a band of peaks and then grove or windswept
        // forest forms a ring, with meadow, forest or plains in the middle.
        if (radial > 0.94D) return "minecraft:stony_shore";
        double ring = radial + broad * 0.08D;
        if (ring > 0.69D) return detail > 0.28D ? "minecraft:jagged_peaks" : "minecraft:stony_peaks";
        if (ring > 0.54D) return detail > 0.0D ? "minecraft:grove" : "minecraft:windswept_forest";
        if (detail > 0.38D) return "minecraft:meadow";
        return broad > 0.10D ? "minecraft:forest" : "minecraft:plains";
    }

    private static String riverPlains(double x, double z, double radial, double broad, double detail) {
        if (radial > 0.95D) return "minecraft:ocean";
        // Two sine-shaped rivers run across the map, one winding along the x axis and one along
        // the z axis. A cell within 0.045 of either becomes river.
        double riverA = Math.abs(z - Math.sin(x * 7.0D) * 0.22D);
        double riverB = Math.abs(x + Math.sin(z * 9.0D + 1.3D) * 0.25D);
        if (Math.min(riverA, riverB) < 0.045D) return "minecraft:river";
        if (broad > 0.30D) return "minecraft:forest";
        if (detail > 0.42D) return "minecraft:birch_forest";
        if (detail < -0.56D) return "minecraft:sunflower_plains";
        return "minecraft:plains";
    }

    private static String tropicalWilds(double radial, double broad, double detail) {
        if (radial + broad * 0.08D > 0.91D) return "minecraft:lukewarm_ocean";
        if (radial + broad * 0.08D > 0.80D) return detail > 0.0D ? "minecraft:mangrove_swamp" : "minecraft:beach";
        if (detail > 0.48D) return "minecraft:bamboo_jungle";
        if (broad < -0.28D) return "minecraft:sparse_jungle";
        return "minecraft:jungle";
    }

    private static String wetlandDelta(double x, double z, double radial, double broad, double detail) {
        if (radial > 0.92D) return "minecraft:lukewarm_ocean";
        // The channel's amplitude grows with radial, so the river swings wider toward the edge.
        // Very low detail adds scattered river cells as well.
        double channel = Math.abs(z * 0.75D - Math.sin(x * 10.0D + broad) * (0.18D + radial * 0.18D));
        if (channel < 0.055D || detail < -0.70D) return "minecraft:river";
        if (radial > 0.70D || broad > 0.34D) return "minecraft:mangrove_swamp";
        return detail > 0.34D ? "minecraft:forest" : "minecraft:swamp";
    }

    private static String cherryHighlands(double radial, double broad, double detail) {
        if (radial > 0.94D) return "minecraft:forest";
        // Height rises with distance from the centre, so stony peaks sit toward the rim with a
        // cherry grove band inside them. Past 0.94 there is a forest border.
        double height = radial * 0.55D + broad * 0.32D + detail * 0.13D;
        if (height > 0.64D) return "minecraft:stony_peaks";
        if (height > 0.40D) return "minecraft:cherry_grove";
        if (detail > 0.24D) return "minecraft:meadow";
        return broad > 0.0D ? "minecraft:forest" : "minecraft:plains";
    }

    private static String allClimates(double x, double z, double radial, double broad, double detail) {
        if (radial > 0.94D) return "minecraft:deep_ocean";
        if (radial > 0.84D) return "minecraft:ocean";
        // Two straight rivers follow the axes, and the centre inside 0.18 is forest or plains. The
        // rest of the land is split by angle.
        if (Math.abs(x) < 0.035D || Math.abs(z) < 0.035D) return "minecraft:river";
        if (radial < 0.18D) return detail > 0.10D ? "minecraft:forest" : "minecraft:plains";
        // atan2 returns an angle in (-π, π], and the cut points step by about π/4, splitting the
        // land into eight sectors. For example, x 0.5, z -0.5 gives about -0.785, which falls in
        // the desert or badlands sector.
        double angle = Math.atan2(z, x);
        if (angle < -2.35D) return detail > 0.25D ? "minecraft:ice_spikes" : "minecraft:snowy_plains";
        if (angle < -1.57D) return broad > 0.0D ? "minecraft:snowy_taiga" : "minecraft:taiga";
        if (angle < -0.78D) return detail > 0.20D ? "minecraft:badlands" : "minecraft:desert";
        if (angle < 0.0D) return broad > 0.10D ? "minecraft:savanna" : "minecraft:plains";
        if (angle < 0.78D) return detail > 0.15D ? "minecraft:bamboo_jungle" : "minecraft:jungle";
        if (angle < 1.57D) return broad > 0.0D ? "minecraft:mangrove_swamp" : "minecraft:swamp";
        if (angle < 2.35D) return detail > 0.25D ? "minecraft:cherry_grove" : "minecraft:meadow";
        return broad > 0.15D ? "minecraft:jagged_peaks" : "minecraft:windswept_hills";
    }

    // Deterministic pseudo-noise in roughly [-1, 1] built from summed sine/cosine waves.
    private static double noise(int x, int z, int seed) {
        // The three weights sum to 1.0, so the result never exceeds 1 in magnitude. Equal inputs
        // give equal output, so presets are reproducible.
        double first = Math.sin(x * 0.219D + z * 0.173D + seed * 0.37D);
        double second = Math.cos(x * 0.113D - z * 0.271D + seed * 0.19D);
        double third = Math.sin((x + z) * 0.071D + seed * 0.53D);
        return first * 0.46D + second * 0.34D + third * 0.20D;
    }

    /**
     * create matches on id, and the two keys are translation keys for display.
     */
    public record Definition(String id, String nameKey, String descriptionKey) {
    }
}
