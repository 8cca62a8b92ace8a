// Stand-in for Minecraft's ExpirableValue: a brain memory's value with the ticks it has left.
package net.minecraft.world.entity.ai.memory;

public class ExpirableValue<T> {
    private final T value;
    /**
     * Never counts down here.
     */
    private long timeToLive;

    public ExpirableValue(T value, long timeToLive) {
        this.value = value;
        this.timeToLive = timeToLive;
    }

    public T getValue() {
        return value;
    }

    public long getTimeToLive() {
        return timeToLive;
    }
}
