/*
 * Lets the player pick one of three UI modes, open the layout editor, or reset stored positions or
 * styles. Every button action loads the stored UiSettings again, changes it, saves it at once with
 * saveNow, then calls refreshMarkers so the three mode labels show which mode is active. init
 * builds all widgets before render reads this.ui. render draws text and rainbow borders at the
 * same Y constants the buttons were placed with.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.ConfigData;
import cn.ixvemex.generated.mod654b0a3c.UiSettings;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class UiConfigScreen extends FeaturePage {
    /* y 坐标集中定义，init 与 render 共用 */
    private static final int Y_TITLE = 4;
    private static final int Y_DESC = 20;
    /**
     * Mode rows sit 24 px apart and each button is 18 px tall, which leaves a 6 px gap for the 2
     * px rainbow borders drawn in render.
     */
    private static final int Y_M0 = 48;
    private static final int Y_M1 = 72;
    private static final int Y_M2 = 96;
    private static final int Y_HINT = 122;
    private static final int Y_TOOLS = 142;
    private static final int Y_BACK = 168;

    /**
     * Loaded in init and reloaded by every button action; render and marker read its mode, so both
     * need init to have run first.
     */
    private UiSettings ui;
    private StyleButton wideBtn;
    private StyleButton vanillaBtn;
    private StyleButton customBtn;
    private StyleButton editorBtn;
    private StyleButton resetPosBtn;
    private StyleButton resetStyleBtn;
    private StyleButton backButton;

    public UiConfigScreen(Screen parent, ConfigData data) {
        super(parent, data);
    }

    @Override
    protected void init() {
        super.init();
        this.ui = UiSettings.load();

        int l = left();
        // Each button has a fixed mode value: 1 wide, 0 vanilla, 2 custom. refreshMarkers and
        // suffix use the same pairing, so changing a number here means changing it there too.
        wideBtn = modeButton(l, Y_M0, 1, "gui.chainminer.ui.mode.wide");
        vanillaBtn = modeButton(l, Y_M1, 0, "gui.chainminer.ui.mode.vanilla");
        customBtn = modeButton(l, Y_M2, 2, "gui.chainminer.ui.mode.custom");

        // The tool row spans the same 300 px as the mode rows: the editor button covers l to
        // l+152, position reset l+156 to l+226, and style reset l+230 to l+300.
        editorBtn = styleButton(l, Y_TOOLS, 152, "gui.chainminer.ui.editor", b -> {
            if (minecraft != null) {
                minecraft.setScreen(new UiEditorScreen(this, this.data));
            }
        });
        editorBtn.setTooltip(tip("gui.chainminer.ui.editor.tooltip"));

        resetPosBtn = styleButton(l + 156, Y_TOOLS, 70, "gui.chainminer.ui.reset_pos", b -> {
            // Reloads before changing anything, so the reset works on what is stored now rather
            // than on the value read when init ran.
            ui = UiSettings.load();
            ui.clearPositions();
            UiSettings.saveNow(ui);
            refreshMarkers();
        });
        resetPosBtn.setTooltip(tip("gui.chainminer.ui.reset_pos.tooltip"));

        resetStyleBtn = styleButton(l + 230, Y_TOOLS, 70, "gui.chainminer.ui.reset_style", b -> {
            ui = UiSettings.load();
            ui.restoreFactory();
            UiSettings.saveNow(ui);
            refreshMarkers();
        });
        resetStyleBtn.setTooltip(tip("gui.chainminer.ui.reset_style.tooltip"));

        // l + 300 - 108 lines the 108 px back button up with the right end of the 300 px rows.
        backButton = styleButton(l + 300 - 108, Y_BACK, 108, "gui.chainminer.feature_back", b -> onClose());
        backButton.setTooltip(tip("gui.chainminer.feature_back.tooltip"));

        // Must come after the three mode buttons exist, since it sets their messages.
        refreshMarkers();
    }

    private StyleButton modeButton(int x, int y, int mode, String nameKey) {
        // A mode pick changes only the mode field of freshly loaded settings, so stored positions
        // and styles stay as they are.
        StyleButton btn = styleButton(x, y, 300, nameKey, b -> {
            ui = UiSettings.load();
            ui.mode = mode;
            UiSettings.saveNow(ui);
            refreshMarkers();
        });
        btn.setTooltip(tip("gui.chainminer.ui.pick.tooltip"));
        return btn;
    }

    private StyleButton styleButton(int x, int y, int w, String key, Consumer<StyleButton> action) {
        StyleButton btn = new StyleButton(x, y, w, 18, Component.translatable(key), action);
        btn.setAlphaPct(100);
        addRenderableWidget(btn);
        return btn;
    }

    /** 三个模式按钮文案标明「当前选中」与否 */
    private void refreshMarkers() {
        wideBtn.setMessage(marker(1, "gui.chainminer.ui.mode.wide"));
        vanillaBtn.setMessage(marker(0, "gui.chainminer.ui.mode.vanilla"));
        customBtn.setMessage(marker(2, "gui.chainminer.ui.mode.custom"));
    }

    /**
     * Both keys take the translated mode name as their argument, so only the surrounding marker
     * text differs between the active mode and the others.
     */
    private Component marker(int mode, String nameKey) {
        if (ui.mode == mode) {
            return Component.translatable("gui.chainminer.ui.pick", Component.translatable(nameKey));
        }
        return Component.translatable("gui.chainminer.ui.pick_none", Component.translatable(nameKey));
    }

    /** 生效中的模式对应的 hint 键后缀 */
    private static String suffix(int mode) {
        // Any mode other than 1 or 2 falls back to the vanilla hint, including 0 and out-of-range
        // stored values; mode 7, for example, gives mode_hint.vanilla.
        switch (mode) {
            case 1: return "wide";
            case 2: return "custom";
            default: return "vanilla";
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int l = left();
        centered(g, Component.translatable("gui.chainminer.ui.title"), Y_TITLE, 0xFFFFFF);
        centered(g, Component.translatable("gui.chainminer.ui.desc1"), Y_DESC, 0xAAAAAA);
        // This description line uses a literal y of 32, which falls between Y_DESC (20) and the
        // first mode row (48).
        centered(g, Component.translatable("gui.chainminer.ui.desc2"), 32, 0xAAAAAA);
        /* 当前生效模式及其含义 */
        centered(g, Component.translatable("gui.chainminer.ui.mode_hint." + suffix(ui.mode)), Y_HINT, 0xB0E0B0);

        // Each border box is the 300 x 18 button grown by 2 px on every side: 304 x 22, starting
        // at l - 2, y - 2.
        BgRender.rainbowBorder(g, l - 2, Y_M0 - 2, 304, 22);
        BgRender.rainbowBorder(g, l - 2, Y_M1 - 2, 304, 22);
        BgRender.rainbowBorder(g, l - 2, Y_M2 - 2, 304, 22);
        /* 「编辑界面」按钮单独描边 */
        BgRender.rainbowBorder(g, l - 2, Y_TOOLS - 2, 156, 22);
    }
}
