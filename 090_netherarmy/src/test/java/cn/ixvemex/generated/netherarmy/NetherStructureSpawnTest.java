/*
 * Checks natural monster spawning in the Nether around a structure placed by hand: each test sets
 * a biome on the shared level whose monster list holds one type, spawns once inside the structure
 * and once 32 blocks east, and reads the spawn reports. After each test, reset restores the biome,
 * clears structures and non-player entities and returns to the overworld, so tests do not see one
 * another's mobs.
 */
package cn.ixvemex.generated.netherarmy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Natural spawns in the Nether inside a fortress or garrison placed by hand (newchunk with the structure's id). */
class NetherStructureSpawnTest {
    static Host host;
    static ServerLevel level;
    static final Biome PLAINS = Biome.PLAINS;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        level = host.server().overworld();
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Each command's output lines are joined and newline-ended, giving one text.
        for (String line : lines) out.append(String.join("\n", host.run(line))).append('\n');
        return out.toString();
    }

    /** In the Nether, with only the type in the world's spawn list: one spawn at x 64 z inside the structure placed over its chunk, then one two chunks east. */
    static String spawnInsideThenOutside(EntityType<?> type, String structure, int x, int z) {
        // Weight 1 with group size 1 to 1, so each spawn attempt tries one mob of this type.
        level.biome = new Biome(false, 2.0F, new MobSpawnSettings(Map.of(MobCategory.MONSTER, List.of(new MobSpawnSettings.SpawnerData(type, 1, 1, 1)))));
        // x >> 4 is the chunk, floored for negatives: 968, -952 puts the structure on chunk 60,
        // -60, and x + 32 is two chunks east.
        return run("as Dev", "dimension the_nether", "newchunk " + (x >> 4) + " " + (z >> 4) + " " + structure, "spawnat " + x + " 64 " + z, "spawnat " + (x + 32) + " 64 " + z);
    }

    @AfterEach
    void reset() {
        level.biome = PLAINS;
        level.structures.clear();
        level.getAllEntities().stream().filter(e -> !(e instanceof net.minecraft.world.entity.player.Player)).toList()
            .forEach(net.minecraft.world.entity.Entity::discard);
        run("dimension overworld");
    }

    @Test
    void aZombifiedPiglinDoesNotSpawnInAFortress() {
        String out = spawnInsideThenOutside(EntityType.ZOMBIFIED_PIGLIN, "minecraft:fortress", 968, -952);
        // Passes when a '0 of 1' report precedes a '1 of 1' one: nothing inside the structure, one
        // spawn outside.
        assertTrue(out.indexOf(": 0 of 1") >= 0 && out.indexOf(": 0 of 1") < out.indexOf(": 1 of 1"), out);
    }

    @Test
    void aPiglinDoesNotSpawnInAGarrison() {
        String out = spawnInsideThenOutside(EntityType.PIGLIN, "netherarmy:nether_garrison", 1032, -952);
        assertTrue(out.indexOf(": 0 of 1") >= 0 && out.indexOf(": 0 of 1") < out.indexOf(": 1 of 1"), out);
    }

    @Test
    void aBlazeInAFortressMayBringABlitzDullahan() {
        long seed = 0; // the spawning blaze's random rolls under 1e-4 first (the handler's roll)
        while (net.minecraft.util.RandomSource.create(seed).nextFloat() >= 1.0e-4F) seed++;
        // A final copy of the seed, because the lambda below can only capture an effectively final
        // local.
        long rigged = seed;
        java.util.function.Consumer<net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent> rig = event -> {
            if (event.getEntity() instanceof net.minecraft.world.entity.monster.Blaze blaze) blaze.getRandom().setSeed(rigged);
        };
        // HIGHEST priority reseeds the blaze's random before other FinalizeSpawnEvent listeners
        // roll it.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.HIGHEST,
            net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent.class, rig);
        // A stone block under the spawn column at y 63.
        run("place stone 1096 63 -952");
        String out = spawnInsideThenOutside(EntityType.BLAZE, "minecraft:fortress", 1096, -952);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.unregister(rig);
        var blitz = level.getAllEntities().stream().filter(e -> e instanceof BlitzDullahanBody).toList();
        run("place minecraft:air 1096 63 -952");
        // Exactly one BlitzDullahanBody must exist, within one block of the centre of the spawn
        // column's block at y 64.
        assertTrue(blitz.size() == 1 && blitz.get(0).distanceToSqr(1096.5, 64, -951.5) < 1, out + "\n" + blitz);
    }
}
