package cn.ixvemex.pilothelmet;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The helmet/night-vision tick: a player wearing the tactical helmet gets Night Vision on the
 * server, 100 ticks renewed each tick (as the sister pilot helmets of g_shift_hud_hud do), without
 * particles.
 */
public final class HelmetEffects {
    private HelmetEffects() {
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Checked on the server only, so the effect is applied once per player tick and synced
        // from there.
        if (!player.level().isClientSide()
                && player.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof ItemTacticalHelmet) {
            // Renewed every tick, so taking the helmet off leaves at most 100 ticks of effect.
            // Amplifier 0 is level I, and the two false flags mean not ambient and no particles.
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 100, 0, false, false));
        }
    }
}
