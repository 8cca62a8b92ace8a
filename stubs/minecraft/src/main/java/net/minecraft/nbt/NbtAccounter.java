// Stand-in for Minecraft's NbtAccounter: how many bytes a read may take (the stand-in caps nothing).
package net.minecraft.nbt;

public class NbtAccounter {
    /**
     * The game's accounter still limits nesting depth; this one holds no state and limits nothing.
     */
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
