/*
 * Drives the book's screen through the host's text verbs (click, type, drag, scroll, screen, use
 * item) and checks both the lines the screen reports and the preset file that PresetStore reads
 * back. One host runs for the whole class in a temporary directory and is given the book once.
 * Before each test any open screen is closed, sounds are switched back on and the file is
 * rewritten with three presets. Every test therefore starts from the list 白天, Night, Rain, in that
 * order, with none pinned.
 */
package cn.ixvemex.generated.mod11fa3c14;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The book's screen at the stand-in's 427x240: edit mode rows at y 123 and 157, use mode rows from y 83. */
class BookScreenTest {
    static Host host;
    static Path dir;

    @BeforeAll
    static void start(@TempDir Path tempDir) {
        dir = tempDir;
        host = Host.start(dir, true);
        // The edit command needs the book held, so a test that puts another item in hand gives the
        // book back before it opens the screen again.
        host.run("give qianqiu_book:instruction_book");
    }

    @BeforeEach
    void presets() {
        // Closing first stops a screen left open by the previous test from taking this test's
        // clicks.
        host.run("screen close");
        // A test may leave sounds off, because the use-mode test clicks the sound toggle.
        SoundSettings.setEnabled(true);
        // This overwrites whatever the last test saved; index 0 is 白天, which the search and pin
        // tests rely on.
        PresetStore.save(List.of(new PresetStore.Preset("白天", "/time set day"), new PresetStore.Preset("Night", "/time set night"),
            new PresetStore.Preset("Rain", "/weather rain")));
    }

    /**
     * host.run returns one string per output line; joining them with newlines lets a single
     * contains match several consecutive screen lines.
     */
    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    @Test
    void commandOpensEditModeOnlyWithTheBookInHand() {
        host.run("give minecraft:diamond_sword");
        assertEquals("[Dev client] 需要手持“指令之书”才能进入编辑模式", run("/qianqiu book instruction"));
        host.run("give qianqiu_book:instruction_book");
        run("/qianqiu book instruction");
        assertTrue(Minecraft.getInstance().screen instanceof BookScreen screen && !screen.isPauseScreen());
        assertTrue(run("screen").startsWith("[screen] 指令之书 · 编辑预设"));
    }

    @Test
    void addedPresetIsSavedAndListedOnReopening() {
        run("/qianqiu book instruction");
        run("click 30 80");
        run("type Day");
        // With only the name filled, saving is refused; the command field at x 210 is filled next.
        assertTrue(run("click 180 205").contains("[screen] 名称和命令不能为空"));
        run("click 210 80");
        run("type time set day");
        assertTrue(run("click 180 205").contains("[screen] 已新增并保存"));
        run("screen close");
        // Only "time set day" was typed, yet the listing shows "/time set day". The drag at x 370
        // scrolls the list so the fourth preset, the one added last, comes into view.
        String reopened = run("/qianqiu book instruction") + run("drag 370 110 370 190");
        assertTrue(reopened.contains("[screen] Day\n[screen] /time set day"), reopened);
    }

    @Test
    void searchMatchesPinyinAndInitialsAndRightClickPins() {
        run("/qianqiu book instruction");
        run("click 100 45");
        // Upper-case "BT" still matches 白天 through its initials "bt".
        assertTrue(run("type BT").contains("[screen] 白天"));
        // Typing appends, so the query becomes "BTx", which matches nothing.
        assertFalse(run("type x").contains("白天"));
        host.run("screen close");
        run("/qianqiu book instruction");
        run("click 100 45");
        assertTrue(run("type baitian").contains("[screen] 白天"));
        host.run("screen close");
        run("/qianqiu book instruction");
        // One scroll step down puts Night and Rain in the two rows; 删 is the delete button of the
        // Night row.
        assertTrue(run("scroll 100 123 -1").contains("[screen] Night\n[screen] /time set night\n[screen] 删\n[screen] Rain"));
        assertTrue(run("click 100 157 right").contains("[screen] 已置顶并保存"));
        // Pinning saves Rain in place: it keeps index 2 in the file.
        assertTrue(PresetStore.reload().get(2).pinned());
        // After scrolling back up, Rain is listed first and marked ★, so pinned presets are shown
        // ahead of the rest.
        assertTrue(run("scroll 100 123 1").contains("[screen] Rain\n[screen] /weather rain\n[screen] ★"));
    }

    @Test
    void selectedPresetIsEditedKeepingItsPinThenDeleted() {
        run("/qianqiu book instruction");
        run("click 100 123 right");
        assertTrue(run("click 100 123").contains("[screen] 已选中，修改后点击保存修改"));
        run("click 30 80");
        // Typed text is appended to the selected name, giving 白天2, while the pin and the command
        // are kept.
        run("type 2");
        assertTrue(run("click 180 205").contains("[screen] 已保存修改"));
        assertEquals(new PresetStore.Preset("白天2", "/time set day", true), PresetStore.reload().get(0));
        // x 350 on a row hits that row's delete button.
        assertTrue(run("click 350 123").contains("[screen] 已删除并保存"));
        assertEquals(2, PresetStore.reload().size());
    }

    @Test
    void failedSaveIsShown() throws Exception {
        Path file = dir.resolve("config/qianqiu_book/instruction.json");
        Files.delete(file);
        // A directory now sits at the file's path, so opening it for writing fails and the screen
        // shows the save error.
        Files.createDirectories(file.resolve("blocked"));
        run("/qianqiu book instruction");
        run("click 30 80");
        run("type A");
        run("click 210 80");
        run("type say a");
        assertTrue(run("click 180 205").contains("[screen] 保存失败: "));
        // The directory is removed so the next @BeforeEach save can write the file again.
        Files.delete(file.resolve("blocked"));
        Files.delete(file);
    }

    @Test
    void usingTheBookOpensUseModeAndARowOpensChat() {
        host.run("use item");
        String used = run("screen");
        assertTrue(used.startsWith("[screen] 指令之书\n"), used);
        // Sound is switched off here, so choosing a row afterwards must play no sound.
        assertTrue(run("click 30 205").contains("[screen] 音效: 关"));
        // Rows are 34 apart, starting at y 83, so y 117 falls in the second row, Night.
        String chosen = run("click 100 117");
        assertFalse(chosen.contains("[sound]"), chosen);
        assertTrue(Minecraft.getInstance().screen instanceof ChatScreen);
        assertTrue(chosen.contains("[screen] /time set night"), chosen);
    }
}
