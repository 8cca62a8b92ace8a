/*
 * While an entity with GLUTTONY uses a food item, each use tick takes one extra tick off the
 * remaining duration. Eating then ends in about half the time, e.g. a 32-tick meal takes about 16
 * ticks.
 */
package cn.ixvemex.generated.ancientexpansion;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = GeneratedMod.MOD_ID)
public final class GluttonyEvents {
    private GluttonyEvents() {
    }

    @SubscribeEvent
    public static void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (!event.getEntity().hasEffect(GeneratedMod.GLUTTONY)) return;

        ItemStack stack = event.getItem();
        if (!stack.has(DataComponents.FOOD)) return;

        event.setDuration(event.getDuration() - 1);
    }
}
