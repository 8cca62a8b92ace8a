// Stand-in for Minecraft's Position: a point in the world (a dispenser's muzzle, a Vec3).
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
