// Stand-in for Fabric API's ResourceManagerHelper: the reload listeners of the client's resources or the
// server's data; the server's run when the server starts and on /reload, over the data on the class path.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.packs.PackType;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);
    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    public static ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        // Repeated ids are kept; Fabric API warns and skips.
        listeners.add(listener);
    }

    public List<IdentifiableResourceReloadListener> listeners() {
        return listeners;
    }
}
