/*
 * Sets up the Curios side. It registers a predicate that accepts only items that are BackpackItem
 * instances, and queues BackpackOpenOrder.installBackpackSlotFirst on the load-complete event.
 * init needs the mod event bus from the loading context, so it belongs in mod loading.
 */
package cn.ixvemex.generated.sophisticatedplus.compat;

import cn.ixvemex.generated.sophisticatedplus.GeneratedMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Curios 背包栏联动。注册一个只接受 SBP 背包物品的 Curios 槽校验器，
 * 外加一条 FMLLoadCompleteEvent 监听，通过 BackpackOpenOrder 把背包槽 handler
 * 安装到扫描顺序首位。
 */
public final class CuriosBackpackIntegration {
    /**
     * Same literal as the "backpack" identifier used in BackpackOpenOrder and the render mixin.
     * Changing one alone breaks the match.
     */
    public static final String SLOT_ID = "backpack";
    public static final ResourceLocation BACKPACK_VALIDATOR = new ResourceLocation("sophisticated_plus", "is_backpack");

    private CuriosBackpackIntegration() {
    }

    public static void init() {
        // The predicate tests only the item type of the slot's stack.
        CuriosApi.registerCurioPredicate(BACKPACK_VALIDATOR, result -> result.stack().m_41720_() instanceof BackpackItem);
        // 加载完成阶段在主线程安装背包槽优先 handler
        FMLJavaModLoadingContext.get().getModEventBus()
                .addListener((FMLLoadCompleteEvent event) -> event.enqueueWork(BackpackOpenOrder::installBackpackSlotFirst));
        GeneratedMod.LOGGER.info("sophisticated_plus: 已注册 Curios 背包槽校验器 {}", BACKPACK_VALIDATOR);
    }
}
