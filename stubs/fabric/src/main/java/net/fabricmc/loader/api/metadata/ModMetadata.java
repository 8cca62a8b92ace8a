// Stand-in for Fabric Loader's ModMetadata: a mod's descriptor: its id, name, version and environment.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    /** The descriptor's name. */
    default String getName() {
        return getId();
    }

    /** The descriptor's version. */
    default Version getVersion() {
        return () -> "0.0.0";
    }

    /** Where the mod runs ("environment"). */
    default ModEnvironment getEnvironment() {
        return ModEnvironment.UNIVERSAL;
    }
}
