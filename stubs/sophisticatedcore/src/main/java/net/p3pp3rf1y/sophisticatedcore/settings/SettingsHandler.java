// Stand-in for Sophisticated Core's SettingsHandler: a storage's setting categories by type.
package net.p3pp3rf1y.sophisticatedcore.settings;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.p3pp3rf1y.sophisticatedcore.settings.memory.MemorySettingsCategory;

public class SettingsHandler {
    private final Map<Class<?>, Object> categories = new HashMap<>();

    public SettingsHandler() {
        // The library holds more categories; here others give null.
        categories.put(MemorySettingsCategory.class, new MemorySettingsCategory());
    }

    @SuppressWarnings("unchecked")
    public <T> T getTypeCategory(Class<T> type) {
        return (T) categories.get(type);
    }
}
