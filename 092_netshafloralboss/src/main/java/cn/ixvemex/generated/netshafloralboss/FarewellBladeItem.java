/*
 * Cancels every attack event in which m_21205_ of the attacking player is a FarewellBladeItem. The
 * same handler then checks the attacker and target, and hands a hit on a NetshaEntity to
 * farewellStrike. The follow-up calls on the player run only when farewellStrike reports success.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class FarewellBladeItem extends Item {
    public FarewellBladeItem() {
        super(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    /**
     * Returns false from m_8120_ for every stack.
     */
    @Override public boolean m_8120_(ItemStack stack) { return false; }
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        // The tooltip is a translation key, so its text comes from the language files.
        lines.add(Component.m_237115_("tooltip.netsha.farewell_blade"));
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (!(player.m_21205_().m_41720_() instanceof FarewellBladeItem)) return;
        // Ordinary attacks with the blade are always cancelled; only the boss strike goes through
        event.setCanceled(true);
        // Only a ServerPlayer continues, and only when m_6084_ is true, m_5833_ is false and the
        // tracker from m_36335_ answers false to m_41519_ for the held item.
        if (!(player instanceof ServerPlayer attacker) || !attacker.m_6084_() || attacker.m_5833_()
                || attacker.m_36335_().m_41519_(player.m_21205_().m_41720_())) return;
        // The target must be a NetshaEntity, m_20280_ to it must not exceed 16.0, and m_142582_
        // must hold, or the cancelled hit simply ends.
        if (!(event.getTarget() instanceof NetshaEntity boss) || attacker.m_20280_(boss) > 16.0
                || !attacker.m_142582_(boss)) return;
        if (boss.farewellStrike(attacker)) {
            // The tracker gets 20 for the held item, and m_36334_ runs, only after a successful
            // strike, so a failed strike can be tried again at once.
            attacker.m_36335_().m_41524_(attacker.m_21205_().m_41720_(), 20);
            attacker.m_36334_();
        }
    }
}
