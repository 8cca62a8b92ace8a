// Stand-in for Minecraft's Pose: how an entity holds its body (its size may depend on it).
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, SITTING, EMERGING, DYING
}
