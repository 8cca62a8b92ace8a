package cn.ixvemex.generated.mod28dd4a60.client;

import cn.ixvemex.generated.mod28dd4a60.DualWieldConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Re-entrancy guard + per-tick probe result for the "follow melee disable" offhand gate.
 *
 * <p>Instead of hardcoding which mods cancel which event, the probe posts the same
 * {@link InputEvent.InteractionKeyMappingTriggered} event a mainhand attack would; its cancelled state is
 * the listeners' verdict.
 */
public final class MeleeGateProbe {

    /** True while we are posting the probe event, so the MainhandGateClient listener stands down. */
    private static boolean probing;
    /**
     * MIN_VALUE never matches a real tick count, so the first call always probes.
     */
    private static int probedTick = Integer.MIN_VALUE;
    private static boolean probedDisabled;

    private MeleeGateProbe() {}

    /**
     * True when posting {@link InputEvent.InteractionKeyMappingTriggered} for a MAIN_HAND attack was cancelled —
     * i.e. some listener would deny this mainhand melee attack. The result is cached for the rest of the current
     * player tick.
     *
     * <p>The probe is gated on the config switch: when "follow melee disable" is off this always returns false.
     */
    public static boolean mainhandAttackDisabled(Minecraft mc) {
        if (!Boolean.TRUE.equals(DualWieldConfig.OFFHAND_FOLLOW_MELEE_DISABLE.get())) return false;
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91066_ == null) return false;

        // One post per player tick at most; later calls in the same tick reuse the verdict.
        if (probedTick == player.f_19797_) return probedDisabled;

        // Dispatch the same attack the mainhand would, through the same key-mapping.
        InputEvent.InteractionKeyMappingTriggered probe = new InputEvent.InteractionKeyMappingTriggered(
                0, mc.f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        // finally clears the flag even if a listener throws, so MainhandGateClient is not left
        // disabled.
        probing = true;
        try {
            MinecraftForge.EVENT_BUS.post(probe);
        } finally {
            probing = false;
        }

        probedTick = player.f_19797_;
        // Cached only after a completed post; an exception leaves the previous cache in place.
        probedDisabled = probe.isCanceled();
        return probedDisabled;
    }

    /** True only while {@link #mainhandAttackDisabled} is posting its probe event. */
    public static boolean isProbing() {
        return probing;
    }
}
