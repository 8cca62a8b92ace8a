/*
 * Tests the config screens through one Host, started once over a temporary directory. The tests
 * drive it with text commands (screen, click widget N, click x y, type) and check the "[screen]"
 * lines it returns. Each test first resets the config to fixed values through saveFromClient and
 * reopens the config screen, so every test starts the same way: all mobs off, target required,
 * three global spells at level 1, and one zombie config. Results are verified by reading the
 * common TOML that saving writes. On the config screen, widget 6 saves and widget 7 leaves without
 * saving.
 */
package cn.ixvemex.generated.minecraftforge1201;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 061's ClientSetup screens, opened from the mods list and the title screen, saving through GeneratedMod. */
class ConfigScreensTest {
    static Host host;
    static Path config;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        // The file that save writes and that the assertions read back.
        config = dir.resolve("config/minecraft_forge1_20_1-common.toml");
    }

    @BeforeEach
    void openConfig() {
        List<GeneratedMod.ConfiguredSpell> spells = List.of(new GeneratedMod.ConfiguredSpell("irons_spellbooks:magic_missile", 1),
            new GeneratedMod.ConfiguredSpell("irons_spellbooks:firebolt", 1), new GeneratedMod.ConfiguredSpell("irons_spellbooks:ray_of_frost", 1));
        // zombie: its own config, 60 ticks (3 s), target required
        GeneratedMod.saveFromClient(false, true, GeneratedMod.configEnabledEntityTypes(), spells, 100, Map.of("minecraft:zombie",
            new GeneratedMod.EntitySpellConfig("minecraft:zombie", List.of(new GeneratedMod.ConfiguredSpell("irons_spellbooks:heal", 3)), 60, true)));
        // Every test starts on the config screen, so widget indices below refer to its children
        // unless a click has changed the screen.
        host.run("screen config minecraft_forge1_20_1");
    }

    @Test
    void theTitleScreenGetsAButtonToTheConfigScreen() {
        assertTrue(host.run("screen title").contains("[screen] Mob Spellcasting Config"));
        AbstractWidget button = Minecraft.getInstance().screen.children().get(0);
        // The config button is child 0 of the title screen, at x 113, y 204, 200 by 20.
        assertEquals(List.of(113, 204, 200, 20), List.of(button.getX(), button.getY(), button.getWidth(), button.getHeight()));
        assertTrue(host.run("click widget 0").contains("[screen] Assign spells and fixed levels to each mob"));
        // Widget 7 leaves the config screen and returns to the title screen.
        host.run("click widget 7");
        assertInstanceOf(TitleScreen.class, Minecraft.getInstance().screen);
        Minecraft.getInstance().getLanguageManager().setSelected("zh_cn");
        // The button's label follows the selected language.
        assertTrue(host.run("screen title").contains("[screen] 生物施法配置"));
        // Reset so later tests match the English lines.
        Minecraft.getInstance().getLanguageManager().setSelected("en_us");
        Minecraft.getInstance().setScreen(new TitleScreen() {
        });
        // A subclass of TitleScreen gets no children, so the button is added only for the exact
        // TitleScreen class.
        assertEquals(0, Minecraft.getInstance().screen.children().size());
    }

    @Test
    void saveWritesTheSwitchesAndAClampedIntervalCancelWritesNothing() throws IOException {
        host.run("click widget 0");
        // Widget 0 toggled all mobs on, but widget 7 discards the change, so the file still says
        // false.
        host.run("click widget 7");
        assertTrue(Files.readString(config).contains("enableAllMobs = false"));
        host.run("screen config minecraft_forge1_20_1");
        assertTrue(host.run("click widget 0").contains("[screen] All Mobs: On"));
        assertTrue(host.run("click widget 1").contains("[screen] Global Target Required: Off"));
        interval().setValue("");
        // An empty interval is clamped up to 0.1 seconds on save.
        host.run("click widget 6");
        assertTrue(Files.readString(config).contains("castIntervalSeconds = 0.1"));
        host.run("screen config minecraft_forge1_20_1");
        interval().setValue("5000");
        host.run("click widget 6");
        String file = Files.readString(config);
        // The switches toggled above are saved, and 5000 ticks is clamped to 1200 ticks, which is
        // 60 seconds.
        for (String line : List.of("enableAllMobs = true", "requireTarget = false", "castIntervalSeconds = 60.0", "castIntervalTicks = 1200")) {
            assertTrue(file.contains(line), line);
        }
    }

    @Test
    void aTypedIntervalOutlivesAVisitToTheMobChoice() throws IOException {
        interval().setValue("40");
        // Widget 2 opens the mob choice and its widget 1 returns, so the typed text must survive a
        // rebuild of the screen.
        host.run("click widget 2");
        host.run("click widget 1");
        assertEquals("40", interval().getValue());
        host.run("click widget 6");
        // The box holds ticks: 40 ticks / 20 = 2.0 seconds.
        assertTrue(Files.readString(config).contains("castIntervalSeconds = 2.0"));
    }

    @Test
    void savingWithNoMobConfigsLeftDropsTheLastOne() {
        // Only the zombie config from @BeforeEach exists.
        assertEquals(List.of("minecraft:zombie"), List.copyOf(GeneratedMod.configEntitySpellConfigs().keySet()));
        // An empty map replaces the stored configs rather than merging with them.
        GeneratedMod.saveFromClient(false, true, GeneratedMod.configEnabledEntityTypes(), GeneratedMod.configGlobalSpells(), 100, Map.of());
        assertTrue(GeneratedMod.configEntitySpellConfigs().isEmpty());
    }

    @Test
    void theMobChoiceSearchesTogglesAndDropsTheConfigsOfMobsLeft() {
        assertTrue(host.run("screen").contains("[screen] Select Mobs (10)"));
        host.run("click widget 2");
        host.run("click 30 50");
        // The search lists a selected id even when it is not registered.
        assertTrue(host.run("type pill").contains("[screen] [x] minecraft:pillager"), "a selected id not registered");
        ((EditBox) Minecraft.getInstance().screen.children().get(0)).setValue("CREE");
        // The search matches regardless of case.
        assertTrue(host.run("click 150 80").contains("[screen] [x] minecraft:creeper"));
        ((EditBox) Minecraft.getInstance().screen.children().get(0)).setValue("zombie");
        List<String> rows = host.run("click 150 80");
        assertTrue(rows.containsAll(List.of("[screen] [ ] minecraft:zombie", "[screen] [ ] minecraft:zombie_villager")), rows.toString());
        List<String> main = host.run("click widget 1");
        // Deselecting zombie drops its config, so zero mobs are left to configure.
        assertTrue(main.containsAll(List.of("[screen] Select Mobs (10)", "[screen] Configure Selected Mobs (0)")), main.toString());
    }

    @Test
    void theSpellChoiceKeepsPickOrderAndLevels() throws IOException {
        host.run("click widget 3");
        host.run("click 30 135");
        host.run("type heal");
        host.run("click 150 165");
        host.run("click 310 50");
        List<String> picked = host.run("click 290 50");
        assertTrue(picked.containsAll(List.of("[screen] Level 2", "[screen] [x] irons_spellbooks:heal")), picked.toString());
        assertTrue(host.run("click widget 1").contains("[screen] Select Global Spells (3)"));
        host.run("click widget 6");
        // The pool keeps pick order: heal, picked last, comes after firebolt, whose level was
        // raised to 2.
        assertTrue(Files.readString(config).contains(
            "globalSpellPool = [\"irons_spellbooks:firebolt@2\", \"irons_spellbooks:ray_of_frost@1\", \"irons_spellbooks:heal@1\"]"));
    }

    @Test
    void theMobEditorPutsItsConfigIntoTheMainScreen() throws IOException {
        host.run("click widget 4");
        List<String> list = host.run("screen");
        assertTrue(list.containsAll(List.of("[screen] minecraft:zombie | Custom", "[screen] minecraft:skeleton | Using global defaults")), list.toString());
        // The zombie editor shows the interval in ticks.
        assertTrue(host.run("click 150 60").contains("[screen] 60"), "its 3 s in ticks");
        host.run("click widget 0");
        host.run("click widget 2");
        host.run("type 0");
        host.run("click widget 3");
        host.run("click widget 0");
        host.run("click widget 6");
        // The per-mob entry is written as one pipe-separated string.
        assertTrue(Files.readString(config).contains("[\"minecraft:zombie|v4|irons_spellbooks:heal@3|30|2|0|0|0|0\"]"));
    }

    private static EditBox interval() {
        // Child 5 is valid only while the config screen is open.
        return (EditBox) Minecraft.getInstance().screen.children().get(5);
    }
}
