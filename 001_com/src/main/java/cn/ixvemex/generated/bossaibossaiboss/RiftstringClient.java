/*
 * Client-only setup that gives the eternity:riftstring item the same minecraft:pull and
 * minecraft:pulling property functions as Items.f_42411_.
 */
package cn.ixvemex.generated.bossaibossaiboss;

import java.util.Objects;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** 为裂弦注册原版弓的拉弓属性谓词。 */
@Mod.EventBusSubscriber(
    modid = "eternity_convergence_fix",
    bus = Mod.EventBusSubscriber.Bus.MOD,
    value = Dist.CLIENT)
public final class RiftstringClient
{
    private RiftstringClient()
    {
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event)
    {
        event.enqueueWork(() -> {
            ResourceLocation id = new ResourceLocation("eternity", "riftstring");
            // A missing item aborts client setup with an explicit error instead of registering
            // properties on whatever getValue yields.
            if (!ForgeRegistries.ITEMS.containsKey(id))
            {
                throw new IllegalStateException("找不到裂弦物品，无法注册拉弓模型属性");
            }
            Item bow = ForgeRegistries.ITEMS.getValue(id);
            for (String name : new String[] { "pull", "pulling" })
            {
                ResourceLocation property = new ResourceLocation("minecraft", name);
                // Each function object is read from Items.f_42411_ and registered unchanged on the
                // item; requireNonNull fails and names the property if one is absent.
                ItemProperties.register(bow, property,
                    Objects.requireNonNull(ItemProperties.m_117829_(Items.f_42411_, property),
                        "缺少原版弓属性：" + name));
            }
        });
    }
}
