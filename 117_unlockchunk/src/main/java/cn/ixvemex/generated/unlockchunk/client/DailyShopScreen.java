/*
 * Draws the daily shop as seven custom-painted row cards instead of vanilla slots. Each row reads
 * its item from the matching menu slot, and its price and deal flag from the SHOP_PRICE and
 * SHOP_DEAL item components. render stores the hovered row before super.render so that renderBg
 * can highlight that card. renderLabels then paints the icon, price, deal tag and name for each
 * row, and the row tooltip is drawn last. Affordability, in both the price colour and the tooltip,
 * compares CoinHud.current() with the price. A left click on a filled row sends
 * DailyShopBuyPayload with the row index and the Shift state.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.DailyShopBuyPayload;
import cn.ixvemex.generated.unlockchunk.DailyShopMenu;
import cn.ixvemex.generated.unlockchunk.ModRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 每日杂货商 UI：自绘深色金属质感面板。
 *   — 标题 + 第 N 日 + 刷新倒计时；每行 = 图标 + 名称 + 价格 + 特惠标签；
 *   — 金币充足时价格为暖金，不足时为红色；悬停行显示 tooltip。
 * 仅客户端渲染；点击行发送 DailyShopBuyPayload（按住 Shift 为整组购买）。
 */
@OnlyIn(Dist.CLIENT)
public class DailyShopScreen extends AbstractContainerScreen<DailyShopMenu> {

    // 深色金属质感色卡
    private static final int PANEL_BORDER    = 0xFF9A7B33;
    private static final int ROW_BG          = 0xFF1B2029;
    private static final int ROW_BG_HOVER    = 0xFF35455A;
    private static final int ROW_BORDER      = 0xFF2C333F;
    private static final int ROW_BORDER_HOT  = 0xFF9A7B33;
    private static final int COIN_GOLD       = 0xFFF0D48A;
    private static final int DIM_TEXT        = 0xFF8E9AA8;
    private static final int ACCENT_DEAL     = 0xFF7CF7AE;
    private static final int ACCENT_CANT     = 0xFFFF6B6B; // 金币不足时的价格颜色

    private static final int PANEL_W = 210;   // = imageWidth
    private static final int PANEL_H = 210;   // = imageHeight
    private static final int ROW_LEFT = 8;
    private static final int ROW_TOP = 30;
    private static final int ROW_H = 22;
    private static final int ROW_GAP = 2;     // 行卡片底部留白
    /**
     * Holds the row under the mouse from the latest render, or -1 when no row is hovered. Only
     * renderBg reads it.
     */
    private int hoveredRow = -1;

    public DailyShopScreen(DailyShopMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        this.titleLabelY = 6;
    }

    // 国际化键前缀
    private static String key(String k) { return "screen.unlockchunk.shop." + k; }

    /**
     * Row i starts at 30 + 22i, and its card is 20 px tall. Row 0 covers y 30 to 49, and row 6
     * starts at 162 and ends at 182, just above the footer line at 184.
     */
    private int rowTop(int idx) { return ROW_TOP + idx * ROW_H; }

    /** mouseX/mouseY（屏幕坐标）命中的商品行下标，未命中返回 -1。 */
    private int rowAt(double mx, double my) {
        // Horizontally, a hit must fall between 8 and 202. Vertically, only the card area counts,
        // so the 2 px gaps between cards return -1. For example, relY 50 or 51 falls between rows
        // 0 and 1.
        double relX = mx - leftPos, relY = my - topPos;
        if (relX < ROW_LEFT || relX > imageWidth - ROW_LEFT) return -1;
        for (int i = 0; i < 7; i++) {
            int top = rowTop(i);
            if (relY >= top && relY < top + ROW_H - ROW_GAP) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int row = rowAt(mx, my);
        // Any left click on a row is consumed, even on an empty row, so it never reaches vanilla
        // slot handling. Other buttons, and clicks outside the rows, go to super.
        if (button == 0 && row >= 0) {
            ItemStack stack = menu.slots.get(row).getItem();
            if (!stack.isEmpty()) {
                // 按住 Shift 时请求整组购买
                boolean bulk = Screen.hasShiftDown();
                // The click sound plays as soon as the request is sent, whatever the server later
                // decides.
                PacketDistributor.sendToServer(new DailyShopBuyPayload(row, bulk));
                // 购买结果由服务端裁定；此处只给即时点击反馈。
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.2F));
            }
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        int w = imageWidth;
        int h = imageHeight;

        // 面板底色 + 双层描边 + 顶部标题条（金属质感）
        g.fillGradient(x, y, x + w, y + h, 0xFF2B2F3A, 0xFF15181D);
        g.renderOutline(x, y, w, h, PANEL_BORDER);
        g.renderOutline(x + 1, y + 1, w - 2, h - 2, 0xFF3A4250);
        g.fillGradient(x + 2, y + 2, x + w - 2, y + 18, 0xFF3F4855, 0xFF262C36);
        g.hLine(x + 2, x + w - 3, y + 18, PANEL_BORDER);

        // 商品行卡片
        for (int i = 0; i < 7; i++) {
            int top = y + rowTop(i);
            boolean hover = i == hoveredRow;
            g.fill(x + ROW_LEFT, top, x + w - ROW_LEFT, top + ROW_H - ROW_GAP, hover ? ROW_BG_HOVER : ROW_BG);
            g.renderOutline(x + ROW_LEFT, top, w - ROW_LEFT * 2, ROW_H - ROW_GAP, hover ? ROW_BORDER_HOT : ROW_BORDER);
        }

        // 页脚分隔线
        g.hLine(x + 4, x + w - 5, y + h - 26, 0xFF3A4250);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        int w = imageWidth;

        // 标题（居中）
        g.drawCenteredString(font, title, w / 2, 6, 0xFFF0D48A);

        // 第 N 日 + 每日刷新倒计时
        long dayTime = (minecraft.level == null) ? 0L : minecraft.level.getDayTime();
        // dayTime 0 to 23999 is day 1, and 24000 starts day 2.
        int dayNumber = (int) (dayTime / 24000L) + 1; // dayTime 0 为第 1 日
        long dayFrac = dayTime % 24000L;
        // The outer modulo turns a full 24000 into 0. dayFrac 18000 leaves 6000 ticks, which is
        // 300 s and shows "5:00". Seconds are truncated here rather than rounded.
        long remainTicks = (24000L - dayFrac) % 24000L;
        long remainSec = remainTicks / 20L;
        Component dayLabel = Component.translatable(key("day"), dayNumber);
        g.drawString(font, dayLabel, 10, 20, 0xFFB9C4D0, false);
        Component countdown = Component.translatable(key("refresh_in"),
                String.format("%d:%02d", remainSec / 60L, remainSec % 60L));
        g.drawString(font, countdown, w - 10 - font.width(countdown), 20, 0xFF8E9AA8, false);

        // 每行：图标 + 名称 + 右对齐价格（含特惠标签）
        long balance = CoinHud.current();
        for (int i = 0; i < 7; i++) {
            ItemStack stack = menu.slots.get(i).getItem();
            if (stack.isEmpty()) continue;
            int rowTop = rowTop(i);
            // 图标与文字在行内垂直居中
            int iconX = ROW_LEFT + 3, iconY = rowTop + 2;

            g.renderItem(stack, iconX, iconY);

            Integer price = stack.get(ModRegistries.SHOP_PRICE.get());
            // A missing price counts as 0, so that row is always shown as affordable.
            int cost = price == null ? 0 : price;
            Component priceText = Component.translatable(key("price"), cost);
            int priceW = font.width(priceText);
            // priceX is 200 minus the text width. For example, a 30 px price lands at 170, and the
            // clamp keeps it at least at x = 35, right of the icon.
            int priceX = w - ROW_LEFT - 2 - priceW;
            priceX = Math.max(priceX, iconX + 24); // 价格不压图标
            boolean afford = balance >= cost;
            int col = afford ? COIN_GOLD : ACCENT_CANT;
            g.drawString(font, priceText, priceX, rowTop + 6, col, false);

            // 特惠标签（SHOP_DEAL 组件）
            int nameRight = priceX;
            if (Boolean.TRUE.equals(stack.get(ModRegistries.SHOP_DEAL.get()))) {
                Component deal = Component.translatable(key("deal"));
                int dealW = font.width(deal);
                int dealX = priceX - 6 - dealW;
                // The deal tag is drawn only if it fits right of x = 35. Otherwise it is dropped,
                // and the name may run up to the price.
                if (dealX > iconX + 24) {
                    g.drawString(font, deal, dealX, rowTop + 6, ACCENT_DEAL, false);
                    nameRight = dealX - 4;
                }
            }

            // 名称（按宽度裁剪，避免与价格重叠）
            String name = stack.getHoverName().getString();
            // The name starts at x = 31 and keeps a 10 px margin before nameRight. With the price
            // at 170 and no deal tag this allows 129 px, and the name is skipped entirely when 12
            // px or less remains.
            int maxNameW = nameRight - 10 - (iconX + 20);
            if (maxNameW > 12) {
                String fit = font.plainSubstrByWidth(name, maxNameW);
                if (fit.length() < name.length()) fit = fit + "…";
                g.drawString(font, fit, iconX + 20, rowTop + 6, 0xFFE8EDF2, false);
            }
        }

        // 页脚：当前金币 + 提示
        g.drawString(font, Component.translatable(key("balance"), balance), 10,
                189, 0xFF7CF7AE, false);
        g.drawString(font, Component.translatable(key("hint")), 10,
                199, DIM_TEXT, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // This must run before super.render, because renderBg, called inside it, reads hoveredRow
        // to pick the highlight colours.
        hoveredRow = rowAt(mouseX, mouseY);
        super.render(g, mouseX, mouseY, partialTick);
        // 自家商品 tooltip 画在 super 之后，盖过原版内容。
        renderRowTooltip(g, mouseX, mouseY);
    }

    // 商品由 renderLabels 自绘，不绘制原版槽位。
    @Override
    protected void renderSlot(GuiGraphics g, Slot slot) {}

    /** hover 某有货行 → renderComponentTooltip：价格 + 操作提示。 */
    private void renderRowTooltip(GuiGraphics g, int mouseX, int mouseY) {
        int row = rowAt(mouseX, mouseY);
        // The row is recomputed from the current mouse position and also checked against the slot
        // count before the item is read.
        if (row < 0 || row >= menu.slots.size()) return;
        ItemStack stack = menu.slots.get(row).getItem();
        if (stack.isEmpty()) return;

        Integer price = stack.get(ModRegistries.SHOP_PRICE.get());
        int cost = price == null ? 0 : price;
        long balance = CoinHud.current();

        List<Component> tip = new ArrayList<>();
        tip.add(stack.getHoverName());
        tip.add(Component.translatable(key("price"), cost));
        if (Boolean.TRUE.equals(stack.get(ModRegistries.SHOP_DEAL.get()))) {
            tip.add(Component.translatable(key("deal_tip")).withStyle(ChatFormatting.GREEN));
        }
        if (balance < cost) {
            tip.add(Component.translatable(key("cannot_afford")));
        } else {
            tip.add(Component.translatable(key("buy_hint")));
            // 可堆叠物品：按住 Shift 时显示整组可买数量，否则提示 Shift 整组购买
            int maxStack = Math.max(1, stack.getMaxStackSize());
            if (maxStack > 1) {
                if (Screen.hasShiftDown()) {
                    // The quantity is the balance divided by the price, capped at the stack size,
                    // with a price of 0 treated as 1. For example, a balance of 100 at price 7
                    // with a stack of 64 gives 14, the partial message; a balance of 1000 gives
                    // 142, capped to 64, the full message.
                    int bulkQty = (int) Math.min(maxStack, balance / Math.max(1, cost));
                    tip.add(Component.translatable(bulkQty >= maxStack ? key("buy_bulk_full") : key("buy_bulk_part"), bulkQty));
                } else {
                    tip.add(Component.translatable(key("buy_bulk_hint"), maxStack));
                }
            }
        }
        g.renderComponentTooltip(font, tip, mouseX, mouseY);
    }
}
