// Stand-in for Minecraft's Vec3i: three whole numbers, such as a direction's unit step.
package net.minecraft.core;

/**
 * No equals or hashCode here, unlike Minecraft's: two vectors with equal coordinates compare
 * unequal.
 */
public class Vec3i {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }
}
