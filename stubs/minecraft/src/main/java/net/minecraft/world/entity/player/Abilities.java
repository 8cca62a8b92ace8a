// Stand-in for Minecraft's Abilities: what a player may do, and whether it flies.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
    /** Creative and spectator mode's: nothing hurts it. */
    public boolean invulnerable;
    /** Creative mode's: blocks break at once and items are not used up. */
    public boolean instabuild;
    /** Whether it may place and break blocks (not in adventure or spectator mode). */
    public boolean mayBuild = true;
    /** Whether it may fly (creative and spectator mode, or a mod's grant). */
    public boolean mayfly;
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlyingSpeed(float flyingSpeed) {
        this.flyingSpeed = flyingSpeed;
    }

    public float getWalkingSpeed() {
        return walkingSpeed;
    }
}
