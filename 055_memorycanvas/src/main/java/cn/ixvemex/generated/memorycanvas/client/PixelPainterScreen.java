/*
 * Implements a 16×16 pixel painting screen with a shape mask, a saturation/value square, a hue
 * bar, a transparent target and a shared list of recently used colors. The constructor loads any
 * existing pixels and the mask for the target key. method_25426 computes the layout and adds the
 * buttons. The click and drag overrides route each press to a board cell, a recent slot, the
 * square, the bar or the transparent target. Painting writes selectedColor into the row-major
 * pixels array and sets dirty, while picking updates hue, selSat, selVal and selTransparent, from
 * which selectedColor is derived. With two or more faces from memoryCanvas$setFaces, switching
 * faces first uploads unsaved edits and then reloads the board, confirm uploads the current face,
 * and method_25419 attempts to send a PaintClosePayload for targetKey.
 */
package cn.ixvemex.generated.memorycanvas.client;

import cn.ixvemex.generated.memorycanvas.PaintClosePayload;
import cn.ixvemex.generated.memorycanvas.PaintRequestPayload;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.slf4j.LoggerFactory;

/**
 * 记忆画布的像素绘制 GUI。
 */
public final class PixelPainterScreen extends class_437 {
    /**
     * Side of the board in cells; every pixel index in this class is y * GRID + x, so the valid
     * range is 0..255.
     */
    private static final int GRID = 16;
    private static final int OUT = 16;
    private static final int CELL = 12;
    /**
     * 16 cells × 12 px = 192 px, used for layout, hit tests and drawing.
     */
    private static final int BOARD_W = GRID * CELL;
    private static final int DISABLED_CELL = 0xFF232323;

    /** 饱和度/明度方块边长（px）。 */
    private static final int SV = 96;
    /** 最近使用颜色：5 行 × 10 列 = 50 格（新色插队首位，超出最旧的丢弃）。 */
    private static final int RECENT_ROWS = 5;
    private static final int RECENT_COLS = 10;
    /**
     * 5 × 10 = 50 entries; rememberRecent trims the list to this bound.
     */
    private static final int RECENT_MAX = RECENT_ROWS * RECENT_COLS;
    /** 每个最近色小格的边长（px）。 */
    private static final int REC_CELL = 10;
    /**
     * Side in px of the current-color preview drawn at curTop.
     */
    private static final int SWATCH = 24;
    /** 色相条（一维色谱）尺寸。 */
    private static final int BAR_W = 96;
    private static final int BAR_H = 6;

    /**
     * Fixes the mask and default color at construction, identifies the screen in the close
     * payload, and is the upload key when no face is selected.
     */
    private final String targetKey;
    private final class_2561 targetName;
    private final String blockId;       // 方块注册 id，随上传负载发出
    private int[] mask;                 // 占格遮罩（无遮罩=null）
    private boolean masked;             // 本纹理有锁定格：锁定格禁止绘制
    /**
     * ARGB per cell; every upload sends pixels.clone(), so painting after a send does not change
     * the array passed to the payload.
     */
    private final int[] pixels = new int[GRID * GRID];

    /**
     * Static, so one list is shared by every instance and survives closing and reopening the
     * screen.
     */
    private static final ArrayList<Integer> RECENT = new ArrayList<>();

    /**
     * The constructor switches this to 0 (transparent) for item and entity keys; clearBoard and
     * face syncing refill cells with it.
     */
    private int defaultColor = 0xFFFFFFFF;   // 擦除/初始为白色
    private int selectedColor = 0xFF000000;
    private int brushSize = 1;               // 画笔边长 1/2/3
    /** 取色基准：选中的「纯色相」(0..1) + 方块标记的饱和度/明度 + 是否透明。 */
    private float hue = 0f, selSat = 1f, selVal = 1f;
    /**
     * While true, the square's marker is not drawn and selectedColor is 0.
     */
    private boolean selTransparent = false;
    /** 布局坐标，由 layout() 计算。 */
    private int gridLeft, gridTop;     // 画板 16×16（192×192）
    private int palX;                  // 调色面板左缘 = gridLeft+BOARD_W+20
    private int recentTop;             // 最近使用块置于 SV 方块上方
    private int svTop;                 // SV 方块 96×96
    private int barTop;                // 色相条（SV 方块下方，间距 8）
    private int curTop;                // 当前色预览 = barTop+BAR_H+8
    private int transX, transY;        // 12×12 透明目标（色相条右侧）
    // 标题列位置
    private int nameColX = 4;

    /** 当前可选面：每项 {面标签, 纹理key}。 */
    private List<String[]> faces = List.of();
    /** 选中的面下标（-1=未选，回落到 targetKey）。 */
    private int faceIndex = -1;
    /** 是否已钦定绘制面；上传时随负载发出。 */
    private boolean faceChosen = false;
    /** 自上次保存后是否改过画；切面前据此决定是否自动保存。 */
    private boolean dirty = false;

    /** 由「多面体绘制」命令给出可选面，使左侧分面选择 UI 生效。 */
    public void memoryCanvas$setFaces(List<String[]> f) {
        // A null list is treated as empty, so faces is never null.
        this.faces = f == null ? List.of() : f;
        // 有可选面时钦定规范面；空列表保持 -1，走默认逻辑。
        if (!this.faces.isEmpty()) { this.faceIndex = pickCanonicalFace(); this.faceChosen = true; this.dirty = false; }
    }
    /** 钦定绘制面：取列表首项。 */
    private int pickCanonicalFace() { return 0; }

    /** 首帧渲染时同步一次画板到所选面缓存。 */
    private boolean firstRender = true;

    /**
     * 把画板像素同步为「当前所选面」的缓存：先把全部格置为缺省颜色，再铺缓存像素，最后清锁定格。
     */
    private void syncBoardToSelectedFace() {
        // With no faces, faceIndex stays -1 and this returns without touching the pixels, mask or
        // dirty.
        if (faceIndex < 0 || faceIndex >= faces.size()) return;
        String key = faces.get(faceIndex)[1];
        var existing = MemoryBrushClient.existingPixelsOf(key);
        Arrays.fill(pixels, defaultColor);   // 先填满缺省色，缓存缺失时也不留旧像素
        // A cached array whose length is not 256 is ignored and the board stays filled with the
        // default color.
        if (existing != null && existing.length == GRID * GRID)
            System.arraycopy(existing, 0, pixels, 0, Math.min(GRID * GRID, existing.length));
        // The mask is recomputed from the face's own key, so locked cells follow the selected
        // face.
        this.mask = restrictMask(CanvasShapeMask.forTextureKey(key));
        this.masked = mask != null;
        zeroLockedCells();   // 令被遮罩锁定格=透明
        // The board now matches the cache, so the next face switch will not upload it.
        dirty = false;
    }

    /** 至少两个面时才显示选面按钮。 */
    private boolean hasFacePicker() { return faces.size() >= 2; }

    /** 当前绘制面的真实贴图 key（多面=所选面；单面/默认=targetKey）。 */
    private String currentKey() {
        return (faceIndex >= 0 && faceIndex < faces.size()) ? faces.get(faceIndex)[1] : targetKey;
    }

    /** 按遮罩决定该格可否绘制（无遮罩=全可绘）。 */
    private boolean cellPaintable(int cx, int cy) {
        // Out-of-board coordinates count as locked, which lets paintAround skip brush cells that
        // overhang an edge.
        if (cx < 0 || cy < 0 || cx >= GRID || cy >= GRID) return false;
        // Only mask value 1 is paintable, so with a mask present any other value blocks painting.
        return mask == null || mask[cy * GRID + cx] == 1;
    }

    /** 遮罩含锁定格时才启用；全可绘则返回 null。 */
    private static int[] restrictMask(int[] raw) {
        // Returns the raw array only if it holds at least one 0; otherwise masked becomes false
        // and every cell is paintable.
        if (raw == null) return null;
        for (int v : raw) if (v == 0) return raw;   // 有锁定格，启用遮罩
        return null;                                 // 全有效=不锁
    }

    /** 把所有被遮罩锁定的格清为透明。 */
    private void zeroLockedCells() {
        if (mask == null) return;
        // Locked cells become fully transparent, so no color reaches them from a loaded cache or
        // from painting.
        for (int i = 0; i < mask.length; i++) if (mask[i] == 0) pixels[i] = 0;
    }

    /** 字符串含中文（CJK）：按竖排逐字画；否则横排。 */
    private static boolean containsCjk(String s) {
        // A single char in either range is enough to lay the title out vertically.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x2E80 && c <= 0x9FFF) return true;
            if (c >= 0xF900 && c <= 0xFAFF) return true;
        }
        return false;
    }

    /**
     * Convenience constructors fill in null for existing pixels and "" for the block id.
     */
    public PixelPainterScreen(String targetKey, class_2561 targetName) { this(targetKey, targetName, (int[]) null, ""); }

    public PixelPainterScreen(String targetKey, class_2561 targetName, String blockId) { this(targetKey, targetName, (int[]) null, blockId); }

    public PixelPainterScreen(String targetKey, class_2561 targetName, int[] existing16) { this(targetKey, targetName, existing16, ""); }

    public PixelPainterScreen(String targetKey, class_2561 targetName, int[] existing16, String blockId) {
        super(class_2561.method_43471("memory_canvas.screen.title"));
        this.targetKey = targetKey;
        this.targetName = targetName;
        // A null block id becomes "", so the payloads always carry a string.
        this.blockId = blockId == null ? "" : blockId;
        // 遮罩含锁定格时启用：锁定格禁止绘制并清为透明。
        this.mask = restrictMask(CanvasShapeMask.forTextureKey(targetKey));
        this.masked = mask != null;
        // 物品/实体贴图（箱子、潜影盒除外）默认透明背景。
        if ((targetKey.contains("textures/item/")
                || targetKey.contains("textures/entity/")
                || targetKey.startsWith("memory_canvas:peritem/"))
                && !targetKey.startsWith("minecraft:textures/entity/chest/")
                && !targetKey.startsWith("minecraft:textures/entity/shulker/")) {
            this.defaultColor = 0x00000000; // 透明背景
        }
        Arrays.fill(this.pixels, this.defaultColor);
        // Pixels are copied only when exactly 256 are given; any other length leaves the default
        // fill.
        if (existing16 != null && existing16.length == GRID * GRID) {
            System.arraycopy(existing16, 0, this.pixels, 0, Math.min(GRID * GRID, existing16.length));
        }
        zeroLockedCells();   // 被遮罩锁定格=透明(带入的像素也清掉)
        // With hue 0 this sets selectedColor to hsv(0, 1, 1) = 0xFFFF0000, replacing the field's
        // initial black.
        updateSelectedFromHsv();
    }

    @Override
    protected void method_25426() {
        final String nameStr = this.targetName.getString();
        final boolean verticalName = containsCjk(nameStr);
        // Runs first because the button rows below read gridLeft and gridTop.
        layout(verticalName);
        // 确定/清空/画笔：一行放在画板下方
        final int by = gridTop + BOARD_W + 8;
        final int bx = gridLeft;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("memory_canvas.btn.confirm"), b -> this.confirm())
                .method_46434(bx, by, 56, 18).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("memory_canvas.btn.clear"), b -> this.clearBoard())
                .method_46434(bx + 60, by, 48, 18).method_46431());
        // Each brush button also re-applies the face button styling via refreshFaceButtons.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("1x1"), b -> { this.brushSize = 1; refreshFaceButtons(); })
                .method_46434(bx + 130, by, 34, 18).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("2x2"), b -> { this.brushSize = 2; refreshFaceButtons(); })
                .method_46434(bx + 168, by, 34, 18).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("3x3"), b -> { this.brushSize = 3; refreshFaceButtons(); })
                .method_46434(bx + 206, by, 34, 18).method_46431());
        // 左侧面选择按钮：仅多面时竖排在画布左侧 1..N；单贴图/默认不显示。
        buildFaceButtons();
    }

    /**
     * Keeps references so refreshFaceButtons can restyle the labels after the buttons are added.
     */
    private final List<class_4185> faceButtons = new ArrayList<>();

    /** 画布左侧竖排面按钮 1..N（可切换，当前面高亮）。 */
    private void buildFaceButtons() {
        // Cleared first so a repeated build does not keep old entries.
        faceButtons.clear();
        if (!hasFacePicker()) return;            // 非分面：不显示按钮
        // Buttons are 18 px with 2 px gaps, so button i sits at gridTop + i * 20, one column left
        // of the board.
        int size = 18, gap = 2, sx = faceX(), sy = gridTop;
        for (int i = 0; i < faces.size(); i++) {
            final int idx = i;
            // The tooltip shows the face label and its texture key on two lines.
            class_4185 btn = class_4185.method_46430(class_2561.method_43470(String.valueOf(i + 1)), b -> selectFace(idx))
                    .method_46434(sx, sy + i * (size + gap), size, size)
                    .method_46436(class_7919.method_47407(class_2561.method_43470(faces.get(i)[0] + "\n" + faces.get(i)[1])))
                    .method_46431();
            this.method_37063(btn);
            faceButtons.add(btn);
        }
        refreshFaceButtons();
    }

    private void refreshFaceButtons() {
        for (int i = 0; i < faceButtons.size(); i++) {
            // The button at faceIndex gets class_124.field_1054 formatting and the others
            // field_1068; only the text style changes.
            boolean on = faceIndex == i;
            faceButtons.get(i).method_25355(class_2561.method_43470(String.valueOf(i + 1))
                    .method_27692(on ? class_124.field_1054 : class_124.field_1068));
        }
    }

    /**
     * The face column starts 22 px left of the board, never closer than 4 px to the screen edge.
     */
    private int faceX() { return Math.max(4, gridLeft - 22); }

    /** 切换绘制面：有改动先自动保存当前面，再把画板切到所选面；重复点当前面无效。 */
    private void selectFace(int idx) {
        if (!hasFacePicker() || idx < 0 || idx >= faces.size()) return;
        // Re-clicking the chosen face does nothing, so the board is neither saved nor reloaded.
        if (faceChosen && faceIndex == idx) return;
        // Must run before faceIndex changes, because the upload uses currentKey(), which still
        // points at the old face.
        boolean saved = autoSaveCurrentFace();
        faceIndex = idx;
        faceChosen = true;
        // Reloading resets dirty, so edits to the new face are tracked from a clean state.
        syncBoardToSelectedFace();                 // 切到该面现有图(无则缺省色)
        refreshFaceButtons();
        LoggerFactory.getLogger("memory_canvas").info("[diag] selectFace -> faceIndex={} key={} 已保存={}", faceIndex, currentKey(), saved);
        // The message shown via method_7353 mentions the save only when autoSaveCurrentFace
        // actually sent one.
        if (this.field_22787 != null && this.field_22787.field_1724 != null) this.field_22787.field_1724.method_7353(class_2561.method_43470((saved ? "已保存上一面 · " : "") + "绘制面 " + (idx + 1) + "：" + faces.get(idx)[0]), true);
    }

    /** 切面前：有改动才上传当前面。返回是否实际保存。 */
    private boolean autoSaveCurrentFace() {
        // An unchanged board causes no network send.
        if (!dirty) return false;
        try {
            ClientPlayNetworking.send(
                    new PaintRequestPayload(currentKey(), GRID, GRID, pixels.clone(), blockId, faceChosen));
            dirty = false;
            return true;
        } catch (Throwable t) { LoggerFactory.getLogger("memory_canvas").warn("autoSaveCurrentFace failed", t); return false; }
    }

    /**
     * 整组水平居中：[标题 | 面按钮 | 画板 | 调色面板]。
     * 标题/按钮在画板左侧；任一栏缺席则自动收拢。
     */
    private void layout(boolean verticalName) {
        // Column widths: 14 px vertical title, 22 px face buttons, 6 px gap, 192 px board, 20 px
        // gap and 96 px palette. For a 427 px screen with neither column, wholeW = 314, base = 56,
        // gridLeft = 62 and palX = 274.
        int nameBar = verticalName ? 14 : 0;
        int faceBar = hasFacePicker() ? 22 : 0;
        int leftBar = nameBar + faceBar;
        int wholeW = leftBar + 6 + BOARD_W + 20 + SV;
        int base = Math.max(12, (this.field_22789 - wholeW) / 2);
        int nameX = base;
        gridLeft = base + leftBar + 6;
        // The board is centered vertically and then raised 30 px, but never above 12; a 240 px
        // screen gives (240 − 192) / 2 − 30 = −6, so 12.
        gridTop = Math.max(12, (this.field_22790 - BOARD_W) / 2 - 30);
        palX = gridLeft + BOARD_W + 20;
        recentTop = gridTop;
        // The 50 px recent block sits at gridTop with its label 10 px above it; the square starts
        // 82 px lower.
        svTop = recentTop + 70 + 12;
        barTop = svTop + SV + 8;             // 色相条（SV 方块下方，间距 8）
        curTop = barTop + BAR_H + 8;         // 当前色预览：在色相条下方
        transX = palX + BAR_W + 6;           // 透明目标：色相条右侧
        // The 12 px target overhangs the 6 px bar by 3 px above and below.
        transY = barTop - 3;                 // 竖直居中于色相条（条高 6、透明格 12）
        if (verticalName) {
            nameColX = Math.max(4, base);
        } else {
            int nameW = 30;
            class_327 tr = this.field_22793;
            if (tr != null) nameW = tr.method_27525(this.targetName);
            // The horizontal title is right-aligned to end 6 px left of the face column. Without a
            // text renderer it assumes a width of 30 px.
            int anchor = faceX() - 6 - nameW;
            nameColX = Math.max(4, anchor);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // Widgets get the click first, so a button press never reaches the board.
        if (super.method_25402(click, doubleClick)) return true;
        // 画板上的格子：左键画当前颜色，右键吸色。
        int idx = cellAt(click.comp_4798(), click.comp_4799());
        if (idx >= 0) {
            int cx = idx % GRID, cy = idx / GRID;
            // A locked cell swallows the click without painting or picking.
            if (!cellPaintable(cx, cy)) return true;   // 锁定格：不画也不吸色
            if (click.method_74245() == 1) setColorArgb(pixels[idx]);   // 右键吸色（GLFW 1=右）
            else paintAround(idx);                                      // 左键画笔
            // Both branches set dirty, so a right-click color pick alone also triggers an upload
            // on the next face switch.
            dirty = true;
            return true;
        }
        // 透明目标：设为全透明
        if (inTrans(click.comp_4798(), click.comp_4799())) { setColorArgb(0x00000000); return true; }
        // 最近色格：载入该色
        int ri = recentIndexAt(click.comp_4798(), click.comp_4799());
        // Re-remembering the clicked color moves it to the front of the list.
        if (ri >= 0) { int c = RECENT.get(ri); setColorArgb(c); rememberRecent(c); return true; }
        // SV 方块：取点
        if (click.comp_4798() >= palX && click.comp_4798() < palX + SV
                && click.comp_4799() >= svTop && click.comp_4799() < svTop + SV) {
            pickSquare(click.comp_4798(), click.comp_4799());
            return true;
        }
        // 色相条：点按跳色
        if (click.comp_4798() >= palX && click.comp_4798() < palX + BAR_W
                && click.comp_4799() >= barTop && click.comp_4799() < barTop + BAR_H) {
            pickBar(click.comp_4798());
            return true;
        }
        // Every other position is consumed, so nothing behind the screen reacts.
        return true;    // 其余区域也吞掉点击
    }

    /** 左键拖动：连续上色或拖动取色。 */
    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        // Only method_74245() == 0 paints or picks while dragging; other values go to super.
        if (click.method_74245() != 0) return super.method_25403(click, dx, dy);
        int idx = cellAt(click.comp_4798(), click.comp_4799());
        if (idx >= 0) {
            int cx = idx % GRID, cy = idx / GRID;
            // Dragging over a locked cell is consumed but changes nothing.
            if (cellPaintable(cx, cy)) { paintAround(idx); dirty = true; }
            return true;
        }
        // SV 方块 / 色相条拖动取色
        if (click.comp_4798() >= palX && click.comp_4798() < palX + SV
                && click.comp_4799() >= svTop && click.comp_4799() < svTop + SV) {
            pickSquare(click.comp_4798(), click.comp_4799());
            return true;
        }
        if (click.comp_4798() >= palX && click.comp_4798() < palX + BAR_W
                && click.comp_4799() >= barTop && click.comp_4799() < barTop + BAR_H) {
            pickBar(click.comp_4798());
            return true;
        }
        return super.method_25403(click, dx, dy);
    }

    /** 把可绘格重置为缺省色。 */
    private void clearBoard() {
        // Locked cells keep their 0 value, because only paintable cells are reset.
        for (int y = 0; y < GRID; y++)
            for (int x = 0; x < GRID; x++)
                if (cellPaintable(x, y)) pixels[y * GRID + x] = this.defaultColor;
        dirty = true;
    }

    /** 最近使用插队：新色置首，重复色去旧，超 RECENT_MAX 丢最旧。 */
    private void rememberRecent(int argb) {
        // The Integer cast selects remove(Object), which removes by value; without it the int
        // would be taken as an index.
        RECENT.remove((Integer) argb);
        RECENT.add(0, argb);
        while (RECENT.size() > RECENT_MAX) RECENT.remove(RECENT.size() - 1);
    }

    /** HSV → 不透明 ARGB（h 0..360, s/v 0..1）。 */
    private static int hsv(int hDeg, float s, float v) {
        // The alpha from HSBtoRGB is replaced by 0xFF; hDeg % 360 maps 360 back to 0.
        return 0xFF000000 | (Color.HSBtoRGB(hDeg % 360 / 360f, s, v) & 0xFFFFFF);
    }

    /** 当前取色基准的「纯色相」（h 0..360）。 */
    private int hueDeg() { return (int) (hue * 360f); }

    /** 按当前色相取满饱和/满明度的纯色。 */
    private void updateSelectedFromHsv() { selectedColor = hsv(hueDeg(), 1f, 1f); }

    /** 直接载入一个 ARGB 取色（吸色/最近色格），同步 sat/val 使标记落点一致。 */
    private void setColorArgb(int argb) {
        int a = (argb >>> 24) & 0xFF;
        // Transparent input leaves hue, selSat and selVal as they were; only selTransparent hides
        // the marker.
        if (a == 0) { selectedColor = 0; selTransparent = true; return; }
        selTransparent = false;
        // Partial alpha is forced opaque, so 0x80FF0000 becomes 0xFFFF0000.
        selectedColor = 0xFF000000 | (argb & 0xFFFFFF);
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        float[] hsb = Color.RGBtoHSB(r, g, b, null);
        // White 0xFFFFFFFF converts to (0, 0, 1), so hue keeps its earlier value while selSat
        // becomes 0 and selVal 1.
        if (hsb[1] > 0.003f) hue = hsb[0];   // 去色（白/灰）保留原色相
        selSat = hsb[1]; selVal = hsb[2];
    }

    /** SV 方块取色：sat/val 由点击位置算，hue 不变。 */
    private void pickSquare(double mx, double my) {
        // A click at (palX + 48, svTop + 24) gives saturation 0.5 and value 0.75; values are
        // clamped to 0..1 for drags past the edge.
        float sx = (float) (mx - palX) / SV, vy = 1f - (float) (my - svTop) / SV;
        if (sx < 0) sx = 0; else if (sx > 1) sx = 1;
        if (vy < 0) vy = 0; else if (vy > 1) vy = 1;
        selSat = sx; selVal = vy; selTransparent = false;
        selectedColor = hsv(hueDeg(), sx, vy);
    }

    /** 色相条取色：只变色相。 */
    private void pickBar(double mx) {
        // A click at palX + 24 gives hue 0.25, which is 90°.
        float h = (float) (mx - palX) / BAR_W;
        if (h < 0) h = 0; else if (h > 1) h = 1;
        // Picking a hue resets the color to full saturation and value.
        hue = h; selSat = 1f; selVal = 1f; selTransparent = false;
        updateSelectedFromHsv();
    }

    private boolean inTrans(double mx, double my) {
        // Both bounds are inclusive, so the hit area spans 13 px on each axis.
        return mx >= transX && mx <= transX + 12 && my >= transY && my <= transY + 12;
    }

    private int cellAt(double mx, double my) {
        int cx = (int) ((mx - gridLeft) / CELL);
        int cy = (int) ((my - gridTop) / CELL);
        if (cx < 0 || cy < 0 || cx >= GRID || cy >= GRID) return -1;
        return cy * GRID + cx;
    }

    /** 以命中格为中心涂 brushSize×brushSize（偶数边长向右下偏），仅画可绘格。 */
    private void paintAround(int idx) {
        if (idx < 0) return;
        int cx = idx % GRID, cy = idx / GRID;
        int size = Math.max(1, brushSize);
        // Integer division gives size 1 → offsets 0..0, size 2 → 0..1 (extends right and down),
        // size 3 → −1..1.
        int from = -(size - 1) / 2;
        int to = from + size - 1;
        boolean used = false;
        for (int dy = from; dy <= to; dy++)
            for (int dx = from; dx <= to; dx++) {
                int nx = cx + dx, ny = cy + dy;
                if (cellPaintable(nx, ny)) { pixels[ny * GRID + nx] = selectedColor; used = true; }
            }
        // Only a stroke that changed at least one cell touches the recent list, so each drag step
        // keeps the color at the front.
        if (used) rememberRecent(selectedColor);
    }

    /** 落在最近使用格上 → 返回对应索引（不在则 -1；超出已保存数亦 -1）。 */
    private int recentIndexAt(double mx, double my) {
        // Negative offsets are rejected before the int cast, which would otherwise truncate values
        // such as −0.5 to slot 0.
        if (mx < palX || my < recentTop) return -1;
        int col = (int) ((mx - palX) / REC_CELL), row = (int) ((my - recentTop) / REC_CELL);
        int idx = row * RECENT_COLS + col;
        // Slots beyond the stored count are empty and return -1.
        if (row < 0 || row >= RECENT_ROWS || col < 0 || col >= RECENT_COLS || idx >= RECENT.size()) return -1;
        return idx;
    }

    private void confirm() {
        if (this.field_22787 != null && this.field_22787.field_1724 != null)
            this.field_22787.field_1724.method_7353(class_2561.method_43471("memory_canvas.msg.submitted"), true);
        // 上传当前显示的面（多面=所选 faceIndex；其余=targetKey）。
        ClientPlayNetworking.send(new PaintRequestPayload(currentKey(), GRID, GRID, pixels.clone(), blockId, this.faceChosen));
        this.method_25419();
    }

    @Override
    public void method_25419() {
        // 关闭时通知服务端结束绘制。
        try {
            // The close payload always uses targetKey, even when a different face was being
            // painted.
            ClientPlayNetworking.send(new PaintClosePayload(targetKey));
        } catch (Throwable t) { /* 网络未就绪也不卡关闭 */ }
        super.method_25419();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The deferred sync loads a face list set after construction before anything is drawn.
        if (firstRender) { firstRender = false; syncBoardToSelectedFace();
            LoggerFactory.getLogger("memory_canvas").info("[diag] 画板首帧 faceIndex={} 面数={} gridLeft={} gridTop={} faceX={} 按钮数={}", faceIndex, faces.size(), gridLeft, gridTop, faceX(), faceButtons.size()); }
        super.method_25394(context, mouseX, mouseY, delta);
        class_327 tr = this.field_22793;
        int bW = GRID * CELL;
        String nameStr = this.targetName.getString();
        // 标题：含 CJK=竖排(去空格逐字)；否则横排放在 nameColX。
        if (containsCjk(nameStr)) {
            // Vertical titles draw one non-space character per 9 px line, centered on the board's
            // middle row.
            int nx = nameColX, ny = gridTop + bW / 2;
            List<class_2561> lines = new ArrayList<>();
            for (int i = 0; i < nameStr.length(); i++) if (nameStr.charAt(i) != ' ' && nameStr.charAt(i) != '\u00a0') lines.add(class_2561.method_43470(String.valueOf(nameStr.charAt(i))));
            int totalH = lines.size() * 9; int startY = ny - totalH / 2;
            for (int i = 0; i < lines.size(); i++) context.method_27535(tr, lines.get(i), nx, startY + i * 9, 0xFFFFFFFF);
        } else {
            context.method_27535(tr, this.targetName, nameColX, gridTop + 4, 0xFFFFFFFF);
        }

        // 画板底框与格子
        context.method_25294(this.gridLeft - 1, this.gridTop - 1, this.gridLeft + bW + 1, this.gridTop + bW + 1, 0xFF101010);
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; x++) {
                int px = this.gridLeft + x * CELL, py = this.gridTop + y * CELL;
                // Locked cells are drawn only while a mask is active; without one, every cell
                // shows its pixel.
                if (this.masked && !cellPaintable(x, y)) {
                    // 锁定格：暗灰底 + 四角暗点。
                    context.method_25294(px + 1, py + 1, px + CELL, py + CELL, DISABLED_CELL);
                    int dm = 0xFF141414;
                    context.method_25294(px + 1, py + 1, px + 2, py + 2, dm);
                    context.method_25294(px + CELL - 2, py + 1, px + CELL - 1, py + 2, dm);
                    context.method_25294(px + 1, py + CELL - 2, px + 2, py + CELL - 1, dm);
                    context.method_25294(px + CELL - 2, py + CELL - 2, px + CELL - 1, py + CELL - 1, dm);
                } else {
                    int c = this.pixels[y * GRID + x];
                    // Transparent pixels show a checkerboard that alternates with the parity of x
                    // + y.
                    if ((c >>> 24 & 0xFF) == 0) {
                        int checker = ((x + y) & 1) == 0 ? 0xFF3A3A3A : 0xFF5A5A5A;
                        context.method_25294(px + 1, py + 1, px + CELL, py + CELL, checker);
                    } else {
                        // Each cell is inset 1 px on its top and left, so the dark backing shows
                        // through as grid lines.
                        context.method_25294(px + 1, py + 1, px + CELL, py + CELL, c);
                    }
                }
            }
        }
        // 外框 1px 边
        context.method_25294(gridLeft - 1, gridTop - 1, gridLeft + bW + 1, gridTop, 0xFFFFFFFF);
        context.method_25294(gridLeft - 1, gridTop + bW, gridLeft + bW + 1, gridTop + bW + 1, 0xFFFFFFFF);
        context.method_25294(gridLeft - 1, gridTop - 1, gridLeft, gridTop + bW + 1, 0xFFFFFFFF);
        context.method_25294(gridLeft + bW, gridTop - 1, gridLeft + bW + 1, gridTop + bW + 1, 0xFFFFFFFF);
        context.method_27535(tr, class_2561.method_43471("memory_canvas.painter.help"), gridLeft, gridTop + bW + 30, 0xFFCCCCCC);
        // 带遮罩的纹理：提示锁定格。
        if (masked) {
            context.method_27535(tr, class_2561.method_43471("memory_canvas.painter.mask_note"), gridLeft, gridTop + bW + 42, 0xFF9FE3FF);
            // Only the RGB part is printed, so a transparent selection reads #000000.
            context.method_27535(tr, class_2561.method_43469("memory_canvas.painter.status", String.format("#%06X", selectedColor & 0xFFFFFF), brushSize, brushSize), gridLeft, gridTop + bW + 54, 0xFFFFFF55);
        } else {
            context.method_27535(tr, class_2561.method_43469("memory_canvas.painter.status", String.format("#%06X", selectedColor & 0xFFFFFF), brushSize, brushSize), gridLeft, gridTop + bW + 42, 0xFFFFFF55);
        }

        // 最近使用：5 行 × 10 列 = ≤50 格（新色插队首位）。
        context.method_27535(tr, class_2561.method_43471("memory_canvas.painter.recent"), palX, recentTop - 10, 0xFFFFFFFF);
        for (int i = 0; i < RECENT.size(); i++) {
            // Slot i sits at column i % 10, row i / 10; index 23 is drawn at (palX + 30, recentTop
            // + 20).
            int col = i % RECENT_COLS, row = i / RECENT_COLS;
            int x = palX + col * REC_CELL, y = recentTop + row * REC_CELL;
            int c = RECENT.get(i);
            if (c >>> 24 == 0) {      // 透明：棋盘
                for (int cyy = 0; cyy < REC_CELL - 1; cyy++) for (int cxx = 0; cxx < REC_CELL - 1; cxx++) {
                    // Transparent recents are drawn as a 9×9 checkerboard with 5 px squares.
                    int chk = ((cxx / 5 + cyy / 5) & 1) == 0 ? 0xFF444444 : 0xFF888888;
                    context.method_25294(x + cxx, y + cyy, x + cxx + 1, y + cyy + 1, chk);
                }
            } else {
                context.method_25294(x, y, x + REC_CELL - 1, y + REC_CELL - 1, c);
            }
            // 分隔
            context.method_25294(x, y, x + 1, y + REC_CELL - 1, 0x66000000);
            context.method_25294(x, y, x + REC_CELL - 1, y + 1, 0x66000000);
        }
        // SV 方块
        drawSquare(context);
        if (!selTransparent) {
            // 当前选中点：5×5 黑框 + 白心 + 黑点。
            int dpx = palX + Math.round(selSat * SV) - 2, dpy = svTop + Math.round((1f - selVal) * SV) - 2;
            if (dpx < palX) dpx = palX; if (dpy < svTop) dpy = svTop;
            if (dpx + 5 > palX + SV) dpx = palX + SV - 5; if (dpy + 5 > svTop + SV) dpy = svTop + SV - 5;
            context.method_25294(dpx, dpy, dpx + 5, dpy + 5, 0xFF000000);
            context.method_25294(dpx + 1, dpy + 1, dpx + 4, dpy + 4, 0xFFFFFFFF);
            context.method_25294(dpx + 2, dpy + 2, dpx + 3, dpy + 3, 0xFF000000);
        }
        // 色相条（一维色谱 + 光标）
        for (int x = 0; x < BAR_W; x++) {
            // Each 1 px column samples the hue at its center: x = 0 gives (0.5 / 96) × 360 ≈ 1.9°,
            // truncated to 1.
            int c = hsv((int) ((x + 0.5f) / BAR_W * 360f), 1f, 1f);
            context.method_25294(palX + x, barTop, palX + x + 1, barTop + BAR_H, c);
        }
        // The cursor follows hue linearly; hue 1 puts it at the bar's right edge, palX + 96.
        int hx = palX + (int) (hue * BAR_W);
        context.method_25294(hx - 1, barTop - 2, hx + 2, barTop + BAR_H + 2, 0xFF000000);
        context.method_25294(hx, barTop - 1, hx + 1, barTop + BAR_H + 1, 0xFFFFFFFF);
        // 透明目标（12×12，与色相条竖直居中；点它选透明）
        for (int ty = 0; ty < 12; ty++) for (int tx = 0; tx < 12; tx++) {
            int chk = ((tx / 6 + ty / 6) & 1) == 0 ? 0xFF777777 : 0xFF222222;
            context.method_25294(transX + tx, transY + ty, transX + tx + 1, transY + ty + 1, chk);
        }
        context.method_25294(transX, transY, transX + 1, transY + 12, 0xFFFFFFFF);
        context.method_25294(transX + 11, transY, transX + 12, transY + 12, 0xFFFFFFFF);
        context.method_25294(transX, transY, transX + 12, transY + 1, 0xFFFFFFFF);
        context.method_25294(transX, transY + 11, transX + 12, transY + 12, 0xFFFFFFFF);
        // 当前色预览 + hex
        int swX = palX + 40;
        // A transparent selection shows a 6 px checkerboard swatch; any other selection is drawn
        // opaque.
        if ((selectedColor >>> 24) == 0) {
            // 透明：棋盘底
            context.method_25294(swX, curTop - 1, swX + SWATCH, curTop - 1 + SWATCH, 0xFF222222);
            for (int ty = 0; ty < SWATCH; ty += 6) for (int tx = 0; tx < SWATCH; tx += 6) {
                int chk = ((tx / 6 + ty / 6) & 1) == 0 ? 0xFF999999 : 0xFF444444;
                context.method_25294(swX + tx, curTop - 1 + ty, Math.min(swX + tx + 6, swX + SWATCH), Math.min(curTop - 1 + ty + 6, curTop - 1 + SWATCH), chk);
            }
        } else {
            context.method_25294(swX, curTop - 1, swX + SWATCH, curTop - 1 + SWATCH, 0xFF000000 | (selectedColor & 0xFFFFFF));
        }
        context.method_27535(tr, class_2561.method_43470(String.format("#%06X", selectedColor & 0xFFFFFF)), swX + SWATCH + 6, curTop + 2, 0xFFFFFFFF);
    }

    private void drawSquare(class_332 context) {
        int hueD = hueDeg();
        // The square is painted in 2×2 px blocks (48 × 48 fills), each sampled at its center, with
        // value falling from top to bottom.
        for (int y = 0; y < SV; y += 2) {
            float vy = 1f - (y + 0.5f) / SV;
            for (int x = 0; x < SV; x += 2) {
                float sx = (x + 0.5f) / SV;
                context.method_25294(palX + x, svTop + y, palX + x + 2, svTop + y + 2, hsv(hueD, sx, vy));
            }
        }
        // 边框
        context.method_25294(palX, svTop, palX + SV, svTop + 1, 0xFF000000);
        context.method_25294(palX, svTop + SV - 1, palX + SV, svTop + SV, 0xFF000000);
        context.method_25294(palX, svTop, palX + 1, svTop + SV, 0xFF000000);
        context.method_25294(palX + SV - 1, svTop, palX + SV, svTop + SV, 0xFF000000);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
