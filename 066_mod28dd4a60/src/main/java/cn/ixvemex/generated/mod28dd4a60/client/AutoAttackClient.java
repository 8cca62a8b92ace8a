package cn.ixvemex.generated.mod28dd4a60.client;

import cn.ixvemex.generated.mod28dd4a60.DualWieldConfig;
import cn.ixvemex.generated.mod28dd4a60.WeaponPolicy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Auto-attack: while the attack key is held, once the mainhand is fully charged the mainhand
 * auto-hits the entity under the crosshair.
 *
 * <p>If {@link StartAttackBridge} is available the attack goes through it; otherwise it is
 * synthesized via the {@code InteractionKeyMappingTriggered} forge event plus a direct attack.
 */
@Mod.EventBusSubscriber(modid = "mod_28dd4a60", value = Dist.CLIENT)
public final class AutoAttackClient {

    private AutoAttackClient() {}

    /** Master switch for auto-attack. */
    public static boolean autoEnabled() {
        return Boolean.TRUE.equals(DualWieldConfig.AUTO_ATTACK.get());
    }

    /** True when auto-attack is on and the offhand attack key is held. */
    public static boolean offhandAutoHeld() {
        return autoEnabled() && DualWieldKeybinds.ATTACK_OFFHAND.m_90857_();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Tick END only, so the player's own tick for this frame has already run before the charge
        // is read.
        if (event.phase != TickEvent.Phase.END) return;
        if (!autoEnabled()) return;

        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (mc.f_91073_ == null || player == null) return;
        // No auto-hit while a screen is open or the game is paused.
        if (mc.f_91080_ != null || mc.m_91104_()) return;
        // Auto-attack requires holding the attack key.
        if (!mc.f_91066_.f_92096_.m_90857_()) return;
        // Spectators, hands busy (m_108637_) and item use (m_6117_) all skip the hit.
        if (player.m_5833_() || player.m_108637_() || player.m_6117_()) return;
        if (WeaponPolicy.mainhandBlocked(player)) return; // a blocked mainhand does not auto-hit
        if (player.m_36403_(0.5F) < 1.0F) return; // mainhand not fully charged

        Entity target = mc.f_91076_; // the entity under the crosshair
        // Dead or non-attackable entities under the crosshair are ignored.
        if (target == null || !target.m_6084_() || !target.m_6097_()) return;
        if (target.m_7313_(player)) return;

        // The bridge path returns early, so the fallback below never runs in the same tick.
        if (StartAttackBridge.available()) {
            StartAttackBridge.invoke(mc);
            return;
        }

        // Fallback: synthesize an attack via the InteractionKeyMappingTriggered event + a direct attack.
        InputEvent.InteractionKeyMappingTriggered in = new InputEvent.InteractionKeyMappingTriggered(
                0, mc.f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        // Posting lets other listeners, MainhandGateClient included, cancel or suppress the swing
        // exactly as for a real key press.
        MinecraftForge.EVENT_BUS.post(in);
        if (in.isCanceled()) return;

        // The attack is sent before the swing; a cancelled event skips both.
        mc.f_91072_.m_105223_(player, target);
        if (in.shouldSwingHand()) {
            player.m_6674_(InteractionHand.MAIN_HAND);
        }
    }
}
