/*
 * Registers the mod's network payloads and handles the client's diamond payment request on the
 * server. A pay packet is clamped and routed to the normal or VIP purchase, which checks the
 * player's stored flags, removes diamonds from the inventory, sets the flag and pushes both flags
 * back to the client through syncAdState. The VIP purchase requires the normal flag first, and
 * every purchase path resyncs or sends a HUD message.
 */
package cn.ixvemex.generated.modid2324worseexpe.network;

import cn.ixvemex.generated.modid2324worseexpe.HudMessages;
import cn.ixvemex.generated.modid2324worseexpe.PlayerFlags;
import cn.ixvemex.generated.modid2324worseexpe.client.ClientEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** 包注册 + 包钻广告的服务器侧支付处理。 */
public final class ModNetworking {

    /** 普版广告位单价（钻石）。 */
    public static final int NORMAL_AD_COST = 1;
    /** VIP 广告位单价（钻石）。 */
    public static final int VIP_AD_COST = 3;

    private ModNetworking() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(ModNetworking::onRegisterPayloads);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // All three payloads are registered under protocol version "1", and both sides must agree
        // on it.
        PayloadRegistrar registrar = event.registrar("1");

        registrar.playToClient(Payloads.HudMessagePayload.TYPE, Payloads.HudMessagePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientEvents.showHudMessage(payload)));

        registrar.playToClient(Payloads.AdStatePayload.TYPE, Payloads.AdStatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientEvents.applyAdState(payload)));

        registrar.playToServer(Payloads.PayDiamondPayload.TYPE, Payloads.PayDiamondPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer sp) {
                        // Costs below 1, including zero or negative values from the client, are
                        // raised to 1.
                        handleDiamondPayment(sp, Math.max(1, payload.cost()));
                    }
                }));
    }

    /** 推送广告状态。 */
    public static void syncAdState(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new Payloads.AdStatePayload(isAdFree(player), isVipAdFree(player)));
    }

    public static boolean isAdFree(ServerPlayer player) {
        return PlayerFlags.getBoolean(player, "ad_free");
    }

    public static boolean isVipAdFree(ServerPlayer player) {
        return PlayerFlags.getBoolean(player, "vip_ad_free");
    }

    /** 按广告位单价分发：1 钻及以下=普版，其余=VIP。 */
    private static void handleDiamondPayment(ServerPlayer player, int cost) {
        // Any cost above 1 is charged the fixed VIP price, not the amount sent, so a request for 2
        // still takes 3 diamonds.
        if (cost <= 1) {
            payNormal(player);
        } else {
            payVip(player, VIP_AD_COST);
        }
    }

    private static void payNormal(ServerPlayer player) {
        // Already unlocked: nothing is charged, and only the client state is resent.
        if (isAdFree(player)) {
            syncAdState(player);
            return;
        }
        if (consumeDiamonds(player, 1)) {
            PlayerFlags.setBoolean(player, "ad_free", true);
            syncAdState(player);
            HudMessages.send(player, "worse_experience.hud.ad_paid", 0x55FF55, 100);
        } else {
            HudMessages.send(player, "worse_experience.hud.ad_no_diamond", 0xFF5555, 100);
        }
    }

    private static void payVip(ServerPlayer player, int cost) {
        if (isVipAdFree(player)) {
            syncAdState(player);
            return;
        }
        // VIP can only be bought on top of the normal unlock.
        if (!isAdFree(player)) {
            HudMessages.send(player, "worse_experience.hud.ad_vip_first", 0xFF5555, 100);
            return;
        }
        if (consumeDiamonds(player, cost)) {
            PlayerFlags.setBoolean(player, "vip_ad_free", true);
            syncAdState(player);
            HudMessages.send(player, "worse_experience.hud.ad_vip_paid", 0x55FF55, 100);
        } else {
            HudMessages.send(player, "worse_experience.hud.ad_vip_no_diamond", 0xFF5555, 100);
        }
    }

    /** 从背包扣除指定数量的钻石；不足返回 false。 */
    private static boolean consumeDiamonds(ServerPlayer player, int cost) {
        Inventory inv = player.getInventory();
        // The first pass only counts, so nothing is taken when the total falls short.
        int have = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(Items.DIAMOND)) {
                have += stack.getCount();
            }
        }
        if (have < cost) {
            return false;
        }

        int remaining = cost;
        // Takes from the lowest slot upward until the cost is met. For example, slots holding 2
        // and 5 with cost 3 leave the first empty and the second at 4.
        for (int i = 0; i < inv.getContainerSize() && remaining > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(Items.DIAMOND)) {
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
                if (stack.isEmpty()) {
                    // Emptied slots are replaced with the shared empty stack.
                    inv.setItem(i, ItemStack.EMPTY);
                }
            }
        }
        inv.setChanged();
        return true;
    }
}
