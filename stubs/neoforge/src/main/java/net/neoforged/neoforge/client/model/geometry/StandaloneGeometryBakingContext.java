// Stand-in for NeoForge's StandaloneGeometryBakingContext: the default settings a model is baked
// with outside a block or item model.
package net.neoforged.neoforge.client.model.geometry;

public class StandaloneGeometryBakingContext {
    public static final StandaloneGeometryBakingContext INSTANCE = new StandaloneGeometryBakingContext();
}
