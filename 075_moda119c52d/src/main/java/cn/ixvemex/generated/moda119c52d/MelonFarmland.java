/*
 * Listens for farmland trampling and cancels it when a dream melon or dream melon slice sits on
 * top.
 */
package cn.ixvemex.generated.moda119c52d;

import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** 上方是梦幻西瓜或梦幻西瓜片的农田不会被踩坏。 */
public final class MelonFarmland {
    private MelonFarmland() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(MelonFarmland::onFarmlandTrample);
    }

    private static void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        BlockState above = event.getLevel().getBlockState(event.getPos().above());
        // Canceling the event keeps the farmland intact; trampling under any other block goes
        // ahead as normal.
        if (above.is(GeneratedMod.DREAM_MELON.get()) || above.is(GeneratedMod.DREAM_MELON_SLICE.get())) {
            event.setCanceled(true);
        }
    }
}
