// Stand-in for Minecraft's Vec2: a pair of floats (a move vector, a rotation).
package net.minecraft.world.phys;

public class Vec2 {
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
