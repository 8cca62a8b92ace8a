// The Forge side of the Iron's Spellbooks stand-in's casting (MagicManager.CastListener): casts and
// cooldowns are posted as Iron's events on the Forge bus, and each server tick of a player runs its casts;
// each living tick runs the guiding bolt's homing.
package standin.ironsspellbooks;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.effect.guiding_bolt.GuidingBoltManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Its constructor hooks MagicManager.tick to each server player's tick end and GuidingBoltManager
 * to living ticks; casts, added cooldowns and scroll mod names are posted as Forge events,
 * returning the cooldown and name listeners leave.
 */
public class ForgeCasting implements MagicManager.CastListener {
    public ForgeCasting() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, event -> {
            if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
                MagicManager.tick(player);
            }
        });
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class, GuidingBoltManager::livingTick);
    }

    @Override
    public void onCast(ServerPlayer player, AbstractSpell spell, int spellLevel, CastSource source) {
        MinecraftForge.EVENT_BUS.post(new SpellOnCastEvent(player, spell.getSpellId(), spellLevel, spell.getManaCost(spellLevel), spell.getSchoolType(), source));
    }

    @Override
    public int onCooldownAdded(ServerPlayer player, AbstractSpell spell, int cooldown, CastSource source) {
        SpellCooldownAddedEvent.Pre event = new SpellCooldownAddedEvent.Pre(spell, player, cooldown, source);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getEffectiveCooldown();
    }

    @Override
    public net.minecraft.network.chat.Component scrollModName(String modId, net.minecraft.network.chat.Component modName) {
        io.redspace.ironsspellbooks.api.events.CustomizeScrollModNameEvent event = new io.redspace.ironsspellbooks.api.events.CustomizeScrollModNameEvent(modId, modName);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getModName();
    }
}
