package cn.ixvemex.generated.mod28dd4a60.client;

import cn.ixvemex.generated.mod28dd4a60.DualWieldConfig;
import cn.ixvemex.generated.mod28dd4a60.DualWieldNetwork;
import cn.ixvemex.generated.mod28dd4a60.OffhandAttackC2S;
import cn.ixvemex.generated.mod28dd4a60.WeaponPolicy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

/** Client-tick sending of offhand attacks, plus "interact cancel" suppression. */
@Mod.EventBusSubscriber(modid = "mod_28dd4a60", value = Dist.CLIENT)
public final class DualWieldClientEvents {

    /** Target value meaning "send an offhand attack that hit nothing". */
    private static final int MISS_SWING_TARGET = -1;

    private DualWieldClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // m_90859_ consumes one queued click, so a click is handled once even when the tick then
        // returns early.
        boolean clicked = DualWieldKeybinds.ATTACK_OFFHAND.m_90859_();
        boolean auto = AutoAttackClient.offhandAutoHeld();
        if (!clicked && !auto) return;
        // Checked after reading the click, so a click pressed with no world or player is still
        // consumed and dropped.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (mc.f_91080_ != null || mc.m_91104_()) return;

        LocalPlayer player = mc.f_91074_;

        if (!WeaponPolicy.canAttackWithOffhand(player)) return;
        // Too early in the previous offhand swing: no new attack yet.
        if (OffhandSwingClient.attackScaleNoAdjust(player) < 0.1f) return;

        // Required charge: the offhand only fires once charged at least this far (when above zero).
        double required = DualWieldConfig.OFFHAND_REQUIRED_CHARGE.get();
        // A required charge of 0 or below turns this check off.
        if (required > 0 && OffhandSwingClient.attackScale(player) < (float) required) return;

        // Hold-to-attack: without a fresh click, fire only at full charge and not while using an item.
        boolean fullCharge = OffhandSwingClient.attackScale(player) >= 1.0f;
        // A fresh click may fire below full charge (down to the required charge); holding fires
        // only at 1.0.
        if (!clicked && (player.m_6117_() || !fullCharge)) return;

        // If a listener of InteractionKeyMappingTriggered would cancel the mainhand attack, don't fire
        // the offhand either (the probe result is cached per tick).
        if (MeleeGateProbe.mainhandAttackDisabled(mc)) return;

        // Target picking uses the derived offhand reach, never below the configured reach.
        Entity target = OffhandReachClient.pickTarget(mc, player, OffhandReachClient.derivedReach(player));
        if (target != null) {
            OffhandSwingClient.noteAttackSent();
            // The server receives only the entity id; the client notes the attack first so its
            // local cooldown starts at once.
            DualWieldNetwork.CHANNEL.sendToServer(new OffhandAttackC2S(target.m_19879_()));
        } else {
            // Auto mode only fires when a target is in range.
            if (!clicked) return;
            // Only clicked misses reach here; auto mode returned above.
            if (Boolean.TRUE.equals(DualWieldConfig.OFFHAND_SWING_ENTERS_COOLDOWN.get())) {
                OffhandSwingClient.noteAttackSent(); // the miss-swing enters the cooldown
                // -1 is never a valid entity id, so the server can tell a miss-swing apart.
                DualWieldNetwork.CHANNEL.sendToServer(new OffhandAttackC2S(MISS_SWING_TARGET));
            } else {
                // Default mode: the miss-swing runs fully locally, without a packet.
                OffhandSwingClient.startSwing();
            }
        }
    }

    /** Cancels the right-click interact on an entity while attacking with the offhand (see shouldCancelInteract). */
    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // Only the client-side copy of the event is cancelled; server-side dispatch passes
        // through.
        if (event.getSide() != LogicalSide.CLIENT) return;
        if (shouldCancelInteract(event.getEntity(), event.getTarget())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getSide() != LogicalSide.CLIENT) return;
        if (shouldCancelInteract(event.getEntity(), event.getTarget())) {
            event.setCanceled(true);
        }
    }

    /**
     * Decides to cancel an entity right-click interact — only when: the config switch is on, the target is a living
     * entity, the offhand attack key is held, and the player can attack with the offhand.
     */
    private static boolean shouldCancelInteract(Player player, Entity target) {
        // Config defaults to off unless the value is exactly TRUE; null also counts as off.
        if (!Boolean.TRUE.equals(DualWieldConfig.CANCEL_INTERACT_WHILE_ATTACKING.get())) return false;
        if (!(target instanceof LivingEntity)) return false;
        // Uses the held state (m_90857_), so it does not consume a queued click.
        if (!DualWieldKeybinds.ATTACK_OFFHAND.m_90857_()) return false;
        return WeaponPolicy.canAttackWithOffhand(player);
    }
}
