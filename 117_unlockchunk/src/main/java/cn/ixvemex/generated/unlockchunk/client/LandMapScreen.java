/*
 * Draws a pannable, zoomable map of unlocked chunks inside a centred panel, using the all and own
 * chunk-key sets read once from ClientUnlocks in the constructor. init resolves the labels and
 * computes the layout, then recentres on the player only the first time. render paints the panel,
 * then the header buttons, the clipped map and the footer. The chunk-to-screen and screen-to-chunk
 * conversions share centerChunkX/Z, the map rectangle and the current zoom step, and every drawing
 * and mouse handler goes through them. Dragging, scrolling and the R key change only the centre
 * and the zoom index. Export hands both sets to ClaimExport and reports the result in chat.
 */
package cn.ixvemex.generated.unlockchunk.client;

import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * 领地地图：自绘的世界地图，把所有已解锁区块按坐标铺开。
 * <p>
 * 全部领地与自己的领地都从 {@link ClientUnlocks} 取快照；
 * 自己的领地用更饱和的颜色单独标出，其它玩家的用更淡的半透明色区分。
 * <p>
 * 操作：拖动平移、滚轮缩放（以鼠标为锚点）、R 回到自己附近、Export 导出快照。
 */
@OnlyIn(Dist.CLIENT)
public class LandMapScreen extends Screen {
    // --- 布局 ---
    private static final int PANEL_MAX_WIDTH = 470;
    /**
     * Panel size bounds. computeLayout clamps the panel between these and then caps it again by
     * the window size.
     */
    private static final int PANEL_MAX_HEIGHT = 300;
    private static final int PANEL_MIN_WIDTH = 200;
    private static final int PANEL_MIN_HEIGHT = 160;
    /**
     * Heights reserved above and below the map area; mapY and mapH are derived from them.
     */
    private static final int HEADER_HEIGHT = 22;
    private static final int FOOTER_HEIGHT = 16;
    private static final int PADDING = 7;

    // --- 缩放档位：每个区块对应的屏幕像素 ---
    private static final int[] ZOOM = {2, 3, 4, 6, 8, 12, 16, 24, 32};
    /**
     * An index into ZOOM, not a pixel count. Index 4 is 8 pixels per chunk, which is at or above
     * GRID_MIN_ZOOM, so the first view draws a line for every chunk.
     */
    private static final int ZOOM_DEFAULT = 4;
    /** 每区块像素数达到这个值及以上时每个区块都画格线，否则每 4 个区块画一条。 */
    private static final int GRID_MIN_ZOOM = 6;

    // --- 调色 ---
    private static final int COLOR_BORDER = 0xFFC9A24B;
    private static final int COLOR_BORDER_DARK = 0xFF6B4E1F;
    private static final int COLOR_BACKDROP_TOP = 0xC8120D08;
    private static final int COLOR_BACKDROP_BOTTOM = 0xEC050301;
    private static final int COLOR_PANEL_TOP = 0xFF2A2016;
    private static final int COLOR_PANEL_BOTTOM = 0xFF1B140D;
    private static final int COLOR_TITLE = 0xFFFFD873;
    private static final int COLOR_BODY = 0xFFE6DCC6;
    private static final int COLOR_HINT = 0xFF9C8E74;
    private static final int COLOR_MAP_BG = 0xFF0A1410;
    private static final int COLOR_GRID = 0x26FFFFFF;
    private static final int COLOR_AXIS = 0x66FFB74D;
    /**
     * Own chunks use higher alpha (fill 0x99, edge 0xCC) than other claims (fill 0x4D, edge 0x99),
     * and that difference is what sets them apart.
     */
    private static final int COLOR_MINE_FILL = 0x9922C55E;
    private static final int COLOR_MINE_EDGE = 0xCC6EF7A0;
    private static final int COLOR_SHARED_FILL = 0x4D22C55E;
    private static final int COLOR_SHARED_EDGE = 0x9964D98C;
    private static final int COLOR_BUTTON = 0xFF33250F;
    private static final int COLOR_BUTTON_HOVER = 0xFF5A4019;

    /**
     * Chunk keys packed with ChunkPos.asLong. drawClaims walks only all and uses mine to choose
     * colours, while the hover label checks mine before all.
     */
    private final Set<Long> all;
    private final Set<Long> mine;

    /**
     * Panel size and map rectangle, all set by computeLayout in init, so they stay zero until the
     * first init.
     */
    private int panelW;
    private int panelH;
    private int mapX;
    private int mapY;
    private int mapW;
    private int mapH;

    /** ZOOM[] 的下标。 */
    private int zoomIndex = ZOOM_DEFAULT;
    /** 地图中心对应的区块坐标（浮点，平移/缩放是连续的）。 */
    private double centerChunkX;
    private double centerChunkZ;
    /**
     * Set by recenter. It stops later init calls (Screen runs init again on resize) from jumping
     * back to the player, so the user's pan survives them.
     */
    private boolean centered;

    // 拖动平移
    private boolean dragging;
    /**
     * Mouse position at the previous drag event. Each drag step pans by the difference from this
     * point, not by the dragX/dragY the handler receives.
     */
    private double dragLastX;
    private double dragLastY;

    // 导出按钮的防抖
    private long lastExportMs;

    /**
     * Label caches filled in init; they start as empty strings rather than null.
     */
    private String exportText = "";
    private String closeText = "";
    private String legendText = "";
    private String hintText = "";
    private String countText = "";
    private String emptyText = "";
    private String otherDimText = "";
    private String xaeroText = "";

    /**
     * ClientUnlocks is read only here and never again by this screen, so newer unlock data appears
     * only when the map is reopened.
     */
    public LandMapScreen() {
        super(Component.translatable("map.unlockchunk.title"));
        this.all = ClientUnlocks.snapshotAll();
        this.mine = ClientUnlocks.snapshotMine();
    }

    /** 客户端静态入口。 */
    public static void open() {
        // Opens nothing when there is no player, for example on the title screen.
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }
        client.setScreen(new LandMapScreen());
    }

    /**
     * Centres the panel horizontally; a 500-pixel window with panelW 470 puts the panel at x 15.
     */
    private int leftPos() {
        return (this.width - this.panelW) / 2;
    }

    private int topPos() {
        return (this.height - this.panelH) / 2;
    }

    /**
     * For example, zoomIndex 2 gives 4 pixels per chunk, so one block covers a quarter of a pixel.
     */
    private double scale() {
        return ZOOM[zoomIndex];
    }

    /**
     * Worked example: a 300×200 window gives targets of 288×188, which already sit inside 200..470
     * and 160..300, so the map becomes 288-14 = 274 wide and 188-22-16-7-4 = 139 tall. The second
     * pair of lines matters in tiny windows: at 150 wide the clamp gives 200, but the cap cuts it
     * to 148.
     */
    private void computeLayout() {
        int targetW = Math.max(80, this.width - 12);
        int targetH = Math.max(80, this.height - 12);
        this.panelW = Mth.clamp(targetW, PANEL_MIN_WIDTH, PANEL_MAX_WIDTH);
        this.panelH = Mth.clamp(targetH, PANEL_MIN_HEIGHT, PANEL_MAX_HEIGHT);
        this.panelW = Math.min(this.panelW, Math.max(80, this.width - 2));
        this.panelH = Math.min(this.panelH, Math.max(80, this.height - 2));

        // 地图可视区：标题条 / 页脚条之间的整块
        this.mapX = leftPos() + PADDING;
        this.mapY = topPos() + HEADER_HEIGHT + 2;
        // The 40-pixel floors keep the map area non-empty even when the panel is smaller than the
        // padding and bars need.
        this.mapW = Math.max(40, this.panelW - PADDING * 2);
        this.mapH = Math.max(40, this.panelH - HEADER_HEIGHT - FOOTER_HEIGHT - PADDING - 4);
    }

    /**
     * Half-open rectangle: the right and bottom edges count as outside, matching the fill
     * coordinates used to paint the buttons.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Anchored to the panel's right edge and sized to fit the translated label, at least 22 pixels
     * wide. exportRect mirrors it on the left edge with a 26-pixel minimum.
     */
    private Rect closeRect() {
        int w = Math.max(22, this.font.width(this.closeText) + 10);
        return new Rect(leftPos() + this.panelW - PADDING - w, topPos() + 3, w, 16);
    }

    private Rect exportRect() {
        int w = Math.max(26, this.font.width(this.exportText) + 10);
        return new Rect(leftPos() + PADDING, topPos() + 3, w, 16);
    }

    /**
     * Map centre plus chunk offset times scale. With centre 10.0, scale 8 and the map's middle at
     * pixel 200, chunk 12 lands at 216. Chunk values are corner coordinates, so pos.x and pos.x +
     * 1 bound one chunk.
     */
    private double screenX(double chunkX) {
        return this.mapX + this.mapW / 2.0 + (chunkX - this.centerChunkX) * scale();
    }

    private double screenY(double chunkZ) {
        return this.mapY + this.mapH / 2.0 + (chunkZ - this.centerChunkZ) * scale();
    }

    /**
     * The exact inverse of screenX, so chunkAtScreenX(screenX(c)) returns c. Flooring the result
     * gives the chunk index under a pixel.
     */
    private double chunkAtScreenX(double screenX) {
        return this.centerChunkX + (screenX - (this.mapX + this.mapW / 2.0)) / scale();
    }

    private double chunkAtScreenZ(double screenY) {
        return this.centerChunkZ + (screenY - (this.mapY + this.mapH / 2.0)) / scale();
    }

    @Override
    protected void init() {
        // Labels are resolved here, and computeLayout runs here because every rect and coordinate
        // method reads the fields it sets.
        super.init();
        this.exportText = Component.translatable("map.unlockchunk.export").getString();
        this.closeText = Component.translatable("guide.unlockchunk.hint.close").getString();
        this.legendText = Component.translatable("map.unlockchunk.legend").getString();
        this.hintText = Component.translatable("map.unlockchunk.hint").getString();
        // The count label takes the sizes of all and mine as its two arguments.
        this.countText = Component.translatable("map.unlockchunk.count",
                this.all.size(), this.mine.size()).getString();
        this.emptyText = Component.translatable("map.unlockchunk.empty").getString();
        this.otherDimText = Component.translatable("map.unlockchunk.other_dim").getString();
        this.xaeroText = Component.translatable("map.unlockchunk.xaero_hint").getString();
        computeLayout();
        if (!this.centered) {
            recenter();
        }
    }

    /** 居中到玩家当前位置；没有玩家时回到原点。 */
    private void recenter() {
        // Dividing block coordinates by 16 gives fractional chunk coordinates. A player at x 40
        // centres the view on 2.5, the middle of chunk 2.
        LocalPlayer player = Minecraft.getInstance().player;
        // Marked as centred even with no player, so init does not try again later.
        this.centered = true;
        if (player == null) {
            this.centerChunkX = 0;
            this.centerChunkZ = 0;
            return;
        }
        this.centerChunkX = player.getX() / 16.0;
        this.centerChunkZ = player.getZ() / 16.0;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Replaces the default backdrop with a vertical gradient that covers the whole window.
        graphics.fillGradient(0, 0, this.width, this.height, COLOR_BACKDROP_TOP, COLOR_BACKDROP_BOTTOM);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Called first so the backdrop lies beneath the panel drawn next.
        super.render(graphics, mouseX, mouseY, partialTick);

        int left = leftPos();
        int top = topPos();
        // 面板投影
        graphics.fill(left + 2, top + 2, left + this.panelW + 4, top + this.panelH + 4, 0x66000000);
        graphics.fillGradient(left, top, left + this.panelW, top + this.panelH, COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);
        graphics.renderOutline(left, top, this.panelW, this.panelH, COLOR_BORDER);
        graphics.renderOutline(left + 1, top + 1, this.panelW - 2, this.panelH - 2, COLOR_BORDER_DARK);

        drawHeader(graphics, mouseX, mouseY);
        drawMap(graphics, mouseX, mouseY);
        drawFooter(graphics);
    }

    private void drawHeader(GuiGraphics graphics, int mouseX, int mouseY) {
        drawButton(graphics, exportRect(), this.exportText, mouseX, mouseY);
        drawButton(graphics, closeRect(), this.closeText, mouseX, mouseY);
        // Width left for the title after both buttons and 28 pixels of margin, never less than 20.
        int room = Math.max(20, this.panelW - (exportRect().w + closeRect().w + 28));
        String t = this.title.getString();
        t = this.font.plainSubstrByWidth(t, room);
        // The title is centred first, then clamped by the two lines below. The max runs last, so
        // if the gap is too narrow the title keeps clear of the export button and may overlap the
        // close button.
        int titleX = leftPos() + (this.panelW - this.font.width(t)) / 2;
        // 标题尽量居中但不能压到按钮
        titleX = Math.min(titleX, closeRect().x - 6 - this.font.width(t));
        titleX = Math.max(titleX, exportRect().x + exportRect().w + 6);
        graphics.drawString(this.font, t, titleX, topPos() + 7, COLOR_TITLE, true);
    }

    private void drawButton(GuiGraphics graphics, Rect rect, String label, int mouseX, int mouseY) {
        // Hover is tested each frame from the render mouse position; mouseClicked tests clicks
        // against the same Rect.
        boolean hovered = rect.contains(mouseX, mouseY);
        graphics.fill(rect.x(), rect.y(), rect.x() + rect.w(), rect.y() + rect.h(),
                hovered ? COLOR_BUTTON_HOVER : COLOR_BUTTON);
        graphics.renderOutline(rect.x(), rect.y(), rect.w(), rect.h(),
                hovered ? COLOR_BORDER : COLOR_BORDER_DARK);
        int labelColor = hovered ? COLOR_TITLE : COLOR_BODY;
        // Clips the label to the button's inner width, so a 40-pixel button allows 34 pixels of
        // text.
        String shown = this.font.plainSubstrByWidth(label, Math.max(10, rect.w() - 6));
        graphics.drawCenteredString(this.font, shown, rect.x() + rect.w() / 2, rect.y() + 4, labelColor);
    }

    private void drawMap(GuiGraphics graphics, int mouseX, int mouseY) {
        // The scissor confines the grid, claims and markers to the map rectangle until
        // disableScissor.
        graphics.enableScissor(mapX, mapY, mapX + mapW, mapY + mapH);
        graphics.fill(mapX, mapY, mapX + mapW, mapY + mapH, COLOR_MAP_BG);

        // 可视区对应的区块范围（多画 1 圈，避免边缘空白）
        double leftChunk = chunkAtScreenX(mapX);
        double rightChunk = chunkAtScreenX(mapX + mapW);
        double topChunk = chunkAtScreenZ(mapY);
        double bottomChunk = chunkAtScreenZ(mapY + mapH);
        // One extra chunk on each side; for example, a visible span of 3.4 to 12.9 becomes chunks
        // 2 to 13.
        int minCx = Mth.floor(leftChunk) - 1;
        int maxCx = Mth.floor(rightChunk) + 1;
        int minCz = Mth.floor(topChunk) - 1;
        int maxCz = Mth.floor(bottomChunk) + 1;

        drawGrid(graphics, minCx, maxCx, minCz, maxCz);
        // This call order is the paint order: grid under claims, then the notes, the player marker
        // and the hover outline on top.
        drawClaims(graphics, minCx, maxCx, minCz, maxCz);
        drawOtherDimNote(graphics);
        drawXaeroNote(graphics);
        drawPlayer(graphics);
        drawHover(graphics, mouseX, mouseY);

        graphics.disableScissor();

        // 鼠标悬停的坐标提示（在 scissor 外画，压在最上层）
        if (mapInsideMap(mouseX, mouseY)) {
            // Recomputes the chunk under the cursor the same way drawHover does, so the tip and
            // the outline agree.
            int cx = Mth.floor(chunkAtScreenX(mouseX));
            int cz = Mth.floor(chunkAtScreenZ(mouseY));
            long key = ChunkPos.asLong(cx, cz);
            // Own is checked first, so an own chunk shows state.mine even though it is also in
            // all.
            Component stateLabel = Component.translatable("map.unlockchunk." + (mine.contains(key)
                    ? "state.mine"
                    : (all.contains(key) ? "state.shared" : "state.free")));
            String tip = Component.translatable("map.unlockchunk.hover", cx, cz, stateLabel).getString();
            int tipW = this.font.width(tip) + 8;
            // Pulls the tip back inside the map's right and bottom edges; a tip wider than the map
            // can start left of mapX.
            int tipX = Math.min(mouseX + 8, mapX + mapW - tipW);
            int tipY = Math.min(mouseY + 8, mapY + mapH - 14);
            graphics.fill(tipX, tipY, tipX + tipW, tipY + 12, 0xE0100C06);
            graphics.renderOutline(tipX, tipY, tipW, 12, COLOR_BORDER_DARK);
            graphics.drawString(this.font, tip, tipX + 4, tipY + 2, COLOR_BODY, false);
        }
    }

    private void drawGrid(GuiGraphics graphics, int minCx, int maxCx, int minCz, int maxCz) {
        // 放得够大时每个区块一条格线，否则每 4 个区块一条
        boolean detailed = scale() >= GRID_MIN_ZOOM;
        // With gridEvery 4, lines fall on chunk coordinates that are multiples of 4 (…, -4, 0, 4,
        // …), so they stay aligned to the world origin while panning.
        int gridEvery = detailed ? 1 : 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            if (Math.floorMod(cx, gridEvery) != 0) {
                continue;
            }
            // Borders are rounded to whole pixels. A line exactly on the far edge passes the <=
            // check, and the scissor clips it.
            int sx = (int) Math.round(screenX(cx));
            if (sx >= mapX && sx <= mapX + mapW) {
                graphics.fill(sx, mapY, sx + 1, mapY + mapH, COLOR_GRID);
            }
        }
        for (int cz = minCz; cz <= maxCz; cz++) {
            if (Math.floorMod(cz, gridEvery) != 0) {
                continue;
            }
            int sy = (int) Math.round(screenY(cz));
            if (sy >= mapY && sy <= mapY + mapH) {
                graphics.fill(mapX, sy, mapX + mapW, sy + 1, COLOR_GRID);
            }
        }
        // 世界原点的坐标轴，方便建立方位感
        int axisX = (int) Math.round(screenX(0));
        if (axisX >= mapX && axisX <= mapX + mapW) {
            graphics.fill(axisX, mapY, axisX + 1, mapY + mapH, COLOR_AXIS);
        }
        int axisZ = (int) Math.round(screenY(0));
        if (axisZ >= mapY && axisZ <= mapY + mapH) {
            graphics.fill(mapX, axisZ, mapX + mapW, axisZ + 1, COLOR_AXIS);
        }
    }

    private void drawClaims(GuiGraphics graphics, int minCx, int maxCx, int minCz, int maxCz) {
        // Walks every claim and skips those outside the range, so the cost grows with the total
        // number of claims rather than with the visible area.
        for (long key : all) {
            ChunkPos pos = new ChunkPos(key);
            if (pos.x < minCx || pos.x > maxCx || pos.z < minCz || pos.z > maxCz) {
                continue;
            }
            boolean isMine = mine.contains(key);
            int fill = isMine ? COLOR_MINE_FILL : COLOR_SHARED_FILL;
            int edge = isMine ? COLOR_MINE_EDGE : COLOR_SHARED_EDGE;

            // Each corner is rounded on its own, so neighbouring chunks share the same pixel edge
            // and leave no gaps at any scale.
            int x0 = (int) Math.round(screenX(pos.x));
            int x1 = (int) Math.round(screenX(pos.x + 1));
            int y0 = (int) Math.round(screenY(pos.z));
            int y1 = (int) Math.round(screenY(pos.z + 1));
            // A second rejection, this time in pixels after rounding, catches chunks in the extra
            // ring outside the view.
            if (x1 <= mapX || x0 >= mapX + mapW || y1 <= mapY || y0 >= mapY + mapH) {
                continue;
            }
            graphics.fill(x0, y0, x1, y1, fill);
            // 轮廓：只在邻居不是领地时描边，领地内部不画格线
            if (!all.contains(ChunkPos.asLong(pos.x, pos.z - 1))) {
                graphics.fill(x0, y0, x1, y0 + 1, edge);
            }
            if (!all.contains(ChunkPos.asLong(pos.x, pos.z + 1))) {
                graphics.fill(x0, y1 - 1, x1, y1, edge);
            }
            if (!all.contains(ChunkPos.asLong(pos.x - 1, pos.z))) {
                graphics.fill(x0, y0, x0 + 1, y1, edge);
            }
            if (!all.contains(ChunkPos.asLong(pos.x + 1, pos.z))) {
                graphics.fill(x1 - 1, y0, x1, y1, edge);
            }
        }
        // The empty text appears only when there are no claims anywhere, not when the current view
        // simply shows none.
        if (all.isEmpty()) {
            String note = this.font.plainSubstrByWidth(this.emptyText, Math.max(20, this.mapW - 16));
            graphics.drawCenteredString(this.font, note, mapX + mapW / 2, mapY + mapH / 2 - 4, COLOR_HINT);
        }
    }

    private void drawXaeroNote(GuiGraphics graphics) {
        // Drawn only when XaeroMapBridge.available() returns true. It sits at the bottom of the
        // map so it does not collide with the dimension note at the top.
        if (!XaeroMapBridge.available()) {
            return;
        }
        String note = this.font.plainSubstrByWidth(this.xaeroText, Math.max(20, this.mapW - 12));
        int noteY = mapY + mapH - 13;
        graphics.fill(mapX + 4, noteY - 3,
                mapX + 8 + this.font.width(note), noteY + 7, 0xE0100C06);
        graphics.drawString(this.font, note, mapX + 6, noteY, COLOR_SHARED_EDGE, false);
    }

    private void drawOtherDimNote(GuiGraphics graphics) {
        Level level = Minecraft.getInstance().level;
        // The note is also skipped when no level is loaded.
        if (level == null || level.dimension() == Level.OVERWORLD) {
            // 只在非主世界时提示
            return;
        }
        String note = this.font.plainSubstrByWidth(this.otherDimText, Math.max(20, this.mapW - 12));
        graphics.fill(mapX + 4, mapY + 4, mapX + 8 + this.font.width(note), mapY + 17, 0xE0100C06);
        graphics.drawString(this.font, note, mapX + 6, mapY + 7, COLOR_TITLE, false);
    }

    private void drawPlayer(GuiGraphics graphics) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Uses the player's current position every frame, converted the same way as in recenter.
        // The marker is skipped, not clamped, when it falls outside the map.
        double px = screenX(player.getX() / 16.0);
        double pz = screenY(player.getZ() / 16.0);
        if (px < mapX || px > mapX + mapW || pz < mapY || pz > mapY + mapH) {
            return;
        }
        int cx = (int) Math.round(px);
        int cz = (int) Math.round(pz);
        // 白-红-白三层方块标记玩家位置
        graphics.fill(cx - 3, cz - 3, cx + 4, cz + 4, 0xFFFFFFFF);
        graphics.fill(cx - 2, cz - 2, cx + 3, cz + 3, 0xFFE53935);
        graphics.fill(cx - 1, cz - 1, cx + 2, cz + 2, 0xFFFFFFFF);
    }

    private void drawHover(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!mapInsideMap(mouseX, mouseY)) {
            return;
        }
        int cx = Mth.floor(chunkAtScreenX(mouseX));
        int cz = Mth.floor(chunkAtScreenZ(mouseY));
        // Rounded the same way as in drawClaims, so the box matches the painted chunk. The size is
        // kept at least 1 pixel.
        int x0 = (int) Math.round(screenX(cx));
        int x1 = (int) Math.round(screenX(cx + 1));
        int y0 = (int) Math.round(screenY(cz));
        int y1 = (int) Math.round(screenY(cz + 1));
        graphics.renderOutline(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0), 0xCCFFFFFF);
    }

    private void drawFooter(GuiGraphics graphics) {
        // The text baseline sits PADDING + 7 above the panel bottom, inside the footer strip below
        // the map.
        int footerY = topPos() + this.panelH - PADDING - 7;
        // 页脚：数量统计（靠右）+ 图例或操作提示（靠左），放不下自动截断
        int rightEdge = leftPos() + this.panelW - PADDING;
        // The count gets at most a third of the panel width and is right-aligned; the legend gets
        // whatever space remains to its left.
        String count = this.font.plainSubstrByWidth(this.countText, Math.max(10, this.panelW / 3));
        int countDraw = rightEdge - this.font.width(count);
        graphics.drawString(this.font, count, countDraw, footerY, COLOR_HINT, true);

        int leftRoom = countDraw - 6 - (leftPos() + PADDING);
        String hint = this.font.plainSubstrByWidth(this.legendText, Math.max(10, leftRoom));
        // The legend is drawn only when its width is under leftRoom - 8; otherwise the hint text,
        // clipped to leftRoom, replaces it. For example, with leftRoom 200, a legend 195 pixels
        // wide gives way to the hint.
        if (this.font.width(hint) < leftRoom - 8) {
            graphics.drawString(this.font, hint, leftPos() + PADDING, footerY, COLOR_HINT, true);
        } else {
            // 图例放不下就改显示操作提示
            String fallback = this.font.plainSubstrByWidth(this.hintText, Math.max(10, leftRoom));
            graphics.drawString(this.font, fallback, leftPos() + PADDING, footerY, COLOR_HINT, true);
        }
    }

    /**
     * Uses the same half-open bounds as Rect.contains; hover, click and scroll handling all share
     * it.
     */
    private boolean mapInsideMap(double mouseX, double mouseY) {
        return mouseX >= mapX && mouseX < mapX + mapW && mouseY >= mapY && mouseY < mapY + mapH;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. Any other button, or a click outside these three
        // areas, falls through to Screen.
        if (button == 0) {
            if (closeRect().contains(mouseX, mouseY)) {
                onClose();
                return true;
            }
            if (exportRect().contains(mouseX, mouseY)) {
                doExport();
                return true;
            }
            if (mapInsideMap(mouseX, mouseY)) {
                // Starts a drag and stores the start position, so the first mouseDragged step
                // moves by the distance from here.
                this.dragging = true;
                this.dragLastX = mouseX;
                this.dragLastY = mouseY;
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.dragging) {
            // Subtracting keeps the map moving with the cursor: dragging 16 pixels right at 8
            // pixels per chunk moves the centre 2 chunks left.
            this.centerChunkX -= (mouseX - this.dragLastX) / scale();
            this.centerChunkZ -= (mouseY - this.dragLastY) / scale();
            this.dragLastX = mouseX;
            this.dragLastY = mouseY;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Cleared on every release, whatever the button or position, so releasing outside the map
        // still ends the drag.
        this.dragging = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!mapInsideMap(mouseX, mouseY)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // 以鼠标下方的区块为缩放锚点：缩放前后锚点始终钉在同一屏幕位置
        int newIndex = Mth.clamp(this.zoomIndex + (scrollY > 0 ? 1 : -1), 0, ZOOM.length - 1);
        if (newIndex == this.zoomIndex) {
            return true;
        }
        double anchorChunkX = chunkAtScreenX(mouseX);
        double anchorChunkZ = chunkAtScreenZ(mouseY);
        this.zoomIndex = newIndex;
        // 反解出新中心，让 (anchorChunk -> mouse) 的映射保持不动
        this.centerChunkX = anchorChunkX - (mouseX - (mapX + mapW / 2.0)) / scale();
        this.centerChunkZ = anchorChunkZ - (mouseY - (mapY + mapH / 2.0)) / scale();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // R is handled before super and consumed there; other keys, such as Escape, still reach
        // Screen's default handling.
        if (keyCode == GLFW.GLFW_KEY_R) {
            // 回到自己所在位置
            recenter();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void doExport() {
        // 防抖：800ms 内的重复点击直接忽略
        long now = System.currentTimeMillis();
        // The timestamp is updated before exporting, so a failed export also starts the 800 ms
        // window.
        if (now - this.lastExportMs < 800) {
            return;
        }
        this.lastExportMs = now;
        // The export runs even without a player; only the chat report below needs one.
        ClaimExport.Result result = ClaimExport.export(this.all, this.mine);
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Success reports result.folder() and result.count(), and failure reports result.error().
        // Passing false sends both to chat rather than the action bar.
        if (result.ok()) {
            player.displayClientMessage(Component.translatable(
                    "map.unlockchunk.exported", result.folder(), result.count()), false);
        } else {
            player.displayClientMessage(Component.translatable(
                    "map.unlockchunk.export_fail", result.error()), false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning true lets a singleplayer game pause behind the map.
        return true;
    }

    /** 当前缩放档位的每区块像素数。 */
    String zoomLabel() {
        // For example, zoomIndex 4 gives "8px". Locale.ROOT keeps the number format independent of
        // the user's locale.
        return String.format(Locale.ROOT, "%dpx", ZOOM[zoomIndex]);
    }
}
