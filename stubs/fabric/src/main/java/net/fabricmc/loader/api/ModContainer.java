// Stand-in for Fabric Loader's ModContainer: a loaded mod, known by its metadata, with its files.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;
import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();

    /** The mod's file or folder at that path under its root, if there is one. */
    Optional<Path> findPath(String file);
}
