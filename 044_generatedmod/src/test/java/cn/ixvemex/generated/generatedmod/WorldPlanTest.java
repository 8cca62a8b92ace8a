package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.generatedmod.data.FilterMode;
import cn.ixvemex.generated.generatedmod.data.PlanProfile;
import cn.ixvemex.generated.generatedmod.data.PlanRepository;
import cn.ixvemex.generated.generatedmod.worldgen.PlannerChunkGenerator;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Pig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A world created on the Create World screen with a plan applied: its overworld is the plan's (a server of its own). */
class WorldPlanTest {
    @Test
    void aWorldCreatedWithAPlanHasItsBorderSpawnFilterAndForcedSpawns(@TempDir Path dir) {
        Host host = Host.start(dir, true);
        PlanProfile profile = PlanProfile.createDefault("pigs");
        // The border size of 1000 checked below is twice this radius.
        profile.radius = 500;
        profile.paintEntityRule(0, 0, FilterMode.WHITELIST, List.of("minecraft:pig"));
        profile.paintForcedEntityRule(0, 0, List.of("minecraft:pig"), 100, 64);
        assertTrue(PlanRepository.save(profile));
        host.run("screen create_world");
        // the planner's button (after Create New World), the plan in the library, apply, back
        for (int widget : new int[] {1, 0, 9, 11}) host.run("click widget " + widget);
        // The click that creates the world; the overworld read next is that new world's.
        host.run("click widget 0");
        ServerLevel overworld = host.player().serverLevel();
        assertInstanceOf(PlannerChunkGenerator.class, overworld.getChunkSource().getGenerator());
        assertEquals(1000.0, overworld.getWorldBorder().getSize());
        // 3 64 3 falls under the rule painted at 0, 0, whose whitelist admits only pigs.
        assertTrue(host.run("spawnat 3 64 3").get(0).contains(": 0 of "), "only pigs may spawn in the cell");
        host.run("tick 40");
        assertTrue(overworld.getAllEntities().stream().anyMatch(e -> e instanceof Pig), "a forced pig spawns");
    }
}
