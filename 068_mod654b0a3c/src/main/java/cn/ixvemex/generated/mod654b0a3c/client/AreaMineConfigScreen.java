/*
 * Builds the area-mining sub-page on top of FeaturePage. Its init adds an enable toggle, three
 * bounded number columns and a back button, and each one is bound to a ConfigData field through a
 * getter and setter lambda. Its render draws the title, column labels, a summary line and frame
 * borders on every frame. Edits go into the data object passed in, while the summary line reads
 * its sizes, volume and cap from VeinConfig instead.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.ConfigData;
import cn.ixvemex.generated.mod654b0a3c.VeinConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 矩形连锁（区域挖掘）二级页：X / Z / Y 三个数值列，每维 1–16；体积实时算出。
 */
public class AreaMineConfigScreen extends FeaturePage {

    private static final int Y_TITLE = 4, Y_ON = 26, Y_NUM = 54, Y_INFO = 82, Y_TIP = 100, Y_BACK = 118;

    public AreaMineConfigScreen(Screen parent, ConfigData data) { super(parent, data); }

    @Override
    protected void init() {
        super.init();
        int c = left();

        toggle(c, Y_ON, 120, "gui.chainminer.area_enable", () -> data.areaEnable, v -> data.areaEnable = v)
                .setTooltip(tip("gui.chainminer.area_enable.tooltip"));

        // The columns sit 96 pixels apart in X, Z, Y order from the left, and each is given the
        // bounds 1 and 16.
        numberColumn(c,       Y_NUM, 1, 16, () -> data.areaX, v -> data.areaX = v, tip("gui.chainminer.area_x.tooltip"));
        numberColumn(c + 96,  Y_NUM, 1, 16, () -> data.areaZ, v -> data.areaZ = v, tip("gui.chainminer.area_z.tooltip"));
        numberColumn(c + 192, Y_NUM, 1, 16, () -> data.areaY, v -> data.areaY = v, tip("gui.chainminer.area_y.tooltip"));

        backButton(c + 192, Y_BACK);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        int c = left();
        centered(g, Component.translatable("gui.chainminer.area_title"), Y_TITLE, 0xFFFFFF);
        hintRight(g, Component.translatable("gui.chainminer.area_hint"), 32);

        columnLabel(g, c,       Y_NUM, "gui.chainminer.area_x");
        columnLabel(g, c + 96,  Y_NUM, "gui.chainminer.area_z");
        columnLabel(g, c + 192, Y_NUM, "gui.chainminer.area_y");

        // The last format argument is the volume limited by the block cap; for example, a volume
        // of 4096 with a cap of 256 shows 256.
        int vol = VeinConfig.areaVolume();
        int cap = VeinConfig.MAX_BLOCKS.get();
        centered(g, Component.translatable("gui.chainminer.area_info",
                        VeinConfig.areaX(), VeinConfig.areaZ(), VeinConfig.areaY(), vol, Math.min(vol, cap)),
                Y_INFO, 0xB0E0B0);

        hintRight(g, Component.translatable("gui.chainminer.area_tip", cap), Y_TIP);

        BgRender.rainbowBorder(g, c - 2, Y_ON - 2, 120 + 4, 18 + 4);
        // Each number border sits 30 pixels into its column and wraps a 26-by-18 area with a
        // 2-pixel margin on every side.
        BgRender.rainbowBorder(g, c + 30 - 2, Y_NUM - 2, 26 + 4, 18 + 4);
        BgRender.rainbowBorder(g, c + 96 + 30 - 2, Y_NUM - 2, 26 + 4, 18 + 4);
        BgRender.rainbowBorder(g, c + 192 + 30 - 2, Y_NUM - 2, 26 + 4, 18 + 4);
    }
}
