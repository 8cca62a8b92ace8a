/*
 * Checks chain mining on a host whose client side is read directly through Minecraft.getInstance
 * and ChainClientState: holding a key while breaking one block also breaks connected matching
 * blocks over the next ticks and reports on the action bar. Tests run in Order and share one host
 * and config directory, and later tests rely on settings earlier ones leave behind. The panel test
 * sets a 2-block limit, gathering and no wear, which the limit test uses, and the origin test then
 * cycles durability further. vein builds the same ore group each time, chain wraps one break in a
 * key hold, and press clicks panel widgets by name.
 */
package cn.ixvemex.generated.universalchainmine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.universalchainmine.client.ChainClientState;
import cn.ixvemex.generated.universalchainmine.client.ChainSettingsScreen;
import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChainMineTest {
    /**
     * Key id held to trigger chaining.
     */
    static final String HOLD = "key.universal_chain_mine.hold";
    static Host host;
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tmp) {
        // Config and player-settings files land under this directory, and the tests read them
        // back.
        dir = tmp;
        host = Host.start(dir, true);
    }

    /** A vein of three iron ores (one deepslate, joined by the iron_ores tag, one only by a corner) and stone beside it. */
    static void vein() {
        // The stone at 0 65 0 touches the origin but is not ore, so every chain must leave it.
        for (String line : List.of("place minecraft:iron_ore 0 64 0", "place minecraft:iron_ore 1 64 0",
                "place minecraft:deepslate_iron_ore 1 65 0", "place minecraft:iron_ore 2 66 1", "place minecraft:stone 0 65 0")) {
            host.run(line);
        }
    }

    /**
     * Holds the key, breaks the origin, keeps what three ticks report, then releases; at two
     * blocks a tick three ticks cover the four-ore vein, so the first reported line is the chain
     * summary.
     */
    static List<String> chain() {
        host.run("hold " + HOLD);
        host.run("break 0 64 0");
        List<String> told = host.run("tick 3");
        host.run("hold none");
        return told;
    }

    /**
     * Returns the stack now in the main hand; later damage reads use this same object.
     */
    static ItemStack pickaxe() {
        host.run("give minecraft:iron_pickaxe");
        return host.player().getMainHandItem();
    }

    /** The panel's buttons in order: -50, −, the value, +, +50, tree, gather, durability, report, close. */
    static void press(String... buttons) {
        for (String button : buttons) {
            // Each name's position in the list is its widget index, and a name not listed gives
            // -1; the second entry is the minus sign "−", not the hyphen in "-50".
            host.run("click widget " + List.of("-50", "−", "value", "+", "+50", "tree", "gather", "durability", "report", "close").indexOf(button));
        }
    }

    @Test
    @Order(1)
    void forceAndStatusAndTheClientMirror() {
        assertEquals(List.of("[Dev] 连锁采集已关闭（未写入文件）"), host.run("/chainmine force false"));
        assertTrue(host.run("/chainmine status").get(0).startsWith("[Dev] 连锁采集 启用=false 触发=按住连锁键 默认数量=64"));
        // The client mirror follows the server's enabled flag at once.
        assertFalse(ChainClientState.serverEnabled);
        // disabled: holding the key chains nothing
        vein();
        // With chaining off, a held key breaks only the origin, reports nothing and leaves the ore
        // at 1 64 0.
        assertEquals(List.of(), chain());
        assertTrue(host.player().level().getBlockState(new BlockPos(1, 64, 0)).is(Blocks.IRON_ORE));
        host.run("/chainmine force true");
        assertTrue(ChainClientState.serverEnabled);
        assertEquals(256, ChainClientState.cap());
        // At permission level 1 the status command is unknown; level 4 restores it, and reload
        // writes the config file.
        host.run("op 1");
        assertEquals(List.of("[Dev] Unknown command at position 0: <--[HERE]"), host.run("/chainmine status").subList(0, 1));
        host.run("op 4");
        assertEquals(List.of("[Dev] 连锁配置已重载"), host.run("/chainmine reload"));
        assertTrue(Files.exists(dir.resolve("config/universal_chain_mine.json")));
    }

    @Test
    @Order(2)
    void heldKeyChainsTheGroupAPairATickWithVanillaWear() {
        vein();
        ItemStack tool = pickaxe();
        host.run("hold " + HOLD);
        assertTrue(ChainClientState.holdState);
        // The break itself chains nothing; the first tick breaks two ores silently, leaving 2 66
        // 1.
        host.run("break 0 64 0");
        assertEquals(List.of(), host.run("tick"));
        // two a tick: one ore is left
        assertTrue(host.player().level().getBlockState(new BlockPos(2, 66, 1)).is(Blocks.IRON_ORE));
        // The second tick breaks the last ore: origin plus three ores is 4 blocks at one point
        // each, matching the tool's damage of 4.
        assertEquals(List.of("[Dev actionbar] 连锁 4 格 · 实际消耗 4 耐久（逐块消耗）"), host.run("tick"));
        assertTrue(host.player().level().getBlockState(new BlockPos(2, 66, 1)).isAir());
        assertTrue(host.player().level().getBlockState(new BlockPos(0, 65, 0)).is(Blocks.STONE));
        assertEquals(4, tool.getDamageValue());
        // a screen open counts as released
        Minecraft.getInstance().setScreen(new ChainSettingsScreen());
        // Only a client tick notices the open screen and clears the hold state.
        Minecraft.getInstance().tick();
        assertFalse(ChainClientState.holdState);
        Minecraft.getInstance().setScreen(null);
        host.run("hold none");
    }

    @Test
    @Order(3)
    void releasingTheKeyStopsTheChain() {
        vein();
        host.run("hold " + HOLD);
        host.run("break 0 64 0");
        // One held tick breaks two ores; releasing before the next tick ends the chain at 3 blocks
        // and the far ore stays, then is broken by hand.
        host.run("tick");
        host.run("hold none");
        assertEquals(List.of("[Dev actionbar] 连锁 3 格 · 实际消耗 3 耐久（逐块消耗）"), host.run("tick"));
        assertTrue(host.player().level().getBlockState(new BlockPos(2, 66, 1)).is(Blocks.IRON_ORE));
        host.run("break 2 66 1");
    }

    @Test
    @Order(4)
    void panelSendsEverySettingAndTheServerSavesThem() throws Exception {
        host.run("key key.universal_chain_mine.panel");
        assertInstanceOf(ChainSettingsScreen.class, Minecraft.getInstance().screen);
        // The panel shows the default 64 against the server cap of 256.
        assertTrue(host.run("screen").containsAll(List.of("[screen] universal_chain_mine.panel.maxblocks 64/256",
                "[screen] universal_chain_mine.panel.hint.server[256, 32]", "[screen] universal_chain_mine.panel.durability[universal_chain_mine.panel.durability.per_block]")));
        // From 64, -50 gives 14 and the two minus clicks 12; with gather and two durability clicks
        // the settings become those checked below, durability NONE.
        press("-50", "−", "−", "value", "gather", "durability", "durability");
        ServerPlayer dev = host.player();
        // The server keeps the new settings and has already written them to the players file.
        assertEquals(new ChainManager.PlayerSettings(12, true, true, ChainConfig.DurabilityMode.NONE, true), ChainManager.settingsFor(dev));
        String saved = Files.readString(dir.resolve("config/universal_chain_mine_players.json"));
        assertTrue(saved.contains("\"max_blocks\": 12") && saved.contains("\"durability_mode\": \"none\"") && saved.contains("\"gather_drops\": true"), saved);
        press("close");
        assertNull(Minecraft.getInstance().screen);
        // read back at the next start, sent on join
        Files.writeString(dir.resolve("config/universal_chain_mine_players.json"), saved.replace("\"max_blocks\": 12", "\"max_blocks\": 2"));
        // Firing SERVER_STARTING makes the mod read the edited file, now at 2 blocks; leaving
        // clears the synced flag and rejoining sends the stored settings to the client.
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(host.server());
        host.run("leave Dev");
        assertFalse(ChainClientState.settingsSynced);
        host.run("join Dev");
        assertEquals(2, ChainClientState.maxBlocks);
        assertEquals(ChainConfig.DurabilityMode.NONE, ChainClientState.durabilityMode);
    }

    @Test
    @Order(5)
    void limitNoneWearAndGatheredDrops() {
        // settings now: 2 blocks, gather, no wear
        vein();
        ItemStack tool = pickaxe();
        var level = host.player().serverLevel();
        // A snowball and an experience orb beside the vein show that gathering moves more than the
        // ores' own drops.
        level.addFreshEntity(new ItemEntity(level, 1.5, 64.5, 0.5, new ItemStack(Items.SNOWBALL)));
        level.addFreshEntity(new ExperienceOrb(level, 1.5, 65.5, 0.5, 3));
        // The player stands away from the vein, so gathered entities are found in the block box at
        // its feet.
        host.run("goto 5 64 5");
        host.run("hold " + HOLD);
        // With a limit of 2 the limit message comes with the break itself; the tick then reports 3
        // blocks, origin plus two, with no wear.
        assertEquals(List.of("[Dev actionbar] 连锁达到上限 2 个，剩余方块请再次挖掘（可在控制面板调大，最大 256）",
                "Dev broke minecraft:iron_ore at 0 64 0"), host.run("break 0 64 0"));
        assertEquals(List.of("[Dev actionbar] 连锁 3 格 · 实际消耗 0 耐久（不消耗）"), host.run("tick"));
        assertEquals(0, tool.getDamageValue());
        List<String> gathered = level.getEntitiesOfClass(net.minecraft.world.entity.Entity.class, new net.minecraft.world.phys.AABB(new BlockPos(5, 64, 5)))
                .stream().map(e -> e.getClass().getSimpleName()).toList();
        assertTrue(gathered.containsAll(List.of("ItemEntity", "ExperienceOrb")), gathered.toString());
        host.run("hold none");
        // The ore left by the limit is broken by hand.
        host.run("break 2 66 1");
        // the tool dropped while its chain runs is not put back in the hand
        vein();
        ServerPlayer dev = host.player();
        host.run("hold " + HOLD);
        host.run("break 0 64 0");
        // Removes the selected stack and drops it mid-chain; after the tick the main hand is still
        // empty.
        dev.drop(dev.getInventory().removeItemNoUpdate(dev.getInventory().getSelectedSlot()), false);
        host.run("tick");
        assertTrue(dev.getMainHandItem().isEmpty());
        host.run("hold none");
        host.run("break 2 66 1");
    }

    @Test
    @Order(6)
    void originOnlyChargesTheOwnBreakAndCreativeNothing() {
        host.run("key key.universal_chain_mine.panel");
        // Two more durability clicks move from NONE to the mode that charges only the origin: 3
        // blocks cost 1.
        press("durability", "durability");
        press("close");
        vein();
        ItemStack tool = pickaxe();
        assertEquals(List.of("[Dev actionbar] 连锁 3 格 · 实际消耗 1 耐久（仅原方块）"), chain().subList(0, 1));
        assertEquals(1, tool.getDamageValue());
        host.run("break 2 66 1");
        vein();
        // In creative the summary reports no durability used; survival is restored for later
        // tests.
        host.player().setGameMode(GameType.CREATIVE);
        assertEquals(List.of("[Dev actionbar] 连锁 3 格 · 创造/无工具，不扣耐久"), chain().subList(0, 1));
        host.player().setGameMode(GameType.SURVIVAL);
    }

    @Test
    @Order(7)
    void treeModeOffLeavesLogsAlone() {
        host.run("key key.universal_chain_mine.panel");
        // With tree mode toggled off, logs chain nothing and the upper log stays.
        press("tree");
        press("close");
        host.run("place minecraft:oak_log 0 64 0");
        host.run("place minecraft:oak_log 0 65 0");
        assertEquals(List.of(), chain());
        assertTrue(host.player().level().getBlockState(new BlockPos(0, 65, 0)).is(Blocks.OAK_LOG));
    }
}
