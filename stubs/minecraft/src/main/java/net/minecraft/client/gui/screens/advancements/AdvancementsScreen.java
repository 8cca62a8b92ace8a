// Stand-in for Minecraft's AdvancementsScreen: a 252x140 window in the middle of the screen with a tab
// for each root advancement that shows (the first selected), its tree inside at 9 18.
package net.minecraft.client.gui.screens.advancements;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.network.chat.Component;

public class AdvancementsScreen extends Screen {
    private final List<AdvancementTab> tabs = new ArrayList<>();
    private AdvancementTab selectedTab;

    public AdvancementsScreen(ClientAdvancements advancements) {
        super(Component.translatable("gui.advancements"));
        List<AdvancementHolder> all = advancements.getAdvancements();
        for (AdvancementHolder root : all) {
            if (root.value().parent().isEmpty()) {
                tabs.add(new AdvancementTab(root, all, advancements));
            }
        }
        selectedTab = tabs.isEmpty() ? null : tabs.get(0);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int left = (width - 252) / 2;
        int top = (height - 140) / 2;
        graphics.drawString(font, title, left + 8, top + 6, 0x404040, false);
        if (selectedTab == null) {
            graphics.drawString(font, Component.translatable("advancements.empty"), left + 9 + 117, top + 18 + 56, 0xFFFFFF);
            return;
        }
        // Only the selected tab's tree and tooltips are drawn; the game also draws the window
        // frame and the tab icons.
        selectedTab.drawContents(graphics, left + 9, top + 18);
        selectedTab.drawTooltips(graphics, mouseX - left - 9, mouseY - top - 18, left, top);
    }

    /** A click (on the window's tabs in the game; the stand-in's first tab stays selected). */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** A left drag scrolls the selected tab. */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0) {
            return false;
        }
        if (selectedTab != null) {
            selectedTab.scroll(dragX, dragY);
        }
        return true;
    }

    /** Closed: the game tells the server the screen closed (nothing to tell here). */
    @Override
    public void removed() {
    }
}
