// Stand-in for Minecraft's TickRateManager: a level's tick rate (ticks per second, 20 by default),
// as /tick rate sets it; kept, the stand-in's ticks run when asked.
package net.minecraft.world;

public class TickRateManager {
    private float tickrate = 20.0F;

    public float tickrate() {
        return tickrate;
    }

    public void setTickRate(float tickrate) {
        this.tickrate = tickrate;
    }
}
