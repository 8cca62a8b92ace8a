/*
 * Boots one server-only host in a temporary directory and registers a rice crop from another mod,
 * whose canSurvive accepts only vanilla farmland. The tests then check the fertile soil mod: its
 * creative tab and config file, organic fertilizer turning farmland fertile, random ticks that
 * bonemeal the crop above, trampling, crop survival, and the FertileSpots tracking that keeps
 * vanilla farmland under such crops. Helpers place farmland with a chosen moisture at y 64 and
 * read block states back as strings. Each test works in its own x range so that blocks on the
 * shared level don't mix. fixed builds a RandomSource whose float roll picks the branch that
 * randomTick takes.
 */
package cn.ixvemex.generated.minecraft1201mi9afa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FertileSoilTest {
    /**
     * Shared by every test and set once in start; level is the player's server level.
     */
    static Host host;
    static ServerLevel level;
    static Path dir;

    /** Another mod's crop that wants vanilla farmland itself rather than asking the soil. */
    static class RiceBlock extends CropBlock {
        RiceBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            return level.getBlockState(pos.below()).is(Blocks.FARMLAND);
        }
    }

    @BeforeAll
    static void start(@TempDir Path tempDir) {
        // Kept so that tests can read the config file and restart a server from the world folder
        // inside it.
        dir = tempDir;
        host = Host.start(dir, false);
        level = host.player().serverLevel();
        // Registered after the host starts, so rice:rice exists as both a block and an item before
        // any test gives or places it.
        Block rice = Registry.register(BuiltInRegistries.BLOCK, new ResourceLocation("rice", "rice"), new RiceBlock());
        Registry.register(BuiltInRegistries.ITEM, new ResourceLocation("rice", "rice"), new BlockItem(rice, new Item.Properties()));
    }

    static BlockPos farmland(int x, int z, Block block, int moisture) {
        // Always at y 64, so a plant sits at 65 and the command coordinates in the tests line up
        // with it.
        BlockPos pos = new BlockPos(x, 64, z);
        // setValue throws if the block has no FarmBlock.MOISTURE, so only farmland blocks can be
        // passed here.
        level.setBlock(pos, block.defaultBlockState().setValue(FarmBlock.MOISTURE, moisture), 3);
        return pos;
    }

    static String block(BlockPos pos) {
        // Returns the full state string, for example fertile_soil:fertile_farmland[moisture=5], so
        // one assert checks both the block and its moisture.
        return level.getBlockState(pos).toString();
    }

    static RandomSource fixed(float value) {
        // Only nextInt and nextFloat are overridden. nextInt always returns 0 and nextFloat
        // returns the chosen value, so a roll of 0.0 passes the 0.8 bonemeal chance and 0.9 fails
        // it.
        return new RandomSource() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }

            @Override
            public float nextFloat() {
                return value;
            }
        };
    }

    @Test
    void itemsInIngredientsAndConfigFile() throws Exception {
        assertEquals(List.of("Tab ingredients: fertile_soil:wood_ash, fertile_soil:organic_fertilizer"), host.run("tab ingredients"));
        assertSame(ModRegistry.ORGANIC_FERTILIZER_BLOCK.get(), ModRegistry.ORGANIC_FERTILIZER.get().getBlock());
        // Fertile farmland exists only as a block, with no item of its own.
        assertFalse(BuiltInRegistries.ITEM.containsKey(new ResourceLocation("fertile_soil", "fertile_farmland")));
        // The file name contains a space; the values checked are the defaults that the first start
        // writes.
        String toml = Files.readString(dir.resolve("config/Fertile Soil.toml"));
        assertTrue(toml.contains("[fertile_farmland]") && toml.contains("bonemeal_chance = 0.8")
            && toml.contains("allow_trampling = false") && toml.contains("auto_vanilla_farmland = true"), toml);
    }

    @Test
    void fertilizerTurnsFarmlandBelowIntoFertileFarmlandKeepingMoisture() {
        BlockPos soil = farmland(0, 0, Blocks.FARMLAND, 5);
        level.setBlock(soil.above(), Blocks.WHEAT.defaultBlockState(), 3);
        host.run("give fertile_soil:organic_fertilizer 3");
        // The fertilizer is used on the wheat at y 65 and acts on the farmland below it.
        assertEquals(List.of("Dev use block 0 65 0: SUCCESS"), host.run("use block 0 65 0"));
        assertEquals("fertile_soil:fertile_farmland[moisture=5]", block(soil));
        // One of the three fertilizers was spent.
        assertEquals(2, host.player().getMainHandItem().getCount());
        // The last sound the level played is the hoe till sound.
        assertSame(SoundEvents.HOE_TILL, level.playedSounds.get(level.playedSounds.size() - 1).sound());

        host.run("use block 0 64 0"); // already fertile: nothing used
        assertEquals(2, host.player().getMainHandItem().getCount());
        host.run("place minecraft:stone 0 64 3");
        host.run("use block 0 64 3"); // no farmland below: placed as a block
        // With no farmland in play, the fertilizer behaves as a block item and lands on top of the
        // stone, at y 65.
        assertEquals("fertile_soil:organic_fertilizer", block(new BlockPos(0, 65, 3)));
    }

    @Test
    void randomTickBonemealsThePlantAndKeepsTheSoilFarmland() {
        BlockPos soil = farmland(10, 0, ModRegistry.FERTILE_FARMLAND.get(), 1);
        level.setBlock(soil.above(), Blocks.WHEAT.defaultBlockState(), 3);
        FertileFarmlandBlock block = ModRegistry.FERTILE_FARMLAND.get();
        // A roll of 0.0 is below the 0.8 chance, so the wheat above is bonemealed.
        block.randomTick(level.getBlockState(soil), level, soil, fixed(0.0F));
        // Only some growth is required, at least two ages, not one exact age.
        assertTrue(((CropBlock) Blocks.WHEAT).getAge(level.getBlockState(soil.above())) >= 2);
        // The level event is compared by its recorded string, at the plant's position 10 65 0 and
        // not at the soil.
        assertEquals("1505 at 10 65 0 data 0", level.levelEvents.get(level.levelEvents.size() - 1));
        // With no water near, moisture drops from 1 to 0, but the block stays fertile farmland
        // instead of drying.
        assertEquals("fertile_soil:fertile_farmland[moisture=0]", block(soil));

        int events = level.levelEvents.size();
        block.randomTick(level.getBlockState(soil), level, soil, fixed(0.9F)); // above the 0.8 chance; dry stays farmland
        // No new level event means no bonemeal this time.
        assertEquals(events, level.levelEvents.size());
        assertEquals("fertile_soil:fertile_farmland[moisture=0]", block(soil));

        level.setBlock(new BlockPos(14, 65, 4), Blocks.WATER.defaultBlockState(), 3); // 4 out, one up
        block.randomTick(level.getBlockState(soil), level, soil, fixed(0.9F));
        // With water in reach the moisture rises straight to 7, the top of the property's range.
        assertEquals("fertile_soil:fertile_farmland[moisture=7]", block(soil));
    }

    @Test
    void aFallTramplesOnlyVanillaFarmland() {
        BlockPos fertile = farmland(20, 0, ModRegistry.FERTILE_FARMLAND.get(), 3);
        host.run("goto 20.5 65 0.5");
        // A 10-block fall takes 7 health (20 to 13) on either soil, so only the block left behind
        // differs.
        assertTrue(host.run("fall 10").get(0).startsWith("Dev fell 10 blocks: health 20.0 -> 13.0"));
        assertEquals("fertile_soil:fertile_farmland[moisture=3]", block(fertile));
        // Health is reset so that the next fall starts from 20 again.
        host.player().setHealth(20.0F);

        BlockPos vanilla = farmland(22, 0, Blocks.FARMLAND, 3);
        host.run("goto 22.5 65 0.5");
        assertTrue(host.run("fall 10").get(0).startsWith("Dev fell 10 blocks: health 20.0 -> 13.0"));
        // Vanilla farmland is trampled into plain dirt, losing its moisture property.
        assertEquals("minecraft:dirt", block(vanilla));
        host.player().setHealth(20.0F);
    }

    @Test
    void cropsSurviveOnFertileFarmland() {
        BlockPos soil = farmland(30, 0, ModRegistry.FERTILE_FARMLAND.get(), 0);
        assertTrue(Blocks.WHEAT.defaultBlockState().canSurvive(level, soil.above()));
        // At y 80 there is no farmland below, so the first check can't be passing for some other
        // reason.
        assertFalse(Blocks.WHEAT.defaultBlockState().canSurvive(level, new BlockPos(30, 80, 0)));
        host.run("give minecraft:wheat_seeds 1");
        host.run("use block 30 64 0");
        assertEquals("minecraft:wheat[age=0]", block(soil.above()));
        // Planting wheat leaves the fertile soil and its moisture as they were.
        assertEquals("fertile_soil:fertile_farmland[moisture=0]", block(soil));
    }

    @Test
    void aVanillaOnlyCropGetsVanillaFarmlandTrackedUntilItIsGoneAndAfterARestart() {
        BlockPos soil = farmland(40, 0, ModRegistry.FERTILE_FARMLAND.get(), 6);
        host.run("give rice:rice 2");
        // Rice only accepts vanilla farmland, so planting it swaps the fertile block for vanilla
        // farmland, keeping moisture 6.
        host.run("use block 40 64 0");
        assertEquals("rice:rice[age=0]", block(soil.above()));
        assertEquals("minecraft:farmland[moisture=6]", block(soil));
        host.run("tick");
        // After a tick the swapped spot is listed in FertileSpots.
        assertTrue(FertileSpots.get(level).contains(soil));

        // fertilizer on vanilla farmland under rice: the spot is tracked, the player told
        BlockPos other = farmland(42, 0, Blocks.FARMLAND, 2);
        level.setBlock(other.above(), BuiltInRegistries.BLOCK.get(new ResourceLocation("rice", "rice")).defaultBlockState(), 3);
        host.run("give fertile_soil:organic_fertilizer 2");
        // The action-bar message comes before the use result, and the soil stays vanilla farmland.
        assertEquals(List.of("[Dev actionbar] message.fertile_soil.vanilla_compat", "Dev use block 42 65 0: SUCCESS"), host.run("use block 42 65 0"));
        assertEquals("minecraft:farmland[moisture=2]", block(other));
        assertTrue(FertileSpots.get(level).contains(other));
        host.run("use block 42 65 0"); // already tracked: no item used
        // Two fertilizers were given and only the first use spent one.
        assertEquals(1, host.player().getMainHandItem().getCount());

        host.run("break 40 65 0");
        // With the rice broken, the tracked spot goes back to fertile farmland within 20 ticks,
        // keeping moisture 6, and leaves FertileSpots.
        host.run("tick 20");
        assertEquals("fertile_soil:fertile_farmland[moisture=6]", block(soil));
        assertFalse(FertileSpots.get(level).contains(soil));

        // The world is saved and a fresh server is started from the same folder, to show that the
        // tracked spots are stored.
        host.server().saveEverything(false, true, true);
        ServerLevel restarted = new MinecraftServer(dir.resolve("world")).overworld();
        // The spot still under rice survives the restart; the one already restored does not come
        // back.
        assertTrue(FertileSpots.get(restarted).contains(other));
        assertFalse(FertileSpots.get(restarted).contains(soil));
    }
}
