// Stand-in for Sophisticated Core's StorageScreenBase: a storage's screen: its search box (typing
// updates the filter of the stacks shown), sort button and sort-by toggle, and a settings tab for
// each upgrade part of the menu that has one (its title shows).
package net.p3pp3rf1y.sophisticatedcore.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.client.ClientEventHandler;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.Button;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ButtonDefinitions;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ToggleButton;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.common.gui.SortBy;
import net.p3pp3rf1y.sophisticatedcore.common.gui.StorageContainerMenuBase;

public abstract class StorageScreenBase<S extends StorageContainerMenuBase<?>> extends AbstractContainerScreen<S> {
    private Predicate<ItemStack> stackFilter = stack -> true;
    protected EditBox searchBox;
    protected Button sortButton;
    protected ToggleButton<SortBy> sortByButton;
    private final List<UpgradeSettingsTab<?>> settingsTabs = new ArrayList<>();

    protected StorageScreenBase(S menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        searchBox = addRenderableWidget(new EditBox(font, leftPos + 8, topPos - 14, 80, 12, Component.translatable("gui.sophisticatedcore.search")));
        searchBox.setResponder(this::updateSearchFilter);
        sortButton = addRenderableWidget(new Button(new Position(leftPos + 140, topPos + 4), Component.translatable("gui.sophisticatedcore.buttons.sort"),
                button -> { if (button == 0) getMenu().sort(); }));
        sortByButton = addRenderableWidget(new ToggleButton<>(new Position(leftPos + 154, topPos + 4),
                ButtonDefinitions.createToggleButtonDefinition(sortByStates()),
                button -> getMenu().setSortBy(SortBy.values()[(getMenu().getSortBy().ordinal() + 1) % SortBy.values().length]), getMenu()::getSortBy));
        settingsTabs.clear();
        getMenu().getUpgradeContainers().forEach((id, part) -> UpgradeGuiManager.getTab(part, new Position(leftPos - 21, topPos + 4 + settingsTabs.size() * 24), this)
                .ifPresent(tab -> settingsTabs.add(addRenderableWidget(tab))));
    }

    private static java.util.Map<SortBy, ToggleButton.StateData> sortByStates() {
        java.util.Map<SortBy, ToggleButton.StateData> states = new java.util.HashMap<>();
        for (SortBy sortBy : SortBy.values()) {
            states.put(sortBy, new ToggleButton.StateData(null, Component.translatable("gui.sophisticatedcore.buttons.sort_by_" + sortBy.name().toLowerCase(Locale.ROOT))));
        }
        return states;
    }

    /** Stacks shown are those whose name holds the phrase. */
    protected void updateSearchFilter(String searchPhrase) {
        String phrase = searchPhrase.toLowerCase(Locale.ROOT);
        stackFilter = stack -> stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(phrase);
    }

    public Predicate<ItemStack> getStackFilter() {
        return stackFilter;
    }

    public List<UpgradeSettingsTab<?>> getSettingsTabs() {
        return settingsTabs;
    }

    /** A middle click sorts (the mods' hook, ClientEventHandler.tryCallSort). */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 2) {
            return ClientEventHandler.tryCallSort(this);
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * renderBg draws nothing in this stub, unlike Sophisticated Core, whose storage screen draws
     * its background panel and slot textures here.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }
}
