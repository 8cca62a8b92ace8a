package cn.ixvemex.generated.bossboss1pngbossbos.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Replaces the vanilla attack of a player holding the purple sword: when
 * the target is a living entity other than the attacker, the vanilla hit is
 * cancelled and the sword's true damage is applied instead.
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class PurpleSwordEvents {
    private PurpleSwordEvents() {
    }

    /**
     * HIGHEST priority so the vanilla hit is cancelled before lower-priority listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        // Client side is skipped; damage is applied only on the server.
        if (player.m_9236_().f_46443_) {
            return;
        }
        ItemStack held = player.m_21205_();
        if (!(held.m_41720_() instanceof PurpleSwordItem)) {
            return;
        }
        // Non-living targets and self-hits fall through to the normal vanilla attack.
        if (!(event.getTarget() instanceof LivingEntity target) || target == player) {
            return;
        }
        event.setCanceled(true);
        PurpleSwordItem.applyTrueDamage(target, PurpleSwordItem.TRUE_DAMAGE, player);
    }
}
