/*
 * Server-side tests for the melon content. They cover the creative tab order, eating and the
 * effects foods give, and planting and growing around dawn, including bone meal. They also cover
 * the 2×2 ritual that forms a dream melon, plant drops, and placing and breaking the dream melon
 * structure. The rest check that farmland under slices is protected, that bamboo spreads shoots,
 * and village loot and farmland. All tests share one host, level and player, so each one works in
 * its own x range. Each also resets the state it depends on first, such as time of day, food level
 * or leftover drops.
 */
package cn.ixvemex.generated.moda119c52d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The melons' content, foods, planting and growth at dawn, the ritual, drops, the dream melon, bamboo shoots and villages. */
class DreamMelonTest {
    /**
     * Set once in start and shared by every test.
     */
    static Host host;
    static ServerLevel level;
    static ServerPlayer player;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        host = Host.start(tmp, false);
        player = host.player();
        level = player.serverLevel();
    }

    static BlockState at(int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    static void run(String... lines) {
        for (String line : lines) {
            host.run(line);
        }
    }

    /** The items dropped in the world since the last call, as "count id" (they are taken away). */
    static List<String> drops() {
        // Only item entities not yet removed count, as sorted "count id" strings. All item
        // entities are then discarded, so the next call sees only newer drops.
        List<String> items = level.getAllEntities().stream().filter(e -> e instanceof ItemEntity && !e.isRemoved())
            .map(e -> ((ItemEntity) e).getItem().toString()).sorted().toList();
        level.getAllEntities().stream().filter(e -> e instanceof ItemEntity).forEach(e -> e.discard());
        return items;
    }

    /**
     * Clears effects and empties the food bar so the item can be eaten and its effect is the only
     * one. Returns the first active effect after the given ticks, or null.
     */
    static MobEffectInstance eat(String item, int ticks) {
        player.removeAllEffects();
        player.getFoodData().setFoodLevel(0);
        run("give mod_a119c52d:" + item, "use item", "tick " + ticks);
        return player.getActiveEffects().stream().findFirst().orElse(null);
    }

    @Test
    void theTabListsSeedsPlantsShootFoodsAndTheDreamMelon() {
        assertEquals(List.of("Tab mod_a119c52d:dream_melon_tab: mod_a119c52d:melon_seeds, mod_a119c52d:melon_seedling, "
            + "mod_a119c52d:melon_sprout, mod_a119c52d:melon_plant, mod_a119c52d:abundant_melon_plant, mod_a119c52d:strange_melon_plant, "
            + "mod_a119c52d:bamboo_shoot, mod_a119c52d:melon, mod_a119c52d:abundant_melon, mod_a119c52d:strange_melon, "
            + "mod_a119c52d:melon_flower_tea, mod_a119c52d:fruit_veggie_salad, mod_a119c52d:melon_flower_pie, mod_a119c52d:fish_soup, "
            + "mod_a119c52d:dream_melon"), host.run("tab mod_a119c52d:dream_melon_tab"));
    }

    @Test
    void foodsFeedAndBuff() {
        // After 32 ticks the strange melon is eaten: food goes from 0 to 4 and one buff from the
        // list of seven lasts 400 ticks.
        MobEffectInstance buff = eat("strange_melon", 32);
        assertEquals(4, player.getFoodData().getFoodLevel());
        assertEquals(400, buff.getDuration());
        assertTrue(List.of("speed 1", "resistance 0", "strength 1", "jump_boost 1", "night_vision 0", "saturation 1", "regeneration 1")
            .contains(buff.getEffect().key().location().getPath() + " " + buff.getAmplifier()), buff.toString());
        // The pie raises food from 0 to 16 and gives strength at amplifier 1 for 900 ticks.
        MobEffectInstance strength = eat("melon_flower_pie", 32);
        assertEquals(16, player.getFoodData().getFoodLevel());
        assertEquals(MobEffects.DAMAGE_BOOST, strength.getEffect());
        assertEquals(1, strength.getAmplifier());
        assertEquals(900, strength.getDuration());
        // Clears the sound list so the drink sound check below can only match this tea.
        level.playedSounds.clear();
        // At 31 ticks the tea is not finished and food is still 0; the 32nd tick completes it and
        // food reaches 12.
        eat("melon_flower_tea", 31);
        assertEquals(0, player.getFoodData().getFoodLevel());
        run("tick");
        assertEquals(12, player.getFoodData().getFoodLevel());
        assertTrue(level.playedSounds.stream().anyMatch(sound -> sound.sound() == SoundEvents.GENERIC_DRINK));
    }

    @Test
    void theDreamMelonIsEatenWhenFullAndWornWhenSneaking() {
        // The food bar is full, yet the dream melon is still eaten: 47 ticks leave two, and the
        // 48th tick leaves one.
        player.getFoodData().setFoodLevel(20);
        run("give mod_a119c52d:dream_melon 2", "use item", "tick 47");
        assertEquals("2 mod_a119c52d:dream_melon", player.getMainHandItem().toString());
        run("tick");
        assertEquals("1 mod_a119c52d:dream_melon", player.getMainHandItem().toString());
        // Using it while sneaking moves the melon to the head, and the helmet that was there goes
        // to the hand.
        run("wear head minecraft:iron_helmet", "sneak on", "use item", "sneak off");
        assertEquals("1 mod_a119c52d:dream_melon", player.getItemBySlot(EquipmentSlot.HEAD).toString());
        assertEquals("1 minecraft:iron_helmet", player.getMainHandItem().toString());
    }

    @Test
    void seedsPlantASeedlingThatSproutsAtDawn() {
        // Time 23950 is 50 ticks before dawn. Seeds used on stone give PASS and plant nothing.
        run("place minecraft:farmland 0 -1 0", "place minecraft:stone 1 -1 0", "/time set 23950", "give mod_a119c52d:melon_seeds 3");
        assertEquals(List.of("Dev use block 1 -1 0: PASS"), host.run("use block 1 -1 0"));
        run("give mod_a119c52d:melon_plant");
        // A melon plant item used on stone fails outright.
        assertEquals(List.of("Dev use block 1 -1 0: FAIL"), host.run("use block 1 -1 0"));
        run("give mod_a119c52d:melon_seeds 3");
        run("use block 0 -1 0");
        // On farmland one seed is spent (3 to 2) and a seedling stands above.
        assertEquals("2 mod_a119c52d:melon_seeds", player.getMainHandItem().toString());
        assertTrue(at(0, 0, 0).is(GeneratedMod.MELON_SEEDLING.get()));
        // After 99 ticks it is still a seedling; the 100th tick, day time 50, turns it into a
        // sprout.
        run("tick 99");
        assertTrue(at(0, 0, 0).is(GeneratedMod.MELON_SEEDLING.get()));
        run("tick");
        assertTrue(at(0, 0, 0).is(GeneratedMod.MELON_SPROUT.get()));
    }

    @Test
    void aSeedlingTakesBoneMealOnceAndThenGrowsAFreshFruitPlant() {
        run("/time set 23950", "place minecraft:farmland 10 -1 0", "place mod_a119c52d:melon_seedling 10 0 0", "give minecraft:bone_meal 2");
        // The first bone meal is taken (CONSUME); the second is refused (PASS), so a seedling
        // takes bone meal only once.
        assertEquals(List.of("Dev use block 10 0 0: CONSUME"), host.run("use block 10 0 0"));
        assertEquals(List.of("Dev use block 10 0 0: PASS"), host.run("use block 10 0 0"));
        run("tick 100");
        BlockState plant = at(10, 0, 0);
        assertTrue(plant.getBlock() instanceof MelonFruitPlantBlock && plant.getValue(MelonFruitPlantBlock.FRESH), plant.toString());
        // at day time 50: the fresh mark clears one interval after dawn (day time 300)
        run("tick 249");
        assertTrue(at(10, 0, 0).getValue(MelonFruitPlantBlock.FRESH));
        run("tick");
        assertEquals(false, at(10, 0, 0).getValue(MelonFruitPlantBlock.FRESH));
    }

    @Test
    void theRitualSquareBecomesADreamMelon() {
        // A 2×2 of farmland at x 20..21, z 0..1, with three different plants; the sprout goes into
        // the empty corner at 20 0 0.
        run("place minecraft:farmland 20 -1 0", "place minecraft:farmland 21 -1 0", "place minecraft:farmland 20 -1 1", "place minecraft:farmland 21 -1 1",
            "place mod_a119c52d:abundant_melon_plant 21 0 0", "place mod_a119c52d:strange_melon_plant 20 0 1", "place mod_a119c52d:melon_plant 21 0 1");
        // the ritual succeeds one time in five: tried on fixed seeds until it does
        for (int seed = 0; seed < 40 && !at(20, 0, 0).is(GeneratedMod.DREAM_MELON.get()); seed++) {
            // Each attempt resets the time and the sprout and fixes the level's random seed, so
            // the outcome repeats from run to run. There are at most 40 attempts.
            run("/time set 23950", "place mod_a119c52d:melon_sprout 20 0 0");
            level.random.setSeed(seed);
            run("tick 100");
        }
        // The ritual melon keeps the default south facing, with all offsets 0, so the master is
        // the minimum corner.
        assertEquals("mod_a119c52d:dream_melon[facing=south]", at(20, 0, 0).toString());
        DreamMelonBlockEntity master = (DreamMelonBlockEntity) level.getBlockEntity(new BlockPos(20, 0, 0));
        assertEquals(List.of(0, 0, 0), List.of(master.getOffsetX(), master.getOffsetY(), master.getOffsetZ()));
        // Every cell except the master itself must be a slice.
        for (BlockPos cell : MelonStructure.cellsOf(master)) {
            assertTrue(cell.equals(master.getBlockPos()) || level.getBlockState(cell).is(GeneratedMod.DREAM_MELON_SLICE.get()), cell.toString());
        }
    }

    @Test
    void brokenPlantsDropSeedsTheirProduceOrThemselves() {
        // Clears drops left by earlier tests.
        drops();
        run("place minecraft:farmland 30 -1 0", "place mod_a119c52d:melon_seedling 30 0 0", "break 30 0 0");
        assertEquals(List.of("1 mod_a119c52d:melon_seeds"), drops());
        run("place mod_a119c52d:abundant_melon_plant 30 0 0", "break 30 0 0");
        List<String> produce = drops();
        assertEquals("1 mod_a119c52d:abundant_melon", produce.get(0));
        // Sorting puts "1 …abundant_melon" before the seed entry, whose count is 2 or 3.
        assertTrue(produce.get(1).matches("[23] mod_a119c52d:melon_seeds"), produce.toString());
        // Broken with an Efficiency-enchanted shovel, the melon plant drops itself rather than
        // produce.
        run("place mod_a119c52d:melon_plant 30 0 0", "give minecraft:iron_shovel", "/enchant minecraft:efficiency", "break 30 0 0");
        assertEquals(List.of("1 mod_a119c52d:melon_plant"), drops());
        // The bamboo shoot is placed on dirt, and when broken it drops itself.
        run("place minecraft:dirt 31 -1 0", "place mod_a119c52d:bamboo_shoot 31 0 0", "break 31 0 0");
        assertEquals(List.of("1 mod_a119c52d:bamboo_shoot"), drops());
    }

    @Test
    void thePlacedDreamMelonStandsAndFallsWhole() {
        drops();
        // The player stands at x 42, east of the block, and uses the top of the stone, so the
        // melon goes to 40 0 0.
        run("place minecraft:stone 40 -1 0", "goto 42 0 0", "give mod_a119c52d:dream_melon", "use block 40 -1 0");
        // placed from the east, the melon reaches west
        DreamMelonBlockEntity master = (DreamMelonBlockEntity) level.getBlockEntity(new BlockPos(40, 0, 0));
        // The x offset of -1 extends the structure west to x 39. The slice at 39 1 1 shows it also
        // spans one block up and one block south.
        assertEquals(List.of(-1, 0, 0), List.of(master.getOffsetX(), master.getOffsetY(), master.getOffsetZ()));
        assertTrue(at(39, 1, 1).is(GeneratedMod.DREAM_MELON_SLICE.get()));
        // The offset must be in both the saved tag and the update packet's tag.
        assertEquals(-1, master.saveWithoutMetadata(RegistryAccess.INSTANCE).getInt("melon_offset_x"));
        assertEquals(-1, ((ClientboundBlockEntityDataPacket) master.getUpdatePacket()).getTag().getInt("melon_offset_x"));
        // Breaking one slice takes down all eight cells and drops a single dream melon item.
        run("break 39 1 1");
        assertEquals(List.of("1 mod_a119c52d:dream_melon"), drops());
        for (BlockPos cell : MelonStructure.cellsOf(master)) {
            assertTrue(level.getBlockState(cell).isAir(), cell.toString());
        }
    }

    @Test
    void farmlandUnderAMelonSliceIsNotTrampled() {
        // Falling 3 blocks onto farmland under a slice leaves it intact, while the bare farmland
        // at x 51 turns to dirt.
        run("place minecraft:farmland 50 -1 0", "place mod_a119c52d:dream_melon_slice 50 0 0", "goto 50 0 0", "fall 3",
            "place minecraft:farmland 51 -1 0", "goto 51 0 0", "fall 3");
        assertTrue(at(50, -1, 0).is(Blocks.FARMLAND));
        assertTrue(at(51, -1, 0).is(Blocks.DIRT));
        // and the mixin keeps it from any other turn to dirt
        FarmBlock.turnToDirt(null, at(50, -1, 0), level, new BlockPos(50, -1, 0));
        assertTrue(at(50, -1, 0).is(Blocks.FARMLAND));
    }

    /**
     * Counts shoots in the 5×3×5 box centred on 60 0 0.
     */
    static int shoots() {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(58, -1, -2), new BlockPos(62, 1, 2))) {
            count += level.getBlockState(pos).is(GeneratedMod.BAMBOO_SHOOT.get()) ? 1 : 0;
        }
        return count;
    }

    @Test
    void growingBambooSproutsAtMostThreeShoots() {
        // A 5×5 dirt floor at y -1 gives shoots room to appear around the bamboo.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(58, -1, -2), new BlockPos(62, -1, 2))) {
            level.setBlock(pos.immutable(), Blocks.DIRT.defaultBlockState(), 3);
        }
        // A very high random tick speed makes bamboo growth, and so shoots, happen within 60
        // ticks.
        run("/gamerule randomTickSpeed 4096");
        // Up to six tries: each clears the stalk above 60 0 0, places a fresh bamboo and ticks 60.
        for (int i = 0; i < 6 && shoots() == 0; i++) {
            for (int y = 1; y < 16; y++) {
                level.removeBlock(new BlockPos(60, y, 0), false);
            }
            run("place minecraft:bamboo 60 0 0", "tick 60");
        }
        int grown = shoots();
        assertTrue(grown >= 1 && grown <= 3, grown + " shoots");
        // With three more shoots placed by hand, another growth round must add none, so the count
        // stays at placed.
        run("place mod_a119c52d:bamboo_shoot 58 0 -2", "place mod_a119c52d:bamboo_shoot 58 0 2", "place mod_a119c52d:bamboo_shoot 62 0 2");
        int placed = shoots();
        for (int y = 1; y < 16; y++) {
            level.removeBlock(new BlockPos(60, y, 0), false);
        }
        // Puts the random tick speed back to 3, the vanilla default, for the tests that follow.
        run("tick 60", "/gamerule randomTickSpeed 3");
        assertEquals(placed, shoots());
    }

    @Test
    void villagesGetMelonSeedsInChestsAndMelonsOnFarmland() {
        // The plains house chest table gains a pool with seeds at weight 10 against an empty entry
        // at weight 20.
        assertEquals(List.of("Loot table minecraft:chests/village/village_plains_house: pool null rolls 1.0: "
            + "mod_a119c52d:melon_seeds weight 10 count 1.0..4.0, empty weight 20"), host.run("loot minecraft:chests/village/village_plains_house"));
        // A fixed level seed makes the village conversion below repeat from run to run.
        level.seed = 1;
        for (int x = 0; x < 32; x++) {
            // The wheat row at z 160 runs over x 160..191, which is chunk x 10 (160..175) and
            // chunk x 11 (176..191).
            run("place minecraft:farmland " + (160 + x) + " -1 160", "place minecraft:wheat " + (160 + x) + " 0 160");
        }
        // Only chunk 10 is generated as a village, so only x below 16 may become melons, and there
        // must be some but not all 16.
        run("newchunk 10 10 minecraft:village", "newchunk 11 10");
        int melons = 0;
        for (int x = 0; x < 32; x++) {
            Block block = at(160 + x, 0, 160).getBlock();
            assertTrue(x < 16 || block == Blocks.WHEAT, "outside the village " + x);
            melons += block == GeneratedMod.MELON_PLANT.get() ? 1 : 0;
        }
        assertTrue(melons > 0 && melons < 16, melons + " melons");
    }
}
