/*
 * Vetoes blade-stand and anvil changes that would break addon rules. A special-effect change is
 * refused when it is one of the addon's own effects and is disabled, or when DomainService refuses
 * the install. A special-attack change is refused only for the addon's own disabled arts. An anvil
 * result is emptied when its domain set is not a valid change. Handlers run at LOWEST priority, so
 * they see other mods' changes first.
 */
package cn.ixvemex.generated.mod0694cbb6;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.event.SlashBladeEvent;
import mods.flammpfeil.slashblade.event.bladestand.BladeChangeSpecialAttackEvent;
import mods.flammpfeil.slashblade.event.bladestand.BladeChangeSpecialEffectEvent;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class DomainInstallEvents {
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void bladeStand(BladeChangeSpecialEffectEvent event) {
        SlashBladeEvent.BladeStandAttackEvent original = event.getOriginalEvent();
        // The player is the attacker of the stand attack; it is null when there is no original
        // event or a non-player hit. The checks still run with null, but no message is shown and
        // no Three Flowers exemption applies.
        Player player = original != null && original.getDamageSource().m_7639_() instanceof Player
                ? (Player) original.getDamageSource().m_7639_() : null;
        // The disabled check runs first, so a disabled domain reports ability_disabled rather than
        // domain_conflict.
        if (AbilityConfig.isOwnSe(event.getSEKey()) && !AddonData.effectEnabled(event.getSEKey())) {
            cancel(event, original);
            if (player != null) player.m_5661_(Component.m_237110_("message.slashblade_brainhole_sa_se.ability_disabled", new Object[]{event.getSEKey()}), true);
        } else if (!DomainService.canInstall(event.getSlashBladeState(), event.getSEKey(), player)) {
            cancel(event, original);
            if (player != null) player.m_5661_(Component.m_237115_("message.slashblade_brainhole_sa_se.domain_conflict"), true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void bladeStand(BladeChangeSpecialAttackEvent event) {
        if (GameEvents.isOwnArt(event.getSAKey()) && !AbilityConfig.saEnabled(event.getSAKey())) {
            SlashBladeEvent.BladeStandAttackEvent original = event.getOriginalEvent();
            cancel(event, original);
            if (original != null && original.getDamageSource().m_7639_() instanceof Player) ((Player) original.getDamageSource().m_7639_()).m_5661_(Component.m_237110_("message.slashblade_brainhole_sa_se.ability_disabled", new Object[]{event.getSAKey()}), true);
        }
    }

    /**
     * Cancels both the change event and the stand attack that triggered it.
     */
    private static void cancel(Event event, SlashBladeEvent.BladeStandAttackEvent original) {
        event.setCanceled(true);
        if (original != null) original.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void anvil(AnvilUpdateEvent event) {
        // Items without blade state are left alone; a left input without state counts as having no
        // effects.
        ISlashBladeState after = BladeCompat.state(event.getOutput()).orElse(null);
        if (after == null) return;
        ISlashBladeState before = BladeCompat.state(event.getLeft()).orElse(null);
        if (!DomainService.validChange(before, after, event.getPlayer())) {
            // The output is emptied as well as the event cancelled, so no result item is offered.
            event.setOutput(ItemStack.f_41583_);
            event.setCanceled(true);
        }
    }

    private DomainInstallEvents() {
    }
}
