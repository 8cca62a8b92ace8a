// Stand-in for Minecraft's Mth: the maths helpers that the mods call.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }
}
