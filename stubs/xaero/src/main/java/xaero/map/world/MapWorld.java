// Stand-in for Xaero's World Map MapWorld: keeps the region highlight hashes the map has cached.
package xaero.map.world;

import java.util.HashMap;
import java.util.Map;

public class MapWorld {
    private final Map<Long, Integer> cachedHighlightHashes = new HashMap<>();

    public void clearAllCachedHighlightHashes() {
        cachedHighlightHashes.clear();
    }
}
