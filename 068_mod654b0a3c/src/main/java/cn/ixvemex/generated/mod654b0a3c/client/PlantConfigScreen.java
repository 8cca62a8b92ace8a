/*
 * Edits the planting settings in ConfigData: an enable toggle, X and Z ranges of 1 to 32, a
 * maximum of 1 to 512, a Shift-required toggle and a tilling toggle, each applied and synced
 * through the base page as it changes. render labels the columns, prints a summary of cells and
 * plantable count, and frames every control with a rainbow border.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.ConfigData;
import cn.ixvemex.generated.mod654b0a3c.VeinConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PlantConfigScreen extends FeaturePage {

    private static final int Y_TITLE = 4;
    private static final int Y_ON = 26;
    private static final int Y_NUM = 54;
    private static final int Y_SHIFT = 82;
    private static final int Y_TILL = 110;
    private static final int Y_INFO = 136;
    private static final int Y_BACK = 152;

    public PlantConfigScreen(Screen parent, ConfigData data) {
        super(parent, data);
    }

    @Override
    protected void init() {
        super.init();
        int l = left();

        toggle(l, Y_ON, 120, "gui.chainminer.plant_enable",
                        () -> data.plantEnable, v -> data.plantEnable = v)
                .setTooltip(tip("gui.chainminer.plant_enable.tooltip"));

        // This overload uses step 1, so the step buttons move by one and only clamp at the bounds.
        numberColumn(l, Y_NUM, 1, 32,
                () -> data.plantRangeX, v -> data.plantRangeX = v,
                tip("gui.chainminer.plant_range_x.tooltip"));
        numberColumn(l + COL, Y_NUM, 1, 32,
                () -> data.plantRangeZ, v -> data.plantRangeZ = v,
                tip("gui.chainminer.plant_range_z.tooltip"));
        numberColumn(l + COL * 2, Y_NUM, 1, 512,
                () -> data.plantMax, v -> data.plantMax = v,
                tip("gui.chainminer.plant_max.tooltip"));

        toggle(l, Y_SHIFT, 120, "gui.chainminer.plant_shift",
                        () -> data.plantRequireShift, v -> data.plantRequireShift = v)
                .setTooltip(tip("gui.chainminer.plant_shift.tooltip"));
        toggle(l, Y_TILL, 120, "gui.chainminer.plant_till",
                        () -> data.plantTillEnable, v -> data.plantTillEnable = v)
                .setTooltip(tip("gui.chainminer.plant_till.tooltip"));

        // PANEL - 108 aligns the back button's right edge with the panel's.
        backButton(l + PANEL - 108, Y_BACK);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int l = left();

        centered(g, Component.translatable("gui.chainminer.plant_title"), Y_TITLE, COL_TITLE);
        hintRight(g, Component.translatable("gui.chainminer.plant_hint"), Y_ON + 6);

        columnLabel(g, l, Y_NUM, "gui.chainminer.plant_range_x");
        columnLabel(g, l + COL, Y_NUM, "gui.chainminer.plant_range_z");
        columnLabel(g, l + COL * 2, Y_NUM, "gui.chainminer.plant_max");

        // Computed from VeinConfig rather than from the page data; e.g. X 5 and Z 5 give 25 cells,
        // and with a maximum of 16 at most 16 can be planted.
        int cells = VeinConfig.plantX() * VeinConfig.plantZ();
        int canPlant = Math.min(cells, VeinConfig.plantMax());
        centered(g, Component.translatable("gui.chainminer.plant_info", cells, VeinConfig.plantMax(), canPlant),
                Y_INFO, COL_INFO);

        // Each frame sits 2 pixels outside its widget: 124 x 22 around a 120 x 18 toggle, and
        // BOX_W + 4 wide around a number box.
        BgRender.rainbowBorder(g, l - 2, Y_ON - 2, 124, 22);
        BgRender.rainbowBorder(g, l + BOX_OFF - 2, Y_NUM - 2, BOX_W + 4, 22);
        BgRender.rainbowBorder(g, l + COL + BOX_OFF - 2, Y_NUM - 2, BOX_W + 4, 22);
        BgRender.rainbowBorder(g, l + COL * 2 + BOX_OFF - 2, Y_NUM - 2, BOX_W + 4, 22);
        BgRender.rainbowBorder(g, l - 2, Y_SHIFT - 2, 124, 22);
        BgRender.rainbowBorder(g, l - 2, Y_TILL - 2, 124, 22);
    }
}
