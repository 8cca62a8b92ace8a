/*
 * Drives the Quick Menu Plus client features through one shared Host and its config folder:
 * first-run files, settings validation, action storage, hotkeys, button execution, menu layout,
 * the button editor, pickers, the settings screen and localization. start writes a README before
 * the Host exists and captures the language files as first written. reset runs before every test
 * and closes any screen, selects English, empties the settings, deletes the actions file and
 * restores both language files. This way each test begins with default settings and the two demo
 * buttons. UI steps go through Host.run commands that click widgets by index, type, press or hold
 * keys and print screen text, and the assertions compare those lines.
 */
package cn.ixvemex.generated.modc04a43a3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.modc04a43a3.config.Settings;
import cn.ixvemex.generated.modc04a43a3.data.ActionButtonData;
import cn.ixvemex.generated.modc04a43a3.data.ActionButtonData.ActionEntry;
import cn.ixvemex.generated.modc04a43a3.data.ActionStore;
import cn.ixvemex.generated.modc04a43a3.data.LocaleStore;
import cn.ixvemex.generated.modc04a43a3.ui.ActionEditorScreen;
import cn.ixvemex.generated.modc04a43a3.ui.LocalizationEditorScreen;
import cn.ixvemex.generated.modc04a43a3.ui.MainMenuScreen;
import cn.ixvemex.generated.modc04a43a3.ui.SettingsScreen;
import host.Host;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Quick Menu Plus on the client side, with Dev in the world; the config folder is dir/config/quickmenu_plus. */
class QuickMenuPlusTest {
    @TempDir
    static Path dir;
    static Host host;
    static Path cfg;
    static String firstEn;
    static String firstZh;
    static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void start() throws IOException {
        cfg = dir.resolve("config/quickmenu_plus");
        Files.createDirectories(cfg);
        // Written before Host.start, so that first-run setup finds an existing file it must keep.
        Files.writeString(cfg.resolve("README.txt"), "mine");
        host = Host.start(dir, true);
        // The first-run language files are kept in memory so reset can restore them after tests
        // edit them.
        firstEn = Files.readString(cfg.resolve("lang/en_us.json"));
        firstZh = Files.readString(cfg.resolve("lang/zh_cn.json"));
    }

    @BeforeEach
    void reset() throws IOException {
        MC.setScreen(null);
        MC.getLanguageManager().setSelected("en_us");
        // An empty object makes every setting take its default.
        Files.writeString(Settings.file(), "{}");
        Settings.load();
        // With no actions file, loading falls back to the two demo buttons.
        Files.deleteIfExists(ActionStore.file());
        ActionStore.load();
        Files.writeString(cfg.resolve("lang/en_us.json"), firstEn);
        Files.writeString(cfg.resolve("lang/zh_cn.json"), firstZh);
        LocaleStore.load();
    }

    /**
     * Builds a button with the default icon and stores it through ActionStore.add, which saves the
     * change.
     */
    static void button(String name, String keybind, ActionEntry... actions) {
        ActionButtonData data = new ActionButtonData(name, "default", List.of(actions));
        data.keybind = keybind;
        ActionStore.add(data);
    }

    static void editMode() {
        // Changes the setting in memory only. The settings file is not written here.
        Settings.get().editModeEnabled = true;
    }

    @Test
    void firstRunWritesTheFolderAndKeepsWhatIsThere() throws IOException {
        assertEquals("mine", Files.readString(cfg.resolve("README.txt")));
        // First run also creates the textures folder with a hint file inside it.
        assertTrue(Files.exists(cfg.resolve("textures/把PNG贴图放进这个文件夹.txt")));
        assertTrue(firstEn.contains("\"quickmenu_plus.action.creative_demo\": \"Creative Mode\""), firstEn);
        assertTrue(firstZh.contains("\"quickmenu_plus.action.home_demo\": \"设置为白天\""), firstZh);
    }

    @Test
    void settingsAreWrittenWhenMissingAndOutOfRangeValuesReset() throws IOException {
        // A missing settings file is recreated with the defaults: width 300, six per row, run text
        // ALWAYS.
        Files.delete(Settings.file());
        Settings.load();
        String written = Files.readString(Settings.file());
        assertTrue(written.contains("\"menuWidth\": 300") && written.contains("\"buttonsPerRow\": 6") && written.contains("\"displayRunText\": \"ALWAYS\""), written);
        // Each field is corrected on its own. Width 700 becomes 300, height 100 becomes 210, 20
        // per row becomes 12, and the unknown run text becomes ALWAYS.
        Files.writeString(Settings.file(), "{\"menuWidth\": 700, \"menuHeight\": 100, \"buttonsPerRow\": 20, \"displayRunText\": \"SOMETIMES\"}");
        Settings.load();
        Settings s = Settings.get();
        assertEquals(List.of(300, 210, 12, Settings.DisplayRunText.ALWAYS), List.of(s.menuWidth, s.menuHeight, s.buttonsPerRow, s.displayRunText));
        // Width 640 is accepted, 0 per row becomes 6, and valid values such as NEVER and false are
        // kept.
        Files.writeString(Settings.file(), "{\"menuWidth\": 640, \"buttonsPerRow\": 0, \"displayRunText\": \"NEVER\", \"closeOnAction\": false}");
        Settings.load();
        s = Settings.get();
        assertEquals(List.of(640, 6, Settings.DisplayRunText.NEVER, false), List.of(s.menuWidth, s.buttonsPerRow, s.displayRunText, s.closeOnAction));
    }

    @Test
    void actionsStartWithTwoDemosTakeDefaultsAndSaveEachChange() throws IOException {
        assertEquals(List.of("quickmenu_plus.action.home_demo", "quickmenu_plus.action.creative_demo"), ActionStore.BUTTONS.stream().map(b -> b.name).toList());
        assertEquals("sword gamemode creative", ActionStore.BUTTONS.get(1).icon + " " + ActionStore.BUTTONS.get(1).actions.get(0).value);
        // The file has a button with only a name, a null entry, and a button with a blank icon.
        // The null entry is dropped and missing or blank fields take defaults, so B becomes index
        // 1 with icon default.
        Files.writeString(ActionStore.file(), "{\"buttons\": [{\"name\": \"A\"}, null, {\"name\": \"B\", \"icon\": \" \", \"actions\": [{\"type\": \"key\", \"value\": \"key.jump\"}]}]}");
        ActionStore.load();
        ActionButtonData a = ActionStore.BUTTONS.get(0);
        assertEquals(List.of("default", "", 0, "default"), List.of(a.icon, a.keybind, a.actions.size(), ActionStore.BUTTONS.get(1).icon));
        // The move swaps the two buttons to B, A. remove(2) has no third entry, and the saved file
        // still shows B before A.
        ActionStore.move(0, 1);
        ActionStore.remove(2);
        String saved = Files.readString(ActionStore.file());
        assertTrue(saved.indexOf("\"B\"") < saved.indexOf("\"A\""), saved);
        ActionStore.remove(0);
        assertFalse(Files.readString(ActionStore.file()).contains("\"B\""));
        // An empty list stays empty and is not refilled with the demos.
        Files.writeString(ActionStore.file(), "{\"buttons\": []}");
        ActionStore.load();
        assertTrue(ActionStore.BUTTONS.isEmpty());
    }

    @Test
    void anUnreadableActionsFileIsNotOverwrittenByTheNextChange() throws IOException {
        // Truncated JSON cannot be read. The next add must leave the file as it was.
        Files.writeString(ActionStore.file(), "{\"buttons\": [{\"name\": \"Kept\"}");
        ActionStore.load();
        ActionStore.add(new ActionButtonData());
        assertTrue(Files.readString(ActionStore.file()).contains("Kept"));
    }

    @Test
    void theOpenKeyTogglesOnlyTheMenuAndF4FlipsEditModeThere() throws IOException {
        // The open key shows the main menu. There, the edit-mode key prints a hint, saves the
        // setting and adds the add-action button, and pressing open again closes the menu.
        host.run("key key.quickmenu_plus.open");
        assertInstanceOf(MainMenuScreen.class, MC.screen);
        assertEquals(List.of("[Dev client actionbar] hint.quickmenu_plus.edit_mode[hint.quickmenu_plus.edit_mode.on]"), host.run("key key.quickmenu_plus.toggle_edit_mode"));
        assertTrue(Files.readString(Settings.file()).contains("\"editModeEnabled\": true"));
        assertTrue(host.run("screen").contains("[screen] menu.quickmenu_plus.button.add_action"));
        host.run("key key.quickmenu_plus.open");
        assertNull(MC.screen);
        MC.setScreen(new SettingsScreen(null));
        // While another screen is open, neither key replaces it or changes edit mode.
        host.run("key key.quickmenu_plus.open");
        assertTrue(host.run("key key.quickmenu_plus.toggle_edit_mode").isEmpty());
        assertInstanceOf(SettingsScreen.class, MC.screen);
        assertTrue(Settings.get().editModeEnabled);
    }

    @Test
    void aButtonRunsItsCommandsAndPressesItsKeyForATick() {
        // The demos are removed so the new button is widget 0.
        ActionStore.BUTTONS.clear();
        // A blank command and an unknown key id sit beside the valid actions. The click still sets
        // the time to 13000, shows the running hint and closes the menu.
        button("Mix", "", new ActionEntry("cmd", "/time set night"), new ActionEntry("cmd", "/ "), new ActionEntry("key", "key.jump"), new ActionEntry("key", "key.nope"));
        host.run("key key.quickmenu_plus.open");
        List<String> printed = host.run("click widget 0");
        assertTrue(printed.containsAll(List.of("[Dev] commands.time.set[13000]", "[Dev client actionbar] hint.quickmenu_plus.running[Mix]", "[screen] none open")), printed.toString());
        KeyMapping jump = KeyMapping.get("key.jump");
        // pressed once, let go by the client tick after the click
        assertTrue(jump.consumeClick());
        assertFalse(jump.consumeClick() || jump.isDown());
        // Running the button directly holds the key down until the next client tick releases it.
        ActionStore.BUTTONS.get(0).run(MC, false);
        assertTrue(jump.isDown());
        MC.tick();
        assertFalse(jump.isDown());
    }

    @Test
    void theRunTextFollowsItsPolicyHotkeysRunButtonsAndCommandsNeedAWorld() {
        ActionStore.BUTTONS.clear();
        // The button is bound to the sneak key. With KEYBIND_ONLY, a click runs it with no hint,
        // and closeOnAction false keeps the menu open.
        button("Day", "key.sneak", new ActionEntry("cmd", "time set day"));
        Settings.get().displayRunText = Settings.DisplayRunText.KEYBIND_ONLY;
        Settings.get().closeOnAction = false;
        host.run("key key.quickmenu_plus.open");
        assertEquals(List.of("[Dev] commands.time.set[1000]"), host.run("click widget 0").stream().filter(l -> l.startsWith("[Dev")).toList());
        assertInstanceOf(MainMenuScreen.class, MC.screen);
        // Running through the hotkey shows the hint under KEYBIND_ONLY, and under NEVER it shows
        // none.
        assertEquals(List.of("[Dev] commands.time.set[1000]", "[Dev client actionbar] hint.quickmenu_plus.running[Day]"), host.run("key key.sneak"));
        Settings.get().displayRunText = Settings.DisplayRunText.NEVER;
        assertEquals(List.of("[Dev] commands.time.set[1000]"), host.run("key key.sneak"));
        // With no player in the world, the hotkey shows only a not-in-game message. finally
        // rejoins so later tests have a player.
        host.run("leave Dev");
        try {
            assertEquals(List.of("[client actionbar] hint.quickmenu_plus.not_in_game"), host.run("key key.sneak"));
        } finally {
            host.run("join Dev");
        }
    }

    @Test
    void theMenuShowsTooltipsScrollsByRowsAndClosesWhenTheKeyIsLetGo() {
        host.run("key key.quickmenu_plus.open");
        // cells are 44 wide, six to a row, centred: the first at 69..113, 41..97
        assertTrue(host.run("screen 90 60").contains("[screen] tooltip: tooltip.quickmenu_plus.command[time set day]"));
        // Adds b2 to b19, for 20 buttons in all. One scroll step moves down a row of six, so the
        // first visible button is index 6, b6.
        for (int i = 2; i < 20; i++) {
            button("b" + i, "");
        }
        host.run("scroll 200 100 -1");
        assertEquals("b6", MC.screen.children().get(0).getMessage().getString());
        // With no buttons, the menu shows a no-actions message.
        ActionStore.BUTTONS.clear();
        MC.setScreen(new MainMenuScreen());
        assertTrue(host.run("screen").contains("[screen] menu.quickmenu_plus.no_actions"));
        // With closeOnKeyReleased on, the menu stays open while the key is held and closes once it
        // is released.
        Settings.get().closeOnKeyReleased = true;
        host.run("hold key.quickmenu_plus.open");
        assertInstanceOf(MainMenuScreen.class, MC.screen);
        host.run("hold none");
        assertNull(MC.screen);
        // back from the editor with the key up: the menu waits for the key before a release closes it
        MC.setScreen(new MainMenuScreen());
        host.run("hold none");
        assertInstanceOf(MainMenuScreen.class, MC.screen);
    }

    @Test
    void theEditorAddsMovesAndDeletesButtons() {
        // In edit mode, the widget indexes below follow the edit-mode layout of the menu and the
        // editor.
        editMode();
        host.run("key key.quickmenu_plus.open");
        host.run("click widget 2");
        host.run("type Say");
        host.run("click widget 6");
        host.run("click widget 7");
        host.run("type /say hi");
        host.run("click widget 9");
        host.run("click widget 13");
        // The new button is appended after the two demos, with one command action.
        ActionButtonData added = ActionStore.BUTTONS.get(2);
        assertEquals("Say cmd /say hi 1", added.name + " " + added.actions.get(0).type + " " + added.actions.get(0).value + " " + added.actions.size());
        // right click on the first cell: its editor
        host.run("click 90 60 right");
        assertInstanceOf(ActionEditorScreen.class, MC.screen);
        host.run("click widget 11");
        // One editor button moves the first entry down, so the creative demo is now first.
        assertEquals("quickmenu_plus.action.creative_demo", ActionStore.BUTTONS.get(0).name);
        host.run("click widget 12");
        // The first click on the delete widget removes nothing, and the second removes the entry
        // and returns to the main menu.
        assertEquals(3, ActionStore.BUTTONS.size());
        host.run("click widget 12");
        assertEquals(List.of("quickmenu_plus.action.creative_demo", "Say"), ActionStore.BUTTONS.stream().map(b -> b.name).toList());
        assertInstanceOf(MainMenuScreen.class, MC.screen);
    }

    @Test
    void thePickersSetTheIconAndTheKey() throws IOException {
        editMode();
        host.run("key key.quickmenu_plus.open");
        host.run("click widget 2");
        host.run("click widget 2");
        host.run("click widget 3");
        host.run("type diamond_sw");
        host.run("screen");
        host.run("click widget 6");
        // Typing diamond_sw filters the item picker, and choosing the result stores the item icon
        // with the i: prefix.
        assertTrue(((ActionEditorScreen) MC.screen).isCurrentIcon("i:minecraft:diamond_sword"));
        host.run("click widget 2");
        host.run("click widget 1");
        // With no user textures yet, the texture picker shows its empty message.
        assertTrue(host.run("screen").contains("[screen] menu.quickmenu_plus.picker.icon.empty"));
        Files.createDirectories(cfg.resolve("textures/ui"));
        // A blank 4-by-2 PNG is enough to be listed by its file name.
        ImageIO.write(new java.awt.image.BufferedImage(4, 2, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", cfg.resolve("textures/ui/My Icon.png").toFile());
        host.run("click widget 2");
        host.run("click widget 3");
        assertTrue(host.run("screen").contains("[screen] My Icon"));
        host.run("click widget 6");
        // not bound, then by category and name: attack, use, back, forward, jump
        host.run("click widget 3");
        host.run("click widget 5");
        host.run("click widget 7");
        ActionButtonData added = ActionStore.BUTTONS.get(2);
        // A user texture is stored as u: plus its path under textures, without the extension.
        assertEquals("u:ui/My Icon key.jump", added.icon + " " + added.keybind);
    }

    @Test
    void settingsChangesAreSavedAtOnce() throws IOException {
        editMode();
        host.run("key key.quickmenu_plus.open");
        host.run("click widget 3");
        host.run("click widget 1");
        host.run("click widget 5");
        host.run("click widget 6 0");
        host.run("click widget 7 1");
        // One settings widget reloads the language files and confirms it in the action bar.
        assertTrue(host.run("click widget 10").contains("[Dev client actionbar] text.config.quickmenu_plus.option.reload_lang.done"));
        host.run("click widget 0");
        // The main menu that is reopened has 11 widgets.
        assertEquals(11, MC.screen.children().size());
        Settings s = Settings.get();
        assertEquals(List.of(false, false, Settings.DisplayRunText.KEYBIND_ONLY, 1, 640), List.of(s.localizationEnabled, s.closeOnAction, s.displayRunText, s.buttonsPerRow, s.menuWidth));
        // The file already holds width 640 before the settings screen is left, so each change is
        // saved when it is made.
        assertTrue(Files.readString(Settings.file()).contains("\"menuWidth\": 640"));
        host.run("click widget 10");
        assertInstanceOf(MainMenuScreen.class, MC.screen);
    }

    @Test
    void namesResolveByLanguageAndTheEditorSavesThem() throws IOException {
        // Under en_us, the demo key resolves to its English text.
        assertEquals("Set Day Time", LocaleStore.resolveName(MC, "quickmenu_plus.action.home_demo").getString());
        MC.getLanguageManager().setSelected("zh_cn");
        // An en_us entry for a name that zh_cn lacks is used while zh_cn is selected, and a name
        // with no entry anywhere resolves to itself.
        LocaleStore.setText("en_us", "Jump", "Jump!");
        assertEquals(List.of("设置为白天", "Jump!", "Other"), List.of(LocaleStore.resolveName(MC, "quickmenu_plus.action.home_demo").getString(),
            LocaleStore.resolveName(MC, "Jump").getString(), LocaleStore.resolveName(MC, "Other").getString()));
        Settings.get().localizationEnabled = false;
        // With localization off, names are shown raw.
        assertEquals("quickmenu_plus.action.home_demo", LocaleStore.resolveName(MC, "quickmenu_plus.action.home_demo").getString());
        Settings.get().localizationEnabled = true;
        MC.setScreen(new LocalizationEditorScreen(null));
        // The editor opens on the selected language, zh_cn.
        assertTrue(host.run("screen").contains("[screen] menu.quickmenu_plus.locale.language: 简体中文 [zh_cn]"));
        host.run("click widget 3");
        host.run("type 吧");
        assertEquals(List.of("[Dev client actionbar] menu.quickmenu_plus.locale.saved[zh_cn]"), host.run("click widget 5").stream().filter(l -> l.startsWith("[Dev")).toList());
        String saved = Files.readString(cfg.resolve("lang/zh_cn.json"));
        // Saving writes the whole file, so the edited entry changes and the other entries stay.
        assertTrue(saved.contains("\"quickmenu_plus.action.home_demo\": \"设置为白天吧\"") && saved.contains("切换创造模式"), saved);
        assertEquals("设置为白天吧", LocaleStore.resolveName(MC, "quickmenu_plus.action.home_demo").getString());
    }
}
