// Stand-in for Forge's IModInfo: what a mod's descriptor says of it.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The version the descriptor gives. */
    org.apache.maven.artifact.versioning.ArtifactVersion getVersion();
}
