// Stand-in for Minecraft's Unit: the one value of a memory that only is there or not.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
