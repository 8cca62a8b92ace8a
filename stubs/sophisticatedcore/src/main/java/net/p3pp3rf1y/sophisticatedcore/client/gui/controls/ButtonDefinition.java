// Stand-in for Sophisticated Core's ButtonDefinition: what a button looks like; a toggle's by state.
package net.p3pp3rf1y.sophisticatedcore.client.gui.controls;

import java.util.Map;

public class ButtonDefinition {
    public static class Toggle<T> extends ButtonDefinition {
        private final Map<T, ToggleButton.StateData> stateData;

        public Toggle(Map<T, ToggleButton.StateData> stateData) {
            this.stateData = stateData;
        }

        public Map<T, ToggleButton.StateData> getStateData() {
            return stateData;
        }
    }
}
