/*
 * Mod entry point. The constructor registers the common chain config and the client config under
 * their file names, and attaches the item register and the network setup to the mod event bus. A
 * nested subscriber calls VeinConfig.touch whenever either config is loaded or reloaded.
 */
package cn.ixvemex.generated.mod654b0a3c;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(ChainMinerMod.MOD_ID)
public final class ChainMinerMod {

    /**
     * This id is also the namespace of the badge item and the result packet type, and
     * AchievementFireworks matches advancements against the same string.
     */
    public static final String MOD_ID = "better_chain_destruction_north_grass";

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);

    /** 连锁徽章物品。 */
    public static final DeferredHolder<Item, Item> CHAIN_BADGE =
            ITEMS.register("chain_badge", () -> new Item(new Item.Properties()));

    public ChainMinerMod(IEventBus modEventBus, ModContainer modContainer) {
        // 通用配置：连锁参数。
        modContainer.registerConfig(ModConfig.Type.COMMON, VeinConfig.SPEC, "chainminer.toml");
        // 客户端配置：配置页面背景选项等。
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "chainminer-client.toml");
        // The deferred register creates its entries only after it is attached to the mod bus here.
        ITEMS.register(modEventBus);
        // 注册网络包。
        ModNetwork.init(modEventBus);
    }

    /** mod 总线上的配置加载/重载事件。 */
    @EventBusSubscriber(modid = MOD_ID, bus = EventBusSubscriber.Bus.MOD)
    public static final class ConfigEvents {

        private ConfigEvents() {
        }

        @SubscribeEvent
        public static void onConfigLoading(ModConfigEvent.Loading event) {
            // Loading and reloading both call touch, so it runs on the first load and after each
            // change.
            VeinConfig.touch();
        }

        @SubscribeEvent
        public static void onConfigReloading(ModConfigEvent.Reloading event) {
            VeinConfig.touch();
        }
    }
}
