package cn.ixvemex.generated.generatedmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.generatedmod.data.FilterMode;
import cn.ixvemex.generated.generatedmod.data.PlanProfile;
import cn.ixvemex.generated.generatedmod.data.PlanRepository;
import cn.ixvemex.generated.generatedmod.worldgen.PlannerChunkGenerator;
import cn.ixvemex.generated.generatedmod.worldgen.landmark.LandmarkVariant;
import cn.ixvemex.generated.generatedmod.worldgen.landmark.MedievalLandmarkPiece;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A world created on the Create World screen with a plan applied: its overworld is the plan's (a server of its own). */
class WorldPlanTest {
    @Test
    void aWorldCreatedWithAPlanHasItsBorderSpawnFilterAndForcedSpawns(@TempDir Path dir) {
        Host host = Host.start(dir, true);
        ResourceLocation outpostId = ResourceLocation.parse("custom_world_planner:skirt_outpost");
        Structure outpost = new Structure() { };
        ((MappedRegistry<Structure>) RegistryAccess.INSTANCE.registryOrThrow(Registries.STRUCTURE)).register(outpostId, outpost);
        PlanProfile profile = PlanProfile.createDefault("pigs");
        profile.radius = 500;
        profile.paintEntityRule(0, 0, FilterMode.WHITELIST, List.of("minecraft:pig"));
        profile.paintForcedEntityRule(0, 0, List.of("minecraft:pig"), 100, 64);
        profile.paintForcedStructureRule(0, 0, List.of(outpostId.toString()), 100);
        assertTrue(PlanRepository.save(profile));
        host.run("screen create_world");
        // the planner's button (after Create New World), the plan in the library, apply, back
        for (int widget : new int[] {1, 0, 9, 11}) host.run("click widget " + widget);
        host.run("click widget 0");
        ServerLevel overworld = host.player().serverLevel();
        assertInstanceOf(PlannerChunkGenerator.class, overworld.getChunkSource().getGenerator());
        assertEquals(1000.0, overworld.getWorldBorder().getSize());
        assertTrue(host.run("spawnat 3 64 3").get(0).contains(": 0 of "), "only pigs may spawn in the cell");
        host.run("tick 40");
        assertTrue(overworld.getAllEntities().stream().anyMatch(e -> e instanceof Pig), "a forced pig spawns");
        // the forced outpost's start as saved before a restart (0..30 on x and z, its floor at 80), the foundations held in
        // memory gone: chunk 2 0 (x 32..47) holds only the foundation's edge and its skirt, and gets them on its surface step
        StructureManager structures = new StructureManager(List.of(StructureManager.Placed.of(outpost, TagKey.create(Registries.STRUCTURE, outpostId),
            List.of(new MedievalLandmarkPiece(new BlockPos(0, 80, 0), LandmarkVariant.HUNTER_OUTPOST)))));
        overworld.getChunkSource().getGenerator().buildSurface(null, structures, null, overworld.getChunk(2, 0));
        assertEquals(Blocks.GRASS_BLOCK, overworld.getBlockState(new BlockPos(32, 79, 5)).getBlock());
        assertEquals(Blocks.GRASS_BLOCK, overworld.getBlockState(new BlockPos(36, 77, 5)).getBlock());
    }
}
