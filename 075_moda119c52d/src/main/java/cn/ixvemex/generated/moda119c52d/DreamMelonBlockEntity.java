/*
 * Block entity that keeps three integer offsets, saves them to NBT under fixed keys and loads them
 * back. The same values go to clients in the update packet and in the initial chunk data. Callers
 * set all three together through setOffsets, which marks the entity dirty. Readers use the three
 * getters.
 */
package cn.ixvemex.generated.moda119c52d;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * Stores the melon's x/y/z offset; the values are saved to NBT and synced
 * to clients.
 */
public class DreamMelonBlockEntity extends class_2586 {

    private int offsetX;
    private int offsetY;
    private int offsetZ;

    public DreamMelonBlockEntity(class_2338 pos, class_2680 state) {
        super(GeneratedMod.DREAM_MELON_BE.get(), pos, state);
    }

    public void setOffsets(int offsetX, int offsetY, int offsetZ) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        // Marks the entity as changed so the new offsets are saved with the chunk.
        method_5431();
    }

    public int getOffsetX() { return offsetX; }
    public int getOffsetY() { return offsetY; }
    public int getOffsetZ() { return offsetZ; }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11007(nbt, registries);
        // These key names must match the ones read in method_11014, or saved offsets will not
        // load.
        nbt.method_10569("melon_offset_x", offsetX);
        nbt.method_10569("melon_offset_y", offsetY);
        nbt.method_10569("melon_offset_z", offsetZ);
    }

    @Override
    public void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        super.method_11014(nbt, registries);
        // A missing key reads as 0, so data saved without offsets loads as zero offsets.
        this.offsetX = nbt.method_10550("melon_offset_x");
        this.offsetY = nbt.method_10550("melon_offset_y");
        this.offsetZ = nbt.method_10550("melon_offset_z");
    }

    @Override
    public class_2596<class_2602> method_38235() {
        // The packet is built from method_16887, so clients get the same offsets that are saved.
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        // method_38244 builds a new compound through method_11007, so the initial chunk data
        // includes all three offsets.
        return method_38244(registries);
    }
}
