// Stand-in for Minecraft's LevelEvent: the numbers of level events (sounds and particles the client plays).
package net.minecraft.world.level.block;

public final class LevelEvent {
    /**
     * The only event number this stub defines.
     */
    public static final int PARTICLES_DESTROY_BLOCK = 2001;

    private LevelEvent() {
    }
}
