/*
 * Turns the player's key state into requests to the server once per client tick: reload, fire and
 * aim on or off. The three static fields carry state between ticks. prevUseDown detects edges of
 * the use key, clientAiming mirrors the aim state last sent, and fireThrottle spaces out fire
 * requests. Only this client-side logic decides when a packet goes out.
 */
package cn.ixvemex.generated.ballisticarms.client;

import cn.ixvemex.generated.ballisticarms.AimPayload;
import cn.ixvemex.generated.ballisticarms.FirePayload;
import cn.ixvemex.generated.ballisticarms.GunItem;
import cn.ixvemex.generated.ballisticarms.ReloadPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * 客户端输入:换弹按键、开火、右键瞄准切换。
 *
 * <ul>
 *   <li><b>换弹</b> ({@link BallisticArmsClient#RELOAD_KEY},默认 R):
 *       每次按下且手中/副手持枪时,通过 {@link ReloadPayload} 请求服务端换弹。</li>
 *   <li><b>开火</b>:枪处于可用状态且按住攻击键时发 {@link FirePayload},
 *       由 {@code fireThrottle} 限制发包间隔。</li>
 *   <li><b>瞄准</b>:右键按下边沿发 {@code AimPayload(true)} 进入瞄准(潜行时改为请求换弹),
 *       松开右键、放下枪或打开界面时发 {@code AimPayload(false)} 退出。</li>
 * </ul>
 */
@EventBusSubscriber(modid = "ballistic_arms", value = Dist.CLIENT)
public final class ClientInputHandler {

    private ClientInputHandler() {
    }

    /** 上一 tick 使用键是否按下,用于检测按下/松开边沿。 */
    private static boolean prevUseDown = false;
    /** 客户端记录的瞄准状态,变化时通过 AimPayload 通知服务端。 */
    private static boolean clientAiming = false;
    /** 开火节流(客户端侧):发出一次开火请求后等待 2 tick 再发下一次。 */
    private static int fireThrottle = 0;

    /**
     * Reload clicks are drained before the player check, so presses made with no player are
     * discarded rather than queued.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // ── 换弹按键:每次按下,若手中/副手持枪则请求服务端换弹 ──
        while (BallisticArmsClient.RELOAD_KEY.consumeClick()) {
            if (mc.player != null
                    && mc.level != null
                    && holdsGun(mc.player.getMainHandItem(), mc.player.getOffhandItem())) {
                ClientPacketDistributor.sendToServer(ReloadPayload.INSTANCE);
            }
        }

        // With no player or level, the state is cleared without sending AimPayload(false). Holding
        // use when a world loads then counts as a fresh press.
        boolean hasPlayer = mc.player != null && mc.level != null;
        if (!hasPlayer) {
            // 无玩家或世界:只复位状态,不发包
            prevUseDown = false;
            clientAiming = false;
            return;
        }

        var heldMain = mc.player.getMainHandItem();
        var heldOff = mc.player.getOffhandItem();
        boolean gunHeld = holdsGun(heldMain, heldOff);
        // 主手持枪,或主手为空且副手持枪时,视为枪处于可用状态。
        boolean activeMainGun = heldMain.getItem() instanceof GunItem
                || (heldMain.isEmpty() && heldOff.getItem() instanceof GunItem);
        // 仅在未打开任何界面时响应开火/瞄准。
        boolean inGameUi = mc.screen == null;

        // The counter drops before the check. Firing sets it to 2, the next tick lowers it to 1,
        // and the tick after that lowers it to 0 and fires again. That gives one request every 2
        // ticks while attack is held.
        if (fireThrottle > 0) fireThrottle--;
        // ── 开火:按住攻击键时按节流间隔持续请求服务端开火 ──
        if (activeMainGun && inGameUi && mc.options.keyAttack.isDown() && fireThrottle == 0) {
            ClientPacketDistributor.sendToServer(FirePayload.INSTANCE);
            fireThrottle = 2;
        }

        // ── 瞄准:右键按下边沿进入(潜行时改为换弹),松开时退出 ──
        boolean useDown = mc.options.keyUse.isDown();
        // Only the press edge acts. Holding use doesn't resend, and sneaking turns the press into
        // a reload request, leaving the aim state unchanged.
        if (useDown && !prevUseDown) {
            if (activeMainGun && inGameUi) {
                if (mc.player.isSecondaryUseActive()) {
                    // 潜行持枪右键 = 换弹
                    ClientPacketDistributor.sendToServer(ReloadPayload.INSTANCE);
                } else {
                    clientAiming = true;
                    ClientPacketDistributor.sendToServer(new AimPayload(true));
                }
            }
        } else if (!useDown && prevUseDown && clientAiming) {
            clientAiming = false;
            ClientPacketDistributor.sendToServer(new AimPayload(false));
        }
        // 放下枪或打开界面时强制退出瞄准
        if (clientAiming && (!gunHeld || !inGameUi)) {
            clientAiming = false;
            ClientPacketDistributor.sendToServer(new AimPayload(false));
        }
        // This is updated last so that both edge checks above compare against the previous tick.
        prevUseDown = useDown;
    }

    /**
     * Either hand counts here, unlike activeMainGun.
     */
    private static boolean holdsGun(ItemStack main, ItemStack off) {
        return main.getItem() instanceof GunItem || off.getItem() instanceof GunItem;
    }
}
