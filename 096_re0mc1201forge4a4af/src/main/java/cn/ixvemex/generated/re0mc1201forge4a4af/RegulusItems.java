/*
 * Holds a deferred item register for four plain items and the moon soil block item, and adds them
 * and two spawn eggs to two creative tabs. register must be given the mod event bus so the entries
 * get registered, and onBuildCreativeTab runs on that same bus through the subscriber annotation.
 * The three picked items are built with 1 in their Properties call and compressed air with 64.
 * isPicked lets other code test a stack against the four plain items.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 雷古勒斯物品。 */
@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class RegulusItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "re0_mc_1_20_1forge4_a4af");

    public static final RegistryObject<Item> PICKED_BLOCK = ITEMS.register("picked_block",
            () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> PICKED_ENTITY = ITEMS.register("picked_entity",
            () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> GIANT_BLOCK = ITEMS.register("giant_block",
            () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> COMPRESSED_AIR = ITEMS.register("compressed_air",
            () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> MOON_SOIL = ITEMS.register("moon_soil",
            () -> new BlockItem(RegulusBlocks.MOON_SOIL.get(), new Item.Properties()));

    private RegulusItems() {}

    public static void register(IEventBus modBus) {
        // Must run on the mod bus during setup; until then each RegistryObject get() has nothing
        // to return.
        ITEMS.register(modBus);
    }

    /** 是否为拾起方块 / 拾起实体 / 巨大化方块 / 压缩空气之一。 */
    public static boolean isPicked(ItemStack stack) {
        // The empty check comes first; each of the four plain items then matches on its own.
        return !stack.m_41619_() && (stack.m_150930_(PICKED_BLOCK.get()) || stack.m_150930_(PICKED_ENTITY.get())
                || stack.m_150930_(GIANT_BLOCK.get()) || stack.m_150930_(COMPRESSED_AIR.get()));
    }

    @SubscribeEvent
    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The four plain items and both spawn eggs go into this tab; the moon soil is added to the
        // second tab below.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.m_246326_(PICKED_BLOCK.get());
            event.m_246326_(PICKED_ENTITY.get());
            event.m_246326_(GIANT_BLOCK.get());
            event.m_246326_(COMPRESSED_AIR.get());
            // NPC 刷怪蛋。
            event.m_246326_(RegulusNpcRegistry.CONYAS_SPAWN_EGG.get());
            event.m_246326_(RegulusNpcRegistry.WIFE_SPAWN_EGG.get());
        }
        if (event.getTabKey() == CreativeModeTabs.f_256788_) {
            event.m_246326_(MOON_SOIL.get());
        }
    }
}
