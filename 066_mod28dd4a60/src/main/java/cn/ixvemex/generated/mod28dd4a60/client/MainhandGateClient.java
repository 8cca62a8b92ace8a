package cn.ixvemex.generated.mod28dd4a60.client;

import cn.ixvemex.generated.mod28dd4a60.ServerCombat;
import cn.ixvemex.generated.mod28dd4a60.WeaponPolicy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The mainhand-charge attack gate: a mainhand attack on an entity below the required charge is
 * cancelled (no swing, no attack). A mainhand blocked by the weapon policy cancels every attack.
 */
@Mod.EventBusSubscriber(modid = "mod_28dd4a60", value = Dist.CLIENT)
public final class MainhandGateClient {

    private MainhandGateClient() {}

    @SubscribeEvent
    public static void onAttackInput(InputEvent.InteractionKeyMappingTriggered event) {
        // Every non-attack key (use, pick) passes untouched.
        if (!event.isAttack()) return;
        // Re-entrant dispatch from our own probe (MeleeGateProbe) — it must see the real verdict, unmodified.
        if (MeleeGateProbe.isProbing()) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (mc.f_91073_ == null || player == null) return;
        // With a screen open, attack input is left alone.
        if (mc.f_91080_ != null) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // Runs before the required-charge check, independent of it.
        if (WeaponPolicy.mainhandBlocked(player)) {
            event.setCanceled(true);
            // Cancelling alone would still let the hand swing; swing is switched off too.
            event.setSwingHand(false);
            return;
        }

        float required = ServerCombat.mainhandRequiredCharge();
        if (required <= 0) return; // gate off

        boolean entityAttack = mc.f_91077_ != null
                && mc.f_91077_.m_6662_() == HitResult.Type.ENTITY
                && mc.f_91076_ != null;
        // Attacks on blocks or empty air are never charge-gated.
        if (!entityAttack) return;
        // Example: required 0.9, charge 0.8 gives cancel; charge 0.9 passes.
        if (player.m_36403_(0.5f) < required) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }
}
