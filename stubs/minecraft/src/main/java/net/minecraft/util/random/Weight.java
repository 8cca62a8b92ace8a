// Stand-in for Minecraft's Weight: a positive int weight of a weighted entry.
package net.minecraft.util.random;

public final class Weight {
    private final int value;

    private Weight(int value) {
        this.value = value;
    }

    /**
     * No range check here; Minecraft throws for a negative weight.
     */
    public static Weight of(int value) {
        return new Weight(value);
    }

    public int asInt() {
        return value;
    }
}
