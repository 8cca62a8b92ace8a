/*
 * Tests the dimension label mod. It covers migration of labels from an older config folder and the
 * /lanshan dimlabel command with its list, export and xaero subcommands. It also covers the client
 * panel that saves or resets a row, server-side checks in UpdateLabelPacket, and the relabelling
 * of the minimap's waypoint screens. All tests share one host and the config folder under dir,
 * which the helpers read.
 */
package cn.ixvemex.generated.dimlabelpanel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.dimlabelpanel.client.DimLabelScreen;
import cn.ixvemex.generated.dimlabelpanel.network.UpdateLabelPacket;
import host.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import xaero.test.GuiWaypointsTest;

class DimLabelTest {
    /**
     * Static so start() can write the legacy file before the host starts, and config() can read
     * files afterwards.
     */
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws IOException {
        // an older version's custom labels, to be migrated
        Path legacy = Files.createDirectories(dir.resolve("config/dim_label_panel"));
        Files.writeString(legacy.resolve("custom_labels.json"),
            "{\"labels\": {\" MyMod:Cave \": \"洞穴\", \"Bad Id!\": \"坏\", \"aether:the_aether\": \"以太\"}}");
        host = Host.start(dir, true);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    static String config(String file) throws IOException {
        return Files.readString(dir.resolve("config/lanshan-dim_label_panel").resolve(file));
    }

    @Test
    void consoleCannotOpenThePanel() {
        // Console result 0: the command fails when there is no player to open the panel for.
        assertEquals("[Server] 要在游戏里当玩家用这条指令，才能弹出面板。\nConsole result: 0", run("console /lanshan dimlabel"));
    }

    @Test
    void listPutsVanillaFirstThenTheRestById() {
        // Built-ins come first in a fixed order, then custom labels sorted by id, so aether comes
        // before mymod.
        assertEquals("""
            [Dev] 扫描到 5 个维度：
            [Dev] [内置] 主世界  minecraft:overworld
            [Dev] [内置] 下界  minecraft:the_nether
            [Dev] [内置] 末地  minecraft:the_end
            [Dev] [自定义] 以太  aether:the_aether
            [Dev] [自定义] 洞穴  mymod:cave
            [Dev] 改标注：/lanshan dimlabel 打开面板，选中一行输入中文再点保存。""", run("/lanshan dimlabel list"));
        // Index 7 is the line after the seven listed ones. The result is the dimension count, 5.
        assertEquals("Console result: 5", host.run("console /lanshan dimlabel list").get(7));
    }

    @Test
    void scanAndMigrationFillTheConfigFolder() throws IOException {
        // The cache lists only the three scanned dimensions, sorted by id, so the_end comes before
        // the_nether.
        assertTrue(config("scanned_cache.json").replaceAll("\\s", "")
            .equals("{\"dimensions\":[\"minecraft:overworld\",\"minecraft:the_end\",\"minecraft:the_nether\"]}"));
        assertTrue(Files.exists(dir.resolve("config/dim_label_panel/custom_labels.json")), "copied, not moved");
    }

    @Test
    void exportWritesLabelledIdsSorted() throws IOException {
        String out = run("/lanshan dimlabel export");
        Path file = dir.resolve("config/lanshan-dim_label_panel/to_plant/bundled_labels.json").toAbsolutePath();
        // The message shows the absolute path of the written file.
        assertEquals("[Dev] 已导出可植入文件：" + file, out);
        String json = Files.readString(file).replaceAll("\\s", "");
        assertTrue(json.startsWith("{\"comment\":"));
        // Labels are exported sorted by id, vanilla and custom alike.
        assertTrue(json.endsWith("\"labels\":{\"aether:the_aether\":\"以太\",\"minecraft:overworld\":\"主世界\",\"minecraft:the_end\":\"末地\","
            + "\"minecraft:the_nether\":\"下界\",\"mymod:cave\":\"洞穴\"}}"), json);
        run("op 0");
        // At level 0 the export subcommand is not even visible.
        assertTrue(run("/lanshan dimlabel export").contains("Unknown command"));
        run("op 4");
    }

    @Test
    void panelSavesAndResetsASelectedRow() throws IOException {
        run("/lanshan dimlabel");
        assertInstanceOf(DimLabelScreen.class, Minecraft.getInstance().screen);
        // The click at 60, 80 lands on the minecraft:the_nether row; the typed character is then
        // appended to its existing text.
        run("click 60 80");
        run("type 洞");
        assertTrue(run("click widget 2").startsWith("[Dev] 已把 minecraft:the_nether 标成 下界洞"));
        assertTrue(config("custom_labels.json").contains("\"minecraft:the_nether\": \"下界洞\""));
        assertTrue(run("screen").contains("下界洞  minecraft:the_nether\n[screen] 自定义"));
        // Reset falls back to the built-in label, which is shown as built-in again.
        assertTrue(run("click widget 3").startsWith("[Dev] 已还原 minecraft:the_nether（没有内置标注就留空）"));
        assertTrue(run("screen").contains("下界  minecraft:the_nether\n[screen] 内置"));
        run("screen close");
    }

    @Test
    void updateChecksRightIdAndLength() {
        ServerPlayer dev = host.player();
        ServerPlayer bob = host.join("Bob");
        run("as Bob");
        run("op 0");
        // Bob at level 0 is refused; the checks after this one use Dev.
        update(bob, "minecraft:the_end", "X", false);
        assertEquals("[Bob] 改标注需要创造模式管理员权限（OP 2 级）", last(bob));
        update(dev, " Bad Id! ", "X", false);
        // The reported id has been trimmed and lowercased before the check.
        assertEquals("[Dev] 维度 ID 不合法：bad id!", last(dev));
        update(dev, "MyMod:Deep", "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五", false);
        // The label goes in at 35 characters and 32 are kept.
        assertEquals("[Dev] 已把 mymod:deep 标成 一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二", last(dev));
        update(dev, "mymod:deep", "  ", false);
        // A blank label clears the entry.
        assertEquals("[Dev] 已清空 mymod:deep", last(dev));
        run("leave Bob");
        run("as Dev");
    }

    @Test
    void xaeroHintsAndLocalizesWaypointScreens() {
        assertEquals("[Dev] 没检测到 Xaero 的小地图（xaerominimap），适配先不生效。\n"
            + "[Dev] 装上它之后，打开路径点界面就能看到「子世界/维度」那一栏显示中文名。", run("/lanshan dimlabel xaero"));
        // Registering the minimap mod makes the xaero subcommand take effect.
        ModList.get().add(new ModContainer("xaerominimap", "Xaero's Minimap"));
        // the seven built in and mymod:cave
        assertEquals("Console result: 8", host.run("console /lanshan dimlabel xaero").get(3));
        GuiWaypointsTest screen = new GuiWaypointsTest();
        Minecraft.getInstance().setScreen(screen);
        // Each world entry is relabelled. The auto marker is replaced, DIM-1 takes the nether
        // label and keeps " *", and a custom id takes its own label.
        assertArrayEquals(new String[] {"主世界 (当前)", "下界 *", "洞穴"}, screen.worlds.options);
        assertEquals(List.of("末地", "主世界 (当前)"), List.of(screen.dropDown.realOptions[0].getString(), screen.dropDown.realOptions[1].getString()));
        assertEquals("主世界 (当前)", screen.dropDown.options[1].getString());
        // shortened counts one call of the drop-down's private shortenOptions after relabelling.
        assertEquals(1, screen.dropDown.shortened);
        // The shown message changes from the nether id to its label.
        assertEquals("下界", screen.dropDown.getMessage().getString());
        run("screen close");
    }

    static void update(ServerPlayer sender, String id, String label, boolean clear) {
        // Calls the handler directly with a PLAY_TO_SERVER context, so the checks run as they
        // would for a packet from that sender.
        UpdateLabelPacket.handle(new UpdateLabelPacket(id, label, clear), () -> new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    static String last(ServerPlayer player) {
        // Returns the most recent chat line sent to that player.
        return player.messages.get(player.messages.size() - 1);
    }
}
