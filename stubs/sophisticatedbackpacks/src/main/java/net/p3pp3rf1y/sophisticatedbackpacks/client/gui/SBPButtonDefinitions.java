// Stand-in for Sophisticated Backpacks' SBPButtonDefinitions: the contents filter type toggle (allow, block, backpack's contents).
package net.p3pp3rf1y.sophisticatedbackpacks.client.gui;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ButtonDefinition;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ButtonDefinitions;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ToggleButton;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterType;

public final class SBPButtonDefinitions {
    public static final ButtonDefinition.Toggle<ContentsFilterType> BACKPACK_CONTENTS_FILTER_TYPE = ButtonDefinitions.createToggleButtonDefinition(states());

    private SBPButtonDefinitions() {
    }

    private static Map<ContentsFilterType, ToggleButton.StateData> states() {
        Map<ContentsFilterType, ToggleButton.StateData> states = new EnumMap<>(ContentsFilterType.class);
        // Each state has no icon here, only its label; Sophisticated Backpacks draws an icon for
        // each.
        states.put(ContentsFilterType.ALLOW, new ToggleButton.StateData(null, Component.translatable("gui.sophisticatedbackpacks.buttons.allow")));
        states.put(ContentsFilterType.BLOCK, new ToggleButton.StateData(null, Component.translatable("gui.sophisticatedbackpacks.buttons.block")));
        states.put(ContentsFilterType.STORAGE, new ToggleButton.StateData(null, Component.translatable("gui.sophisticatedbackpacks.buttons.backpack_contents")));
        return states;
    }
}
