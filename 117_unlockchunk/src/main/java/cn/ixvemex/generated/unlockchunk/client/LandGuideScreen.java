/*
 * Shows a client-side guide panel with three tabs: two scrolling text pages and a searchable list
 * of item prices merged from two price tables. init computes the layout first, because the text
 * width it yields is needed to wrap the text pages, then builds both pages and the price rows,
 * creates the search field and clamps the scroll. Each frame, render draws the backdrop, panel,
 * header, tabs, active page and footer by hand from the layout fields and the one shared scroll
 * offset. Wheel and key scrolling go through setScroll, which clamps to the active page's height;
 * tab switches and search edits reset scroll to zero.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.AdminConfig;
import cn.ixvemex.generated.unlockchunk.CoinCategories;
import cn.ixvemex.generated.unlockchunk.CoinPrices;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Guide screen with tabs: Items / Prices / Tutorial. */
@OnlyIn(Dist.CLIENT)
public class LandGuideScreen extends Screen {
    /**
     * Size limits in GUI pixels. computeLayout clamps the panel and tabs between the MIN and MAX
     * pairs, and the remaining constants are fixed offsets shared by the drawing code and the
     * click hit tests.
     */
    private static final int PANEL_MAX_WIDTH = 360;
    private static final int PANEL_MAX_HEIGHT = 240;
    private static final int PANEL_MIN_WIDTH = 170;
    private static final int PANEL_MIN_HEIGHT = 150;
    private static final int TAB_MAX_WIDTH = 96;
    private static final int TAB_MIN_WIDTH = 52;
    private static final int TAB_WIDTH_DIVISOR = 4;
    private static final int TAB_MAX_HEIGHT = 26;
    private static final int TAB_MIN_HEIGHT = 16;
    private static final int TAB_GAP = 5;
    private static final int HEADER_HEIGHT = 22;
    private static final int FOOTER_HEIGHT = 16;
    private static final int PADDING = 7;
    private static final int SEARCH_STRIP = 18;
    private static final int ROW_HEIGHT = 16;
    private static final int LINE_HEIGHT = 11;
    private static final int HEADING_HEIGHT = 15;
    private static final int GAP_HEIGHT = 6;
    private static final int SPACER_HEIGHT = 3;
    private static final int CLOSE_WIDTH_MIN = 22;
    private static final int CLOSE_HEIGHT = 16;
    /**
     * Colors are ARGB ints as GuiGraphics expects. The backdrop pair and the row hover color have
     * alpha below full, so what lies behind them shows through.
     */
    private static final int COLOR_BORDER = 0xFFC9A24B;
    private static final int COLOR_BORDER_DARK = 0xFF6B4E1F;
    private static final int COLOR_PANEL_TOP = 0xFF2A2016;
    private static final int COLOR_PANEL_BOTTOM = 0xFF1B140D;
    private static final int COLOR_CONTENT_TOP = 0xFF1A120A;
    private static final int COLOR_CONTENT_BOTTOM = 0xFF0E0905;
    private static final int COLOR_BACKDROP_TOP = 0xC8120D08;
    private static final int COLOR_BACKDROP_BOTTOM = 0xEC050301;
    private static final int COLOR_TITLE = 0xFFFFD873;
    private static final int COLOR_HEADING = 0xFFFFE2A0;
    private static final int COLOR_BODY = 0xFFE6DCC6;
    private static final int COLOR_HINT = 0xFF9C8E74;
    private static final int COLOR_PRICE = 0xFFFFD24A;
    private static final int COLOR_ROW_HOVER = 0x33FFD873;
    private static final int COLOR_BUTTON = 0xFF33250F;
    private static final int COLOR_BUTTON_HOVER = 0xFF5A4019;

    /**
     * The declaration order matters: drawTabs and mouseClicked map tab index i to Tab.values()[i],
     * so the ordinals must match the label order in drawTabs.
     */
    private enum Tab { ITEMS, PRICES, TUTORIAL }

    /**
     * One pre-wrapped line of a text page. height is its vertical advance, so blank spacer and gap
     * entries take up space without drawing anything.
     */
    private record GuideLine(String text, int color, boolean bold, int height) {}

    /**
     * name is the localized hover name and id the registry id string; applyFilter matches the
     * search query against both.
     */
    private record PriceRow(ItemStack stack, int price, String name, String id) {}

    private Tab tab = Tab.ITEMS;
    /**
     * Pixel offset from the top of the active page, shared by all tabs and kept within [0,
     * contentHeight - viewHeight] by setScroll.
     */
    private double scroll;
    /**
     * Cached layout, recomputed by computeLayout on every init; contentX and contentY already
     * include the centered panel position, so they go stale if width or height change without a
     * new init.
     */
    private int panelW, panelH, tabW, tabH, contentX, contentY, contentW, contentH, textW, listTop, listH;
    private final List<GuideLine> itemLines = new ArrayList<>();
    private final List<GuideLine> tutorialLines = new ArrayList<>();
    private final List<PriceRow> allPrices = new ArrayList<>();
    private final List<PriceRow> shownPrices = new ArrayList<>();
    /**
     * Wrapped lines of the price note shown above the rows; priceNoteHeight is their total height
     * plus a 6px margin, and it offsets the first row.
     */
    private final List<String> priceNoteLines = new ArrayList<>();
    private EditBox searchField;
    private int priceNoteHeight;
    private String hintText = "", closeText = "", mapText = "", emptyText = "", countText = "";

    public LandGuideScreen() { super(Component.translatable("guide.unlockchunk.title")); }

    /**
     * Opens only while a player exists, so the guide never appears from the title screen.
     */
    public static void open() {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) client.setScreen(new LandGuideScreen());
    }

    /**
     * Lower bound on the available size so that a tiny window still yields a usable panel instead
     * of a zero or negative one.
     */
    private static final int TERMINAL_MIN = 80;

    private int leftPos() { return (width - panelW) / 2; }

    private int topPos() { return (height - panelH) / 2; }

    /** Panel size: fluid to the window, with a floor (readable minimum), a cap (big windows get capped, not stretched) and a margin that keeps it away from the screen edges. */
    private void computeLayout() {
        // Worked example for a 427x240 window: availW 415 clamps to panelW 360 and availH 228
        // stays 228; tabW = clamp(90, 52, 96) = 90, contentW = 360-90-7-14 = 249, contentH =
        // 228-22-16-14-4 = 172, tabH = clamp(54, 16, 26) = 26, listH = 154, textW = 237.
        int margin = 6;
        int availW = Math.max(TERMINAL_MIN, width - margin * 2);
        int availH = Math.max(TERMINAL_MIN, height - margin * 2);
        panelW = Mth.clamp(availW, PANEL_MIN_WIDTH, PANEL_MAX_WIDTH);
        panelH = Mth.clamp(availH, PANEL_MIN_HEIGHT, PANEL_MAX_HEIGHT);
        // The second pass can undercut the minimum: at width 150, availW 138 clamps up to 170,
        // then drops to 148 so the panel still leaves a pixel on each side.
        panelW = Math.min(panelW, Math.max(TERMINAL_MIN, width - 2));
        panelH = Math.min(panelH, Math.max(TERMINAL_MIN, height - 2));
        tabW = Mth.clamp(panelW / TAB_WIDTH_DIVISOR, TAB_MIN_WIDTH, TAB_MAX_WIDTH);
        contentX = leftPos() + PADDING + 7 + tabW;
        contentY = topPos() + HEADER_HEIGHT + 4;
        contentW = panelW - tabW - PADDING - 14;
        contentH = panelH - HEADER_HEIGHT - FOOTER_HEIGHT - PADDING * 2 - 4;
        // Three tabs and two gaps share the content height; in the worked example (172-10)/3 = 54,
        // which the cap reduces to 26.
        tabH = Mth.clamp((contentH - TAB_GAP * 2) / 3, TAB_MIN_HEIGHT, TAB_MAX_HEIGHT);
        listTop = contentY + SEARCH_STRIP;
        // The price list sits below the search strip, so its view is shorter than the text pages';
        // setScroll, drawScrollbar and keyPressed pick listH or contentH by tab.
        listH = Math.max(10, contentH - SEARCH_STRIP);
        textW = Math.max(40, contentW - 12);
    }

    private int footerY() { return topPos() + panelH - PADDING - 7; }

    private int closeWidth() { return Math.max(CLOSE_WIDTH_MIN, font.width(closeText) + 10); }

    private int closeX() { return leftPos() + panelW - PADDING - closeWidth(); }

    private int closeY() { return topPos() + 3; }

    private int mapWidth() { return Math.max(24, font.width(mapText) + 10); }

    private int mapX() { return leftPos() + PADDING; }

    private int mapY() { return topPos() + 3; }

    // -- init ----------------------------------------------------------------

    @Override
    protected void init() {
        super.init();
        // Labels are fetched each init, so a language change takes effect the next time the screen
        // initializes.
        hintText = LandGuideText.scrollHint();
        closeText = LandGuideText.closeButton();
        mapText = LandGuideText.mapButton();
        emptyText = LandGuideText.priceEmpty();
        // Must run before the page builders: wrap uses textW, which only computeLayout sets.
        computeLayout();
        itemLines.clear();
        tutorialLines.clear();
        buildTextPage(LandGuideText.items(), itemLines);
        buildTextPage(LandGuideText.tutorial(), tutorialLines);
        // Runs while searchField may still be null on the first init; applyFilter then treats the
        // query as empty and shows every row.
        buildPriceRows();
        searchField = new EditBox(font, contentX + 2, contentY + 2, Math.max(20, contentW - 6), 14, Component.translatable("guide.unlockchunk.search"));
        searchField.setMaxLength(32);
        searchField.setHint(Component.translatable("guide.unlockchunk.search"));
        // Each edit re-filters and jumps to the top, because the old offset may exceed the shorter
        // filtered list.
        searchField.setResponder(value -> { applyFilter(); scroll = 0; });
        addRenderableWidget(searchField);
        // Hides and disables the field unless the price tab is active, which also covers a re-init
        // on the items or tutorial tab.
        applyTabVisibility();
        // Clamp after a possible resize: an over-scrolled page must not show empty space.
        setScroll(scroll);
    }

    /**
     * Appends, for each entry, a heading, its wrapped body lines and a trailing gap, with a small
     * spacer between entries; an empty entry list leaves out unchanged.
     */
    private void buildTextPage(List<LandGuideText.Entry> entries, List<GuideLine> out) {
        boolean first = true;
        for (LandGuideText.Entry entry : entries) {
            // The spacer goes before every entry except the first, so the page starts directly
            // with a heading.
            if (!first) out.add(new GuideLine("", COLOR_BODY, false, SPACER_HEIGHT));
            first = false;
            out.add(new GuideLine(entry.title(), COLOR_HEADING, true, HEADING_HEIGHT));
            for (String line : wrap(entry.body(), textW)) out.add(new GuideLine(line, COLOR_BODY, false, LINE_HEIGHT));
            out.add(new GuideLine("", COLOR_BODY, false, GAP_HEIGHT));
        }
    }

    private void buildPriceRows() {
        allPrices.clear();
        // Starts from the base price table and lets the admin table override it: putAll replaces
        // the price of any id present in both.
        Map<String, Integer> merged = new HashMap<>(CoinPrices.snapshot());
        merged.putAll(AdminConfig.snapshot());
        for (Map.Entry<String, Integer> entry : merged.entrySet()) {
            ResourceLocation id = ResourceLocation.tryParse(entry.getKey());
            // Keys that do not parse as resource locations, and ids the category rules mark as
            // never sold, are skipped silently.
            if (id == null || CoinCategories.isNeverSoldId(id.toString())) continue;
            Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
            // Ids not registered as items, or resolving to air, are dropped, so only items that
            // can be rendered get a row.
            if (item.isEmpty() || item.get() == Items.AIR) continue;
            ItemStack stack = new ItemStack(item.get());
            allPrices.add(new PriceRow(stack, entry.getValue(), stack.getHoverName().getString(), id.toString()));
        }
        // Highest price first; equal prices are ordered by localized name, so the list order is
        // stable between inits.
        allPrices.sort(Comparator.comparingInt(PriceRow::price).reversed().thenComparing(PriceRow::name));
        priceNoteLines.clear();
        // The note embeds the total row count and is wrapped to the text width like the text
        // pages.
        priceNoteLines.addAll(wrap(LandGuideText.priceNote(allPrices.size()), textW));
        priceNoteHeight = priceNoteLines.size() * LINE_HEIGHT + 6;
        applyFilter();
    }

    private void applyFilter() {
        // The query is trimmed and lower-cased with Locale.ROOT, so matching does not depend on
        // the system locale; a blank query keeps every row.
        String query = searchField == null ? "" : searchField.getValue().trim().toLowerCase(Locale.ROOT);
        shownPrices.clear();
        for (PriceRow row : allPrices) {
            // A row passes when its lower-cased name or its id contains the query; the id is
            // compared without lower-casing.
            if (!query.isEmpty() && !row.name().toLowerCase(Locale.ROOT).contains(query) && !row.id().contains(query)) continue;
            shownPrices.add(row);
        }
        // The footer shows a plain count when nothing is filtered out, and "shown of total"
        // otherwise, for example 3 of 120.
        countText = shownPrices.size() == allPrices.size()
                ? LandGuideText.priceCount(allPrices.size())
                : LandGuideText.priceFiltered(shownPrices.size(), allPrices.size());
    }

    private void applyTabVisibility() {
        // Guards calls made before init has created the field.
        if (searchField == null) return;
        boolean prices = tab == Tab.PRICES;
        searchField.setVisible(prices);
        searchField.setEditable(prices);
        // Dropping focus keeps typed keys from reaching the hidden field.
        if (!prices) clearFocus();
    }

    // -- rendering -----------------------------------------------------------

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // A full-window gradient drawn instead of the default background, and called directly from
        // render.
        graphics.fillGradient(0, 0, width, height, COLOR_BACKDROP_TOP, COLOR_BACKDROP_BOTTOM);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        drawPanel(graphics);
        drawHeader(graphics, mouseX, mouseY);
        drawTabs(graphics, mouseX, mouseY);
        switch (tab) {
            case ITEMS -> drawTextPage(graphics, itemLines);
            case PRICES -> drawPricePage(graphics, mouseX, mouseY);
            case TUTORIAL -> drawTextPage(graphics, tutorialLines);
        }
        drawFooter(graphics);
        // The search field is the only widget: super.render would lay the backdrop over the panel again.
        searchField.render(graphics, mouseX, mouseY, partialTick);
    }

    private void drawPanel(GuiGraphics graphics) {
        int left = leftPos();
        int top = topPos();
        // A translucent shadow offset 2px right and down, drawn first so the panel covers all of
        // it except the offset edges.
        graphics.fill(left + 2, top + 2, left + panelW + 4, top + panelH + 4, 0x66000000);
        graphics.fillGradient(left, top, left + panelW, top + panelH, COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);
        graphics.renderOutline(left, top, panelW, panelH, COLOR_BORDER);
        graphics.renderOutline(left + 1, top + 1, panelW - 2, panelH - 2, COLOR_BORDER_DARK);
        // Sits 3px left of contentX, between the tab column and the content area.
        int dividerX = left + PADDING + 7 + tabW - 3;
        graphics.vLine(dividerX, contentY, top + panelH - PADDING - FOOTER_HEIGHT, COLOR_BORDER_DARK);
        graphics.fillGradient(contentX, contentY, contentX + contentW, contentY + contentH, COLOR_CONTENT_TOP, COLOR_CONTENT_BOTTOM);
        graphics.renderOutline(contentX, contentY, contentW, contentH, 0xFF3A2A14);
    }

    private void drawHeader(GuiGraphics graphics, int mouseX, int mouseY) {
        int left = leftPos();
        int top = topPos();
        int bw = closeWidth();
        int bx = closeX();
        int by = closeY();
        // The hover test uses the same box as the hit test in mouseClicked, so the highlight
        // matches what a click will do.
        boolean hovered = isInside(mouseX, mouseY, bx, by, bw, CLOSE_HEIGHT);
        graphics.fill(bx, by, bx + bw, by + CLOSE_HEIGHT, hovered ? COLOR_BUTTON_HOVER : COLOR_BUTTON);
        graphics.renderOutline(bx, by, bw, CLOSE_HEIGHT, hovered ? COLOR_BORDER : COLOR_BORDER_DARK);
        graphics.drawCenteredString(font, closeText, bx + bw / 2, by + 4, hovered ? COLOR_TITLE : COLOR_BODY);
        int mw = mapWidth();
        int mx = mapX();
        int my = mapY();
        boolean mapHovered = isInside(mouseX, mouseY, mx, my, mw, CLOSE_HEIGHT);
        graphics.fill(mx, my, mx + mw, my + CLOSE_HEIGHT, mapHovered ? COLOR_BUTTON_HOVER : COLOR_BUTTON);
        graphics.renderOutline(mx, my, mw, CLOSE_HEIGHT, mapHovered ? COLOR_BORDER : COLOR_BORDER_DARK);
        // The label is cut to fit inside the button with 3px on each side, so a long translation
        // cannot overflow it.
        String mapLabel = font.plainSubstrByWidth(mapText, Math.max(10, mw - 6));
        graphics.drawCenteredString(font, mapLabel, mx + mw / 2, my + 4, mapHovered ? COLOR_TITLE : COLOR_BODY);

        // Room for the title is the panel width minus both buttons and 32px of margin, with a
        // floor of 20px.
        String title = font.plainSubstrByWidth(LandGuideText.title(), Math.max(20, panelW - bw - mw - 32));
        int x = left + (panelW - font.width(title)) / 2;
        // The title is centered first, then moved left so it ends 6px before the close button.
        x = Math.min(x, bx - 6 - font.width(title));
        // Applied last, so if both limits conflict the title starts 6px after the map button and
        // may run toward the close button.
        x = Math.max(x, mx + mw + 6);
        drawBold(graphics, title, x, top + 6, COLOR_TITLE);
        graphics.fill(left + PADDING, top + HEADER_HEIGHT - 2, left + panelW - PADDING, top + HEADER_HEIGHT - 1, COLOR_BORDER_DARK);
    }

    private void drawTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        int left = leftPos() + PADDING;
        String[] labels = {LandGuideText.tabItems(), LandGuideText.tabPrices(), LandGuideText.tabTutorial()};
        for (int i = 0; i < labels.length; i++) {
            // Tab i starts at contentY + i*(tabH+TAB_GAP); mouseClicked uses the same formula to
            // hit-test tabs.
            int y = contentY + i * (tabH + TAB_GAP);
            boolean selected = tab.ordinal() == i;
            boolean hovered = isInside(mouseX, mouseY, left, y, tabW, tabH);
            // The selected tab takes priority over hover for both fill and text color.
            int fill = selected ? 0xFF4A3618 : (hovered ? 0xFF3B2B15 : 0xFF2C2011);
            graphics.fill(left, y, left + tabW, y + tabH, fill);
            graphics.fill(left, y + tabH - 1, left + tabW, y + tabH, COLOR_BORDER_DARK);
            if (selected) graphics.fill(left, y, left + 2, y + tabH, COLOR_BORDER);
            int color = selected ? COLOR_TITLE : (hovered ? 0xFFE7D3A0 : 0xFFB9A87F);
            String label = font.plainSubstrByWidth(labels[i], Math.max(10, tabW - 6));
            graphics.drawCenteredString(font, label, left + tabW / 2, y + (tabH - 8) / 2, color);
        }
    }

    private void drawTextPage(GuiGraphics graphics, List<GuideLine> lines) {
        int x = contentX + 2;
        int viewTop = contentY + 2;
        int viewBottom = contentY + contentH - 2;
        graphics.enableScissor(contentX, contentY, contentX + contentW, contentY + contentH);
        // Lines are laid out top-down from the scrolled origin; the y advance uses each line's own
        // height, so spacers and gaps shift later lines.
        double y = viewTop - scroll;
        for (GuideLine line : lines) {
            double next = y + line.height();
            // Only lines within 12px of the view are drawn; the scissor set above clips partial
            // ones at the edges.
            if (next >= viewTop - 12 && y <= viewBottom + 12) {
                drawLine(graphics, line, x, (int) Math.round(y));
            }
            y = next;
        }
        graphics.disableScissor();
        drawScrollbar(graphics, totalHeight(lines));
    }

    private void drawPricePage(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = contentX + 2;
        int top = listTop;
        int bottom = contentY + contentH;
        // The scissor starts 2px above the list so rows end just under the search field instead of
        // drawing over it.
        graphics.enableScissor(contentX, listTop - 2, contentX + contentW, bottom);
        double y = top - scroll;
        for (String line : priceNoteLines) {
            if (y + LINE_HEIGHT >= top - 12 && y <= bottom + 12) {
                graphics.drawString(font, line, x, (int) Math.round(y), COLOR_HINT, true);
            }
            y += LINE_HEIGHT;
        }
        // Rows start below the note, and the note scrolls together with them.
        y = top + priceNoteHeight - scroll;
        if (shownPrices.isEmpty()) {
            graphics.drawString(font, emptyText, x, (int) Math.round(y) + 4, COLOR_HINT, true);
        }
        int hovered = -1;
        for (int i = 0; i < shownPrices.size(); i++) {
            int rowY = (int) Math.round(y) + i * ROW_HEIGHT;
            // Rows wholly outside the list view are skipped, but row indices keep counting so the
            // positions of later rows stay correct.
            if (rowY + ROW_HEIGHT < top || rowY > bottom) continue;
            PriceRow row = shownPrices.get(i);
            // The hover box is cut to the visible part of the row, so a row half-hidden under the
            // search strip is not hovered from outside the list.
            if (isInside(mouseX, mouseY, contentX, Math.max(rowY, top), contentW, Math.min(rowY + ROW_HEIGHT, bottom) - Math.max(rowY, top))) {
                hovered = i;
                graphics.fill(contentX, rowY, contentX + contentW, rowY + ROW_HEIGHT, COLOR_ROW_HOVER);
            }
            String price = "+" + row.price();
            int priceW = font.width(price);
            graphics.renderItem(row.stack(), x, rowY);
            String name = font.plainSubstrByWidth(row.name(), Math.max(10, textW - 24 - priceW));
            graphics.drawString(font, name, x + 20, rowY + 4, COLOR_BODY, true);
            graphics.drawString(font, price, x + contentW - 4 - priceW, rowY + 4, COLOR_PRICE, true);
        }
        graphics.disableScissor();
        // The tooltip is drawn after the scissor is disabled so it is not clipped to the content
        // area.
        if (hovered >= 0 && hovered < shownPrices.size()) {
            PriceRow row = shownPrices.get(hovered);
            graphics.renderComponentTooltip(font, List.of(Component.literal(row.name()), Component.translatable("guide.unlockchunk.price.tooltip", row.price())), mouseX, mouseY);
        }
        // Matches scrollContentHeight for the price tab, so the thumb and the clamp agree on the
        // page length.
        drawScrollbar(graphics, priceNoteHeight + shownPrices.size() * ROW_HEIGHT);
    }

    private void drawLine(GuiGraphics graphics, GuideLine line, int x, int y) {
        // Blank spacer and gap entries draw nothing and only advance y.
        if (line.text().isEmpty()) return;
        if (line.bold()) drawBold(graphics, line.text(), x, y, line.color());
        else graphics.drawString(font, line.text(), x, y, line.color(), true);
    }

    private void drawBold(GuiGraphics graphics, String text, int x, int y, int color) {
        // Draws the text twice, 1px apart and without shadow, to fake a bold weight.
        graphics.drawString(font, text, x + 1, y, color, false);
        graphics.drawString(font, text, x, y, color, false);
    }

    private void drawScrollbar(GuiGraphics graphics, int total) {
        int viewTop = tab == Tab.PRICES ? listTop : contentY;
        int viewHeight = tab == Tab.PRICES ? listH : contentH;
        // No bar when the page fits the view, which also keeps maxScroll below from being zero.
        if (total <= viewHeight || viewHeight <= 0) return;
        int barX = contentX + contentW - 3;
        graphics.fill(barX, viewTop, barX + 2, viewTop + viewHeight, 0x40FFFFFF);
        // Thumb size is proportional to the visible share, at least 12px: with view 154 and total
        // 400 it is 154*154/400 = 59.
        int thumbHeight = Math.max(12, viewHeight * viewHeight / total);
        int maxScroll = total - viewHeight;
        // Example: with maxScroll 246 and scroll 123, the thumb sits (154-59)*0.5 = 47px below
        // viewTop.
        int thumbY = viewTop + (int) ((viewHeight - thumbHeight) * (scroll / maxScroll));
        graphics.fill(barX, thumbY, barX + 2, thumbY + thumbHeight, COLOR_BORDER);
    }

    private void drawFooter(GuiGraphics graphics) {
        int left = leftPos();
        int y = footerY();
        int rightEdge = left + panelW - PADDING;
        // Price count right-aligned in the footer; the scroll hint yields its space, never overlaps.
        if (tab == Tab.PRICES && !countText.isEmpty()) {
            String count = font.plainSubstrByWidth(countText, Math.max(10, panelW / 3));
            int countX = rightEdge - font.width(count);
            graphics.drawString(font, count, countX, y, COLOR_HINT, true);
            rightEdge = countX - 6;
        }
        int hintRoom = Math.max(10, rightEdge - (left + PADDING));
        String hint = font.plainSubstrByWidth(hintText, hintRoom);
        graphics.drawString(font, hint, left + PADDING, y, COLOR_HINT, true);
    }

    // -- interaction ---------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The map button is tested before the close button, and both before the tabs; each
            // returns true to consume the click.
            if (isInside(mouseX, mouseY, mapX(), mapY(), mapWidth(), CLOSE_HEIGHT)) { LandMapScreen.open(); return true; }
            if (isInside(mouseX, mouseY, closeX(), closeY(), closeWidth(), CLOSE_HEIGHT)) { onClose(); return true; }
            int left = leftPos() + PADDING;
            // Clicking the already active tab consumes the click but keeps the scroll position.
            for (int i = 0; i < Tab.values().length; i++) {
                int y = contentY + i * (tabH + TAB_GAP);
                if (isInside(mouseX, mouseY, left, y, tabW, tabH)) {
                    if (tab.ordinal() != i) {
                        tab = Tab.values()[i];
                        // The new page has a different height, so the offset restarts at the top.
                        scroll = 0;
                        applyTabVisibility();
                    }
                    return true;
                }
            }
        }
        // Other buttons and misses go to the default handling, which passes clicks to the search
        // field.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // One wheel notch moves two rows on the price list or two text lines on the other pages;
        // positive scrollY moves toward the top.
        int step = tab == Tab.PRICES ? ROW_HEIGHT * 2 : LINE_HEIGHT * 2;
        setScroll(scroll - scrollY * step);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        int view = tab == Tab.PRICES ? listH : contentH;
        // These two key codes page down and up by one view height less one row, so one row stays
        // visible across the jump; setScroll clamps both.
        if (keyCode == 267) { setScroll(scroll + view - ROW_HEIGHT); return true; }
        if (keyCode == 266) { setScroll(scroll - view + ROW_HEIGHT); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() { return true; }

    private void setScroll(double value) {
        int view = tab == Tab.PRICES ? listH : contentH;
        // Without this floor a page shorter than its view would get a negative maximum; here it
        // pins scroll at 0.
        double max = Math.max(0, scrollContentHeight() - view);
        scroll = Mth.clamp(value, 0, max);
    }

    private int scrollContentHeight() {
        // Note height plus one ROW_HEIGHT per filtered row, so the scroll range shrinks as the
        // search narrows the list.
        if (tab == Tab.PRICES) return priceNoteHeight + shownPrices.size() * ROW_HEIGHT;
        return totalHeight(currentLines());
    }

    private List<GuideLine> currentLines() {
        // The items page is the fallback for every tab but tutorial; the price tab never reaches
        // it because scrollContentHeight returns earlier.
        return tab == Tab.TUTORIAL ? tutorialLines : itemLines;
    }

    private int totalHeight(List<GuideLine> lines) {
        int total = 0;
        for (GuideLine line : lines) total += line.height();
        return total;
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The box is half-open: a point on the right or bottom edge is outside, so touching boxes
        // never both claim a point.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Wraps text into lines at most maxWidth pixels wide. Sources can use \n for intentional
     * paragraph breaks; width-wrapping uses font.width so CJK characters and proportional
     * glyphs are measured correctly instead of assuming every character occupies one fixed slot.
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        // A zero or negative width would never fit a character, so the text is returned as one
        // unwrapped line.
        if (maxWidth <= 0) { out.add(text); return out; }
        // The -1 limit keeps trailing empty pieces, so "a\n" yields the line "a" and a blank line.
        for (String paragraph : text.split("\n", -1)) {
            if (paragraph.isEmpty()) { out.add(""); continue; }
            StringBuilder line = new StringBuilder();
            int index = 0;
            while (index < paragraph.length()) {
                int codePoint = paragraph.codePointAt(index);
                String character = new String(Character.toChars(codePoint));
                index += Character.charCount(codePoint);
                // Builds the line one code point at a time and breaks before the first code point
                // that would push it past maxWidth; a line with nothing in it always takes its
                // first character, so one over-wide glyph still makes progress. Breaks can fall
                // inside a word.
                if (line.length() > 0 && font.width(line.toString() + character) > maxWidth) {
                    out.add(line.toString().stripTrailing());
                    line.setLength(0);
                    // A space that caused the break is dropped, so the next line does not start
                    // with it.
                    if (character.equals(" ")) {
                        continue;
                    }
                }
                line.append(character);
            }
            // The last partial line of each paragraph is kept, with trailing spaces stripped like
            // the others.
            if (line.length() > 0) out.add(line.toString().stripTrailing());
        }
        return out;
    }
}
