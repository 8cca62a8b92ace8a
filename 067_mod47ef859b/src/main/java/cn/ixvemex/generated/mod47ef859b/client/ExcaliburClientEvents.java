/*
 * Connects NeoForge client game-bus events to the Excalibur client state. Each post-tick advances
 * the charge state, prunes it against the current level and ticks ExcaliburPhotonEffects, while
 * hand and player render events drive ExcaliburPose. Logout clears the charge state, the effects
 * and the pose.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GeneratedMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ExcaliburClientEvents {
    private ExcaliburClientEvents() {
    }

    /** 每客户端 tick 推进蓄力状态并更新 Photon 特效。 */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Charge state is advanced before pruning, and pruning is skipped whenever the client has
        // no level.
        ExcaliburChargeState.tick();
        // Prune charge states for players no longer in the level
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            ExcaliburChargeState.pruneMissing(level);
        }
        ExcaliburPhotonEffects.tick();
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Leaves the render untouched when there is no local player or the hand holds Excalibur;
        // only other items get the borrowed first-person transform.
        if (minecraft.player == null || event.getItemStack().is((Item) GeneratedMod.EXCALIBUR.get())) return;
        // 非 Excalibur 的手持物套用借用手的第一人称变换
        ExcaliburPose.applyBorrowedFirstPersonTransform(event.getPoseStack(), event.getHand(), event.getPartialTick());
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // Pre and Post bracket each player render, so beginPlayerRender here is paired with
        // endPlayerRender in the Post handler.
        ExcaliburPose.beginPlayerRender(event.getEntity());
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        ExcaliburPose.endPlayerRender();
    }

    /** 登出时清空蓄力状态、特效与玩家渲染状态 */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ExcaliburChargeState.clear();
        ExcaliburPhotonEffects.clear();
        // Ending the player render here too means any pose state begun without a matching Post is
        // cleared when the session ends.
        ExcaliburPose.endPlayerRender();
    }
}
