/*
 * Sets up the mod when it loads. The constructor registers content and listeners on the mod bus,
 * and gameplay handler classes on the global NeoForge bus. Client setup runs only on the client
 * side. A flag then gates a second group of registrations, and leaving early also skips the Curios
 * listener. When Curios is detected, that listener hands the bell item to CuriosCompat during
 * common setup.
 */
package cn.ixvemex.generated.touhoumaidbell;

import cn.ixvemex.generated.touhoumaidbell.client.ClientSetup;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

@Mod(TouhouMaidBellMod.MODID)
public class TouhouMaidBellMod {

    public static final String MODID = "touhou_maid_bell";

    /**
     * NeoForge passes the mod-specific event bus here. Deferred registers and mod lifecycle
     * listeners must attach to it, not to NeoForge.EVENT_BUS.
     */
    public TouhouMaidBellMod(IEventBus modEventBus) {
        // --- 标准内容 ---
        ModContent.CORE_ITEMS.register(modEventBus);
        ModContent.SOUNDS.register(modEventBus);
        ModContent.CREATIVE_TABS.register(modEventBus);

        // 实体（女仆车）
        ModContent.ENTITY_TYPES.register(modEventBus);
        // Living-entity attribute maps are supplied through this mod-bus event, after the entity
        // type above has been registered.
        modEventBus.addListener(TouhouMaidBellMod::onEntityAttributes);

        // 粒子
        ModContent.PARTICLES.register(modEventBus);

        // 状态效果
        ModContent.EFFECTS.register(modEventBus);

        // 游戏事件监听
        NeoForge.EVENT_BUS.register(WhipEvents.class);
        // Each class is registered by Class object, so its @SubscribeEvent handlers must be
        // static.
        NeoForge.EVENT_BUS.register(CoachmanEvents.class);
        NeoForge.EVENT_BUS.register(MaidPettingEvents.class);
        NeoForge.EVENT_BUS.register(RoyalVillageEvents.class);
        NeoForge.EVENT_BUS.register(RoyalCombatEvents.class);
        NeoForge.EVENT_BUS.register(RoyalCommands.class);

        // 网络包；客户端初始化
        modEventBus.addListener(RoyalDecreePackets::register);
        // ClientSetup is only reached on the client distribution, so a dedicated server never
        // touches client-only code through this path.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientSetup.register(modEventBus);
        }

        // --- 巫女钟 ---
        // 总开关：关闭时直接退出（不登记方块/物品/方块实体/事件）。
        if (!ModContent.SINGULARITY_ENABLED) {
            // Everything below, including the Curios listener, is skipped when the flag is off.
            return;
        }

        ModContent.BLOCKS.register(modEventBus);
        ModContent.SINGULARITY_ITEMS.register(modEventBus);
        ModContent.BLOCK_ENTITY_TYPES.register(modEventBus);
        NeoForge.EVENT_BUS.register(ModEvents.class);

        if (CuriosCompat.isLoaded()) {
            modEventBus.addListener(TouhouMaidBellMod::onCommonSetup);
        }
    }

    /**
     * Attributes come from MaidCartEntity.createAttributes() and are bound to the registered cart
     * type.
     */
    private static void onEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModContent.MAID_CART_ENTITY.get(), MaidCartEntity.createAttributes().build());
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the call to the main thread after the parallel setup phase, and
        // BELL_SINGULARITY is resolved only at that point.
        event.enqueueWork(() -> CuriosCompat.registerSingularity(ModContent.BELL_SINGULARITY.get()));
    }
}
