/*
 * Builds and draws a client-side trading terminal with four views: a stock list with a price chart
 * and buy/sell controls, an emerald/coin exchange page, a grid of shop items with a buy popup, and
 * a scrollable cart. It reads market state from ClientMarket's static fields and arrays, and every
 * action is a TradePayload sent to the server; the screen never changes balances itself. Handlers
 * that change the view, the popup or a quantity only set pendingRebuild. renderBackground then
 * rebuilds the widgets once at the start of the next frame, which reruns init and recomputes every
 * layout field. Most positions are stored relative to the panel origin (ox, oy) and get that
 * origin added when drawn.
 */
package cn.ixvemex.generated.emeraldfinance.client;

import cn.ixvemex.generated.emeraldfinance.market.ShopCatalog;
import cn.ixvemex.generated.emeraldfinance.market.StockDefs;
import cn.ixvemex.generated.emeraldfinance.net.ClientMarket;
import cn.ixvemex.generated.emeraldfinance.net.TradePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** 客户端全屏股市终端。4 个视图（股市 / 兑换 / 商店 / 购物车）。 */
public class StockScreen extends Screen {

    /**
     * View ids, passed to the constructor and setView; init and renderBackground switch on them,
     * and any value other than the last three falls through to the stock view.
     */
    public static final int VIEW_STOCK = 0;
    public static final int VIEW_EXCHANGE = 1;
    public static final int VIEW_SHOP = 2;
    public static final int VIEW_CART = 3;

    /**
     * Blitted with the full texture as the source region, 12×12 for the header balance and 8×8
     * beside prices.
     */
    private static final ResourceLocation COIN_SMALL_TEXTURE = ResourceLocation.fromNamespaceAndPath("emerald_finance", "textures/gui/coin_12.png");
    private static final ResourceLocation COIN_TINY_TEXTURE = ResourceLocation.fromNamespaceAndPath("emerald_finance", "textures/gui/coin_8.png");
    /**
     * The popup overlay is drawn at depth 400 and its widgets at 450, so the popup's buttons and
     * box stay above the dimming fills.
     */
    private static final float Z_POPUP = 400F;
    private static final float Z_POPUP_WIDGET = 450F;

    /**
     * HEADER_H sets where the chart and the shop grid start; CONTROLS_H is the band kept clear at
     * the bottom for the trade rows.
     */
    private static final int HEADER_H = 24;
    private static final int CONTROLS_H = 70;
    private static final int LIST_X = 6;
    /**
     * The limits match the input lengths: nine digits for trade boxes and six for the shop box, so
     * a typed value always fits an int before clamping.
     */
    private static final int MAX_QTY = 999_999_999;
    private static final int MAX_SHOP_QTY = 999_999;

    private static final int COLOR_UP = 0xFF50E050;
    private static final int COLOR_DOWN = 0xFFFF5A5A;
    private static final int COLOR_TEXT = 0xFFE6E6E6;
    private static final int COLOR_GRAY = 0xFF9E9E9E;
    private static final int COLOR_GOLD = 0xFFFFD24A;
    private static final int COLOR_BOX = 0x66000000;

    /**
     * exQty and coinQty are kept between 1 and 57600 by their setters; pendingRebuild is cleared
     * only in renderBackground.
     */
    private int view = VIEW_STOCK;
    private boolean pendingRebuild = false;
    private int exQty = 1;
    private int coinQty = 1;

    // ---- 股市视图 ----
    private int selected = 0;
    /**
     * The boxes are recreated on every rebuild, but the quantities are fields and makeTradeBox
     * seeds the new box from them, so typed amounts survive a rebuild.
     */
    private EditBox tradeBuyBox;
    private EditBox tradeSellBox;
    private int tradeBuyQty = 1;
    private int tradeSellQty = 1;

    // ---- 商店视图 ----
    private boolean popupOpen = false;
    /**
     * -1 until the first openBuyPopup; later it keeps the last opened cell, which renderShop keeps
     * highlighted after the popup closes.
     */
    private int buyTarget = -1;
    private int buyQty = 1;
    /**
     * Null whenever the popup is closed, so setBuyQty knows there is no live box to write back
     * into.
     */
    private EditBox buyBox;

    /** 购物车视图的滚动位置 */
    private int cartScroll = 0;
    /**
     * Counted in rows, not pixels; set by initCart and also used to decide whether wheel events,
     * the scroll hint and the scroll bar apply.
     */
    private int cartMaxScroll = 0;

    // ---- 布局 ----
    private int panelW, panelH, ox, oy, listW, rowH;
    /**
     * Chart geometry relative to the panel origin; trade rows and the position line are placed
     * from it.
     */
    private int chartX, chartY, chartW, chartH;
    private int tradeHalf, tradeBoxW, tradeRow1Y;
    /**
     * Filled by initExchange and read by renderExchange, so they hold meaningful values only after
     * init has run in the exchange view.
     */
    private int exBoxX, exBoxY, exBoxW;
    private int coinBoxX, coinBoxY, coinBoxW;
    private int redeemTopY, redeemBtnY, coinsTitleY, coinsBtnY, hintTopY;

    public StockScreen() { this(VIEW_STOCK); }

    /**
     * Only the view id is stored; widgets and layout are built later in init, once the screen size
     * is known.
     */
    public StockScreen(int startView) {
        super(Component.translatable("ui.emerald_finance.title"));
        this.view = startView;
    }

    @Override
    protected void init() {
        // The panel takes three quarters of the screen but never less than 240 px per side.
        // Example: 640×360 gives panelW 480, panelH 270, ox 80, oy 45, listW 192, chartX 208,
        // chartW 262 and chartH 174.
        panelW = Math.max(240, width * 3 / 4);
        panelH = Math.max(240, height * 3 / 4);
        ox = (width - panelW) / 2;
        oy = (height - panelH) / 2;
        listW = Math.max(96, panelW * 2 / 5);
        chartX = listW + 16;
        chartW = Math.max(80, panelW - chartX - 10);
        // 图表上方留出标题行（标题在 y=17）
        chartY = HEADER_H + 2;
        chartH = Math.max(40, panelH - CONTROLS_H - chartY);
        // The list draws ten rows in the same height as the chart, clamped to 12–32 px; with the
        // example chartH 174 a row is 17 px.
        rowH = Math.min(32, Math.max(12, (panelH - CONTROLS_H - chartY) / 10));
        // The column count is what fits at 94 px plus a 4 px gap, kept between 3 and 6. Example:
        // (480 − 24 + 4) / 98 = 4 columns, so 15 items need 4 rows and the cell height is min(46,
        // (236 − 26 − 12) / 4 = 49) = 46.
        shopCols = Math.max(3, Math.min(6, (panelW - 24 + SHOP_GAP) / (SHOP_CELL_W + SHOP_GAP)));
        int shopRows = (15 + shopCols - 1) / shopCols;
        int shopZoneBottom = panelH - 34; // 为按钮行留位置
        shopCellH = Math.max(28, Math.min(SHOP_CELL_MAX_H, (shopZoneBottom - chartY - (shopRows - 1) * SHOP_GAP) / shopRows));

        // Runs on first open and on every rebuild, so shared layout is recomputed before the
        // view-specific widgets are added.
        switch (view) {
            case VIEW_EXCHANGE -> initExchange();
            case VIEW_SHOP     -> initShop();
            case VIEW_CART     -> initCart();
            default            -> initStock();
        }
    }

    // ================= 股市视图 =================

    private void initStock() {
        // Row one holds the quantity boxes and Max buttons; row two, 18 px lower, holds the Buy
        // and Sell buttons.
        tradeRow1Y = panelH - 44;
        int row2Y = panelH - 26;
        // The chart width is split into two columns with an 8 px gap. Example: chartW 262 gives
        // tradeHalf 127, a Max button of 38 and a box 85 wide.
        tradeHalf = (chartW - 8) / 2;
        int lx = chartX, rx = chartX + tradeHalf + 8;
        // 第一行：数量框 + Max；第二行：买入 / 卖出按钮
        int maxW = Math.max(26, Math.min(38, tradeHalf / 3));
        tradeBoxW = Math.max(28, tradeHalf - maxW - 4);

        tradeBuyBox = makeTradeBox(lx, tradeRow1Y, tradeBoxW, true);
        addRenderableWidget(tradeBuyBox);
        addRenderableWidget(Button.builder(Component.literal("Max"),
                        b -> setTradeBox(tradeBuyBox, maxBuy())).bounds(ox + lx + tradeBoxW + 4, oy + tradeRow1Y + 1, maxW, 14).build());
        // The lambda reads selected and tradeBuyQty when clicked, so it sends the current
        // selection and typed amount; the server decides whether the trade happens.
        addRenderableWidget(Button.builder(Component.translatable("ui.emerald_finance.buy"),
                        b -> PacketDistributor.sendToServer(new TradePayload(TradePayload.BUY, selected, tradeBuyQty)))
                .bounds(ox + lx, oy + row2Y, tradeHalf, 20).build());

        tradeSellBox = makeTradeBox(rx, tradeRow1Y, tradeBoxW, false);
        addRenderableWidget(tradeSellBox);
        // Sell Max copies current holdings into the box; because setTradeBox clamps to at least 1,
        // zero holdings shows 1.
        addRenderableWidget(Button.builder(Component.literal("Max"),
                        b -> setTradeBox(tradeSellBox, ClientMarket.holdings[selected])).bounds(ox + rx + tradeBoxW + 4, oy + tradeRow1Y + 1, maxW, 14).build());
        addRenderableWidget(Button.builder(Component.translatable("ui.emerald_finance.sell"),
                        b -> PacketDistributor.sendToServer(new TradePayload(TradePayload.SELL, selected, tradeSellQty)))
                .bounds(ox + rx, oy + row2Y, tradeHalf, 20).build());

        // The two navigation buttons sit under the stock list, in the same bottom band as the
        // trade rows.
        int navW = listW - 6;
        addRenderableWidget(Button.builder(Component.translatable("ui.emerald_finance.nav_exchange"), b -> setView(VIEW_EXCHANGE))
                .bounds(ox + LIST_X, oy + panelH - 46, navW, 17).build());
        addRenderableWidget(Button.builder(Component.translatable("ui.emerald_finance.nav_shop"), b -> setView(VIEW_SHOP))
                .bounds(ox + LIST_X, oy + panelH - 27, navW, 17).build());
    }

    /**
     * The filter lets only digit characters through, so the responder sees an empty string or a
     * number. Empty input keeps the previous quantity, and "0" is raised to 1. A parse failure
     * leaves the stored quantity unchanged.
     */
    private EditBox makeTradeBox(int x, int y, int w, boolean isBuy) {
        EditBox box = new EditBox(font, ox + x, oy + y, w, 16,
                Component.translatable("ui.emerald_finance.amount"));
        box.setMaxLength(9);
        box.setHint(Component.literal("1"));
        box.setValue(String.valueOf(isBuy ? tradeBuyQty : tradeSellQty));
        box.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        box.setResponder(s -> {
            if (s.isEmpty()) return;
            try {
                int v = Math.max(1, Math.min(MAX_QTY, Integer.parseInt(s)));
                if (isBuy) tradeBuyQty = v; else tradeSellQty = v;
            } catch (NumberFormatException ignored) {}
        });
        return box;
    }

    /**
     * The box is chosen by identity: any box other than tradeBuyBox updates the sell quantity.
     */
    private void setTradeBox(EditBox box, int value) {
        int v = Math.max(1, Math.min(MAX_QTY, value));
        box.setValue(String.valueOf(v));
        if (box == tradeBuyBox) tradeBuyQty = v; else tradeSellQty = v;
    }

    /**
     * Uses integer division of the total balance by the current price, e.g. 1,000 / 30 = 33. A
     * price of zero or less returns 1 so nothing divides by zero, and the result is clamped before
     * the cast so it fits an int.
     */
    private int maxBuy() {
        int price = ClientMarket.prices[selected];
        if (price <= 0) return 1;
        return (int) Math.max(1, Math.min(MAX_QTY, ClientMarket.total() / price));
    }

    // ================= 兑换视图 =================

    private void initExchange() {
        // Lays out two rows of quantity steppers, each with a fixed-quantity and an all-at-once
        // button, followed by a block of hint text.
        int w = panelW - 24;
        int x0 = 12;
        int labelW = font.width(Component.translatable("ui.emerald_finance.amount")) + 4;
        redeemTopY = chartY + 2;
        // 数量显示框 + ±1 按钮
        exBoxW = 52;
        exBoxX = x0 + labelW + 2;
        exBoxY = redeemTopY + 14;
        int n = 2;
        // Step buttons share the width left after the label, box and margins, clamped to 24–60 px.
        // Example: w 456 and labelW 40 give (456 − 40 − 52 − 30 − 2) / 2 = 166, so 60.
        int bw = Math.max(24, Math.min(60, (w - labelW - exBoxW - 30 - (n - 1) * 2) / n));
        int bx = exBoxX + exBoxW + 6;
        addRenderableWidget(Button.builder(Component.literal("-1"), b -> changeExQty(-1)).bounds(ox + bx, oy + exBoxY, bw, 14).build());
        addRenderableWidget(Button.builder(Component.literal("+1"), b -> changeExQty(1)).bounds(ox + bx + bw + 2, oy + exBoxY, bw, 14).build());

        // 两个按钮之间留 6 px 间隔
        int halfW = (w - 6) / 2;
        redeemBtnY = exBoxY + 20;
        // exQty is copied into the button when it is built, so each quantity change must rebuild
        // the widgets for the label and the sent amount to follow.
        addRenderableWidget(exchangeButton(x0, redeemBtnY, halfW, "ui.emerald_finance.exchange1",
                true, TradePayload.EMERALD_TO_COINS, exQty));
        // The all-at-once buttons show no quantity and always send 1.
        addRenderableWidget(exchangeButton(x0 + halfW + 6, redeemBtnY, halfW, "ui.emerald_finance.exchange_all1",
                false, TradePayload.EMERALD_ALL_TO_COINS, 1));

        // 第二组兑换（coins_pair）
        int by = redeemBtnY + 26;
        // The second group repeats the first one's layout 26 px lower; renderExchange uses these y
        // values for its titles and display box.
        coinsTitleY = by;
        coinBoxW = 52;
        coinBoxX = x0 + labelW + 2;
        coinBoxY = by + 12;
        int bbx = coinBoxX + coinBoxW + 6;
        addRenderableWidget(Button.builder(Component.literal("-1"), b -> changeCoinQty(-1)).bounds(ox + bbx, oy + coinBoxY, bw, 14).build());
        addRenderableWidget(Button.builder(Component.literal("+1"), b -> changeCoinQty(1)).bounds(ox + bbx + bw + 2, oy + coinBoxY, bw, 14).build());
        coinsBtnY = coinBoxY + 20;
        addRenderableWidget(exchangeButton(x0, coinsBtnY, halfW, "ui.emerald_finance.exchange2",
                true, TradePayload.COINS_TO_EMERALD, coinQty));
        addRenderableWidget(exchangeButton(x0 + halfW + 6, coinsBtnY, halfW, "ui.emerald_finance.exchange_all2",
                false, TradePayload.COINS_ALL_TO_EMERALD, 1));
        hintTopY = coinsBtnY + 26;
        addRenderableWidget(backButton());
    }

    /**
     * Both the label suffix and the payload use the qty passed at build time; the payload's index
     * is always 0 because exchanges are not tied to a stock.
     */
    private Button exchangeButton(int x, int y, int w, String langKey, boolean showQty, int action, int qty) {
        MutableComponent label = Component.translatable(langKey);
        if (showQty) label = label.append(Component.literal(" ×" + fmt(qty)));
        return Button.builder(label,
                        b -> PacketDistributor.sendToServer(new TradePayload(action, 0, qty)))
                .bounds(ox + x, oy + y, w, 18).build();
    }

    private void changeExQty(int delta) { setExQty(exQty + delta); }
    /**
     * Clamped to 1–57600, so −1 at 1 stays 1. The rebuild swaps in buttons that carry the new
     * value.
     */
    private void setExQty(int value) {
        exQty = Math.max(1, Math.min(57600, value));
        pendingRebuild = true;
    }
    private void changeCoinQty(int delta) {
        coinQty = Math.max(1, Math.min(57600, coinQty + delta));
        pendingRebuild = true;
    }

    /**
     * Placed at the bottom right: 110 px wide and 12 px from the panel edge.
     */
    private Button backButton() {
        return Button.builder(Component.translatable("ui.emerald_finance.back"), b -> setView(VIEW_STOCK))
                .bounds(ox + panelW - 110 - 12, oy + panelH - 26, 110, 18).build();
    }

    // ================= 商店视图（浏览 + 弹窗买入）=================

    private void initShop() {
        // With the popup open, the popup's widgets replace the bottom bar. The grid cells are
        // never widgets: they are drawn in renderShop and hit-tested in mouseClicked.
        if (popupOpen) { initBuyPopup(); return; }
        int barY = panelH - 26;
        int w = panelW - 24;
        int half = (w - 6) / 2;
        // The count is read when the button is built; syncCartRows schedules a rebuild when the
        // total changes, which refreshes this label.
        int cartN = ClientMarket.cartTotal();
        MutableComponent cartLabel = Component.translatable("ui.emerald_finance.cart");
        if (cartN > 0) cartLabel = cartLabel.append(Component.literal(" (" + fmt(cartN) + ")"));
        addRenderableWidget(Button.builder(cartLabel,
                        b -> setView(VIEW_CART)).bounds(ox + 12, oy + barY, half, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("ui.emerald_finance.back"), b -> setView(VIEW_STOCK))
                .bounds(ox + 12 + half + 6, oy + barY, half, 18).build());
    }

    // 弹窗及其控件抬高 Z 值，绘制在商店格子之上

    private void initBuyPopup() {
        // The popup is at most 320×120 and centred, but never placed higher than 8 px above the
        // grid top. Example: panelW 480 and panelH 270 give popX 80 and popY max(18, 71) = 71.
        popW = Math.min(320, panelW - 20);
        popH = Math.min(120, panelH - 30);
        popX = (panelW - popW) / 2;
        popY = Math.max(chartY - 8, (panelH - popH) / 2 - 4);
        int ix = popX + 12;
        int inner = popW - 24;

        // 关闭按钮
        addRenderableWidget(new ZLiftButton(ox + popX + popW - 16 - 5, oy + popY + 4, 16, 12,
                Component.literal("×"), b -> closeBuyPopup()));

        // 数量行：输入框在左，+/- 左对齐在右侧
        int q1 = popY + 54;
        // The box takes two fifths of the inner width, clamped to 52–96 px; an inner width of 296
        // gives 96.
        int ebW = Math.max(52, Math.min(96, inner * 2 / 5));
        buyBox = new ZLiftEditBox(font, ox + ix, oy + q1, ebW, 16, Component.translatable("ui.emerald_finance.amount"));
        buyBox.setMaxLength(6);
        buyBox.setValue(String.valueOf(buyQty));
        buyBox.setFilter(s -> s.isEmpty() || s.chars().allMatch(Character::isDigit));
        // Typing uses the quiet setter so the box text is never rewritten while the user is
        // editing it; out-of-range input only changes the stored quantity.
        buyBox.setResponder(s -> {
            if (s.isEmpty()) return;
            try { setBuyQtyCalm(Integer.parseInt(s)); } catch (NumberFormatException ignored) {}
        });
        addRenderableWidget(buyBox);
        int stepW = 20, bx = ix + ebW + 6;
        // Each step goes through setBuyQty, which clamps the value and copies it back into the
        // box.
        addRenderableWidget(new ZLiftButton(ox + bx, oy + q1 + 1, stepW, 14,
                Component.literal("-"), b -> setBuyQty(buyQty - 1)));
        addRenderableWidget(new ZLiftButton(ox + bx + stepW + 2, oy + q1 + 1, stepW, 14,
                Component.literal("+"), b -> setBuyQty(buyQty + 1)));

        // 操作按钮：加入购物车 / 直接买入
        int ay = popY + popH - 26;
        int half = (inner - 6) / 2;
        // buyQty and buyTarget are read when clicked; the popup closes right after the request is
        // sent, without waiting for a reply.
        ZLiftButton addBtn = new ZLiftButton(ox + ix, oy + ay, half, 18,
                Component.translatable("ui.emerald_finance.add_cart"), b -> {
            PacketDistributor.sendToServer(new TradePayload(TradePayload.CART_ADD, buyTarget, buyQty));
            closeBuyPopup();
        });
        addRenderableWidget(addBtn);
        addRenderableWidget(new ZLiftButton(ox + ix + half + 6, oy + ay, half, 18,
                Component.translatable("ui.emerald_finance.buy_now"), b -> {
            PacketDistributor.sendToServer(new TradePayload(TradePayload.SHOP_BUY_NOW, buyTarget, buyQty));
            closeBuyPopup();
        }));
    }

    /**
     * While the box has focus its text is left as typed, so a focused box can show a value that
     * differs from the clamped buyQty.
     */
    private void setBuyQty(int value) {
        setBuyQtyCalm(value);
        if (buyBox != null && !buyBox.isFocused()) {
            // 仅在输入框未聚焦时回写数值
            buyBox.setValue(String.valueOf(buyQty));
        }
    }
    /**
     * Keeps the shop quantity between 1 and 999,999 without touching the box.
     */
    private void setBuyQtyCalm(int value) { buyQty = Math.max(1, Math.min(MAX_SHOP_QTY, value)); }

    /**
     * Every open starts at quantity 1; the rebuild swaps the bottom bar for the popup widgets.
     */
    private void openBuyPopup(int index) {
        buyTarget = index;
        buyQty = 1;
        popupOpen = true;
        pendingRebuild = true;
    }

    /**
     * Clearing buyBox stops setBuyQty from writing into a box that the rebuild is about to drop.
     */
    private void closeBuyPopup() {
        popupOpen = false;
        buyBox = null;
        pendingRebuild = true;
    }

    /**
     * The cell width is fixed; the height comes from init and lies between 28 and SHOP_CELL_MAX_H.
     */
    private static final int SHOP_CELL_W = 94;
    private static final int SHOP_CELL_MAX_H = 46;
    private static final int SHOP_GAP = 4;
    /**
     * shopCols and shopCellH come from init; the popup rectangle comes from initBuyPopup and is
     * relative to the panel origin.
     */
    private int shopCols, shopCellH, popX, popY, popW, popH;

    /**
     * Unlike most layout values, these return absolute screen positions. Example with 4 columns:
     * item 5 sits in column 1, row 1, so x = ox + 12 + 98.
     */
    private int shopCellX(int i) { return ox + 12 + (i % shopCols) * (SHOP_CELL_W + SHOP_GAP); }
    private int shopCellY(int i) { return oy + chartY + (i / shopCols) * (shopCellH + SHOP_GAP); }

    /**
     * Bounds are inclusive on all edges; a point in a gap between cells returns -1. Only the first
     * 15 indices are tested, matching the grid size.
     */
    private int shopCellAt(double mouseX, double mouseY) {
        for (int i = 0; i < 15; i++) {
            int x = shopCellX(i), y = shopCellY(i);
            if (mouseX >= x && mouseX <= x + SHOP_CELL_W && mouseY >= y && mouseY <= y + shopCellH) return i;
        }
        return -1;
    }

    // ================= 购物车视图 =================

    /** 购物车中有物品的目录索引；由 initCart 填充，渲染时复用 */
    private final List<Integer> cartRows = new ArrayList<>();
    /**
     * The visible list area in panel coordinates, set by initCart and reused when drawing rows,
     * the clip and the scroll bar.
     */
    private int cartRegionTop, cartRegionH;

    /**
     * Each row is 20 px tall and holds 14 px buttons.
     */
    private static final int CART_PITCH = 20;

    /**
     * Collects catalog indices with a positive cart count, in ascending index order; renderCart
     * and the scroll math use this list.
     */
    private void initCart() {
        cartRows.clear();
        for (int i = 0; i < 15; i++) if (ClientMarket.cart[i] > 0) cartRows.add(i);

        cartRegionTop = chartY + 2;
        // 62 px are kept clear at the bottom for totals and actions. Example: panelH 270 gives a
        // top of 28 and a height of 180, so 9 rows are visible and 12 items allow scrolling by 3.
        cartRegionH = Math.max(CART_PITCH, panelH - 62 - cartRegionTop);
        // Scroll and its limit are both counted in rows, so the list stops once the last row is
        // in view; the clamp that follows keeps an old offset in range after items are removed.
        cartMaxScroll = Math.max(0, cartRows.size() - cartRegionH / CART_PITCH);
        cartScroll = Math.max(0, Math.min(cartMaxScroll, cartScroll));

        // Buttons are right-aligned: remove at 12 px from the edge, with + and − to its left
        // separated by 2 px.
        int rmW = 40;
        int stepW = 16;
        for (int r = cartScroll; r < cartRows.size(); r++) {
            int y = cartRegionTop + (r - cartScroll) * CART_PITCH;
            // Stops once a row's 14 px buttons would pass the region bottom. With height 180, the
            // row at offset 160 fits (174 ≤ 180) and the row at 180 does not.
            if (y + 14 > cartRegionTop + cartRegionH) break;
            // Each row's index is captured separately, so every button acts on its own catalog
            // entry.
            int index = cartRows.get(r);
            // Minus and plus both send CART_ADD with a signed amount of −1 or +1; Remove sends
            // CART_REMOVE.
            addRenderableWidget(Button.builder(Component.literal("-"),
                            b -> PacketDistributor.sendToServer(new TradePayload(TradePayload.CART_ADD, index, -1)))
                    .bounds(ox + panelW - 12 - rmW - 2 - 2 * stepW, oy + y, stepW, 14).build());
            addRenderableWidget(Button.builder(Component.literal("+"),
                            b -> PacketDistributor.sendToServer(new TradePayload(TradePayload.CART_ADD, index, 1)))
                    .bounds(ox + panelW - 12 - rmW - 2 - stepW, oy + y, stepW, 14).build());
            addRenderableWidget(Button.builder(Component.translatable("ui.emerald_finance.remove"),
                            b -> PacketDistributor.sendToServer(new TradePayload(TradePayload.CART_REMOVE, index, 1)))
                    .bounds(ox + panelW - 12 - rmW, oy + y, rmW, 14).build());
        }

        // The action bar starts at x 128, after the 110 px back-to-shop button. Example: panelW
        // 480 gives two buttons of (480 − 12 − 128 − 6) / 2 = 167 px.
        int actY = panelH - 26;
        int ax = 128;
        int half = Math.max(28, (panelW - 12 - ax - 6) / 2);
        Button clear = Button.builder(Component.translatable("ui.emerald_finance.clear_cart"),
                        b -> PacketDistributor.sendToServer(new TradePayload(TradePayload.CART_CLEAR, 0, 1)))
                .bounds(ox + ax, oy + actY, half, 18).build();
        Button checkout = Button.builder(Component.translatable("ui.emerald_finance.checkout"),
                        b -> PacketDistributor.sendToServer(new TradePayload(TradePayload.CART_CHECKOUT, 0, 1)))
                .bounds(ox + ax + half + 6, oy + actY, half, 18).build();
        // Both actions are disabled when the cart is empty; syncCartRows rebuilds when the cart
        // changes, which re-evaluates this.
        clear.active = !cartRows.isEmpty();
        checkout.active = !cartRows.isEmpty();
        addRenderableWidget(backToShopButton());
        addRenderableWidget(clear);
        addRenderableWidget(checkout);
    }

    private Button backToShopButton() {
        return Button.builder(Component.translatable("ui.emerald_finance.back_shop"), b -> setView(VIEW_SHOP))
                .bounds(ox + 12, oy + panelH - 26, 110, 18).build();
    }

    // ================= 共用工具 =================

    private void setView(int v) {
        view = v;
        if (v != VIEW_SHOP) { popupOpen = false; buyBox = null; }
        if (v == VIEW_CART) cartScroll = 0;
        pendingRebuild = true;
    }

    /**
     * Widgets get the click first. Row and cell hits are checked only for the left button and only
     * after market data has arrived. The row test leaves the 2 px gap under each row unclickable,
     * matching the highlight drawn in renderStockRows.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button == 0 && ClientMarket.ready) {
            if (view == VIEW_STOCK) {
                for (int i = 0; i < 10; i++) {
                    int x = ox + LIST_X, y = oy + chartY + i * rowH;
                    if (mouseX >= x && mouseX <= x + listW && mouseY >= y && mouseY <= y + rowH - 2) {
                        selected = i;
                        return true;
                    }
                }
            } else if (view == VIEW_SHOP) {
                // While the popup is open, every click that reaches this point is consumed; a
                // click outside the popup rectangle closes it.
                if (popupOpen) {
                    // 弹窗吸收所有点击；点到外部矩形则关闭弹窗。叉按钮由 super.mouseClicked 默认承接
                    boolean inside = mouseX >= ox + popX && mouseX <= ox + popX + popW
                            && mouseY >= oy + popY && mouseY <= oy + popY + popH;
                    if (!inside) closeBuyPopup();
                    return true;
                }
                int cell = shopCellAt(mouseX, mouseY);
                if (cell >= 0) { openBuyPopup(cell); return true; }
            }
        }
        return false;
    }

    /**
     * A negative scrollY moves one row down and a positive one moves one row up. The event is
     * consumed even at either end while the list can scroll.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (view == VIEW_CART && cartMaxScroll > 0) {
            if (scrollY < 0 && cartScroll < cartMaxScroll) { cartScroll++; pendingRebuild = true; }
            else if (scrollY > 0 && cartScroll > 0) { cartScroll--; pendingRebuild = true; }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Escape unwinds one level at a time: it closes the popup, then returns to the stock view.
     * Only from the stock view does it reach super, which handles closing the screen.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 /* ESC */) {
            if (view == VIEW_SHOP && popupOpen) { closeBuyPopup(); return true; }
            if (view != VIEW_STOCK) { setView(VIEW_STOCK); return true; }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Rebuild requests from clicks, keys, scrolling and syncCartRows are applied here, once per
     * frame and before the panel is drawn, so several requests in one frame cost one rebuild.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        if (pendingRebuild) { pendingRebuild = false; rebuildWidgets(); }
        // Translucent panel body with a one-pixel border on each side.
        g.fill(ox, oy, ox + panelW, oy + panelH, 0xF0141C14);
        g.fill(ox, oy, ox + panelW, oy + 1, 0xFF3A6B3A);
        g.fill(ox, oy + panelH - 1, ox + panelW, oy + panelH, 0xFF3A6B3A);
        g.fill(ox, oy, ox + 1, oy + panelH, 0xFF3A6B3A);
        g.fill(ox + panelW - 1, oy, ox + panelW, oy + panelH, 0xFF3A6B3A);
        Component header = switch (view) {
            case VIEW_EXCHANGE -> Component.translatable("ui.emerald_finance.exchange_title");
            case VIEW_SHOP     -> Component.translatable("ui.emerald_finance.market_title");
            case VIEW_CART     -> Component.translatable("ui.emerald_finance.cart_title");
            default            -> title;
        };
        g.drawString(font, header, ox + 10, oy + 9, COLOR_GOLD, false);
        // The scroll hint appears to the right of the header only when the cart list can scroll.
        if (view == VIEW_CART && cartMaxScroll > 0) {
            g.drawString(font, Component.translatable("ui.emerald_finance.scroll_hint"),
                    ox + 10 + font.width(header) + 8, oy + 9, COLOR_GRAY, false);
        }
        renderCoinBalance(g);

        // Until market data is ready, only the header and balance are drawn, with a waiting
        // message in place of the view content.
        if (!ClientMarket.ready) {
            g.drawCenteredString(font, Component.translatable("ui.emerald_finance.waiting"),
                    ox + panelW / 2, oy + panelH / 2, COLOR_GRAY);
            return;
        }
        switch (view) {
            case VIEW_EXCHANGE -> renderExchange(g);
            // Shop and cart views check the cart total every frame, because the cart label, the
            // rows and the button states are built from it.
            case VIEW_SHOP     -> { syncCartRows(); renderShop(g, mouseX, mouseY); }
            case VIEW_CART     -> { syncCartRows(); renderCart(g); }
            default            -> renderStock(g, mouseX, mouseY);
        }
    }

    /**
     * -1 is the initial value that the first cart total is compared against.
     */
    private int lastCartTotal = -1;

    /** 购物车总量变化时重建，保证 Checkout 禁用态与按钮始终同步 */
    private void syncCartRows() {
        // Only a change in the summed count triggers a rebuild; the rows are recollected in
        // initCart.
        int total = ClientMarket.cartTotal();
        if (total != lastCartTotal) {
            lastCartTotal = total;
            pendingRebuild = true;
        }
    }

    // ================= 股市渲染 =================

    private void renderStock(GuiGraphics g, int mouseX, int mouseY) {
        renderStockRows(g, mouseX, mouseY);
        renderChart(g);
        renderPositionLine(g);
        // The "can buy" and "can sell" captions sit 9 px above their quantity boxes.
        String canBuy = Component.translatable("ui.emerald_finance.can_buy", fmt(maxBuy())).getString();
        g.drawString(font, canBuy, ox + chartX, oy + tradeRow1Y - 9, COLOR_GRAY, false);
        String canSell = Component.translatable("ui.emerald_finance.can_sell", fmt(ClientMarket.holdings[selected])).getString();
        g.drawString(font, canSell, ox + chartX + tradeHalf + 8, oy + tradeRow1Y - 9, COLOR_GRAY, false);
    }

    // ================= 兑换渲染 =================

    private void renderExchange(GuiGraphics g) {
        int maxTextW = panelW - 24;
        g.drawString(font, Component.translatable("ui.emerald_finance.emerald_pair"), ox + 12, oy + redeemTopY, COLOR_GOLD, false);
        int emeraldTitleW = font.width(Component.translatable("ui.emerald_finance.emerald_pair"));
        g.drawString(font, Component.translatable("ui.emerald_finance.emerald_rate"),
                ox + 12 + emeraldTitleW + 8, oy + redeemTopY, COLOR_GRAY, false);

        // 数量显示
        g.drawString(font, Component.translatable("ui.emerald_finance.amount"), ox + 12, oy + exBoxY + 3, COLOR_TEXT, false);
        drawQtyBox(g, exBoxX, exBoxY, exBoxW, fmt(exQty));
        // A faint divider 4 px above the second exchange group.
        g.fill(ox + 12, oy + coinsTitleY - 4, ox + panelW - 12, oy + coinsTitleY - 3, 0x30FFFFFF);

        g.drawString(font, Component.translatable("ui.emerald_finance.coins_pair"), ox + 12, oy + coinsTitleY, COLOR_GOLD, false);
        int coinsTitleW = font.width(Component.translatable("ui.emerald_finance.coins_pair"));
        g.drawString(font, Component.translatable("ui.emerald_finance.coins_rate"), ox + 12 + coinsTitleW + 8, oy + coinsTitleY, COLOR_GRAY, false);
        g.drawString(font, Component.translatable("ui.emerald_finance.amount"), ox + 12, oy + coinBoxY + 3, COLOR_TEXT, false);
        drawQtyBox(g, coinBoxX, coinBoxY, coinBoxW, fmt(coinQty));
        int hx = ox + 12;
        int hy = oy + hintTopY;
        g.drawString(font, fitText(Component.translatable("ui.emerald_finance.hint_kind").getString(), maxTextW), hx, hy, COLOR_GRAY, false);
        g.drawString(font,
                fitText(Component.translatable("ui.emerald_finance.hint_priority").getString(), maxTextW), hx, hy + 10, COLOR_GRAY, false);
        g.drawString(font,
                fitText(Component.translatable("ui.emerald_finance.hint_cap", fmt(ClientMarket.REDEEM_CAP)).getString(), maxTextW), hx, hy + 20, COLOR_GRAY, false);
        // The redeem line turns red once redeemCoins reaches the cap; drawSeg returns the x where
        // the general balance segment continues.
        int x = drawSeg(g, Component.translatable("ui.emerald_finance.redeem_now",
                fmt(ClientMarket.redeemCoins), fmt(ClientMarket.REDEEM_CAP)), hx, hy + 33,
                ClientMarket.redeemCoins >= ClientMarket.REDEEM_CAP ? COLOR_DOWN : COLOR_GOLD);
        drawSeg(g, Component.translatable("ui.emerald_finance.general_now", fmt(ClientMarket.coins)), x, hy + 33, COLOR_TEXT);
    }

    // ================= 商店渲染 =================

    private void renderShop(GuiGraphics g, int mouseX, int mouseY) {
        // Hover highlighting is off while the popup is open, so cells under the popup do not light
        // up.
        int hover = popupOpen ? -1 : shopCellAt(mouseX, mouseY);
        for (int i = 0; i < 15; i++) {
            int x = shopCellX(i), y = shopCellY(i);
            int bg = (i == buyTarget) ? 0x55FFFFFF : (i == hover) ? 0x33FFFFFF : 0x1AFFFFFF;
            g.fill(x, y, x + SHOP_CELL_W, y + shopCellH, bg);

            ShopCatalog.Entry entry = ShopCatalog.ITEMS[i];
            long price = entry.price();
            // The price is green when the total balance covers one unit and red otherwise.
            int priceCol = ClientMarket.total() >= price ? COLOR_UP : COLOR_DOWN;
            int nameCol = nameColor(entry);
            String name = fitText(entry.name().getString(), SHOP_CELL_W - 8);
            String priceText = fmt(price);
            // Cells at least 40 px tall stack the icon above the name and price. Example: height
            // 46 puts the name at y + 25 and the price at y + 35. Shorter cells place the icon on
            // the left, with text beside it.
            if (shopCellH >= 40) {
                g.renderFakeItem(entry.display(), x + (SHOP_CELL_W - 16) / 2, y + 2);
                g.drawString(font, name, x + 4, y + shopCellH - 21, nameCol, false);
                g.blit(COIN_TINY_TEXTURE, x + 5, y + shopCellH - 11, 0, 0, 8, 8, 8, 8);
                g.drawString(font, priceText, x + 16, y + shopCellH - 11, priceCol, false);
            } else {
                int iconY = y + (shopCellH - 16) / 2;
                g.renderFakeItem(entry.display(), x + 3, iconY);
                g.drawString(font, fitText(entry.name().getString(), SHOP_CELL_W - 27), x + 22, y + Math.max(2, (shopCellH - 17) / 2), nameCol, false);
                g.blit(COIN_TINY_TEXTURE, x + 23, y + Math.max(2, (shopCellH - 17) / 2) + 10, 0, 0, 8, 8, 8, 8);
                g.drawString(font, priceText, x + 34, y + Math.max(2, (shopCellH - 17) / 2) + 10, priceCol, false);
            }
        }
        if (popupOpen) renderBuyPopupOverlay(g);
    }

    /**
     * The total is computed in long. Example: price 250 × quantity 4 = 1,000; it is red with a
     * warning when it exceeds the total balance.
     */
    private void renderBuyPopupOverlay(GuiGraphics g) {
        ShopCatalog.Entry entry = ShopCatalog.ITEMS[buyTarget];
        long price = entry.price();
        long total = price * (long) buyQty;
        boolean affordable = ClientMarket.total() >= total;
        int x = ox + popX, y = oy + popY;
        // Everything in the overlay is pushed to depth 400, above the grid and below the lifted
        // popup widgets.
        g.pose().pushPose();
        g.pose().translate(0, 0, Z_POPUP);
        // 暗化弹窗四周的面板区域
        g.fill(ox, oy, ox + panelW, y, 0x59000000);
        g.fill(ox, y + popH, ox + panelW, oy + panelH, 0x59000000);
        g.fill(ox, y, x, y + popH, 0x59000000);
        g.fill(x + popW, y, ox + panelW, y + popH, 0x59000000);
        g.fill(x, y, x + popW, y + popH, 0xFA101810);
        g.fill(x, y, x + popW, y + 1, 0xFF3A6B3A);
        g.fill(x, y + popH - 1, x + popW, y + popH, 0xFF3A6B3A);
        g.fill(x, y, x + 1, y + popH, 0xFF3A6B3A);
        g.fill(x + popW - 1, y, x + popW, y + popH, 0xFF3A6B3A);

        int ix = x + 12;
        g.renderFakeItem(entry.display(), ix, y + 7);
        g.drawString(font, fitText(entry.name().getString(), popW - 60), ix + 20, y + 11, nameColor(entry), false);
        g.drawString(font, Component.translatable("ui.emerald_finance.unit_price", fmt(price)), ix, y + 30, COLOR_TEXT, false);
        // The coin icon is placed 4 px after the measured width of the unit-price text.
        g.blit(COIN_TINY_TEXTURE, ix + font.width(Component.translatable("ui.emerald_finance.unit_price", fmt(price))) + 4, y + 30, 0, 0, 8, 8, 8, 8);
        String balText = Component.translatable("ui.emerald_finance.balance", fmt(ClientMarket.total())).getString();
        // The balance turns red when it cannot cover even one unit.
        g.drawString(font, balText, ix, y + 41, ClientMarket.total() >= price ? COLOR_GRAY : COLOR_DOWN, false);
        int inCart = ClientMarket.cart[buyTarget];
        if (inCart > 0) {
            String note = Component.translatable("ui.emerald_finance.in_cart", fmt(inCart)).getString();
            g.drawString(font, note, x + popW - 14 - font.width(note), y + 41, COLOR_GRAY, false);
        }

        String totalText = Component.translatable("ui.emerald_finance.total", fmt(total)).getString();
        g.drawString(font, totalText, ix, y + 78, affordable ? COLOR_GOLD : COLOR_DOWN, false);
        if (!affordable) {
            String warn = Component.translatable("ui.emerald_finance.insufficient").getString();
            g.drawString(font, warn, x + popW - 14 - font.width(warn), y + 78, COLOR_DOWN, false);
        }
        g.pose().popPose();
    }

    // ================= 购物车渲染 =================

    private void renderCart(GuiGraphics g) {
        // The empty message is centred between the list top and the totals band.
        if (cartRows.isEmpty()) {
            g.drawCenteredString(font, Component.translatable("ui.emerald_finance.cart_empty"),
                    ox + panelW / 2, oy + (cartRegionTop + panelH - 62) / 2, COLOR_GRAY);
        }
        // The clip hides any part of a row that extends past the list region.
        g.enableScissor(ox + 12, oy + cartRegionTop, ox + panelW - 10, oy + cartRegionTop + cartRegionH);
        for (int r = cartScroll; r < cartRows.size(); r++) {
            int y = cartRegionTop + (r - cartScroll) * CART_PITCH;
            if (y > cartRegionTop + cartRegionH) break;
            int i = cartRows.get(r);
            int ty = oy + y;
            ShopCatalog.Entry entry = ShopCatalog.ITEMS[i];
            // Cart rows draw ShopCatalog.icon(i), while the grid and the popup draw
            // entry.display().
            g.renderFakeItem(ShopCatalog.icon(i), ox + 16, ty + 1);
            String name = fitText(entry.name().getString(), Math.max(48, panelW - 240));
            g.drawString(font, name, ox + 36, ty + 6, nameColor(entry), false);
            g.drawString(font, "×" + fmt(ClientMarket.cart[i]), ox + 36 + font.width(name) + 8, ty + 6, COLOR_GRAY, false);
            String sub = fmt(entry.price() * ClientMarket.cart[i]);
            // The subtotal is right-aligned 8 px before the minus button: 40 for remove, 2 for the
            // gap and 32 for both step buttons, matching initCart.
            int subX = ox + panelW - 12 - 40 /*删除按钮 rmW*/ - 2 - 32 /* -/+ 2×stepW */ - 8 - font.width(sub);
            g.drawString(font, sub, subX, ty + 6, COLOR_GOLD, false);
        }
        g.disableScissor();

        // 列表有溢出时的细滚动条（右缘）
        if (cartMaxScroll > 0) {
            int tx = ox + panelW - 8;
            g.fill(tx, oy + cartRegionTop, tx + 2, oy + cartRegionTop + cartRegionH, 0x40FFFFFF);
            // The thumb is proportional to the visible share, with a minimum of 10 px. Example:
            // height 180 and 12 rows give 180 × 180 / 240 = 135, and scroll 1 of 3 puts the thumb
            // at 45 / 3 = 15 px down.
            int thumbH = Math.max(10, cartRegionH * cartRegionH / (cartRows.size() * CART_PITCH));
            int thumbY = cartRegionTop + (cartRegionH - thumbH) * cartScroll / cartMaxScroll;
            g.fill(tx, oy + thumbY, tx + 2, oy + thumbY + thumbH, 0xB0FFFFFF);
        }

        if (!cartRows.isEmpty()) {
            // The totals line sits 52 px above the panel bottom; the balance is green when it
            // covers the whole cart cost.
            int y = oy + panelH - CONTROLS_H + 18;
            g.fill(ox + 12, y, ox + panelW - 12, y + 1, 0x40FFFFFF);
            g.drawString(font, Component.translatable("ui.emerald_finance.total", fmt(ClientMarket.cartCost())),
                    ox + 12, y + 4, COLOR_TEXT, false);
            String bal = Component.translatable("ui.emerald_finance.balance", fmt(ClientMarket.total())).getString();
            g.drawString(font, bal, ox + panelW - 12 - font.width(bal), y + 4,
                    ClientMarket.total() >= ClientMarket.cartCost() ? COLOR_UP : COLOR_DOWN, false);
        }
    }

    /** 条目显示名颜色：取名字自带的颜色，没有则用默认文字色 */
    private int nameColor(ShopCatalog.Entry entry) {
        // Takes the RGB of the name's own style colour and forces full alpha; an unstyled name
        // uses the default text colour.
        TextColor styled = entry.name().getStyle().getColor();
        return styled == null ? COLOR_TEXT : (0xFF000000 | (styled.getValue() & 0xFFFFFF));
    }

    /** 数量输入框的只读显示样式 */
    private void drawQtyBox(GuiGraphics g, int x, int y, int w, String value) {
        // A 14 px frame with the value right-aligned 3 px from its right edge; it is drawn
        // directly, not as a widget.
        int bx = ox + x, by = oy + y;
        g.fill(bx, by, bx + w, by + 14, 0x66000000);
        g.fill(bx, by, bx + w, by + 1, 0x60FFFFFF);
        g.fill(bx, by + 13, bx + w, by + 14, 0x60FFFFFF);
        g.fill(bx, by, bx + 1, by + 14, 0x60FFFFFF);
        g.fill(bx + w - 1, by, bx + w, by + 14, 0x60FFFFFF);
        g.drawString(font, value, bx + w - 3 - font.width(value), by + 3, COLOR_GOLD, false);
    }

    /**
     * The balance is right-aligned 10 px from the panel edge, with the coin icon 15 px to the left
     * of the text.
     */
    private void renderCoinBalance(GuiGraphics g) {
        String text = fmt(ClientMarket.total());
        int textW = font.width(text);
        int x = ox + panelW - 10 - textW;
        g.drawString(font, text, x, oy + 9, COLOR_TEXT, false);
        g.blit(COIN_SMALL_TEXTURE, x - 15, oy + 8, 0, 0, 12, 12, 12, 12);
    }

    // ================= 股市细节 =================

    private void renderStockRows(GuiGraphics g, int mouseX, int mouseY) {
        // Extra detail appears only when rows are tall enough: change and holdings from 22 px, and
        // profit from 31 px when shares are held. The example 17 px rows show only name and price.
        for (int i = 0; i < 10; i++) {
            int x = ox + LIST_X, y = oy + chartY + i * rowH;
            boolean hovered = mouseX >= x && mouseX <= x + listW && mouseY >= y && mouseY <= y + rowH - 2;
            if (i == selected) g.fill(x, y, x + listW, y + rowH - 2, 0x33FFFFFF);
            else if (hovered) g.fill(x, y, x + listW, y + rowH - 2, 0x22FFFFFF);
            // 56 px are reserved at the right of the name for the price.
            g.drawString(font, fitText(StockDefs.name(i).getString(), listW - 56), x + 4, y + 3, COLOR_TEXT, false);
            String priceText = fmt(ClientMarket.prices[i]);
            g.drawString(font, priceText, x + listW - 6 - font.width(priceText), y + 3, COLOR_GOLD, false);
            if (rowH >= 22) {
                double pct = ClientMarket.changePercent(i);
                String pctText = String.format(Locale.ROOT, "%+.1f%%", pct);
                g.drawString(font, pctText, x + listW - 6 - font.width(pctText), y + 13, pct >= 0 ? COLOR_UP : COLOR_DOWN, false);
                g.drawString(font, Component.translatable("ui.emerald_finance.holdings_short", fmt(ClientMarket.holdings[i])), x + 4, y + 13, COLOR_GRAY, false);
            }
            if (rowH >= 31 && ClientMarket.holdings[i] > 0) {
                long pl = ClientMarket.profit(i);
                String plText = Component.translatable("ui.emerald_finance.pl", signed(pl), pctText(ClientMarket.profitPercent(i))).getString();
                g.drawString(font, plText, x + 4, y + 23, pl >= 0 ? COLOR_UP : COLOR_DOWN, false);
            }
        }
    }

    /**
     * Drawn 5 px below the chart; each segment starts where the previous one ended.
     */
    private void renderPositionLine(GuiGraphics g) {
        int x = ox + chartX, y = oy + chartH + chartY + 5;
        if (ClientMarket.holdings[selected] <= 0) {
            g.drawString(font, Component.translatable("ui.emerald_finance.no_holdings"), x, y, COLOR_GRAY, false);
            return;
        }
        x = drawSeg(g, Component.translatable("ui.emerald_finance.holdings", fmt(ClientMarket.holdings[selected])), x, y, COLOR_GRAY);
        x = drawSeg(g, Component.translatable("ui.emerald_finance.cost_basis", fmt(ClientMarket.costBasis[selected])), x, y, COLOR_GRAY);
        long pl = ClientMarket.profit(selected);
        drawSeg(g, Component.translatable("ui.emerald_finance.pl", signed(pl), pctText(ClientMarket.profitPercent(selected))), x, y,
                pl >= 0 ? COLOR_UP : COLOR_DOWN);
    }

    /**
     * Returns the x just after the text plus an 8 px gap, so segments can be chained on one line.
     */
    private int drawSeg(GuiGraphics g, Component text, int x, int y, int color) {
        g.drawString(font, text, x, y, color, false);
        return x + font.width(text) + 8;
    }

    /**
     * The chart reads history indices 0 to 119 and scales its vertical axis to the history's min
     * and max.
     */
    private void renderChart(GuiGraphics g) {
        int cx = ox + chartX, cy = oy + chartY;
        int[] hist = ClientMarket.history[selected];
        int price = ClientMarket.prices[selected];
        String priceText = fmt(price);
        g.drawString(font, StockDefs.name(selected), cx, oy + 17, COLOR_TEXT, false);
        int headerPriceW = font.width(priceText);
        g.drawString(font, priceText, cx + chartW - headerPriceW, oy + 17, COLOR_GOLD, false);
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int v : hist) { if (v < min) min = v; if (v > max) max = v; }
        // A flat history is widened by one each way, with the lower bound kept at zero or above,
        // so valueToY never divides by zero.
        if (max == min) { max += 1; min = Math.max(0, min - 1); }
        g.fill(cx, cy, cx + chartW, cy + chartH, COLOR_BOX);
        g.fill(cx, cy, cx + chartW, cy + 1, 0x40FFFFFF);
        g.fill(cx, cy + chartH - 1, cx + chartW, cy + chartH, 0x40FFFFFF);
        g.fill(cx, cy, cx + 1, cy + chartH, 0x40FFFFFF);
        g.fill(cx + chartW - 1, cy, cx + chartW, cy + chartH, 0x40FFFFFF);
        g.drawString(font, fmt(max), cx + 3, cy + 3, COLOR_GRAY, false);
        g.drawString(font, fmt(min), cx + 3, cy + chartH - 12, COLOR_GRAY, false);
        // A faint reference line marks the first history value; the line is green when the last
        // value is at or above it.
        int refY = valueToY(hist[0], cy, min, max);
        g.fill(cx + 1, refY, cx + chartW - 1, refY + 1, 0x30FFFFFF);
        boolean up = hist[119] >= hist[0];
        int lineColor = up ? COLOR_UP : COLOR_DOWN;
        for (int k = 1; k < 120; k++) {
            // 119 segments span the inner width; each fill covers the full vertical range between
            // two neighbouring points, so steep moves draw as unbroken bars.
            int x1 = cx + 1 + (k - 1) * (chartW - 2) / 119;
            int x2 = cx + 1 + k * (chartW - 2) / 119;
            int y1 = valueToY(hist[k - 1], cy, min, max);
            int y2 = valueToY(hist[k], cy, min, max);
            g.fill(x1, Math.min(y1, y2), x2 + 1, Math.max(y1, y2) + 1, lineColor);
        }

        // The current price is a dashed line of 2 px on, 1 px off. Its tag is clamped to stay
        // inside the chart's top and bottom margins.
        int curY = valueToY(price, cy, min, max);
        for (int x = cx + 1; x < cx + chartW - 1; x += 3) g.fill(x, curY, Math.min(x + 2, cx + chartW - 1), curY + 1, 0xB0FFD24A);
        g.fill(cx + chartW - 3, curY - 1, cx + chartW - 1, curY + 2, COLOR_GOLD);
        int tagW = font.width(priceText) + 4, tagX = cx + chartW - 4 - tagW;
        int tagY = Math.max(cy + 2, Math.min(cy + chartH - 11, curY - 4));
        g.fill(tagX, tagY, tagX + tagW, tagY + 9, 0xE0000000);
        g.drawString(font, priceText, tagX + 2, tagY + 1, COLOR_GOLD, false);
    }

    /**
     * Maps min to 3 px above the chart bottom and max to 11 px below its top. Example with chartH
     * 174: min maps to cy + 171 and max to cy + 11.
     */
    private int valueToY(int value, int cy, int min, int max) {
        return cy + chartH - 3 - (int) (((double) value - min) / (max - min) * (chartH - 14));
    }

    /**
     * Appends characters one at a time and stops before the first character at which the prefix
     * plus "…" is wider than maxWidth minus one "…" width; the result always ends in "…".
     */
    private String fitText(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (font.width(sb + "…") > maxWidth - font.width("…")) break;
            sb.append(c);
        }
        return sb.append('…').toString();
    }

    /**
     * Groups digits with commas regardless of the user's locale, e.g. 1234567 becomes "1,234,567".
     */
    private static String fmt(long value) { return String.format(Locale.ROOT, "%,d", value); }
    private static String fmt(int value) { return fmt((long) value); }
    /**
     * Zero gets "+"; −1500 becomes "-1,500".
     */
    private static String signed(long value) { return (value >= 0 ? "+" : "-") + fmt(Math.abs(value)); }
    private static String pctText(double value) { return String.format(Locale.ROOT, "%+.1f%%", value); }

    /**
     * A button drawn at depth 450, so it stays above the popup overlay.
     */
    private static class ZLiftButton extends Button {
        ZLiftButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            g.pose().pushPose();
            g.pose().translate(0, 0, Z_POPUP_WIDGET);
            super.renderWidget(g, mouseX, mouseY, partialTick);
            g.pose().popPose();
        }
    }

    /**
     * The edit box counterpart, lifted to the same depth so the quantity box draws above the popup
     * body.
     */
    private static class ZLiftEditBox extends EditBox {
        ZLiftEditBox(Font font, int x, int y, int width, int height, Component message) {
            super(font, x, y, width, height, message);
        }

        @Override
        public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            g.pose().pushPose();
            g.pose().translate(0, 0, Z_POPUP_WIDGET);
            super.renderWidget(g, mouseX, mouseY, partialTick);
            g.pose().popPose();
        }
    }
}
