// Stand-in for Minecraft's NumericTag: a number tag read as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract int getAsInt();

    public long getAsLong() {
        return getAsInt();
    }

    /**
     * Long values beyond int range are lost here, unlike the game.
     */
    public double getAsDouble() {
        return getAsInt();
    }

    public abstract byte getAsByte();
}
