// Stand-in for Minecraft's PackFormat (1.21.9): a resource or data pack version, major and minor.
package net.minecraft.server.packs.metadata.pack;

import net.minecraft.server.packs.PackType;

public record PackFormat(int major, int minor) {
    /** The last pack version of the type that had no minor part (1.21.9 brought minor versions). */
    public static int lastPreMinorVersion(PackType type) {
        return type == PackType.CLIENT_RESOURCES ? 64 : 81;
    }
}
