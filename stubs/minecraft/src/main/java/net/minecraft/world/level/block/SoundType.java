// Stand-in for Minecraft's SoundType: the sounds of a block (the stand-in plays none).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Every type here gives the stone break sound for each event; Minecraft's types have their own.
 */
public class SoundType {
    public static final SoundType SAND = new SoundType();
    public static final SoundType AMETHYST_CLUSTER = new SoundType();
    public static final SoundType DEEPSLATE = new SoundType();
    public static final SoundType SLIME_BLOCK = new SoundType();
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOD = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType NETHERITE_BLOCK = new SoundType();
    public static final SoundType CROP = new SoundType();
    public static final SoundType STEM = new SoundType();
    public static final SoundType DEEPSLATE_BRICKS = new SoundType();

    public SoundEvent getBreakSound() {
        return SoundEvents.STONE_BREAK;
    }

    /** The sound of placing the block: the stand-in's one stone sound. */
    public SoundEvent getPlaceSound() {
        return SoundEvents.STONE_BREAK;
    }

    public float getPitch() {
        return 1.0F;
    }

    /** How loud its sounds play (1 for the vanilla types). */
    public float getVolume() {
        return 1.0F;
    }

    /** The sound of hitting the block: the stand-in's one stone sound. */
    public SoundEvent getHitSound() {
        return SoundEvents.STONE_BREAK;
    }
}
