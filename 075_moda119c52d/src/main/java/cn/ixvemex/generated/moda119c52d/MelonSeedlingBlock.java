/*
 * Seedling block that takes a single bone meal: its fertilized property starts false, and the bone
 * meal hooks set it to true and then refuse any further bone meal. A scheduled tick does nothing
 * unless the block at the position is still this block. Outside the dawn window from MelonGrowth
 * it schedules itself again. At dawn an unfertilized seedling becomes a melon sprout, while a
 * fertilized one first tries MelonRitual.tryTransform and otherwise becomes a random mature fruit
 * plant.
 */
package cn.ixvemex.generated.moda119c52d;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2256;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

// 瓜种苗：可施一次骨粉。破晓时未施肥则长成瓜芽；已施肥则走转换仪式，未成则落成随机果实植株。
public class MelonSeedlingBlock extends MelonPlantBlock implements class_2256 {
    /**
     * Boolean state property; method_9515 must register it or the constructor could not set it on
     * the default state.
     */
    public static final class_2746 FERTILIZED = class_2746.method_11825("fertilized");
    public static final MapCodec<MelonSeedlingBlock> CODEC = method_54094(MelonSeedlingBlock::new);

    public MelonSeedlingBlock(class_4970.class_2251 settings) {
        super(settings);
        // Default state starts unfertilized, so a freshly placed seedling can still take bone
        // meal.
        this.method_9590(this.field_10647.method_11664().method_11657(FERTILIZED, false));
    }

    @Override
    protected MapCodec<? extends class_2261> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(new class_2769[] { FERTILIZED });
    }

    @Override
    public void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        // Reads the live state from the world rather than the passed one, since the block may have
        // been replaced before this tick fires.
        class_2680 current = world.method_8320(pos);
        if (!current.method_27852(this)) {
            return;
        }
        if (!MelonGrowth.atDawn(world)) {
            // 不在破晓窗口内：隔一个检查间隔再看。
            MelonGrowth.schedule(world, pos, this);
            return;
        }
        // The ritual takes priority; the random fruit plant is placed only when tryTransform
        // returns false.
        if (current.method_11654(FERTILIZED)) {
            if (MelonRitual.tryTransform(world, pos, random)) {
                return;
            }
            MelonGrowth.placeMature(world, pos, MelonGrowth.randomFruitPlant(random));
        } else {
            // Flag 3 notifies neighbours and sends the change to clients.
            world.method_8652(pos, GeneratedMod.MELON_SPROUT.get().method_9564(), 3);
        }
    }

    @Override
    public boolean method_9651(class_4538 world, class_2338 pos, class_2680 state) {
        // Only unfertilized seedlings accept bone meal, so a second application is refused.
        return !state.method_11654(FERTILIZED);
    }

    @Override
    public boolean method_9650(class_1937 world, class_5819 random, class_2338 pos, class_2680 state) {
        // Always true, so every accepted bone meal succeeds with no random chance.
        return true;
    }

    @Override
    public void method_9652(class_3218 world, class_5819 random, class_2338 pos, class_2680 state) {
        // Only records the fertilizer; the actual growth waits for the dawn tick.
        world.method_8652(pos, state.method_11657(FERTILIZED, true), 3);
    }

    @Override
    protected class_1799 selfStack() {
        return new class_1799(GeneratedMod.MELON_SEEDLING_ITEM);
    }
}
