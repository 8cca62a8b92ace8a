/*
 * Registers three client-to-server payloads under version "1" and hands each one to GunItem on the
 * server thread. Reload and fire act on a gun in the main hand first and fall back to the
 * off-hand. Aiming on requires a gun in either hand; aiming off is always accepted.
 */
package cn.ixvemex.generated.ballisticarms;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * 自定义 payload 注册(协议版本 "1")。三路入站:
 * <ul>
 *   <li>{@link ReloadPayload} — 主/副手的枪,找到 GunItem 直接 reloadGun;</li>
 *   <li>{@link FirePayload}   — 同上,调 GunItem.fire;</li>
 *   <li>{@link AimPayload}    — 接到 GunItem.setAiming。</li>
 * </ul>
 */
@EventBusSubscriber(modid = "ballistic_arms")
public final class ModNetworking {
    private ModNetworking() {}

    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(ReloadPayload.TYPE, ReloadPayload.CODEC, ModNetworking::handleReload);
        registrar.playToServer(FirePayload.TYPE,   FirePayload.CODEC,   ModNetworking::handleFire);
        registrar.playToServer(AimPayload.TYPE,    AimPayload.CODEC,    ModNetworking::handleAim);
    }

    private static void handleReload(ReloadPayload payload, IPayloadContext context) {
        // enqueueWork moves the handler off the network thread onto the main server thread, where
        // world and inventory changes belong.
        context.enqueueWork(() -> {
            // playToServer payloads always come from a server player, so the cast holds.
            ServerPlayer player = (ServerPlayer) context.player();
            ItemStack main = player.getItemInHand(InteractionHand.MAIN_HAND);
            // Returning here means only one gun reloads when both hands hold guns.
            if (main.getItem() instanceof GunItem gun) { gun.reloadGun(player, main); return; }
            ItemStack off = player.getItemInHand(InteractionHand.OFF_HAND);
            if (off.getItem() instanceof GunItem gun) { gun.reloadGun(player, off); }
        });
    }

    private static void handleFire(FirePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof GunItem gun) {
                gun.fire(player.level(), player, InteractionHand.MAIN_HAND);
                return;
            }
            if (player.getItemInHand(InteractionHand.OFF_HAND).getItem() instanceof GunItem gun) {
                gun.fire(player.level(), player, InteractionHand.OFF_HAND);
            }
        });
    }

    private static void handleAim(AimPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // 服务端再校验一遍在枪上才放开瞄权限。
            boolean holdingGun = player.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof GunItem
                    || player.getItemInHand(InteractionHand.OFF_HAND).getItem() instanceof GunItem;
            if (payload.aiming()) {
                if (holdingGun) GunItem.setAiming(player, true);
            } else {
                // Aim-off is not checked against held items, so releasing aim after switching away
                // from the gun still clears the slowdown.
                GunItem.setAiming(player, false);
            }
        });
    }
}
