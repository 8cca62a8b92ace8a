/*
 * Defines a plant block that can only be planted on top of two specific blocks from class_2246.
 * Its outline is one fixed small box. Its pick-block result and its drops are each one bamboo
 * shoot item from GeneratedMod, whatever the state or loot context. The codec is built from the
 * constructor, so the block can be recreated from its settings.
 */
package cn.ixvemex.generated.moda119c52d;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_8567;

/**
 * Small plant that sits on dirt or grass and always drops a single bamboo
 * shoot item when broken.
 */
public class BambooShootBlock extends class_2261 {

    /**
     * Box in sixteenths of a block: x and z run from 4 to 12, giving an 8-by-8 footprint centred
     * on the block, and y runs from 0 to 8, making it half a block tall.
     */
    private static final class_265 SHAPE = class_2248.method_9541(4.0, 0.0, 4.0, 12.0, 8.0, 12.0);

    public static final MapCodec<BambooShootBlock> CODEC = method_54094(BambooShootBlock::new);

    public BambooShootBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<? extends class_2261> method_53969() {
        return CODEC;
    }

    @Override
    protected boolean method_9695(class_2680 floor, class_1922 world, class_2338 pos) {
        // Only the block below is checked, so any other floor block makes the placement check
        // fail.
        return floor.method_27852(class_2246.field_10566) || floor.method_27852(class_2246.field_10219);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    public class_1799 method_9574(class_4538 world, class_2338 pos, class_2680 state) {
        return new class_1799(GeneratedMod.BAMBOO_SHOOT_ITEM);
    }

    @Override
    public List<class_1799> method_9560(class_2680 state, class_8567.class_8568 builder) {
        // Both the state and the loot builder are ignored, so tools and enchantments never change
        // the drop.
        return List.of(new class_1799(GeneratedMod.BAMBOO_SHOOT_ITEM));
    }
}
