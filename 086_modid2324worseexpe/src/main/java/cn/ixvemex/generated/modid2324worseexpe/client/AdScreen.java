/*
 * Pop-up ad screen that takes its content from one of two fixed pools: four normal ads and two VIP
 * ads. The constructor picks an entry and translates its strings once. `init` places the pay and
 * close buttons relative to the centred panel. `tick` counts the time the screen has been shown
 * and, for normal ads only, keeps the close button disabled until the forced watch time has
 * passed. `renderBackground` draws the panel, image and text, and `render` adds a watermark on
 * top. The game is not paused while an ad is shown.
 */
package cn.ixvemex.generated.modid2324worseexpe.client;

import cn.ixvemex.generated.modid2324worseexpe.WorseExperience;
import cn.ixvemex.generated.modid2324worseexpe.network.Payloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 广告界面。
 * <p>
 * 普通版：关闭按钮需倒计时结束才可用，ESC 无效。
 * <p>
 * VIP 版：ESC 与关闭按钮始终可用。
 */
public final class AdScreen extends Screen {

    /** 普通广告数量。 */
    public static final int ADS_COUNT = 4;

    /** VIP 广告数量。 */
    public static final int VIP_ADS_COUNT = 2;

    private static final int PANEL_W = 250;
    private static final int PANEL_H = 216;
    private static final int IMG = 100;
    /** 普通版：强制观看 200 tick（10 秒）后才放行关闭。 */
    private static final int FORCE_WATCH_TICKS = 200;
    private static final int TEXT_W = PANEL_W - 16;
    private static final String GUI = "worse_experience.gui.ad.";

    /**
     * One ad: its image texture and the translation keys for the headline and its two text lines.
     */
    private record AdData(ResourceLocation texture, String headlineKey,
                          String line1Key, String line2Key) {}

    private static final AdData[] ADS = {new AdData(WorseExperience.rl("textures/gui/ad_pick.png"),
                    "worse_experience.gui.ad.pick.headline",
                    "worse_experience.gui.ad.pick.line1",
                    "worse_experience.gui.ad.pick.line2"),
            new AdData(WorseExperience.rl("textures/gui/ad_villager.png"),
                    "worse_experience.gui.ad.villager.headline",
                    "worse_experience.gui.ad.villager.line1",
                    "worse_experience.gui.ad.villager.line2"),
            new AdData(WorseExperience.rl("textures/gui/ad_enderman.png"),
                    "worse_experience.gui.ad.enderman.headline",
                    "worse_experience.gui.ad.enderman.line1",
                    "worse_experience.gui.ad.enderman.line2"),
            new AdData(WorseExperience.rl("textures/gui/ad_tnt.png"),
                    "worse_experience.gui.ad.tnt.headline",
                    "worse_experience.gui.ad.tnt.line1",
                    "worse_experience.gui.ad.tnt.line2")};

    private static final AdData[] VIP_ADS = {new AdData(
            WorseExperience.rl("textures/gui/ad_vip_throne.png"),
            "worse_experience.gui.ad.vip_throne.headline",
            "worse_experience.gui.ad.vip_throne.line1",
            "worse_experience.gui.ad.vip_throne.line2"),
            new AdData(WorseExperience.rl("textures/gui/ad_vip_resort.png"),
                    "worse_experience.gui.ad.vip_resort.headline",
                    "worse_experience.gui.ad.vip_resort.line1",
                    "worse_experience.gui.ad.vip_resort.line2")};

    /**
     * The entry picked from the pool matching `vip`.
     */
    private final AdData ad;
    /** true = VIP 广告：ESC/关闭总是可用。 */
    private final boolean vip;

    private final String headline;
    private final String line1;
    private final String line2;
    private final String header;
    private final String watermark;

    private int shownTicks = 0;
    /** 点击付款按钮后置位：保证本广告至多向服务端发一次付款包。 */
    private boolean paymentSent = false;
    private Button closeButton;
    private Button payButton;

    public AdScreen(int adIndex, boolean vip) {
        super(Component.translatable("worse_experience.screen.ad"));
        this.vip = vip;
        AdData[] pool = vip ? VIP_ADS : ADS;
        // floorMod wraps any index, negative ones included, into the pool. For example, 5 in the
        // four-entry normal pool gives entry 1, -1 gives entry 3, and 3 in the two-entry VIP pool
        // gives entry 1.
        this.ad = pool[Math.floorMod(adIndex, pool.length)];
        // Texts are resolved through GuiText.tr once here and reused every frame.
        this.headline = GuiText.tr(ad.headlineKey());
        this.line1 = GuiText.tr(ad.line1Key());
        this.line2 = GuiText.tr(ad.line2Key());
        this.header = GuiText.tr(vip ? "worse_experience.gui.ad.vip_header"
                : "worse_experience.gui.ad.header");
        this.watermark = GuiText.tr(vip ? "worse_experience.gui.ad.vip_watermark"
                : "worse_experience.gui.ad.watermark");
    }

    /** 是否为 VIP 广告。 */
    public boolean isVip() {
        return vip;
    }

    @Override
    protected void init() {
        super.init();
        int x = panelLeft();
        int y = panelTop();
        // 付款按钮：向服务端发送付钻石包（VIP=3、普通=1）
        payButton = Button.builder(Component.translatable(vip
                ? "worse_experience.gui.ad.pay_vip"
                : "worse_experience.gui.ad.pay_normal"), button -> {
            // The flag is set before sending, so repeated clicks on this screen instance send
            // nothing more. The amount is 3 for a VIP ad and 1 for a normal ad.
            if (!paymentSent) {
                paymentSent = true;
                PacketDistributor.sendToServer(
                        new Payloads.PayDiamondPayload(vip ? 3 : 1));
            }
        }).bounds(x + 9, y + 162, 232, 20).build();
        addRenderableWidget(payButton);
        // 关闭按钮：VIP 版一开始就可用，普通版由 tick 倒计时放行
        closeButton = Button.builder(Component.translatable(
                "worse_experience.gui.ad.close"), button -> onClose())
                .bounds(x + 9, y + 188, 232, 20).build();
        // A normal ad starts with close disabled. If init runs again and rebuilds the buttons,
        // `shownTicks` survives in its field, so the next tick restores the correct countdown
        // state.
        closeButton.active = vip;
        addRenderableWidget(closeButton);
    }

    private int panelLeft() {
        return (width - PANEL_W) / 2;
    }

    private int panelTop() {
        // The top is clamped to 4 px so the panel header stays on screen when the window is
        // shorter than 216 px.
        return Math.max(4, (height - PANEL_H) / 2);
    }

    @Override
    public void tick() {
        super.tick();
        shownTicks++;
        if (vip) {
            // A VIP ad keeps the always-active close button it got from init.
            return;
        }
        // 剩余秒数向上取整
        int secsLeft = (FORCE_WATCH_TICKS - shownTicks + 19) / 20;
        if (secsLeft > 0) {
            closeButton.active = false;
            closeButton.setMessage(Component.translatable(
                    "worse_experience.gui.ad.close_countdown", secsLeft));
        } else {
            closeButton.active = true;
            closeButton.setMessage(Component.translatable(
                    "worse_experience.gui.ad.close"));
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        int x = panelLeft();
        int y = panelTop();
        int centerX = x + PANEL_W / 2;

        // A dark backdrop extends 2 px past the panel on every side, and the outline is drawn on
        // the panel edge itself.
        graphics.fill(x - 2, y - 2, x + PANEL_W + 2, y + PANEL_H + 2, 0xF0101014);
        graphics.renderOutline(x, y, PANEL_W, PANEL_H, 0xFF5A5A66);

        int headerColor = vip ? 0xFFD8AF4A : 0xFF9A9AA0;
        GuiText.drawCentered(font, graphics, header, centerX, y + 3,
                headerColor, TEXT_W);

        // The 100 px image is centred: (250 - 100) / 2 = 75 px from the panel's left edge, just
        // below the header.
        int ix = x + (PANEL_W - IMG) / 2;
        int iy = y + 14;
        graphics.renderOutline(ix - 1, iy - 1, IMG + 2, IMG + 2, 0xFF2A2A30);
        // The whole 64×64 texture is scaled up to the 100×100 square.
        graphics.blit(ad.texture(), ix, iy, IMG, IMG, 0.0F, 0.0F, 64, 64, 64, 64);

        // The text rows start below the image, which ends at y + 114. Each row is limited to
        // TEXT_W = 234 px.
        GuiText.drawCentered(font, graphics, headline, centerX, y + 120, 0xFFFFAA00, TEXT_W);
        GuiText.drawCentered(font, graphics, line1, centerX, y + 134, 0xFFE0E0E0, TEXT_W);
        GuiText.drawCentered(font, graphics, line2, centerX, y + 146, 0xFF808080, TEXT_W);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The watermark sits in the top-right corner, 6 px from the edge. It is drawn after
        // super.render so it appears over the widgets.
        int x = width - font.width(watermark) - 6;
        GuiText.drawLeft(font, graphics, watermark, x, 4, 0x60FFFFFF, width - x - 4);
    }

    /** 普通版：ESC 无效；VIP 版：ESC 可关。 */
    @Override
    public boolean shouldCloseOnEsc() {
        return vip;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the ad is shown.
        return false;
    }

}
