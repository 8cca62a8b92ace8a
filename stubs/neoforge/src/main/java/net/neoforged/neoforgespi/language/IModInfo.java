// Stand-in for NeoForge's IModInfo: what a mod's descriptor says of it.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The version its descriptor gives. */
    org.apache.maven.artifact.versioning.ArtifactVersion getVersion();
}
