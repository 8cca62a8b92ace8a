// Stand-in for Xaero's World Map WorldMapSession: the client's open map session and its processor.
package xaero.map;

public class WorldMapSession {
    private static WorldMapSession current;
    private final MapProcessor mapProcessor = new MapProcessor();

    public WorldMapSession() {
        current = this;
    }

    public static WorldMapSession getCurrentSession() {
        return current;
    }

    public boolean isUsable() {
        return true;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }
}
