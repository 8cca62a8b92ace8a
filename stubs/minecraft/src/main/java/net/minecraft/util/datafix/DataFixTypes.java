// Stand-in for Minecraft's DataFixTypes: which kind of saved data an upgrade of old data would treat
// (the stand-in upgrades nothing).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, CHUNK, SAVED_DATA_COMMAND_STORAGE
}
