/*
 * Registers the mod's network payloads under protocol version "1". Six server-to-client payloads
 * update the coin HUD, the unlock cache and the admin price config, and open client screens. Six
 * client-to-server payloads forward vault settlement, ATM withdrawal, daily shop purchases,
 * price-tuner actions, chunk price saves and wheel bets to server logic. Client handlers check
 * FMLEnvironment.dist before touching client classes, and server handlers act only when the
 * context player is a ServerPlayer.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** 网络载荷注册（协议版本 "1"）。 */
@EventBusSubscriber(modid = "unlockchunk", bus = EventBusSubscriber.Bus.MOD)
public final class ModNetwork {

    private ModNetwork() {
    }

    /**
     * Fires on the mod event bus (bus = MOD), where payload types are registered.
     */
    @SubscribeEvent
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Every payload below shares this version string.
        event.registrar("1")
                // 硬币余额 → 客户端显示
                .playToClient(CoinSyncPayload.TYPE, CoinSyncPayload.CODEC, (payload, context) -> {
                    // Hands the coin balance and its change to the HUD directly, without the
                    // enqueueWork wrapping used by the screen-related handlers below.
                    if (FMLEnvironment.dist.isClient()) {
                        cn.ixvemex.generated.unlockchunk.client.CoinHud.onSync(payload.coins(), payload.delta());
                    }
                })
                // 解锁区块表 → 客户端缓存
                .playToClient(UnlocksSyncPayload.TYPE, UnlocksSyncPayload.CODEC, (payload, context) -> {
                    if (FMLEnvironment.dist.isClient()) {
                        // Replaces the client cache as a whole with the three collections sent:
                        // owned, mine and bonus.
                        cn.ixvemex.generated.unlockchunk.client.ClientUnlocks.replace(
                                payload.owned(), payload.mine(), payload.bonus());
                    }
                })
                // 管理端价格同步 → 本地覆盖 + 若正开着调价界面就刷新
                .playToClient(AdminSyncPayload.TYPE, AdminSyncPayload.CODEC, (payload, context) -> {
                    // Applies the prices and the three pricing parameters inside enqueueWork, then
                    // refreshes an open PriceTunerScreen so it shows them; other screens are left
                    // alone.
                    context.enqueueWork(() -> {
                        if (FMLEnvironment.dist.isClient()) {
                            cn.ixvemex.generated.unlockchunk.AdminConfig.applySync(
                                    payload.prices(), payload.basePrice(),
                                    payload.distanceStep(), payload.perUnlockIncrement());
                            net.minecraft.client.gui.screens.Screen current =
                                    net.minecraft.client.Minecraft.getInstance().screen;
                            if (current instanceof cn.ixvemex.generated.unlockchunk.client.PriceTunerScreen screen) {
                                screen.refreshFromConfig();
                            }
                        }
                    });
                })
                // 打开领地引导界面
                .playToClient(OpenGuidePayload.TYPE, OpenGuidePayload.CODEC, (payload, context) -> {
                    context.enqueueWork(() -> {
                        if (FMLEnvironment.dist.isClient()) {
                            // Opens the guide screen from queued work, and only on the client
                            // distribution.
                            cn.ixvemex.generated.unlockchunk.client.LandGuideScreen.open();
                        }
                    });
                })
                // 打开区块价格调节界面
                .playToClient(OpenChunkTunerPayload.TYPE, OpenChunkTunerPayload.CODEC, (payload, context) -> {
                    context.enqueueWork(() -> {
                        if (FMLEnvironment.dist.isClient()) {
                            cn.ixvemex.generated.unlockchunk.client.ChunkTunerScreen.open();
                        }
                    });
                })
                // ===== 转盘 =====
                // 服务端转盘结果 → 客户端转盘界面
                .playToClient(WheelResultPayload.TYPE, WheelResultPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            if (FMLEnvironment.dist.isClient()) {
                                net.minecraft.client.gui.screens.Screen current =
                                        net.minecraft.client.Minecraft.getInstance().screen;
                                if (current instanceof cn.ixvemex.generated.unlockchunk.client.WheelScreen screen) {
                                    // Delivers the result cell only if a WheelScreen is open when
                                    // the payload arrives; otherwise the client ignores it.
                                    screen.onServerResult(payload.cell());
                                }
                            }
                        }))
                // 金库结算
                .playToServer(SettleVaultPayload.TYPE, SettleVaultPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            // context.player() is the sending player, and the instanceof check
                            // skips anything that is not a ServerPlayer.
                            Player candidate = context.player();
                            if (candidate instanceof ServerPlayer player) {
                                // Passes the position from the payload to settleNow unchanged,
                                // together with the sender.
                                CoinVaultBlockEntity.settleNow(player, payload.pos());
                            }
                        }))
                .playToServer(AtmWithdrawPayload.TYPE, AtmWithdrawPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            Player candidate = context.player();
                            if (candidate instanceof ServerPlayer player) {
                                // Forwards the position and amount as received.
                                AtmBlock.withdraw(player, payload.pos(), payload.amount());
                            }
                        }))
                .playToServer(DailyShopBuyPayload.TYPE, DailyShopBuyPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            Player candidate = context.player();
                            if (candidate instanceof ServerPlayer player) {
                                // Forwards the slot and bulk values as received to DailyShop.buy.
                                DailyShop.buy(player, payload.slot(), payload.bulk());
                            }
                        }))
                // 调价面板操作
                .playToServer(PriceTuneActionPayload.TYPE, PriceTuneActionPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            Player candidate = context.player();
                            if (candidate instanceof ServerPlayer player) {
                                // Passes the action and price to CreativeTuners for the
                                // price-panel operation.
                                cn.ixvemex.generated.unlockchunk.CreativeTuners
                                        .handlePriceAction(player, payload.action(), payload.price());
                            }
                        }))
                // 保存区块价格参数
                .playToServer(ChunkTuneSavePayload.TYPE, ChunkTuneSavePayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            Player candidate = context.player();
                            if (candidate instanceof ServerPlayer player) {
                                // Saves the same three parameter names that AdminSyncPayload sends
                                // back to clients: base price, distance step and per-unlock
                                // increment.
                                cn.ixvemex.generated.unlockchunk.CreativeTuners
                                        .handleChunkSave(player, payload.basePrice(),
                                                payload.distanceStep(), payload.perUnlockIncrement());
                            }
                        }))
                // 转盘下注
                .playToServer(WheelSpinPayload.TYPE, WheelSpinPayload.CODEC,
                        (payload, context) -> context.enqueueWork(() -> {
                            Player candidate = context.player();
                            if (candidate instanceof ServerPlayer player) {
                                // Passes the chosen colour from the payload to WheelSpinner.spin
                                // for the sending player.
                                WheelSpinner.spin(player, payload.color());
                            }
                        }));
    }
}
