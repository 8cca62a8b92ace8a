/*
 * Exercises the rat plague content through one Host shared by all tests and started in a JUnit
 * temporary directory. Host.run sends chat commands or harness commands (tick, ai, place, goto,
 * use, hud, draw) and returns the printed lines, which the assertions compare. The tests cover
 * registration, spawn rules, the plague game rule, infection and its golden apple cure, effect
 * side effects, coughing, rat chest looting, flea spawning and biting, the chest blacklist,
 * village rat spawns and rendering. All tests share one world, so each works at its own x
 * coordinates. Tests that raise a PlagueConfig chance set it lower again at the end, so later
 * tests do not inherit it.
 */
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
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import cn.ixvemex.generated.mod99696844.entity.Flea;
import cn.ixvemex.generated.mod99696844.entity.Rat;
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
        // The plague effect must be registered as harmful and with this exact colour.
        assertEquals(MobEffectCategory.HARMFUL, ModEffects.BUBONIC_PLAGUE.get().getCategory());
        assertEquals(0x8E2B24, ModEffects.BUBONIC_PLAGUE.get().getColor());
        // A successful summon prints the translation key with the entity's name key, which shows
        // that both mobs are registered.
        assertEquals(List.of("[Dev] commands.summon.success[entity.mod_99696844.rat]"), host.run("/summon mod_99696844:rat 0 64 0"));
        assertEquals(List.of("[Dev] commands.summon.success[entity.mod_99696844.flea]"), host.run("/summon mod_99696844:flea 0 64 0"));
        // The flea spawn egg must create the flea entity type.
        assertEquals(ModEntities.FLEA.get(), ((ForgeSpawnEggItem) ModItems.FLEA_SPAWN_EGG.get()).getType());
    }

    @Test
    void ratSpawnRuleNeedsVillageUnlessPlaced() {
        ServerLevel level = host.player().serverLevel();
        BlockPos pos = new BlockPos(40, 64, 40);
        // Grass under the spawn point, so that only the village condition decides the result.
        level.setBlock(pos.below(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        // A natural spawn fails with no villager nearby, while a spawn-egg spawn is allowed.
        assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.RAT.get(), level, MobSpawnType.NATURAL, pos, level.random));
        assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.RAT.get(), level, MobSpawnType.SPAWN_EGG, pos, level.random));
        // One villager ten blocks away on x is enough to allow natural spawns.
        host.run("/summon minecraft:villager 50 64 40");
        assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.RAT.get(), level, MobSpawnType.NATURAL, pos, level.random));
    }

    @Test
    void gameRuleQueriesAndSetsWithDurationText() {
        // A value of 120 is shown as 120 seconds, or 2 minutes.
        assertEquals(List.of("[Dev] commands.gamerule.set[plague, 120 秒（2 分钟）]"), host.run("/gamerule plague 120"));
        host.run("/gamerule plague 0");
        // Setting 0 just before leaves the query at 120, so 0 does not replace the value.
        assertEquals(List.of("[Dev] commands.gamerule.query[plague, 120 秒（2 分钟）]"), host.run("/gamerule plague"));
        host.run("/gamerule plague ~");
    }

    @Test
    void infectionResistsClearingAndGoldenAppleCures() {
        Player player = host.player();
        PlagueTransmission.infect(player);
        MobEffectInstance plague = player.getEffect(ModEffects.BUBONIC_PLAGUE.get());
        // The effect shows in the HUD and lists no curative items.
        assertTrue(plague.isVisible() && plague.getCurativeItems().isEmpty());
        // Clearing all effects by command leaves the plague in place.
        host.run("/effect clear @s");
        assertTrue(player.hasEffect(ModEffects.BUBONIC_PLAGUE.get()));
        host.run("give minecraft:golden_apple");
        host.run("use item");
        // 40 ticks is longer than the 32 ticks needed to eat a golden apple.
        host.run("tick 40");
        assertFalse(player.hasEffect(ModEffects.BUBONIC_PLAGUE.get()));
    }

    @Test
    void infectionHalvesAPlayersFoodLevel() {
        host.player().getFoodData().setFoodLevel(20);
        PlagueTransmission.infect(host.player());
        // Infection halves the food level, from 20 to 10.
        assertEquals(10, host.player().getFoodData().getFoodLevel());
    }

    /**
     * Summons by command, then returns the first entity of the type found in the one-block box at
     * that spot. get(0) throws if nothing spawned there.
     */
    static <T extends LivingEntity> T summon(Class<T> type, String id, int x, int z) {
        host.run("/summon " + id + " " + x + " 64 " + z);
        return host.player().serverLevel().getEntitiesOfClass(type, new AABB(new BlockPos(x, 64, z))).get(0);
    }

    /**
     * Lays a stone square at y 63, 2r+1 blocks on a side and centred on x, z. For r = 3 that is 7
     * by 7.
     */
    static void floor(int x, int z, int r) {
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                host.player().serverLevel().setBlock(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    @Test
    void plagueTicksSideEffectsSaturationCapAndDamage() {
        // A chance of 100 forces a damage roll to hit, and a cough chance of 0 keeps coughs from
        // adding their own damage.
        PlagueConfig.PLAGUE_DAMAGE_CHANCE.set(100);
        PlagueConfig.PLAGUE_COUGH_CHANCE.set(0);
        Villager villager = summon(Villager.class, "minecraft:villager", 300, 0);
        PlagueTransmission.infect(villager);
        PlagueTransmission.infect(host.player());
        host.player().getFoodData().setSaturation(20);
        host.run("tick 20");
        PlagueConfig.PLAGUE_DAMAGE_CHANCE.set(1);
        PlagueConfig.PLAGUE_COUGH_CHANCE.set(1);
        // A villager starts at 20 health, so 16 means the plague dealt four points in 20 ticks.
        assertEquals(16, villager.getHealth());
        assertEquals(1, villager.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertEquals(2, villager.getEffect(MobEffects.DIG_SLOWDOWN).getAmplifier());
        // Mining fatigue must last at least as long as the plague itself.
        assertTrue(villager.getEffect(MobEffects.DIG_SLOWDOWN).getDuration() >= villager.getEffect(ModEffects.BUBONIC_PLAGUE.get()).getDuration());
        // Saturation set to 20 must have been cut to at most half the food level.
        assertTrue(host.player().getFoodData().getSaturationLevel() <= host.player().getFoodData().getFoodLevel() / 2F);
    }

    @Test
    void coughHurtsSoundsAndInfectsBystanders() {
        // Every cough happens and infects, and plague damage is off, so any health loss comes from
        // coughing.
        PlagueConfig.PLAGUE_COUGH_CHANCE.set(100);
        PlagueConfig.PLAGUE_COUGH_INFECT_CHANCE.set(100);
        PlagueConfig.PLAGUE_DAMAGE_CHANCE.set(0);
        Villager carrier = summon(Villager.class, "minecraft:villager", 400, 0);
        // The near villager is 2 blocks away and the far one 8, so the infection radius lies
        // between those distances.
        Villager near = summon(Villager.class, "minecraft:villager", 402, 0);
        Villager far = summon(Villager.class, "minecraft:villager", 408, 0);
        PlagueTransmission.infect(carrier);
        host.run("tick 20");
        PlagueConfig.PLAGUE_COUGH_CHANCE.set(1);
        PlagueConfig.PLAGUE_DAMAGE_CHANCE.set(1);
        // Health 19 shows that the cough cost one point.
        assertEquals(19, carrier.getHealth());
        assertTrue(near.hasEffect(ModEffects.BUBONIC_PLAGUE.get()) && !far.hasEffect(ModEffects.BUBONIC_PLAGUE.get()));
        // The harness keeps a record of played sounds on the level, and the rat cough sound must
        // appear in it.
        assertTrue(host.player().serverLevel().playedSounds.stream().anyMatch(s -> s.sound() == ModSounds.RAT_COUGH.get()));
    }

    @Test
    void ratLootsChestEatsAndBlacklistsItOnceEmpty() {
        // A floor lets the rat walk to the chest, which is one block away.
        floor(500, 0, 3);
        host.run("place minecraft:chest 502 64 0");
        ChestBlockEntity chest = (ChestBlockEntity) host.player().serverLevel().getBlockEntity(new BlockPos(502, 64, 0));
        chest.setItem(0, new ItemStack(Items.CARROT));
        Rat rat = summon(Rat.class, "mod_99696844:rat", 501, 0);
        // Health 3 makes eating visible: the carrot raises it to 5.
        rat.setHealth(3);
        host.run("ai mod_99696844:rat 130");
        ChestBlacklistData data = ChestBlacklistData.get(rat.level());
        // After the AI steps, the single carrot has left the chest and been eaten, and the chest
        // is not yet blacklisted.
        assertTrue(chest.isEmpty());
        assertEquals(5, rat.getHealth());
        assertFalse(rat.hasFoodInMouth() || data.isBlacklisted(rat.level(), new BlockPos(502, 64, 0)));
        host.run("tick 120");
        host.run("ai mod_99696844:rat 100");
        // After more time with the chest empty, the rat blacklists it.
        assertTrue(data.isBlacklisted(rat.level(), new BlockPos(502, 64, 0)));
        // A carrot on the ground beside the rat must still be picked up, so ground food is
        // unaffected by the blacklist.
        rat.level().addFreshEntity(new ItemEntity(rat.level(), 501.5, 64, 0.5, new ItemStack(Items.CARROT)));
        host.run("tick 10");
        host.run("ai mod_99696844:rat 2");
        assertTrue(rat.hasFoodInMouth());
    }

    @Test
    void ratsSpawnFleasUpToOneFewerThanRats() {
        // A chance of 100 makes every spawn roll succeed, so the count shows the cap: 3 rats give
        // 2 fleas.
        PlagueConfig.FLEA_SPAWN_CHANCE.set(100);
        floor(600, 8, 4);
        for (int i = 0; i < 3; i++) {
            summon(Rat.class, "mod_99696844:rat", 600 + i, 8);
        }
        host.run("tick 200");
        PlagueConfig.FLEA_SPAWN_CHANCE.set(12);
        // The box from x 592 to 608 and z 0 to 16 covers the 9-by-9 floor around 600, 8.
        assertEquals(2, host.player().serverLevel().getEntitiesOfClass(Flea.class, new AABB(592, -64, 0, 608, 320, 16)).size());
    }

    @Test
    void fleaBiteInfectsThenFleaDiesAfterCountdown() {
        PlagueConfig.PLAGUE_INFECT_CHANCE.set(100);
        // One second is 20 ticks, which matches the 20 AI steps run before the death check.
        PlagueConfig.FLEA_DEATH_SECONDS.set(1);
        Villager villager = summon(Villager.class, "minecraft:villager", 700, 0);
        Flea flea = summon(Flea.class, "mod_99696844:flea", 701, 0);
        // Returns true when the bite lands, and the bite both infects and marks the flea as having
        // stung.
        assertTrue(flea.doHurtTarget(villager));
        assertTrue(villager.hasEffect(ModEffects.BUBONIC_PLAGUE.get()) && flea.hasStung());
        host.run("ai mod_99696844:flea 20");
        assertFalse(flea.isAlive());
    }

    @Test
    void rightClickClearsChestAndNeighbourFromBlacklist() {
        ServerLevel level = host.player().serverLevel();
        ChestBlacklistData data = ChestBlacklistData.get(level);
        // Two chests side by side at 800 and 801 join into one double chest, so using one half
        // clears both positions.
        for (int x : new int[] {800, 801}) {
            host.run("place minecraft:chest " + x + " 64 0");
            data.blacklist(level, new BlockPos(x, 64, 0));
        }
        host.run("use block 800 64 0");
        assertFalse(data.isBlacklisted(level, new BlockPos(800, 64, 0)) || data.isBlacklisted(level, new BlockPos(801, 64, 0)));
    }

    @Test
    void villagesOfManyVillagersGetRats() {
        // Moves the player next to the village area, and the player is sent back to the origin at
        // the end.
        host.run("goto 900 64 0");
        floor(900, 0, 10);
        // The chance cap is raised to 100 so that a rat appears quickly.
        PlagueConfig.VILLAGE_SPAWN_CHANCE_CAP.set(100);
        for (int i = 0; i < 25; i++) {
            // Twenty-five villagers in a row at z 5, from x 890 to 914.
            summon(Villager.class, "minecraft:villager", 890 + i, 5);
        }
        AABB around = new AABB(880, 50, -20, 920, 80, 20);
        // Ticks in steps of 20, up to 100 times, and stops as soon as a rat is inside the box.
        for (int i = 0; i < 100 && host.player().serverLevel().getEntitiesOfClass(Rat.class, around).isEmpty(); i++) {
            host.run("tick 20");
        }
        PlagueConfig.VILLAGE_SPAWN_CHANCE_CAP.set(10);
        host.run("goto 0 0 0");
        assertFalse(host.player().serverLevel().getEntitiesOfClass(Rat.class, around).isEmpty());
    }

    @Test
    void infectedVillagerPicksUpAndEatsGoldenApple() {
        Villager villager = summon(Villager.class, "minecraft:villager", 1000, 0);
        PlagueTransmission.infect(villager);
        // The apple is dropped at the centre of the villager's block so it can be picked up.
        villager.level().addFreshEntity(new ItemEntity(villager.level(), 1000.5, 64, 0.5, new ItemStack(Items.GOLDEN_APPLE)));
        host.run("tick 10");
        host.run("ai minecraft:villager 2");
        host.run("tick 40");
        assertFalse(villager.hasEffect(ModEffects.BUBONIC_PLAGUE.get()));
    }

    @Test
    void hudTintsHeartsWhilePlaguedAndRenderersDrawMobs() {
        PlagueTransmission.infect(host.player());
        host.run("tick 1");
        // While plagued, the HUD output must name the icons texture used to tint the hearts.
        assertTrue(host.run("hud").stream().anyMatch(line -> line.contains("textures/gui/icons.png")));
        // The rat renderer must produce a draw line.
        assertTrue(host.run("draw mod_99696844:rat").stream().anyMatch(line -> line.startsWith("[draw] mod_99696844:rat")));
    }
}
