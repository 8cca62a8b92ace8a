// Stand-in for Sophisticated Core's UpgradeSettingsTab: an upgrade's tab beside a storage screen: its
// label shows; a click opens it (its controls then show and its slots move into view) or closes it.
package net.p3pp3rf1y.sophisticatedcore.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Dimension;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;

public abstract class UpgradeSettingsTab<C extends UpgradeContainerBase<?, ?>> extends AbstractWidget {
    private final C upgradeContainer;
    protected final StorageScreenBase<?> screen;
    protected final int x;
    protected final int y;
    protected boolean isOpen;
    protected Dimension openTabDimension = new Dimension(100, 60);
    private final List<AbstractWidget> hideableChildren = new ArrayList<>();

    protected UpgradeSettingsTab(C upgradeContainer, Position position, StorageScreenBase<?> screen, Component tabLabel, Component closedTooltip) {
        // closedTooltip is ignored in this stub, unlike Sophisticated Core, whose tab shows that
        // tooltip when it is hovered while closed.
        super(position.x(), position.y(), 21, 24, tabLabel);
        this.upgradeContainer = upgradeContainer;
        this.screen = screen;
        this.x = position.x();
        this.y = position.y();
    }

    protected C getContainer() {
        return upgradeContainer;
    }

    protected <U extends AbstractWidget> U addHideableChild(U widget) {
        hideableChildren.add(widget);
        widget.visible = false;
        return widget;
    }

    public List<AbstractWidget> getHideableChildren() {
        return hideableChildren;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
        hideableChildren.forEach(child -> child.visible = open);
        if (open) {
            moveSlotsToTab();
        }
    }

    protected abstract void moveSlotsToTab();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setOpen(!isOpen);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget child : hideableChildren) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBg(guiGraphics, Minecraft.getInstance(), mouseX, mouseY);
        super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
        for (AbstractWidget child : hideableChildren) {
            child.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    protected void renderBg(GuiGraphics guiGraphics, Minecraft minecraft, int mouseX, int mouseY) {
    }
}
