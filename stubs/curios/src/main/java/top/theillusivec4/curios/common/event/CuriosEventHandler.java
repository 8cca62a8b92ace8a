// Stand-in for Curios' CuriosEventHandler: its per-entity tick, which ticks each worn curio.
package top.theillusivec4.curios.common.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class CuriosEventHandler {
    public void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> handler.getCurios().forEach((id, stacks) -> {
            for (int i = 0; i < stacks.getSlots(); i++) {
                var stack = stacks.getStacks().getStackInSlot(i);
                if (stack.getItem() instanceof ICurioItem curio) {
                    // Always visible here; Curios takes it from the slot's render toggle.
                    curio.curioTick(new SlotContext(id, entity, i, false, true), stack);
                }
            }
        }));
    }
}
