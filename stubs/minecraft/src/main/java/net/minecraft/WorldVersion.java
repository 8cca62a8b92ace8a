// Stand-in for Minecraft's WorldVersion: the game version's pack formats.
package net.minecraft;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackFormat;

public interface WorldVersion {
    PackFormat packVersion(PackType type);
}
