// Stand-in for Curios' CuriosEventHandler: its per-entity tick, which ticks each worn curio, and the drops at
// death, which take the worn curios with them.
package top.theillusivec4.curios.common.event;

import com.mojang.datafixers.util.Pair;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.DropRulesEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class CuriosEventHandler {
    public void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> handler.getCurios().forEach((id, stacks) -> {
            for (int i = 0; i < stacks.getSlots(); i++) {
                var stack = stacks.getStacks().getStackInSlot(i);
                if (stack.getItem() instanceof ICurioItem curio) {
                    curio.curioTick(new SlotContext(id, entity, i, false, true), stack);
                }
            }
        }));
    }

    /**
     * A dying wearer's curios: DropRulesEvent's overrides (the first whose test passes) decide; by default a curio
     * drops unless keepInventory is on. A kept one stays worn, a destroyed one is gone, a dropped one joins the drops.
     */
    public void dropRules(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        CuriosApi.getCuriosInventory(entity).ifPresent(handler -> {
            DropRulesEvent rules = new DropRulesEvent(entity, event.getSource());
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(rules);
            boolean keepInventory = entity.level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
            handler.getCurios().forEach((id, stacks) -> {
                for (int i = 0; i < stacks.getSlots(); i++) {
                    ItemStack stack = stacks.getStacks().getStackInSlot(i);
                    ICurio.DropRule rule = rules.getOverrides().stream().filter(override -> override.getFirst().test(stack))
                        .map(Pair::getSecond).findFirst().orElse(ICurio.DropRule.DEFAULT);
                    if (stack.isEmpty() || rule == ICurio.DropRule.ALWAYS_KEEP || rule == ICurio.DropRule.DEFAULT && keepInventory) {
                        continue;
                    }
                    if (rule != ICurio.DropRule.DESTROY) {
                        event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(), stack));
                    }
                    stacks.getStacks().setStackInSlot(i, ItemStack.EMPTY);
                }
            });
        });
    }
}
