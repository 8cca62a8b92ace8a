// Stand-in for Minecraft's Stat: one counted statistic, a value of a stat type (the block mined).
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
    @Override
    public String toString() {
        return type.name() + ":" + value;
    }
}
