/*
 * Runs the chain-mining mod's server side on a started host, driving it with host commands and
 * with packets handled as if they came from the host's player. Settings change only through sync,
 * which takes a snapshot, edits it and sends it the way the client screen does, so both the live
 * config and the TOML file are updated. All tests share one host, world and config, so each test
 * that changes a setting puts it back before it ends.
 */
package cn.ixvemex.generated.mod654b0a3c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server side: config, chained and area breaks, temp chain, idle reminder, planting, tilling, fireworks, gifts. */
class ChainMinerTest {
    static Host host;
    static Path dir;
    /**
     * Payload context whose player is the host's player; each packet handler below takes it as the
     * sender.
     */
    static IPayloadContext ctx;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        dir = tmp;
        host = Host.start(tmp, false);
        ctx = () -> host.player();
        // Survival mode, so breaks drop items and tools take wear.
        host.run("/gamemode survival");
    }

    /** The client's settings screen sends all settings; the server applies them. */
    static void sync(Consumer<ConfigData> edit) {
        // Starts from the current values so only the fields edited by the lambda change.
        ConfigData data = ConfigData.snapshot();
        edit.accept(data);
        ConfigSyncPacket.handleFromClient(new ConfigSyncPacket(data.toJson()), ctx);
    }

    static void place(String block, int x, int y, int z) {
        host.run("place " + block + " " + x + " " + y + " " + z);
    }

    static int count(Item item) {
        Inventory inv = host.player().getInventory();
        // Sums stack counts across the main inventory list only, so off-hand or armour stacks are
        // not counted.
        return inv.items.stream().filter(s -> s.is(item)).mapToInt(s -> s.getCount()).sum();
    }

    @Test
    void configFileHoldsTheDefaults() throws Exception {
        // Reads the file the host wrote on start; each default is checked as a literal line.
        String toml = Files.readString(dir.resolve("config/chainminer.toml"));
        for (String line : List.of("enable = true", "direct_inventory = true", "outline_thickness = 50", "range_y = 16",
                "max_blocks = 64", "area_enable = false", "area_x = 3", "plant_range_x = 3", "plant_max = 64", "all_blocks = false")) {
            assertTrue(toml.contains(line), line);
        }
        assertEquals(7, VeinConfig.radius(16));
    }

    @Test
    void clientSyncWritesTheConfigFile() throws Exception {
        sync(d -> d.maxBlocks = 100);
        assertTrue(Files.readString(dir.resolve("config/chainminer.toml")).contains("max_blocks = 100"));
        // Restores the default so later breaks keep the 64-block cap.
        sync(d -> d.maxBlocks = 64);
    }

    @Test
    void defaultsRipeCropsWhitelistAndAllBlocksAreChainable() {
        assertTrue(VeinLogic.isChainable(Blocks.STONE.defaultBlockState()));
        assertTrue(VeinLogic.isChainable(Blocks.OAK_LOG.defaultBlockState()));
        assertTrue(VeinLogic.isChainable(Blocks.WHEAT.defaultBlockState().setValue(CropBlock.AGE, 7)));
        assertTrue(!VeinLogic.isChainable(Blocks.WHEAT.defaultBlockState()));
        assertTrue(!VeinLogic.isChainable(Blocks.DIRT.defaultBlockState()));
        // A whitelist entry alone has no effect; dirt only turns chainable once whitelistOn is
        // set.
        sync(d -> d.whitelist.add("dirt"));
        assertTrue(!VeinLogic.isChainable(Blocks.DIRT.defaultBlockState()));
        sync(d -> d.whitelistOn = true);
        assertTrue(VeinLogic.isChainable(Blocks.DIRT.defaultBlockState()));
        // allBlocks makes even grass chainable; the last sync clears both so later tests see the
        // defaults.
        sync(d -> { d.whitelistOn = false; d.allBlocks = true; });
        assertTrue(VeinLogic.isChainable(Blocks.GRASS_BLOCK.defaultBlockState()));
        sync(d -> { d.allBlocks = false; d.whitelist.clear(); });
    }

    @Test
    void chainedBreakTakesConnectedOresIntoTheInventory() {
        host.run("give iron_pickaxe");
        place("iron_ore", 5, 1, 5);
        place("iron_ore", 5, 2, 5);
        // (6,3,5) touches (5,2,5) only diagonally, yet it is taken, while (5,1,14) lies nine
        // blocks off in z and stays.
        place("iron_ore", 6, 3, 5);
        place("iron_ore", 5, 1, 14);
        int before = count(Items.IRON_ORE);
        host.run("break 5 1 5");
        assertTrue(host.player().level().getBlockState(new BlockPos(6, 3, 5)).isAir());
        assertTrue(host.player().level().getBlockState(new BlockPos(5, 1, 14)).is(Blocks.IRON_ORE));
        assertEquals(before + 3, count(Items.IRON_ORE));
        // Three ores, three points of wear: one per block broken.
        assertEquals(3, host.player().getMainHandItem().getDamageValue());
        // no_durability: only the first block wears the tool
        sync(d -> d.noDurability = true);
        place("iron_ore", 5, 1, 5);
        place("iron_ore", 5, 2, 5);
        host.run("break 5 1 5");
        // Two more blocks add only one point, 3 to 4.
        assertEquals(4, host.player().getMainHandItem().getDamageValue());
        sync(d -> d.noDurability = false);
    }

    @Test
    void areaMineWorksWithChainOff() {
        sync(d -> { d.enable = false; d.areaEnable = true; });
        for (int x = 9; x <= 12; x++) {
            place("stone", x, 1, 10);
        }
        // With the default area_x of 3 the row is cut around the clicked block, x 9 to 11, leaving
        // x 12.
        host.run("break 10 1 10");
        assertTrue(host.player().level().getBlockState(new BlockPos(9, 1, 10)).isAir());
        assertTrue(host.player().level().getBlockState(new BlockPos(11, 1, 10)).isAir());
        assertTrue(host.player().level().getBlockState(new BlockPos(12, 1, 10)).is(Blocks.STONE));
        sync(d -> { d.enable = true; d.areaEnable = false; });
    }

    @Test
    void tempChainCountsOnlyWhileAllowed() {
        sync(d -> d.enable = false);
        // While tempChain is off the held-key packet is ignored; once allowed, chaining is active
        // only between the true and the false packet.
        TempChainPacket.handle(new TempChainPacket(true), ctx);
        assertTrue(!ChainState.chainActiveFor(host.player()));
        sync(d -> d.tempChain = true);
        TempChainPacket.handle(new TempChainPacket(true), ctx);
        assertTrue(ChainState.chainActiveFor(host.player()));
        TempChainPacket.handle(new TempChainPacket(false), ctx);
        assertTrue(!ChainState.chainActiveFor(host.player()));
        sync(d -> { d.enable = true; d.tempChain = false; });
    }

    @Test
    void idleReminderOncePerEpisode() {
        sync(d -> d.enable = false);
        // Switching off and on again makes the count start from a freshly enabled state.
        sync(d -> d.enable = true);
        host.run("tick 199");
        int before = (int) host.player().messages.stream().filter(m -> m.contains("idle_10s")).count();
        // 400 ticks in all, past the 200-tick mark; the message count must rise by exactly one
        // from tick 199 to tick 400.
        host.run("tick 201");
        assertEquals(before + 1, host.player().messages.stream().filter(m -> m.contains("idle_10s")).count());
    }

    @Test
    void plantingFillsTheRowAboveNearestFirst() {
        sync(d -> d.plantEnable = true);
        for (int x = 19; x <= 21; x++) {
            for (int z = 19; z <= 21; z++) {
                place("farmland", x, 1, z);
            }
        }
        host.run("give wheat_seeds 5");
        // Nine farmland plots but only five seeds: the partial message carries 5 and 4, the
        // clicked plot is sown and the hand ends empty.
        List<String> out = host.run("use block 20 1 20");
        assertTrue(out.contains("[Dev actionbar] msg.chainminer.planted_part[5, 4]"), out.toString());
        assertTrue(host.player().level().getBlockState(new BlockPos(20, 2, 20)).is(Blocks.WHEAT));
        assertTrue(host.player().getMainHandItem().isEmpty());
        sync(d -> d.plantEnable = false);
    }

    @Test
    void hoeTillsTheClickedLevel() {
        sync(d -> d.plantTillEnable = true);
        for (int x = 29; x <= 31; x++) {
            place("dirt", x, 1, 30);
        }
        host.run("give iron_hoe");
        List<String> out = host.run("use block 30 1 30");
        // All three dirt blocks on the clicked level are tilled, and the hoe takes one point of
        // wear for each.
        assertTrue(out.contains("[Dev actionbar] msg.chainminer.tilled[3, 0]"), out.toString());
        assertTrue(host.player().level().getBlockState(new BlockPos(29, 1, 30)).is(Blocks.FARMLAND));
        assertEquals(3, host.player().getMainHandItem().getDamageValue());
        sync(d -> d.plantTillEnable = false);
    }

    @Test
    void advancementOfTheNamespaceSetsOffSevenRockets() {
        // Granting the root advancement of that namespace is what sets the rockets off.
        List<String> out = host.run("/advancement grant Dev only better_chain_destruction_north_grass:root");
        assertTrue(out.contains("[Dev] msg.chainminer.fireworks"), out.toString());
        var rockets = host.server().overworld().getEntities(EntityType.FIREWORK_ROCKET, r -> true);
        assertEquals(7, rockets.size());
        // Distance uses the rocket's own Y, so only horizontal spread is checked, 7.5 to 11
        // blocks.
        double d = Math.sqrt(rockets.get(0).distanceToSqr(host.player().getX(), rockets.get(0).getY(), host.player().getZ()));
        assertTrue(d >= 7.5 && d <= 11, "distance " + d);
    }

    @Test
    void giftOfTorchesGoesToTheInventory() {
        GiveItemPacket.handle(new GiveItemPacket(GiveItemPacket.TORCH), ctx);
        // One torch gift gives a full stack of 64 and the last chat line reports it.
        assertEquals(64, count(Items.TORCH));
        assertTrue(host.player().messages.get(host.player().messages.size() - 1).contains("msg.chainminer.gained"));
    }
}
