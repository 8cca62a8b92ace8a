// Stand-in for Maid Cute Activity's mod class: registers its wine fox bell item.
package cn.lanvovik.maid_cute_activity;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(MaidCuteActivity.MOD_ID)
public class MaidCuteActivity {
    public static final String MOD_ID = "maid_cute_activity";
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredHolder<Item, Item> WINEFOX_BELL = ITEMS.register("winefox_bell", () -> new Item(new Item.Properties()));

    public MaidCuteActivity(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
