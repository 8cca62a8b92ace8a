package cn.ixvemex.generated.mod99696844;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeSpawnEggItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rat plague on the client side: its content, game rule, infection and its cure. */
class PlagueTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
    }

    @Test
    void registersEffectEntitiesAndEggs() {
        assertEquals(MobEffectCategory.HARMFUL, ModEffects.BUBONIC_PLAGUE.get().getCategory());
        assertEquals(0x8E2B24, ModEffects.BUBONIC_PLAGUE.get().getColor());
        assertEquals(List.of("[Dev] commands.summon.success[entity.mod_99696844.rat]"), host.run("/summon mod_99696844:rat 0 64 0"));
        assertEquals(List.of("[Dev] commands.summon.success[entity.mod_99696844.flea]"), host.run("/summon mod_99696844:flea 0 64 0"));
        assertEquals(ModEntities.FLEA.get(), ((ForgeSpawnEggItem) ModItems.FLEA_SPAWN_EGG.get()).getType());
    }

    @Test
    void ratSpawnRuleNeedsVillageUnlessPlaced() {
        ServerLevel level = host.player().serverLevel();
        BlockPos pos = new BlockPos(40, 64, 40);
        level.setBlock(pos.below(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.RAT.get(), level, MobSpawnType.NATURAL, pos, level.random));
        assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.RAT.get(), level, MobSpawnType.SPAWN_EGG, pos, level.random));
        host.run("/summon minecraft:villager 50 64 40");
        assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.RAT.get(), level, MobSpawnType.NATURAL, pos, level.random));
    }

    @Test
    void gameRuleQueriesAndSetsWithDurationText() {
        assertEquals(List.of("[Dev] commands.gamerule.set[plague, 120 秒（2 分钟）]"), host.run("/gamerule plague 120"));
        host.run("/gamerule plague 0");
        assertEquals(List.of("[Dev] commands.gamerule.query[plague, 120 秒（2 分钟）]"), host.run("/gamerule plague"));
        host.run("/gamerule plague ~");
    }

    @Test
    void infectionResistsClearingAndGoldenAppleCures() {
        Player player = host.player();
        PlagueTransmission.infect(player);
        MobEffectInstance plague = player.getEffect(ModEffects.BUBONIC_PLAGUE.get());
        assertTrue(plague.isVisible() && plague.getCurativeItems().isEmpty());
        host.run("/effect clear @s");
        assertTrue(player.hasEffect(ModEffects.BUBONIC_PLAGUE.get()));
        host.run("give minecraft:golden_apple");
        host.run("use item");
        host.run("tick 40");
        assertFalse(player.hasEffect(ModEffects.BUBONIC_PLAGUE.get()));
    }
}
