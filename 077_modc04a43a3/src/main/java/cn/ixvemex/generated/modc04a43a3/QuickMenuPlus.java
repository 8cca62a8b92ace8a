/*
 * Client entry point for the quick-menu mod. On start-up it fixes the config, texture and lang
 * folder paths under the Fabric config directory and writes default files only where none exist.
 * It then loads Settings, LocaleStore and ActionStore, and registers two key bindings: G opens the
 * menu and F4 toggles edit mode. A handler at the end of every client tick runs KeybindSimulator
 * and the ActionStore hotkeys, then checks both keys. The edit-mode flag lives in Settings and is
 * saved on every toggle.
 */
package cn.ixvemex.generated.modc04a43a3;

import cn.ixvemex.generated.modc04a43a3.config.Settings;
import cn.ixvemex.generated.modc04a43a3.data.ActionStore;
import cn.ixvemex.generated.modc04a43a3.data.LocaleStore;
import cn.ixvemex.generated.modc04a43a3.handler.KeybindSimulator;
import cn.ixvemex.generated.modc04a43a3.ui.MainMenuScreen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public final class QuickMenuPlus implements ClientModInitializer {

    public static final String MOD_ID = "mod_c04a43a3";
    /**
     * Shared JSON instance with pretty printing and HTML escaping turned off, so characters such
     * as < > = are written literally in JSON output.
     */
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * These paths stay null until onInitializeClient assigns them, so ensureFirstRunFiles and
     * anything else reading them must run after that assignment.
     */
    public static Path CONFIG_DIR;
    public static Path TEXTURE_DIR;
    public static Path LANG_DIR;

    public static class_304 openMenuKey;
    /** 编辑模式开关的静态热键（每 tick 在中立状态检测；默认 F4，可在 选项-按键绑定 改键） */
    public static class_304 editModeKey;

    @Override
    public void onInitializeClient() {
        CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("quickmenu_plus");
        TEXTURE_DIR = CONFIG_DIR.resolve("textures");
        LANG_DIR = CONFIG_DIR.resolve("lang");
        // Default files are written before the three load calls below, so on a first run the lang
        // files and README already exist when loading starts.
        ensureFirstRunFiles();

        Settings.load();
        LocaleStore.load();
        ActionStore.load();

        // Registering the binding through KeyBindingHelper lets the player rebind it; G is only
        // the default key.
        openMenuKey = new class_304("key.quickmenu_plus.open", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_G, "key.category.quickmenu_plus");
        KeyBindingHelper.registerKeyBinding(openMenuKey);

        editModeKey = new class_304("key.quickmenu_plus.toggle_edit_mode", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_F4, "key.category.quickmenu_plus");
        KeyBindingHelper.registerKeyBinding(editModeKey);

        // Runs after each client tick: the simulator and action hotkeys are ticked first, then the
        // two mod keys are checked.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            KeybindSimulator.tick();
            ActionStore.tickHotkeys(client);

            // The key is checked on every tick, but toggleMenu ignores the press while any screen
            // other than MainMenuScreen is open.
            if (openMenuKey.method_1436()) {
                toggleMenu(client);
            }

            // 静态热键：只在中立状态（没开界面）或主菜单界面打开时触发
            if (editModeKey.method_1436()
                    && (client.field_1755 == null || client.field_1755 instanceof MainMenuScreen)) {
                toggleEditMode(client);
            }
        });
    }

    /** 切换编辑模式并刷新当前屏界面 */
    public static void toggleEditMode(class_310 client) {
        // The flag is flipped and saved at once, so the new state survives a restart even if the
        // client closes right after.
        Settings.get().editModeEnabled = !Settings.get().editModeEnabled;
        Settings.save();
        // Only an open MainMenuScreen is refreshed, so the edit-only buttons appear or disappear
        // straight away.
        if (client.field_1755 instanceof MainMenuScreen menu) {
            menu.refreshLayout();
        }
        // The on/off text is passed as the argument of the edit_mode hint, so a single translation
        // key covers both states.
        client.field_1705.method_1758(
                class_2561.method_43469("hint.quickmenu_plus.edit_mode",
                        new Object[]{class_2561.method_43471(Settings.get().editModeEnabled
                                ? "hint.quickmenu_plus.edit_mode.on"
                                : "hint.quickmenu_plus.edit_mode.off")}), false);
    }

    private void toggleMenu(class_310 client) {
        // Three cases: the menu is open, so it closes; no screen is open, so the menu opens; any
        // other screen is left alone.
        if (client.field_1755 instanceof MainMenuScreen) {
            client.method_1507(null);
        } else if (client.field_1755 == null) {
            client.method_1507(new MainMenuScreen());
        }
    }

    /**
     * Any IOException stops the remaining writes and is only logged to stderr, so client start-up
     * continues even without the default files.
     */
    private static void ensureFirstRunFiles() {
        try {
            // createDirectories succeeds when a folder already exists, so repeated launches do not
            // fail here.
            Files.createDirectories(CONFIG_DIR);
            Files.createDirectories(TEXTURE_DIR);
            Files.createDirectories(LANG_DIR);

            writeIfMissing(CONFIG_DIR.resolve("README.txt"), README);
            writeIfMissing(LANG_DIR.resolve("en_us.json"),
                    "{\n"
                            + "  \"quickmenu_plus.action.home_demo\": \"Set Day Time\",\n"
                            + "  \"quickmenu_plus.action.creative_demo\": \"Creative Mode\"\n"
                            + "}\n");
            writeIfMissing(LANG_DIR.resolve("zh_cn.json"),
                    "{\n"
                            + "  \"quickmenu_plus.action.home_demo\": \"设置为白天\",\n"
                            + "  \"quickmenu_plus.action.creative_demo\": \"切换创造模式\"\n"
                            + "}\n");
            writeIfMissing(TEXTURE_DIR.resolve("把PNG贴图放进这个文件夹.txt"),
                    TEXTURE_HINT);
        } catch (IOException e) {
            System.err.println("[quickmenu_plus] 初始化配置目录失败: " + e);
        }
    }

    private static void writeIfMissing(Path path, String content) throws IOException {
        // Existing files are never overwritten, which keeps user edits to the README, lang files
        // and texture hint across launches.
        if (!Files.exists(path)) {
            // The parent folder is created again here so the helper still works for a path whose
            // folder ensureFirstRunFiles did not create beforehand.
            Files.createDirectories(path.getParent());
            Files.writeString(path, content, java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Hint text placed inside the textures folder to tell players where to put PNG icons and how
     * to rescan for them.
     */
    private static final String TEXTURE_HINT =
            "把你的 PNG 图标文件直接放在这个文件夹里（可以建子文件夹分类）。\n"
                    + "Put your PNG icon files directly in this folder (subfolders are OK).\n"
                    + "回到游戏，在“选择图标”界面点“重新扫描”即可看到它们。\n";

    /**
     * Bilingual guide to the config folder, written to README.txt once; later changes to this text
     * never reach a README that already exists.
     */
    private static final String README =
            "Quick Menu Plus 配置目录说明\n"
                    + "=====================================\n"
                    + "actions.json      : 所有快捷按钮（名字/图标/热键/动作列表）。\n"
                    + "                     删除/换位置：编辑模式下点按钮右上角小标记进编辑器，\n"
                    + "                     底部有 ◀ ▶（移动位置）和“删除按钮”（点两次确认）。\n"
                    + "settings.json     : 菜单设置（本地化开关、编辑模式、每行按钮数、菜单大小等）。\n"
                    + "textures/         : 把任意 PNG 丢进来，就能给按钮选作图标（子文件夹也可以）。\n"
                    + "                     图标还可以选“原版物品”：游戏里有什么物品就能选什么，\n"
                    + "                     物品名自动跟随游戏语言。\n"
                    + "lang/             : 按钮名字的本地化文本。每个文件对应一种语言，如 en_us.json、zh_cn.json。\n"
                    + "                     更推荐在游戏里：设置 → 本地化开启 → “编辑本地化文本”，\n"
                    + "                     选好语言、给每个按钮名填对应文本即可，保存到这个目录。\n"
                    + "                     当前语言缺翻译时自动回退 en_us；键不存在时按原文显示。\n"
                    + "编辑模式：菜单里点“编辑模式”按钮或按 F4（默认，可在 选项-按键绑定 修改）\n"
                    + "         开启后才会出现“添加行为/设置”按钮和按钮右上角的编辑标记。\n"
                    + "\n"
                    + "Quick Menu Plus (English)\n"
                    + "=====================================\n"
                    + "actions.json  : your buttons (name / icon / hotkey / actions).\n"
                    + "textures/     : drop any PNG files here to use them as button icons.\n"
                    + "lang/         : per-language display texts, e.g. en_us.json, zh_cn.json.\n"
                    + "                Easiest way: Settings -> \"Edit Translations\", pick a language,\n"
                    + "                type the text for each button name; saved into this folder.\n"
                    + "                Falls back to en_us when a translation is missing.\n"
                    + "Edit mode: press F4 (default, rebindable) or the Edit Mode button in the menu;\n"
                    + "           Add / Config buttons only appear while edit mode is ON.\n";
}
