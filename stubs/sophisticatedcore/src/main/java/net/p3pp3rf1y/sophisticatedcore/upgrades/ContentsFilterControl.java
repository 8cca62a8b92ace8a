// Stand-in for Sophisticated Core's ContentsFilterControl: a filter's controls in a settings tab: the
// filter type toggle (allow, block, storage) and the match toggles.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ButtonDefinition;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ToggleButton;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;

public class ContentsFilterControl extends AbstractWidget {
    private final ToggleButton<ContentsFilterType> filterTypeButton;

    protected ContentsFilterControl(StorageScreenBase<?> screen, Position position, ContentsFilterLogicContainer filterLogicContainer,
            int slotsPerRow, ButtonDefinition.Toggle<ContentsFilterType> contentsFilterButton, ContentsFilterType[] types,
            java.util.function.Supplier<ContentsFilterType> getType) {
        super(position.x(), position.y(), slotsPerRow * 18, 18, Component.empty());
        // Only the filter type toggle is made, drawn and clicked; the library's control also shows
        // the filter slots and, in its advanced form, match toggles.
        filterTypeButton = new ToggleButton<>(position, contentsFilterButton,
                button -> filterLogicContainer.setFilterType(types[(getType.get().ordinal() + 1) % types.length]), getType);
    }

    /** The filter slots are not in the stand-in's menu, so none move. */
    public void moveSlotsToView() {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return visible && filterTypeButton.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        filterTypeButton.render(graphics, mouseX, mouseY, partialTick);
    }

    public static class Advanced extends ContentsFilterControl {
        public Advanced(StorageScreenBase<?> screen, Position position, ContentsFilterLogicContainer filterLogicContainer,
                int slotsPerRow, ButtonDefinition.Toggle<ContentsFilterType> contentsFilterButton) {
            super(screen, position, filterLogicContainer, slotsPerRow, contentsFilterButton, ContentsFilterType.values(), filterLogicContainer::getFilterType);
        }
    }
}
