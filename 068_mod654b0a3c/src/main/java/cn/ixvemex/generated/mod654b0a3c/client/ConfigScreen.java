/*
 * Edits a ConfigData snapshot that is taken once and kept across widget rebuilds, so pending
 * edits, the whitelist page and the add-field text survive each time the screen is rebuilt. The
 * same instance is handed to the sub-screens opened from the entry buttons. Every change goes
 * through apply(), which writes the snapshot to config, syncs it to the server and checks the
 * one-time performance warning. Whitelist edits then call refresh() to rebuild all widgets from
 * the current state. Each frame, render() compares UiSettings.stamp() with the stored stamp and
 * rebuilds on a change, so switching between the fixed layout and the rect-driven layout takes
 * effect without reopening the screen.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.BgSettings;
import cn.ixvemex.generated.mod654b0a3c.ChainDefaults;
import cn.ixvemex.generated.mod654b0a3c.ClientConfig;
import cn.ixvemex.generated.mod654b0a3c.ConfigData;
import cn.ixvemex.generated.mod654b0a3c.GiveItemPacket;
import cn.ixvemex.generated.mod654b0a3c.ModNetwork;
import cn.ixvemex.generated.mod654b0a3c.UiSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Main chain-miner config panel (300 px wide): feature toggles, range boxes, sub-screen entries,
 *  a paged whitelist and helper buttons. Every change is applied and synced to the server immediately.
 *  In the default mode (0) the fixed layout from buildWidgets() is used; in layout modes (1/2)
 *  buildLayoutWidgets() places the elements from UiSettings rects. */
public class ConfigScreen extends BgScreen {
    /**
     * Panel width in pixels; left() centres a block of this width, and the widget rows below are
     * laid out in three 96-px columns at offsets 0, 102 and 204.
     */
    private static final int PANEL = 300;

    private static final int Y_TITLE = 4;

    /**
     * The Y constants are absolute screen coordinates rather than offsets from a panel top. Most
     * rows are 24 px apart, which leaves room for an 18-px button plus spacing.
     */
    private static final int Y_SWITCH = 16;

    private static final int Y_TEMP = 40;

    private static final int Y_WHITELIST = 64;

    private static final int Y_ALL = 88;

    private static final int Y_RANGE = 112;

    private static final int Y_OUTLINE = 136;

    private static final int Y_BG = 160;

    private static final int Y_PAGER = 184;

    /**
     * Y of the first whitelist text row; with ROWS = 4 and ROW_H = 10 the list occupies Y 200 to
     * 240, above the Y_LOOKING line at 246.
     */
    private static final int Y_LIST = 200;

    private static final int ROWS = 4;

    private static final int ROW_H = 10;

    private static final int Y_LOOKING = 246;

    private static final int Y_ADD = 258;

    private static final int Y_TOOLS = 280;

    private static final int Y_DONE = 302;

    // label X of the four range columns
    private static final int[] LABEL_X = {0, 76, 152, 228};

    // number box X of the four range columns
    private static final int[] BOX_X = {30, 106, 182, 258};

    /**
     * Thresholds for warnPerformanceOnce(): any range above 16 or a max block count above 64
     * triggers the chat warning. For example, rangeY = 17 triggers it, and rangeY = 16 does not.
     */
    private static final int PERF_RANGE = 16;

    private static final int PERF_MAX = 64;

    /**
     * ARGB value with alpha 0x60, drawn behind the whitelist rows; the label and text colours
     * below are plain RGB.
     */
    private static final int COL_BG = 0x60202020;

    private static final int COL_LABEL = 0xE0E0E0;

    private static final int COL_HINT = 0xAAAAAA;

    private static final int COL_DIM = 0x808080;

    private static final int COL_ENTRY = 0xB0E0B0;

    private static final int COL_LOOKING = 0x90C0F0;

    private static final int COL_TITLE = 0xFFFFFF;

    /**
     * Block id the player was aiming at when the screen was opened. It may be null, in which case
     * the add-looking button is disabled and the "aiming none" hint is drawn.
     */
    private final String lookingBlock;

    /**
     * Filled only on the first init(); later rebuilds reuse it so unsaved edits are not replaced
     * by a fresh snapshot.
     */
    private ConfigData data;

    /**
     * Zero-based whitelist page; it is kept across rebuilds and clamped after deletions so it
     * never points past the last page.
     */
    private int page = 0;

    /**
     * Mirrors the add field's text, because the EditBox is recreated on every rebuild and would
     * otherwise lose what was typed.
     */
    private String addText = "";

    // live-updated labels
    private Button bgBtn;

    private Button plantBtn;

    private Button areaBtn;

    private Button outlineBtn;

    private Button uiBtn;

    // Active mode resolved at each init (0 default / 1 and 2 layout modes); a changed stamp triggers a rebuild.
    private int layoutMode = 0;

    /**
     * -1 differs from any stamp read in init(), and init() overwrites it immediately.
     */
    private int layoutStamp = -1;

    // widget-id -> resolved rect (layout mode)
    private final Map<String, int[]> layoutRects = new HashMap<>();

    // range-id -> rect of the embedded number box (layout mode), for the fade overlay
    private final Map<String, int[]> rangeBoxRects = new HashMap<>();

    // widget-id -> StyleButton (layout mode) so labels can be updated live
    private final Map<String, StyleButton> layoutBtns = new HashMap<>();

    public ConfigScreen(String lookingBlock) {
        // An empty title is passed because the title is drawn manually in render().
        super(Component.empty());
        this.lookingBlock = lookingBlock;
    }

    @Override
    protected void init() {
        super.init();
        // Skipping the snapshot when data already exists keeps rebuilds, including returns from
        // sub-screens, working on the same edited instance.
        if (data == null) data = ConfigData.snapshot();
        // Mode and stamp are read together so render() does not trigger a second rebuild for the
        // same settings change.
        layoutMode = UiSettings.load().mode;
        layoutStamp = UiSettings.stamp();
        if (layoutMode == 0) buildWidgets(); else buildLayoutWidgets();
    }

    private int left() {
        // Centres the panel; on an 854-px-wide screen this gives (854 - 300) / 2 = 277. A window
        // narrower than 300 px yields a negative left edge.
        return (this.width - PANEL) / 2;
    }

    /**
     * Builds the shared on/off argument that is inserted into toggle and entry labels: green when
     * on, red when off.
     */
    private static Component onOff(boolean v) {
        return Component.translatable(v ? "gui.chainminer.on" : "gui.chainminer.off")
                .withStyle(v ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    /**
     * Builds a tooltip from a translation key.
     *
     * @param key  translation key
     * @param args optional translation arguments
     */
    private static Tooltip tip(String key, Object... args) {
        // The varargs are passed straight through as translation arguments, for example the key
        // name inserted into the enable tooltip.
        return Tooltip.create(Component.translatable(key, args));
    }

    private void buildWidgets() {
        final int l = left();

        // system switches row
        Component toggleKey = ClientSetup.TOGGLE_CHAIN.getTranslatedKeyMessage();
        // Each toggle reads and writes one ConfigData field through the getter/setter pair, so
        // addToggle stays independent of which field it controls.
        Button enable = addToggle(l, Y_SWITCH, 96, "gui.chainminer.enable",
                () -> data.enable, v -> data.enable = v);
        enable.setTooltip(tip("gui.chainminer.enable.tooltip", toggleKey));
        Button noDura = addToggle(l + 102, Y_SWITCH, 96, "gui.chainminer.no_durability",
                () -> data.noDurability, v -> data.noDurability = v);
        noDura.setTooltip(tip("gui.chainminer.no_durability.tooltip"));
        Button warn = addToggle(l + 204, Y_SWITCH, 96, "gui.chainminer.warn_tool",
                () -> data.warnTool, v -> data.warnTool = v);
        warn.setTooltip(tip("gui.chainminer.warn_tool.tooltip"));

        // temp chain / idle warning / direct inventory row
        Button temp = addToggle(l, Y_TEMP, 96, "gui.chainminer.temp_chain",
                () -> data.tempChain, v -> data.tempChain = v);
        temp.setTooltip(tip("gui.chainminer.temp_chain.tooltip"));
        Button idle = addToggle(l + 102, Y_TEMP, 96, "gui.chainminer.idle_warn",
                () -> data.idleWarn, v -> data.idleWarn = v);
        idle.setTooltip(tip("gui.chainminer.idle_warn.tooltip"));
        Button direct = addToggle(l + 204, Y_TEMP, 96, "gui.chainminer.direct_inventory",
                () -> data.directInventory, v -> data.directInventory = v);
        direct.setTooltip(tip("gui.chainminer.direct_inventory.tooltip"));

        // whitelist / all blocks toggles
        Button white = addToggle(l, Y_WHITELIST, 120, "gui.chainminer.whitelist", () -> data.whitelistOn, v -> data.whitelistOn = v);
        white.setTooltip(tip("gui.chainminer.whitelist.tooltip"));
        Button allBlocks = addToggle(l, Y_ALL, 120, "gui.chainminer.all_blocks", () -> data.allBlocks, v -> data.allBlocks = v);
        allBlocks.setTooltip(tip("gui.chainminer.all_blocks.tooltip"));

        // range X / Z / Y and max blocks
        EditBox rw = numberBox(l + BOX_X[0], Y_RANGE, data.rangeX, v -> data.rangeX = v, tip("gui.chainminer.range_x.tooltip"));
        EditBox rd = numberBox(l + BOX_X[1], Y_RANGE, data.rangeZ, v -> data.rangeZ = v, tip("gui.chainminer.range_z.tooltip"));
        EditBox rh = numberBox(l + BOX_X[2], Y_RANGE, data.rangeY, v -> data.rangeY = v, tip("gui.chainminer.range_y.tooltip"));
        EditBox mx = numberBox(l + BOX_X[3], Y_RANGE, data.maxBlocks, v -> data.maxBlocks = v, tip("gui.chainminer.max.tooltip"));

        // outline row: rainbow toggle + outline / UI entries
        Button rainbow = addToggle(l, Y_OUTLINE, 96, "gui.chainminer.rainbow_outline",
                () -> data.rainbowOutline, v -> data.rainbowOutline = v);
        rainbow.setTooltip(tip("gui.chainminer.rainbow_outline.tooltip"));
        // Entry buttons are kept in fields so renderVanillaDecor can rewrite their labels every
        // frame after a sub-screen changes the settings they show.
        outlineBtn = Button.builder(outlineEntry(), b -> {
                    if (minecraft != null) minecraft.setScreen(new OutlineConfigScreen(this, data));
                }).bounds(l + 102, Y_OUTLINE, 96, 18).build();
        outlineBtn.setTooltip(tip("gui.chainminer.outline_entry.tooltip"));
        addRenderableWidget(outlineBtn);

        uiBtn = Button.builder(UiElements.entryMessage("ui_entry", data), b -> {
            if (minecraft != null) minecraft.setScreen(new UiConfigScreen(this, data));
        }).bounds(l + 204, Y_OUTLINE, 96, 18).build();
        uiBtn.setTooltip(tip("gui.chainminer.ui_entry.tooltip"));
        addRenderableWidget(uiBtn);

        // background entry: opens the background settings screen
        bgBtn = Button.builder(bgLabel(), b -> {
                    // Unlike the other entries, the background screen receives only this screen as
                    // its parent and not the ConfigData snapshot; its label is read from
                    // BgSettings.load().
                    if (minecraft != null) minecraft.setScreen(new BackgroundScreen(this));
                }).bounds(l, Y_BG, 96, 18).build();
        bgBtn.setTooltip(tip("gui.chainminer.bg_entry.tooltip"));
        addRenderableWidget(bgBtn);

        // plant entry: opens the replant settings screen
        plantBtn = Button.builder(
                Component.translatable("gui.chainminer.plant_entry", onOff(data.plantEnable)),
                b -> { if (minecraft != null) minecraft.setScreen(new PlantConfigScreen(this, data)); })
                .bounds(l + 102, Y_BG, 96, 18).build();
        plantBtn.setTooltip(tip("gui.chainminer.plant_entry.tooltip"));
        addRenderableWidget(plantBtn);

        // area entry: opens the area-mine settings screen
        areaBtn = Button.builder(
                Component.translatable("gui.chainminer.area_entry", onOff(data.areaEnable)),
                b -> { if (minecraft != null) minecraft.setScreen(new AreaMineConfigScreen(this, data)); })
                .bounds(l + 204, Y_BG, 96, 18).build();
        areaBtn.setTooltip(tip("gui.chainminer.area_entry.tooltip"));
        addRenderableWidget(areaBtn);

        // The toggles and number boxes are built earlier but registered here, after the entry
        // buttons, so they come later in the widget list that the screen draws in order.
        addRenderableWidget(enable);
        addRenderableWidget(noDura);
        addRenderableWidget(warn);
        addRenderableWidget(temp);
        addRenderableWidget(idle);
        addRenderableWidget(direct);
        addRenderableWidget(white);
        addRenderableWidget(allBlocks);
        addRenderableWidget(rw);
        addRenderableWidget(rd);
        addRenderableWidget(rh);
        addRenderableWidget(mx);
        addRenderableWidget(rainbow);

        // The whitelist, add, tools and done controls are shared with layout mode and are always
        // placed at the fixed Y constants.
        buildBottomBlock(l);
    }

    /**
     * Layout mode: places every element from its UiSettings rect. In the layout editor (mode 2)
     * a restore-defaults button is added.
     */
    private void buildLayoutWidgets() {
        final int l = left();
        // The three maps are cleared first because this method runs again on every rebuild and
        // stale rects or buttons would otherwise linger.
        UiSettings ui = UiSettings.load();
        layoutRects.clear();
        rangeBoxRects.clear();
        layoutBtns.clear();
        for (UiElements.Def d : UiElements.ALL) {
            // Each element's rect is an {x, y, width, height} array resolved from the UI settings,
            // the current mode and the screen size.
            int[] r = UiElements.rect(d, ui, layoutMode, this.width, this.height);
            layoutRects.put(d.id, r);
            float alphaF = UiSettings.alphaFrac(ui.alphaOf(d.id));
            switch (d.kind) {
                case TOGGLE -> {
                    StyleButton btn = new StyleButton(r[0], r[1], r[2], r[3],
                            UiElements.message(d, data), b -> {
                        // Same flip, relabel and apply sequence as addToggle, but keyed by element
                        // id through UiElements instead of a getter/setter pair.
                        boolean next = !UiElements.getter(data, d.id);
                        UiElements.setter(data, d.id, next);
                        b.setMessage(UiElements.message(d, data));
                        apply();
                    });
                    // The alpha fraction is turned into a whole percentage, for example 0.5
                    // becomes 50, before the button's alpha is set.
                    btn.setAlphaPct(UiSettings.clampPct((int) (alphaF * 100)));
                    // Only the enable toggle gets the chain-toggle key name as a tooltip argument;
                    // every other toggle uses its own key plus ".tooltip".
                    btn.setTooltip(tip(d.id.equals("enable") ? "gui.chainminer.enable.tooltip"
                            : d.key + ".tooltip",
                            d.id.equals("enable") ? ClientSetup.TOGGLE_CHAIN.getTranslatedKeyMessage() : null));
                    layoutBtns.put(d.id, btn);
                    addRenderableWidget(btn);
                }
                case RANGE -> {
                    // label is drawn separately in renderLayoutDecor, the box sits to its right
                    int lw = UiElements.labelWidth(font, d, r[2]);
                    // The label takes the left part of the rect and the box fills the rest, at
                    // least 14 px wide. Its height is clamped to 12..20 and centred vertically.
                    // For example, rect {10, 50, 80, 24} with label width 30 gives box {40, 52,
                    // 50, 20}.
                    int boxX = r[0] + lw;
                    int boxW = Math.max(14, r[2] - lw);
                    int boxH = Math.max(12, Math.min(20, r[3]));
                    int boxY = r[1] + (r[3] - boxH) / 2;
                    // Stored so renderLayoutDecor can draw the fade overlay exactly over the box.
                    rangeBoxRects.put(d.id, new int[]{boxX, boxY, boxW, boxH});
                    EditBox box = numberBox(boxX, boxY, boxW, boxH, valueOfRange(d.id),
                            v -> setRange(d.id, v), tip(d.key + ".tooltip"));
                    addRenderableWidget(box);
                }
                default -> {
                    StyleButton btn = new StyleButton(r[0], r[1], r[2], r[3],
                            UiElements.entryMessage(d.id, data), b -> openEntry(d.id));
                    btn.setAlphaPct(UiSettings.clampPct((int) (alphaF * 100)));
                    btn.setTooltip(tip(d.id.equals("ui_entry") ? "gui.chainminer.ui_entry.tooltip"
                            : d.key + ".tooltip"));
                    layoutBtns.put(d.id, btn);
                    addRenderableWidget(btn);
                }
            }
        }
        // The shared bottom block receives the centred left edge, not a layout rect, so it stays
        // in its fixed place in every mode.
        buildBottomBlock(l);
        // Mode 2 is the layout editor; only there a restore-defaults button is placed in the
        // screen's top-left corner, independent of the panel.
        if (layoutMode == 2) {
            Button restore = Button.builder(Component.translatable("gui.chainminer.ui_restore"), b -> {
                UiSettings ui0 = UiSettings.load();
                ui0.restoreFactory();
                // The restore is saved at once; this handler does not rebuild the screen, so any
                // reflow comes from render() noticing a changed UiSettings.stamp().
                UiSettings.saveNow(ui0);
                if (minecraft != null && minecraft.player != null) {
                    minecraft.player.displayClientMessage(Component.translatable("msg.chainminer.ui_restored")
                            .withStyle(ChatFormatting.GREEN), false);
                }
            }).bounds(4, 2, 78, 14).build();
            restore.setTooltip(tip("gui.chainminer.ui_restore.tooltip"));
            addRenderableWidget(restore);
        }
    }

    private void openEntry(String id) {
        // Without a client instance there is no screen to switch to, so the click does nothing.
        if (minecraft == null) return;
        switch (id) {
            case "outline_entry" -> minecraft.setScreen(new OutlineConfigScreen(this, data));
            case "ui_entry" -> minecraft.setScreen(new UiConfigScreen(this, data));
            case "bg_entry" -> minecraft.setScreen(new BackgroundScreen(this));
            case "plant_entry" -> minecraft.setScreen(new PlantConfigScreen(this, data));
            case "area_entry" -> minecraft.setScreen(new AreaMineConfigScreen(this, data));
            // Ids that match no entry are ignored.
            default -> {
            }
        }
    }

    private int valueOfRange(String id) {
        // Any id other than the three listed, including "range_x", maps to rangeX. setRange below
        // uses the same mapping, so reads and writes stay paired.
        return switch (id) {
            case "range_z" -> data.rangeZ;
            case "range_y" -> data.rangeY;
            case "range_max" -> data.maxBlocks;
            default -> data.rangeX;
        };
    }

    private void setRange(String id, int v) {
        switch (id) {
            case "range_z" -> data.rangeZ = v;
            case "range_y" -> data.rangeY = v;
            case "range_max" -> data.maxBlocks = v;
            default -> data.rangeX = v;
        }
    }

    /**
     * Lower block shared by both modes: page navigation, per-row delete buttons, the add field,
     * import/clear and give-item buttons, and the done button.
     */
    private void buildBottomBlock(int l) {
        // page navigation
        Button prev = Button.builder(Component.literal("<"), b -> {
            // The guard repeats the active flag because the handler runs on the old page value
            // until refresh() rebuilds the buttons.
            if (page > 0) {
                page--;
                refresh();
            }
        }).bounds(l + 208, Y_PAGER, 20, 12).build();
        // The active flags are computed at build time; each page change rebuilds the widgets, so
        // they stay current.
        prev.active = page > 0;
        prev.setTooltip(tip("gui.chainminer.prev_page.tooltip"));
        Button next = Button.builder(Component.literal(">"), b -> {
            // A next page exists only if items remain beyond this page. For example, with 4
            // entries on page 0, 4 < 4 is false; with 5 entries it is true.
            if ((page + 1) * ROWS < data.whitelist.size()) {
                page++;
                refresh();
            }
        }).bounds(l + 230, Y_PAGER, 20, 12).build();
        next.active = (page + 1) * ROWS < data.whitelist.size();
        next.setTooltip(tip("gui.chainminer.next_page.tooltip"));
        addRenderableWidget(prev);
        addRenderableWidget(next);

        // delete buttons for the visible rows
        int size = data.whitelist.size();
        for (int i = 0; i < ROWS; i++) {
            // Maps the visible row to a list index. For example, page 1 row 2 is index 6, and rows
            // past the list end get no delete button.
            int idx = page * ROWS + i;
            if (idx < size) {
                // Captures the index at build time; this is valid because every deletion rebuilds
                // the buttons before another click can use a stale index.
                final int target = idx;
                Button del = Button.builder(Component.literal("x"), b -> {
                    data.whitelist.remove(target);
                    int pages = maxPages();
                    // Clamps the page after removal. For example, with 5 entries on page 1 showing
                    // only index 4, deleting it leaves 4 entries, maxPages() returns 1, and page
                    // becomes 0.
                    if (page >= pages) page = pages - 1;
                    apply();
                    refresh();
                }).bounds(l + 283, listTextY(i) - 1, 12, 10).build();
                del.setTooltip(tip("gui.chainminer.delete.tooltip", data.whitelist.get(target)));
                addRenderableWidget(del);
            }
        }

        // add field + add / add-looking buttons
        EditBox addBox = new EditBox(this.font, l, Y_ADD, 148, 18, Component.translatable("gui.chainminer.add_box"));
        // Restores the text typed before the last rebuild; the responder keeps addText current on
        // every keystroke.
        addBox.setValue(addText);
        addBox.setHint(Component.translatable("gui.chainminer.add_hint"));
        addBox.setResponder(s -> addText = s);
        Button addBtn = Button.builder(Component.translatable("gui.chainminer.add"), b -> tryAdd(addText))
                .bounds(l + 152, Y_ADD, 40, 18).build();
        addBtn.setTooltip(tip("gui.chainminer.add.tooltip"));
        Button addLookBtn = Button.builder(Component.translatable("gui.chainminer.add_looking"), b -> {
            // The null check repeats the disabled state set below.
            if (lookingBlock != null) tryAdd(lookingBlock);
        }).bounds(l + 196, Y_ADD, 104, 18).build();
        addLookBtn.active = lookingBlock != null;
        addLookBtn.setTooltip(tip("gui.chainminer.add_looking.tooltip"));
        addRenderableWidget(addBox);
        addRenderableWidget(addBtn);
        addRenderableWidget(addLookBtn);

        // import/clear + give-item buttons
        Button importBtn = Button.builder(Component.translatable("gui.chainminer.import_default"), b -> {
            // Merges the default ids into the list, skipping ones already present, so repeated
            // imports add no duplicates; existing entries keep their order.
            for (String id : ChainDefaults.collectImportIds()) {
                if (!data.whitelist.contains(id)) data.whitelist.add(id);
            }
            apply();
            refresh();
        }).bounds(l, Y_TOOLS, 70, 18).build();
        importBtn.setTooltip(tip("gui.chainminer.import_default.tooltip"));
        Button clearBtn = Button.builder(Component.translatable("gui.chainminer.clear"), b -> {
            // Clearing resets the page to 0 directly, since no other page can exist afterwards.
            data.whitelist.clear();
            page = 0;
            apply();
            refresh();
        }).bounds(l + 74, Y_TOOLS, 70, 18).build();
        clearBtn.setTooltip(tip("gui.chainminer.clear.tooltip"));
        Button shulkerBtn = Button.builder(Component.translatable("gui.chainminer.give_shulker"),
                b -> give("shulker_box")).bounds(l + 148, Y_TOOLS, 74, 18).build();
        shulkerBtn.setTooltip(tip("gui.chainminer.give_shulker.tooltip"));
        Button torchBtn = Button.builder(Component.translatable("gui.chainminer.give_torch"),
                b -> give("torch")).bounds(l + 226, Y_TOOLS, 74, 18).build();
        torchBtn.setTooltip(tip("gui.chainminer.give_torch.tooltip"));
        addRenderableWidget(importBtn);
        addRenderableWidget(clearBtn);
        addRenderableWidget(shulkerBtn);
        addRenderableWidget(torchBtn);

        // done (right-aligned)
        Button done = Button.builder(Component.translatable("gui.chainminer.done"), b -> onClose())
                .bounds(l + 226, Y_DONE, 74, 18).build();
        done.setTooltip(tip("gui.chainminer.done.tooltip"));
        addRenderableWidget(done);
    }

    /** Toggle button: clicking flips the supplied value through the setter, refreshes the label, applies. */
    private Button addToggle(int x, int y, int w, String key,
                             Supplier<Boolean> getter, Consumer<Boolean> setter) {
        // The one-element array lets the click callback reach the button that build() returns only
        // after the callback has been created; it is filled right after build().
        final Button[] holder = new Button[1];
        Button btn = Button.builder(Component.translatable(key, onOff(getter.get())), b -> {
            // Reads the current value rather than a captured one, so the toggle stays correct if
            // the same field is changed elsewhere, such as through a sub-screen sharing the
            // snapshot.
            boolean next = !getter.get();
            setter.accept(next);
            holder[0].setMessage(Component.translatable(key, onOff(next)));
            apply();
        }).bounds(x, y, w, 18).build();
        holder[0] = btn;
        return btn;
    }

    /** Compact numeric EditBox (range / max). */
    private EditBox numberBox(int x, int y, int value, IntConsumer setter, Tooltip tooltip) {
        return numberBox(x, y, 30, 18, value, setter, tooltip);
    }

    /** Numeric EditBox sized w×h; the height is kept within 12..20. Values are clamped to 1..512. */
    private EditBox numberBox(int x, int y, int w, int h, int value, IntConsumer setter, Tooltip tooltip) {
        // The height is clamped to 12..20: a requested 30 becomes 20, and 8 becomes 12.
        EditBox box = new EditBox(this.font, x, y, w, Math.max(12, Math.min(20, h)), Component.literal("num"));
        box.setValue(Integer.toString(value));
        // At most three characters, so typed values reach at most 999 before the 512 clamp.
        box.setMaxLength(3);
        box.setTooltip(tooltip);
        box.setResponder(s -> {
            try {
                // Each keystroke that parses to a positive number is stored and applied at once,
                // so typing "12" applies 1 and then 12. Values above 512 are stored as 512 while
                // the box keeps showing what was typed. Zero, negative numbers and empty text
                // leave the stored value unchanged.
                int v = Integer.parseInt(s);
                if (v >= 1) {
                    setter.accept(Math.min(v, 512));
                    apply();
                }
            } catch (NumberFormatException ignored) {
                // partial input while typing
            }
        });
        return box;
    }

    private void tryAdd(String raw) {
        if (raw == null) return;
        // Normalises input, so " Minecraft:Stone " becomes "minecraft:stone"; ids are stored as
        // typed after this step, without a namespace being added.
        String id = raw.trim().toLowerCase(Locale.ROOT);
        // Empty or unparseable ids are dropped silently, and duplicates below are ignored without
        // feedback.
        if (id.isEmpty() || ResourceLocation.tryParse(id) == null) return;
        if (!data.whitelist.contains(id)) {
            data.whitelist.add(id);
            apply();
            refresh();
        }
    }

    private void give(String kind) {
        // Asks the server to give the named item; any exception while sending is discarded and the
        // screen stays open.
        try {
            ModNetwork.sendToServer(new GiveItemPacket(kind));
        } catch (Exception ignored) {
        }
    }

    private void apply() {
        // Order matters here: the local config is written first, then the snapshot is sent to the
        // server, and only then are the values checked for the performance warning.
        data.applyToConfig();
        ModNetwork.syncToServer(data);
        warnPerformanceOnce();
    }

    /** Shows a one-time chat warning when a range or the max block count exceeds the performance limits. */
    private void warnPerformanceOnce() {
        // PERF_WARNED is a persisted client config flag, so the warning appears once in total, not
        // once per screen.
        if (ClientConfig.PERF_WARNED.get()) return;
        if (data.rangeX > PERF_RANGE || data.rangeZ > PERF_RANGE || data.rangeY > PERF_RANGE
                || data.maxBlocks > PERF_MAX) {
            ClientConfig.PERF_WARNED.set(true);
            // The flag is saved immediately only when the config spec is loaded.
            if (ClientConfig.SPEC.isLoaded()) ClientConfig.SPEC.save();
            // Falls back to the global client instance in case this screen's reference has not
            // been set.
            if (minecraft == null) minecraft = Minecraft.getInstance();
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.displayClientMessage(Component.translatable("msg.chainminer.perf_warning")
                        .withStyle(ChatFormatting.YELLOW), false);
            }
        }
    }

    /** Outline entry label, live with the current thickness. */
    private Component outlineEntry() {
        return Component.translatable("gui.chainminer.outline_entry", data.outlineThickness);
    }

    /** Background entry label, live with the current background preset/mode. */
    private Component bgLabel() {
        // Settings are loaded on each call; since renderVanillaDecor calls this every frame, the
        // label follows changes made in the background screen.
        BgSettings bg = BgSettings.load();
        String mode;
        // When the preset is off the label shows "off" whatever the mode is; otherwise mode 1 is
        // rainbow, 2 colour, 3 image, and any other value transparent.
        if (!bg.presetOn) {
            mode = "gui.chainminer.bg_short_off";
        } else {
            mode = switch (bg.mode) {
                case 1 -> "gui.chainminer.bg_short_rainbow";
                case 2 -> "gui.chainminer.bg_short_color";
                case 3 -> "gui.chainminer.bg_short_image";
                default -> "gui.chainminer.bg_short_transparent";
            };
        }
        return Component.translatable("gui.chainminer.bg_entry", Component.translatable(mode));
    }

    private void refresh() {
        // The standard screen rebuild clears every widget and runs init() again, which is why all
        // state that must survive lives in fields rather than in the widgets.
        rebuildWidgets();
    }

    /** Total pages for the 4-row whitelist list (always >= 1). */
    private int maxPages() {
        // Ceiling division with a floor of 1: 0 entries give 1 page, 4 give 1, and 9 give 3.
        return Math.max(1, (int) Math.ceil(data.whitelist.size() / (double) ROWS));
    }

    /** Text Y for whitelist row {@code row}. */
    private static int listTextY(int row) {
        // Row 3 gives 200 + 3 * 10 = 230, which is also used to place the matching delete button.
        return Y_LIST + row * ROW_H;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int l = left();
        // faint panel backing for the whitelist rows
        g.fill(l - 2, Y_LIST - 2, l + PANEL - 2, Y_LIST + ROWS * ROW_H, COL_BG);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // live reflow when the mode is switched in the layout editor
        if (layoutStamp != UiSettings.stamp()) {
            layoutStamp = UiSettings.stamp();
            layoutMode = UiSettings.load().mode;
            rebuildWidgets();
        }
        super.render(g, mouseX, mouseY, partialTick);
        int l = left();
        // Centred on the panel midpoint, l + 150.
        g.drawCenteredString(this.font, Component.translatable("gui.chainminer.title"), l + PANEL / 2, Y_TITLE, COL_TITLE);

        if (layoutMode == 0) {
            renderVanillaDecor(g, l);
        } else {
            renderLayoutDecor(g, l);
        }

        // whitelist list
        List<String> wl = data.whitelist;
        // Page numbers are shown one-based; maxPages() keeps the total at least 1 even when the
        // list is empty.
        g.drawString(this.font,
                Component.translatable("gui.chainminer.list", page + 1, maxPages(), wl.size()),
                l, Y_PAGER + 3, COL_LABEL);
        for (int i = 0; i < ROWS; i++) {
            int idx = page * ROWS + i;
            if (idx < wl.size()) {
                // Draws the same page slice that buildBottomBlock gave delete buttons, so each
                // entry lines up with its "x".
                g.drawString(this.font, wl.get(idx), l + 4, listTextY(i), COL_ENTRY);
            }
        }

        // looking-at + hotkey hints
        if (lookingBlock != null) {
            g.drawString(this.font, Component.translatable("gui.chainminer.aiming", lookingBlock), l, Y_LOOKING, COL_LOOKING);
        } else {
            g.drawString(this.font, Component.translatable("gui.chainminer.aiming_none"), l, Y_LOOKING, COL_DIM);
        }
        // Drawn at Y_DONE + 6, level with the done button's text, because both hints sit on that
        // bottom row.
        g.drawString(this.font,
                Component.translatable("gui.chainminer.hotkeys",
                        ClientSetup.OPEN_CONFIG.getTranslatedKeyMessage(),
                        ClientSetup.TOGGLE_CHAIN.getTranslatedKeyMessage()),
                l, Y_DONE + 6, COL_DIM);
    }

    /** Default-layout decorations: hints, range labels, live entry labels and rainbow borders. */
    private void renderVanillaDecor(GuiGraphics g, int l) {
        drawRight(g, Component.translatable("gui.chainminer.whitelist.hint"), l + PANEL, Y_WHITELIST + 6, COL_HINT);
        drawRight(g, Component.translatable("gui.chainminer.all_blocks.hint"), l + PANEL, Y_ALL + 6, COL_HINT);
        g.drawString(this.font, Component.translatable("gui.chainminer.range_x"), l + LABEL_X[0], Y_RANGE + 6, COL_LABEL);
        g.drawString(this.font, Component.translatable("gui.chainminer.range_z"), l + LABEL_X[1], Y_RANGE + 6, COL_LABEL);
        g.drawString(this.font, Component.translatable("gui.chainminer.range_y"), l + LABEL_X[2], Y_RANGE + 6, COL_LABEL);
        g.drawString(this.font, Component.translatable("gui.chainminer.max"), l + LABEL_X[3], Y_RANGE + 6, COL_LABEL);
        // Labels are reassigned every frame so that changes made in sub-screens sharing the
        // snapshot or settings show up at once.
        if (bgBtn != null) bgBtn.setMessage(bgLabel());
        if (plantBtn != null)
            plantBtn.setMessage(Component.translatable("gui.chainminer.plant_entry", onOff(data.plantEnable)));
        if (areaBtn != null)
            areaBtn.setMessage(Component.translatable("gui.chainminer.area_entry", onOff(data.areaEnable)));
        if (outlineBtn != null) outlineBtn.setMessage(outlineEntry());
        if (uiBtn != null) uiBtn.setMessage(UiElements.entryMessage("ui_entry", data));
        // The border rects are the widget bounds grown by 2 px on each side. For example, a 96 x
        // 18 toggle gets a 100 x 22 frame, and a 30-px range box gets 34.
        BgRender.rainbowBorder(g, l - 2, Y_SWITCH - 2, 100, 22);               // enable toggle
        BgRender.rainbowBorder(g, l - 2, Y_TEMP - 2, 100, 22);                 // temp chain toggle
        BgRender.rainbowBorder(g, l - 2, Y_WHITELIST - 2, 124, 22);            // whitelist toggle
        BgRender.rainbowBorder(g, l - 2, Y_ALL - 2, 124, 22);                  // all blocks toggle
        BgRender.rainbowBorder(g, l + BOX_X[0] - 2, Y_RANGE - 2, 34, 22);      // range X box
        BgRender.rainbowBorder(g, l + BOX_X[1] - 2, Y_RANGE - 2, 34, 22);      // range Z box
        BgRender.rainbowBorder(g, l + BOX_X[2] - 2, Y_RANGE - 2, 34, 22);      // range Y box
        BgRender.rainbowBorder(g, l + BOX_X[3] - 2, Y_RANGE - 2, 34, 22);      // max box
        BgRender.rainbowBorder(g, l - 2, Y_BG - 2, 100, 22);                   // background entry
        BgRender.rainbowBorder(g, l + 102 - 2, Y_BG - 2, 100, 22);             // plant entry
        BgRender.rainbowBorder(g, l + 204 - 2, Y_BG - 2, 100, 22);             // area entry
        BgRender.rainbowBorder(g, l + 102 - 2, Y_OUTLINE - 2, 100, 22);        // outline entry
        BgRender.rainbowBorder(g, l + 204 - 2, Y_OUTLINE - 2, 100, 22);        // UI entry
    }

    /** Layout-mode decorations: live button labels, range labels with alpha tint and fade overlay,
     *  and rainbow borders on important elements. */
    private void renderLayoutDecor(GuiGraphics g, int l) {
        UiSettings ui = UiSettings.load();
        for (UiElements.Def d : UiElements.ALL) {
            // Elements without a rect from the last build are skipped, so a frame drawn before a
            // rebuild completes does not fail.
            int[] r = layoutRects.get(d.id);
            if (r == null) continue;
            // live labels on the buttons
            StyleButton b = layoutBtns.get(d.id);
            if (b != null) b.setMessage(UiElements.message(d, data));
            float alphaF = UiSettings.alphaFrac(ui.alphaOf(d.id));
            if (d.kind == UiElements.Kind.RANGE) {
                // label drawn separately with alpha tint
                int labelY = r[1] + Math.max(1, (r[3] - 10) / 2);
                // The alpha byte comes from UiDraw.mulAlpha applied to 0xE0 with the element's
                // alpha fraction, and is combined with the light-grey RGB.
                int color = (UiDraw.mulAlpha(0xE0, alphaF) << 24) | 0xE0E0E0;
                g.drawString(this.font, Component.translatable(d.key), r[0], labelY, color);
                int[] box = rangeBoxRects.get(d.id);
                if (box != null) {
                    UiDraw.fadeOverlay(g, box[0], box[1], box[2], box[3], alphaF);
                }
            }
            if (d.important) {
                // Important elements get a frame 2 px larger on every side of their resolved rect.
                BgRender.rainbowBorder(g, r[0] - 2, r[1] - 2, r[2] + 4, r[3] + 4);
            }
        }
    }

    private void drawRight(GuiGraphics g, Component text, int right, int y, int color) {
        // Right-aligns by starting the text one text-width left of the right edge.
        g.drawString(this.font, text, right - this.font.width(text), y, color);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening this screen does not pause a single-player game.
        return false;
    }
}
