// Stand-in for the animations Cataclysm's bosses play: one named move, so many ticks long.
package com.github.L_Ender.cataclysm.entity;

public final class Animation {
    private final int duration;

    public Animation(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
