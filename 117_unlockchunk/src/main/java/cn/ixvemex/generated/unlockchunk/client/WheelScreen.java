/*
 * Client screen for a color-betting wheel. Clicking one of three color buttons sends that color's
 * index to the server and locks input until onServerResult names a stop cell, or until 1200 ms
 * pass in containerTick. A reply sets up a spin from the current pointer angle to that cell plus
 * four full turns. Each render call advances the spin with a cubic ease-out over 2300 ms and plays
 * ticks, and the end of the spin sets the status line and sound from the bet. Render also
 * refreshes the stake figures from menu slot 0, which the labels and tooltip show; the waiting and
 * rolling flags gate buttons and that refresh.
 */
package cn.ixvemex.generated.unlockchunk.client;

import cn.ixvemex.generated.unlockchunk.ChunkSpecials;
import cn.ixvemex.generated.unlockchunk.CoinCategories;
import cn.ixvemex.generated.unlockchunk.WheelMenu;
import cn.ixvemex.generated.unlockchunk.WheelSpinPayload;
import cn.ixvemex.generated.unlockchunk.WheelTable;

import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 幸运轮盘界面：选颜色下注，转动指针并显示结果。
 */
@OnlyIn(Dist.CLIENT)
public class WheelScreen extends AbstractContainerScreen<WheelMenu> {

    // ---- 轮盘动画 ---- //
    /** 到达停止格时完整整圈的数量。 */
    private static final int SPIN_TURNS = 4;
    /** 视觉转动时长（毫秒）—— ~2.3 秒的快→慢减速。 */
    private static final long SPIN_MS = 2300L;
    /** 每个格子的绘制宽度（像素）。 */
    private static final int CELL_WIDTH = 8;
    /** 轮盘外框半径。 */
    private static final int RIM_RADIUS = 38;

    /** 每种颜色的格子填充色与顶部高光色。 */
    private static final int[] CELL_FILL = {
            0xFFD0343A, // 红
            0xFF1C1C22, // 黑
            0xFF2FA24C, // 绿
    };
    /**
     * Highlight colors in the same color order as CELL_FILL, painted as a one-pixel strip along
     * each cell's outer edge.
     */
    private static final int[] CELL_TOP = {
            0xFFF0606A,
            0xFF3C3C46,
            0xFF66DA84,
    };

    /** 每种颜色下注钮的渐变上色、下色与边框色。 */
    private static final int[] BUTTON_TOP = {
            0xFFC62F35,
            0xFF36343D,
            0xFF2AA84E,
    };
    /**
     * Gradient bottom colors, indexed by button index, which is also the color index sent to the
     * server; darken halves them while the buttons are disabled.
     */
    private static final int[] BUTTON_BOTTOM = {
            0xFF8E1F23,
            0xFF131217,
            0xFF1A6E33,
    };
    /**
     * Normal outline colors; a hovered enabled button uses a fixed pale outline instead.
     */
    private static final int[] BUTTON_BORDER = {
            0xFFF0A0A4,
            0xFF9A9AA6,
            0xFFA6F0BC,
    };

    // ---- 转盘状态 ---- //
    private float pointerAngle;
    /**
     * Start and end angles of the current spin in degrees; spinTo adds whole turns, so angles grow
     * past 360 and pointerAngle keeps the unwrapped end value after a spin.
     */
    private float spinFrom;
    private float spinTo;
    /**
     * Wall-clock millis when the spin began; updateSpin derives progress from it.
     */
    private long spinStart;
    /**
     * Cell under the pointer at the last tickSound call, so a click is played only when this
     * changes.
     */
    private int lastClickCell = -1;
    /**
     * Time of the last click sound, used for the 45 ms spacing between clicks.
     */
    private long lastClickAt;
    private boolean waiting;   // 已点击；空闲锁定直到服务器回复
    /**
     * Time the bet was sent; containerTick clears waiting once 1200 ms have passed since then.
     */
    private long waitStart;
    /** 转盘正在转动。 */
    private boolean rolling;
    /** 最近一次下注颜色（无下注时为 {@code -1}）。 */
    private int betColor = -1;
    /** 最近一次停止格索引（无时为 {@code -1}）。 */
    private int resultCell = -1;
    /** 结果是否为投中。 */
    private boolean won;

    /**
     * Status line drawn at STATUS_Y; each state change replaces it together with statusColor.
     */
    private Component status = Component.translatable(key("idle"));
    /** 当前状态行颜色。 */
    private int statusColor = 0xFFB9C4D0;
    /** 槽位当前物品的总金币价值。 */
    private int stakeValue;
    /** 每个槽位物品的金币单价。 */
    private int stakeUnit;
    /** 槽位中物品的数量。 */
    private int stakeCount;

    /**
     * Panel size comes from WheelMenu; inventoryLabelY matches the y of 140 that renderLabels uses
     * for the inventory title.
     */
    public WheelScreen(WheelMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = WheelMenu.WIDTH;
        this.imageHeight = WheelMenu.HEIGHT;
        this.titleLabelY = 5;
        this.inventoryLabelX = 8;
        this.inventoryLabelY = 140;
    }

    /**
     * Builds translation keys for this screen, e.g. key("win") gives
     * "screen.unlockchunk.fortune_wheel.win".
     */
    private static String key(String path) {
        return "screen.unlockchunk.fortune_wheel." + path;
    }

    // ---- 转盘控制 ---- //

    /** 服务器回复投注时调用 —— 启动视觉转动。 */
    public void onServerResult(int cell) {
        // A reply that arrives during a spin is ignored, so a duplicate cannot restart the
        // animation midway.
        if (rolling) return;
        waiting = false;
        rolling = true;
        // floorMod wraps any number onto the 21 cells, e.g. -1 gives 20 and 23 gives 2.
        resultCell = Math.floorMod(cell, 21);
        spinFrom = pointerAngle;
        float target = WheelTable.angleOf(resultCell);
        // Forward distance from the current angle to the target, in [0, 360); the double modulo
        // handles negatives. From 730 to a target of 30: (30 - 730) % 360 = -340, plus 360 is 20,
        // so spinTo = 730 + 1440 + 20 = 2190, which is 30 modulo 360.
        float delta = ((target - spinFrom) % 360 + 360) % 360;
        spinTo = spinFrom + SPIN_TURNS * 360 + delta;
        spinStart = System.currentTimeMillis();
        // Clears tick tracking so clicks for the new spin are counted afresh.
        lastClickCell = -1;
        lastClickAt = 0L;
        status = Component.translatable(key("rolling"));
        statusColor = 0xFFE8D48A;
    }

    /**
     * Both in-flight flags block a press; otherwise slot 0 must hold an item whose unit price is
     * above zero.
     */
    private boolean canPress() {
        if (waiting || rolling) return false;
        ItemStack stack = this.menu.getSlot(0).getItem();
        return !stack.isEmpty() && CoinCategories.unitPrice(stack) > 0;
    }

    /** 返回鼠标下方的下注钮索引，否则 {@code -1}。 */
    private int hoveredButton(double mouseX, double mouseY) {
        // The hit box must match the rectangle drawButtons paints: 48x18
        // at BUTTON_X[i], 106 px below the top.
        for (int i = 0; i < 3; i++) {
            // Screen-space box for button i; right and bottom edges are exclusive.
            int bx = this.leftPos + WheelMenu.BUTTON_X[i];
            int by = this.topPos + WheelMenu.BUTTON_Y;
            if (mouseX >= bx && mouseX < bx + WheelMenu.BUTTON_WIDTH
                    && mouseY >= by && mouseY < by + WheelMenu.BUTTON_HEIGHT) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left clicks on a button are consumed even when disabled, playing a low click instead of
        // reaching the container.
        if (button == 0) {
            int hit = hoveredButton(mouseX, mouseY);
            if (hit >= 0) {
                if (canPress()) {
                    // waiting is set before sending, so further clicks are refused. Clearing
                    // resultCell hides the previous win outline.
                    waiting = true;
                    waitStart = System.currentTimeMillis();
                    betColor = hit;
                    resultCell = -1;
                    status = Component.translatable(key("waiting"));
                    statusColor = 0xFFE8D48A;
                    // The payload carries only the color index.
                    PacketDistributor.sendToServer(new WheelSpinPayload(hit));
                } else {
                    playClick(0.6F);
                }
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // 如果服务器实际从未回复，从待机解锁。
        if (waiting && System.currentTimeMillis() - waitStart > 1200) {
            waiting = false;
            status = Component.translatable(key("idle"));
            statusColor = 0xFFB9C4D0;
        }
    }

    private void updateSpin() {
        // Runs once per frame from render, so progress follows wall-clock time, not ticks.
        if (!rolling) return;
        long now = System.currentTimeMillis();
        float t = (now - spinStart) / (float) SPIN_MS;
        // At or past the end, the pointer snaps exactly to spinTo so it rests on the result cell's
        // angle.
        if (t >= 1f) {
            pointerAngle = spinTo;
            rolling = false;
            finishVisualSpin();
            return;
        }
        // 三次缓出：快踢，优雅减慢
        float eased = 1f - (1f - t) * (1f - t) * (1f - t);
        pointerAngle = spinFrom + (spinTo - spinFrom) * eased;
        tickSound(t, now);
    }

    /** 每越过一格播放一次滴答声。 */
    private void tickSound(float t, long now) {
        // Rounds the angle to the nearest multiple of 360/21 degrees and wraps it, e.g. 2190 /
        // 17.14 = 127.75 rounds to 128, and 128 mod 21 = 2.
        int cellNow = Math.floorMod(Math.round(pointerAngle / (360f / 21)),
                21);
        // Clicks start after the first 32% of the spin and come at least 45 ms apart; pitch rises
        // from 1.06 at t = 0.32 toward 1.4 at the end. lastClickCell is updated either way.
        if (cellNow != lastClickCell && t > 0.32f && now - lastClickAt >= 45) {
            lastClickAt = now;
            playClick(0.9F + 0.5F * t);
        }
        lastClickCell = cellNow;
    }

    private void finishVisualSpin() {
        // With no bet recorded, won stays false and the screen returns to idle.
        won = betColor >= 0 && WheelTable.colorOf(resultCell) == betColor;
        if (betColor < 0) {
            status = Component.translatable(key("idle"));
            statusColor = 0xFFB9C4D0;
            return;
        }
        // The WheelTable.factorFor value for the bet color is passed as the argument of the win
        // message.
        int factor = WheelTable.factorFor(betColor);
        if (won) {
            status = Component.translatable(key("win"), factor).withStyle(ChatFormatting.GOLD);
            statusColor = 0xFF7CF7AE;
            playSound(SoundEvents.NOTE_BLOCK_BELL.value(), 1.6F);
        } else {
            status = Component.translatable(key("lose")).withStyle(ChatFormatting.RED);
            statusColor = 0xFFE07A6A;
            playSound(SoundEvents.ANVIL_LAND, 0.7F);
        }
    }

    // ---- 渲染 ---- //

    private void playClick(float pitch) {
        // minecraft is null until the screen is initialised, so no sound is played before then.
        if (minecraft == null) return;
        minecraft.getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch));
    }

    private void playSound(SoundEvent sound, float pitch) {
        if (minecraft == null) return;
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The spin and stake values are updated before super.render, so the background, labels and
        // tooltips all draw this frame's state.
        updateSpin();
        updateStakeValue();
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** 从槽位物品读取实时金币价值。 */
    private void updateStakeValue() {
        // With an empty slot, the old figures are kept while a bet is waiting or spinning, so the
        // value line keeps showing that stake.
        ItemStack stack = this.menu.getSlot(0).getItem();
        if (stack.isEmpty()) {
            if (!waiting && !rolling) {
                stakeValue = 0;
                stakeUnit = 0;
                stakeCount = 0;
            }
            return;
        }
        // The same ClientUnlocks bonus feeds both the total and the unit price.
        ChunkSpecials.Bonus bonus = ClientUnlocks.bonus();
        stakeValue = CoinCategories.stackValue(stack, bonus);
        stakeUnit = CoinCategories.unitPrice(stack, bonus);
        stakeCount = stack.getCount();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // renderBg works in screen coordinates, offset by leftPos and topPos, unlike renderLabels.
        int x = this.leftPos, y = this.topPos;

        // 外壳
        graphics.fillGradient(x, y, x + this.imageWidth, y + this.imageHeight,
                0xFF2E2119, 0xFF120D0A);
        graphics.renderOutline(x, y, this.imageWidth, this.imageHeight, 0xFF9A7B33);
        graphics.renderOutline(x + 1, y + 1, this.imageWidth - 2, this.imageHeight - 2, 0xFF3B3029);

        // 标题带
        graphics.fillGradient(x + 2, y + 2, x + this.imageWidth - 2, y + 15,
                0xFF463528, 0xFF2A1E16);
        graphics.hLine(x + 2, x + this.imageWidth - 3, y + 15, 0xFF9A7B33);

        // Drawn in order: shell, wheel, buttons, then inventory grooves; slots and items are drawn
        // over them by the superclass.
        drawWheel(graphics, x + WheelMenu.CENTER_X, y + WheelMenu.CENTER_Y);
        drawButtons(graphics, x, y, mouseX, mouseY);
        drawInventoryGrooves(graphics, x, y);
    }

    private void drawWheel(GuiGraphics graphics, int cx, int cy) {
        // 框轨 + 碗
        drawDisc(graphics, cx, cy, RIM_RADIUS, 0xFF0F0A07);
        drawDisc(graphics, cx, cy, RIM_RADIUS - 1, 0xFF4E3828);
        drawDisc(graphics, cx, cy, RIM_RADIUS - 3, 0xFF241A13);

        // 格子：按每格角度旋转后画细矩形
        int outer = -36;
        int inner = -26;
        for (int i = 0; i < 21; i++) {
            int color = WheelTable.colorOf(i);
            graphics.pose().pushPose();
            graphics.pose().translate(cx, cy, 0);
            // Rotating by the cell's angle makes local -Y point at that cell's position on the
            // rim.
            graphics.pose().mulPose(Axis.ZP.rotationDegrees(WheelTable.angleOf(i)));
            // 本地 -Y 指向轮盘外沿。
            graphics.fill(-4, outer, 4, inner, CELL_FILL[color]);
            graphics.fill(-4, outer, 4, outer + 1, CELL_TOP[color]);
            graphics.pose().popPose();
        }

        // 结果格子的金包边（停止后保留）
        if (!rolling && won && resultCell >= 0) {
            graphics.pose().pushPose();
            graphics.pose().translate(cx, cy, 0);
            graphics.pose().mulPose(Axis.ZP.rotationDegrees(WheelTable.angleOf(resultCell)));
            // A 10 by 12 box from x -5 and y -37 frames the 8 by 10 cell with a one-pixel margin.
            graphics.renderOutline(-5, outer - 1, 10,
                    12, 0xFFFFE9A0);
            graphics.pose().popPose();
        }

        // 中心轮毂
        drawDisc(graphics, cx, cy, 17, 0xFF9A7B33);
        drawDisc(graphics, cx, cy, WheelMenu.HUB_RADIUS, 0xFF1B1418);
        // The pointer is drawn last, so it sits above the cells and the hub.
        drawPointer(graphics, cx, cy);
    }

    /** 指针：从中心尾部出发，指向 pointerAngle。 */
    private void drawPointer(GuiGraphics graphics, int cx, int cy) {
        // The pointer uses the same rotation as the cells, so at pointerAngle equal to
        // angleOf(cell) it lines up with that cell.
        graphics.pose().pushPose();
        graphics.pose().translate(cx, cy, 0);
        graphics.pose().mulPose(Axis.ZP.rotationDegrees(pointerAngle));
        int tailY = -13;
        int headBaseY = -28;
        int tipY = -35;
        // The shaft runs from -28 to -13, as a 4 px dark outline with a 2 px light core. A head
        // block (-33 to -28) and tip (-35 to -31) sit above it, and a cap (-16 to -13) marks the
        // tail.
        graphics.fill(-2, headBaseY, 2, tailY, 0xFF2A211B);
        graphics.fill(-1, headBaseY, 1, tailY, 0xFFF7E7A8);
        graphics.fill(-3, headBaseY - 5, 3, headBaseY, 0xFF2A211B);
        graphics.fill(-2, headBaseY - 4, 2, headBaseY, 0xFFE8C86A);
        graphics.fill(-1, tipY, 1, headBaseY - 3, 0xFFFFF3C4);
        graphics.fill(-3, tailY - 3, 3, tailY, 0xFF9A7B33);
        graphics.fill(-2, tailY - 2, 2, tailY, 0xFFE8C86A);
        graphics.pose().popPose();
    }

    private void drawButtons(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        // One enabled state covers all three buttons, and the hover highlight appears only while
        // they are enabled.
        boolean enabled = canPress();
        int hovered = hoveredButton(mouseX, mouseY);
        for (int i = 0; i < 3; i++) {
            int bx = left + WheelMenu.BUTTON_X[i];
            int by = top + WheelMenu.BUTTON_Y;
            int bw = WheelMenu.BUTTON_WIDTH;
            int bh = WheelMenu.BUTTON_HEIGHT;
            int topColor = enabled ? BUTTON_TOP[i] : darken(BUTTON_TOP[i]);
            int bottomColor = enabled ? BUTTON_BOTTOM[i] : darken(BUTTON_BOTTOM[i]);
            graphics.fillGradient(bx, by, bx + bw, by + bh, topColor, bottomColor);
            boolean lit = enabled && hovered == i;
            int edge = lit ? 0xFFFFF2B0 : BUTTON_BORDER[i];
            graphics.renderOutline(bx, by, bw, bh, edge);
            // A second, translucent inner outline thickens the hover glow.
            if (lit) graphics.renderOutline(bx + 1, by + 1, bw - 2, bh - 2, 0x55FFF2B0);
            graphics.drawCenteredString(this.font, buttonLabel(i),
                    bx + bw / 2, by + 5, enabled ? 0xFFFFFFFF : 0xFF8E8E96);
        }
    }

    /** 玩家库存与热栏每个槽位下的深色凹槽。 */
    private void drawInventoryGrooves(GuiGraphics graphics, int x, int y) {
        // Each groove is 19 px and starts 1 px before its slot, so grooves at 18 px spacing
        // overlap by one pixel.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int sx = x + WheelMenu.INV_LEFT + col * 18 - 1;
                int sy = y + WheelMenu.INV_TOP + row * 18 - 1;
                graphics.fill(sx, sy, sx + 19, sy + 19, 0xFF0C0908);
            }
        }
        // 热栏
        for (int col = 0; col < 9; col++) {
            int sx = x + WheelMenu.INV_LEFT + col * 18 - 1;
            int sy = y + WheelMenu.HOTBAR_Y - 1;
            graphics.fill(sx, sy, sx + 19, sy + 19, 0xFF0C0908);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel's top-left corner.
        graphics.drawCenteredString(this.font, this.title, this.imageWidth / 2, 4, 0xFFF0D48A);

        // A stake value of zero, whether from an empty slot or an unpriced item, shows the empty
        // text in grey.
        Component valueText = stakeValue > 0
                ? Component.translatable(key("value"), stakeValue)
                : Component.translatable(key("value_empty"));
        graphics.drawCenteredString(this.font, valueText,
                this.imageWidth / 2, WheelMenu.VALUE_Y,
                stakeValue > 0 ? 0xFFFFD98A : 0xFF8E8E96);

        graphics.drawCenteredString(this.font, this.status,
                this.imageWidth / 2, WheelMenu.STATUS_Y, statusColor);

        // The inventory title is drawn here at 8, 140 in its own color.
        graphics.drawString(this.font, this.playerInventoryTitle, 8, 140,
                0xFF9AA6B4, false);
    }

    /** 鼠标是否在价值栏上方。 */
    private boolean hoveringValue(double mouseX, double mouseY) {
        // A band inset 24 px from each side, 12 px tall, starting 2 px above VALUE_Y, in screen
        // coordinates.
        double bx = this.leftPos + 24;
        double by = this.topPos + WheelMenu.VALUE_Y - 2;
        double bw = this.imageWidth - 48;
        double bh = 12;
        return mouseX >= bx && mouseX < bx + bw
                && mouseY >= by && mouseY < by + bh;
    }

    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // The button tooltip wins over the value tooltip and slot tooltips. Its arguments are the
        // 21 total cells, the count for that color and its factor.
        int hovered = hoveredButton(mouseX, mouseY);
        if (hovered >= 0) {
            List<Component> lines = List.of(
                    Component.translatable(key("odds." + WheelTable.nameKey(hovered)),
                            21, WheelTable.countOf(hovered),
                            WheelTable.factorFor(hovered)).withStyle(ChatFormatting.GOLD),
                    Component.translatable(key("odds_fail")).withStyle(ChatFormatting.GRAY));
            graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
            return;
        }
        // The breakdown shows unit price, count and total only when the stake has value.
        if (stakeValue > 0 && hoveringValue(mouseX, mouseY)) {
            List<Component> lines = List.of(
                    Component.translatable(key("value_detail"),
                            stakeUnit, stakeCount, stakeValue).withStyle(ChatFormatting.GOLD),
                    Component.translatable(key("value_hint")).withStyle(ChatFormatting.GRAY));
            graphics.renderComponentTooltip(this.font, lines, mouseX, mouseY);
            return;
        }
        // Otherwise the normal slot item tooltip applies.
        super.renderTooltip(graphics, mouseX, mouseY);
    }

    private Component buttonLabel(int color) {
        return Component.translatable(key("button." + WheelTable.nameKey(color)),
                WheelTable.factorFor(color));
    }

    /**
     * Fills the disc row by row with half-width floor(sqrt(r² - dy²)), giving 2·half + 1 pixels
     * per row. For r = 3 that is 7 px at dy = 0 and 1 px at dy = ±3.
     */
    private static void drawDisc(GuiGraphics graphics, int cx, int cy, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            int half = (int) Math.sqrt((double) radius * radius - (double) dy * dy);
            graphics.fill(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
        }
    }

    /**
     * Keeps alpha and halves each color channel with truncation, e.g. 0xFFC62F35 becomes
     * 0xFF63171A.
     */
    private static int darken(int argb) {
        int a = (argb >>> 24) & 0xFF;
        int r = (int) (((argb >> 16) & 0xFF) * 0.5f);
        int g = (int) (((argb >> 8) & 0xFF) * 0.5f);
        int b = (int) ((argb & 0xFF) * 0.5f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
