// Stand-in for Sophisticated Core's ButtonDefinitions: the shared toggles (allow list, match durability, match NBT).
package net.p3pp3rf1y.sophisticatedcore.client.gui.controls;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Dimension;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.GuiHelper;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.TextureBlitData;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.UV;

public final class ButtonDefinitions {
    public static final ButtonDefinition.Toggle<Boolean> ALLOW_LIST = toggle("allow", "block");
    public static final ButtonDefinition.Toggle<Boolean> MATCH_DURABILITY = toggle("match_durability", "ignore_durability");
    public static final ButtonDefinition.Toggle<Boolean> MATCH_NBT = toggle("match_nbt", "ignore_nbt");

    private ButtonDefinitions() {
    }

    private static ButtonDefinition.Toggle<Boolean> toggle(String on, String off) {
        return createToggleButtonDefinition(getBooleanStateData(state(on), state(off)));
    }

    private static ToggleButton.StateData state(String name) {
        // Every state here gets the same 16x16 icon at UV 0,0, unlike Sophisticated Core, whose
        // toggles draw a different icon for each state.
        return new ToggleButton.StateData(new TextureBlitData(GuiHelper.GUI_CONTROLS, new UV(0, 0), new Dimension(16, 16)),
                Component.translatable("gui.sophisticatedcore.buttons." + name));
    }

    public static Map<Boolean, ToggleButton.StateData> getBooleanStateData(ToggleButton.StateData onStateData, ToggleButton.StateData offStateData) {
        Map<Boolean, ToggleButton.StateData> stateData = new HashMap<>();
        stateData.put(true, onStateData);
        stateData.put(false, offStateData);
        return stateData;
    }

    public static <T> ButtonDefinition.Toggle<T> createToggleButtonDefinition(Map<T, ToggleButton.StateData> stateData) {
        return new ButtonDefinition.Toggle<>(stateData);
    }
}
