package cn.ixvemex.generated.modid2324worseexpe.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** 搜寻箱伪界面：先显示 5 秒旋转等待界面，再打开真实箱子界面。 */
public final class ChestSearchingScreen extends Screen {

    private static final char[] SPIN = {'|', '/', '-', '\\'};

    private static final int PANEL_W = 250;
    private static final int PANEL_H = 96;
    private static final int TEXT_W = PANEL_W - 16;
    private static final String GUI = "worse_experience.gui.search.";

    private final String header = GuiText.tr("worse_experience.gui.search.header");
    private final String joke = GuiText.tr("worse_experience.gui.search.joke");
    private final String watermark = GuiText.tr("worse_experience.gui.search.watermark");

    public ChestSearchingScreen() {
        super(Component.translatable("worse_experience.screen.chest_searching"));
    }

    private int panelLeft() {
        return (width - PANEL_W) / 2;
    }

    private int panelTop() {
        return Math.max(4, (height - PANEL_H) / 2);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // An opaque fill over the whole window hides the world behind the panel.
        graphics.fill(0, 0, width, height, 0xFF101014);

        int x = panelLeft();
        int y = panelTop();
        int centerX = x + PANEL_W / 2;
        // The countdown is clamped at 0 so the text and bar never use a negative value.
        int ticks = Math.max(ClientEvents.chestSearchTicksLeft(), 0);

        graphics.fill(x - 2, y - 2, x + PANEL_W + 2, y + PANEL_H + 2, 0xF0101014);
        graphics.renderOutline(x, y, PANEL_W, PANEL_H, 0xFF5A5A66);

        GuiText.drawCentered(font, graphics, header, centerX, y + 8, 0xFF9A9AA0, TEXT_W);
        // The spinner frame changes every 8 ticks. At 100 ticks, 100/8 = 12 and 12 % 4 = 0, giving
        // '|'. At 95 ticks, 11 % 4 = 3, giving '\'. The frames step backwards as the countdown
        // falls.
        GuiText.drawCentered(font, graphics, GuiText.tr("worse_experience.gui.search.spinning", String.valueOf(SPIN[Math.floorDiv(ticks, 8) % SPIN.length])), centerX, y + 26, 0xFFD8B777, TEXT_W);
        // Seconds are rounded up: 100 and 81 ticks show 5, 80 shows 4, 1 shows 1, and 0 shows 0.
        GuiText.drawCentered(font, graphics, GuiText.tr("worse_experience.gui.search.seconds", (ticks + 19) / 20), centerX, y + 44, 0xFFE0E0E0, TEXT_W);
        GuiText.drawCentered(font, graphics, joke, centerX, y + 60, 0xFF808080, TEXT_W);

        int barW = PANEL_W - 40;
        // The filled width grows as ticks fall out of CHEST_SEARCH_TICKS = 100. With the 210 px
        // bar, 100 ticks fill 0, 50 fill 105 and 0 fill 210.
        int done = (int) (barW * (1.0 - ticks / (double) ClientEvents.CHEST_SEARCH_TICKS));
        graphics.renderOutline(centerX - barW / 2 - 1, y + 74, barW + 2, 11, 0xFF5A5A66);
        graphics.fill(centerX - barW / 2, y + 75, centerX + barW / 2, y + 84, 0xFF2A2A30);
        // The progress fill is drawn only once it has a positive width.
        if (done > 0) {
            graphics.fill(centerX - barW / 2, y + 75, centerX - barW / 2 + done, y + 84, 0xFF8A5A2B);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int x = width - font.width(watermark) - 6;
        GuiText.drawLeft(font, graphics, watermark, x, 4, 0x60FFFFFF, width - x - 4);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Returning true marks every click as handled.
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return true;
    }
}
