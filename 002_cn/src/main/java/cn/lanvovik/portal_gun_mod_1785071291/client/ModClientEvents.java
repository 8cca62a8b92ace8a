/*
 * Handles client-side input and item-model hooks for the portal guns. onClientSetup registers
 * model predicates that pass each gun's energy or ball state to its item model. onClientTick reads
 * four key mappings each tick and turns their presses into either an open coordinate screen or
 * packets to the server that carry no data. Nothing is stored here; each check reads the player's
 * held items and the stacks' data components at the moment of the press.
 */
package cn.lanvovik.portal_gun_mod_1785071291.client;

import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.gui.CoordinateScreen;
import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.RefillPortalGunPayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SetLaserDamagePayload;
import cn.lanvovik.portal_gun_mod_1785071291.network.payload.SurgeryActionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "generated_mod", value = Dist.CLIENT)
public class ModClientEvents {

    // on the mod bus, added by PortalGunMod
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork queues the registrations so they run on the main client thread rather than
        // during parallel setup.
        event.enqueueWork(() -> {
            // 注册传送枪的属性，让模型可以获取能量状态
            ItemProperties.register(
                    ModItems.PORTAL_GUN.get(),
                    ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "charged"),
                    (stack, level, entity, seed) -> {
                        // A missing ENERGY component counts as 0, so the predicate gives 1.0 for
                        // any positive charge and 0.0 otherwise; for example, energy 3 gives 1.0.
                        int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
                        return energy > 0 ? 1.0F : 0.0F;
                    }
            );
            ItemProperties.register(
                    ModItems.PORTAL_GUN_PRIME.get(),
                    ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "charged"),
                    (stack, level, entity, seed) -> {
                        int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
                        return energy > 0 ? 1.0F : 0.0F;
                    }
            );
            // The Jr gun exposes has_ball from HAS_BALL instead of charged, with the same rule
            // that a missing value counts as 0.
            ItemProperties.register(
                    ModItems.PORTAL_GUN_JR.get(),
                    ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "has_ball"),
                    (stack, level, entity, seed) -> {
                        int hasBall = stack.getOrDefault(ModDataComponents.HAS_BALL.get(), 0);
                        return hasBall > 0 ? 1.0F : 0.0F;
                    }
            );
            ItemProperties.register(
                    ModItems.PORTAL_GUN_EVIL_MORTY.get(),
                    ResourceLocation.fromNamespaceAndPath("portal_gun_mod_1785071291", "charged"),
                    (stack, level, entity, seed) -> {
                        int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
                        return energy > 0 ? 1.0F : 0.0F;
                    }
            );
        });
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player, or while any screen is open, the method returns before any key is
        // polled.
        if (mc.player == null || mc.screen != null) return;

        // 坐标GUI按键 —— 任意传送枪手持时均可开启
        while (ModKeyMappings.OPEN_COORDINATE_GUI.get().consumeClick()) {
            // consumeClick returns true once for each queued press, so the while loop handles
            // every press since the last tick. The screen opens if any of the four portal guns is
            // in either hand.
            if (mc.player.getMainHandItem().is(ModItems.PORTAL_GUN.get())
                    || mc.player.getOffhandItem().is(ModItems.PORTAL_GUN.get())
                    || mc.player.getMainHandItem().is(ModItems.PORTAL_GUN_PRIME.get())
                    || mc.player.getOffhandItem().is(ModItems.PORTAL_GUN_PRIME.get())
                    || mc.player.getMainHandItem().is(ModItems.PORTAL_GUN_JR.get())
                    || mc.player.getOffhandItem().is(ModItems.PORTAL_GUN_JR.get())
                    || mc.player.getMainHandItem().is(ModItems.PORTAL_GUN_EVIL_MORTY.get())
                    || mc.player.getOffhandItem().is(ModItems.PORTAL_GUN_EVIL_MORTY.get())) {
                mc.setScreen(new CoordinateScreen());
            }
        }

        // 补充流体按键
        while (ModKeyMappings.REFILL_FLUID.get().consumeClick()) {
            ItemStack stack = mc.player.getMainHandItem();
            // The main hand is checked first, and the offhand is used only when the main hand
            // holds no refillable gun. The packet carries no data, so the chosen hand is not sent
            // to the server.
            if (!isRefillableGun(stack)) stack = mc.player.getOffhandItem();
            if (isRefillableGun(stack)) {
                PacketDistributor.sendToServer(new RefillPortalGunPayload());
            }
        }

        // 设置激光伤害按键
        while (ModKeyMappings.SET_LASER_DAMAGE.get().consumeClick()) {
            ItemStack stack = mc.player.getMainHandItem();
            if (!isLaserGun(stack)) stack = mc.player.getOffhandItem();
            if (isLaserGun(stack)) {
                // Only the laser gun qualifies, again checking the main hand before the offhand.
                PacketDistributor.sendToServer(new SetLaserDamagePayload());
            }
        }

        // 医疗按键
        while (ModKeyMappings.SURGERY.get().consumeClick()) {
            // Sent for every press, with no held-item check on this side.
            PacketDistributor.sendToServer(new SurgeryActionPayload());
        }
    }

    private static boolean isLaserGun(ItemStack stack) {
        return stack.is(ModItems.LASER_GUN.get());
    }

    private static boolean isRefillableGun(ItemStack stack) {
        // The guns the refill key accepts are three portal guns, the laser gun and the plasma
        // pistol; the Jr gun is not among them.
        return stack.is(ModItems.PORTAL_GUN.get())
                || stack.is(ModItems.PORTAL_GUN_PRIME.get())
                || stack.is(ModItems.PORTAL_GUN_EVIL_MORTY.get())
                || stack.is(ModItems.LASER_GUN.get())
                || stack.is(ModItems.PLASMA_PISTOL.get());
    }
}
