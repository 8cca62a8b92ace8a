// Stand-in for Minecraft's SharedConstants: the game's version.
package net.minecraft;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackFormat;

public final class SharedConstants {
    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        // Fixed pack formats, whatever the game version.
        return type -> type == PackType.CLIENT_RESOURCES ? new PackFormat(69, 0) : new PackFormat(88, 0);
    }
}
