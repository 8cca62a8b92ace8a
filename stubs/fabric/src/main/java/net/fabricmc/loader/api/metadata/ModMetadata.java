// Stand-in for Fabric Loader's ModMetadata: a mod's descriptor, its id.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();
}
