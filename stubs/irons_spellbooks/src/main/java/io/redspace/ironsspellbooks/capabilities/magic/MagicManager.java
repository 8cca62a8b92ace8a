// Stand-in for Iron's Spellbooks' MagicManager: runs the players' casts each tick (the cast's ticks, then
// the spell is cast and the cast completes), their cooldowns and recast windows, and works out a spell's
// cooldown for a player. The loader hears of casts and cooldowns through its CastListener (ServiceLoader).
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;

public class MagicManager {
    /** The loader's side of casting: its events, and the player ticks it drives MagicManager.tick from. */
    public interface CastListener {
        /** A player's spell takes effect (Iron's SpellOnCastEvent). */
        default void onCast(ServerPlayer player, AbstractSpell spell, int spellLevel, CastSource source) {
        }

        /** A cooldown is about to start; returns the cooldown to use (Iron's SpellCooldownAddedEvent.Pre). */
        default int onCooldownAdded(ServerPlayer player, AbstractSpell spell, int cooldown, CastSource source) {
            return cooldown;
        }

        /** A scroll's tooltip names a spell's mod; returns the name to show (Iron's CustomizeScrollModNameEvent). */
        default net.minecraft.network.chat.Component scrollModName(String modId, net.minecraft.network.chat.Component modName) {
            return modName;
        }
    }

    private static final List<CastListener> LISTENERS = java.util.ServiceLoader.load(CastListener.class, MagicManager.class.getClassLoader())
        .stream().map(java.util.ServiceLoader.Provider::get).toList();

    public static List<CastListener> castHooks() {
        return LISTENERS;
    }

    /** The player's value of an Iron's attribute, or the default while none is registered. */
    private static double attribute(Player player, String name, double defaultValue) {
        Attribute attribute = net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.get(new ResourceLocation("irons_spellbooks", name));
        return attribute == null ? defaultValue : player.getAttributeValue(attribute);
    }

    /** The cooldown of the spell for the player: its cooldown times 2 minus the player's cooldown reduction (1 by default). */
    public static int getEffectiveSpellCooldown(AbstractSpell spell, Player player, CastSource castSource) {
        Attribute reduction = net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.get(new ResourceLocation("irons_spellbooks", "cooldown_reduction"));
        double cdr = reduction == null ? 1.0D : player.getAttributeValue(reduction);
        // The cast source is ignored and the reduction is cut off at 1.75, unlike Iron's, which
        // curves reduction above 1.75 and scales a sword cast's cooldown by its config multiplier.
        return (int) (spell.getSpellCooldown() * (2.0D - Math.min(cdr, 1.75D)));
    }

    /** The spell's cooldown starts for the player, as the loader lets it. */
    public static void addCooldown(ServerPlayer player, AbstractSpell spell, CastSource castSource) {
        int cooldown = getEffectiveSpellCooldown(spell, player, castSource);
        for (CastListener listener : LISTENERS) {
            cooldown = listener.onCooldownAdded(player, spell, cooldown, castSource);
        }
        MagicData.getPlayerMagicData(player).getPlayerCooldowns().addCooldown(spell, cooldown);
    }

    /** The cast ends: unless cancelled, the spell is cast; then it completes and the caster casts nothing. */
    public static void finishCast(ServerPlayer player, MagicData data, boolean cancelled) {
        AbstractSpell spell = SpellRegistry.getSpell(data.getCastingSpellId());
        int level = data.getCastingSpellLevel();
        CastSource source = data.getCastSource();
        if (!cancelled) {
            spell.castSpell(player.level(), level, player, source, data.castTriggersCooldown());
        }
        spell.onServerCastComplete(player.level(), level, player, data, cancelled);
        if (data.isCasting() && data.getCastingSpellId().equals(spell.getSpellId()) && data.getCastDurationRemaining() <= 0) {
            data.resetCastingState();
        }
    }

    /** A server tick of a player: its cooldowns and recast windows count down, and its cast goes on (a long cast is cast when its time is up). */
    public static void tick(ServerPlayer player) {
        MagicData data = MagicData.getPlayerMagicData(player);
        // every 10 ticks mana comes back: 1% of the most mana times the mana regeneration
        if (player.tickCount % 10 == 0) {
            double max = attribute(player, "max_mana", 100.0D);
            if (data.getMana() < max) {
                data.setMana((float) Math.min(max, data.getMana() + max * 0.01D * attribute(player, "mana_regen", 1.0D)));
            }
        }
        data.getPlayerCooldowns().tick(1);
        data.getPlayerRecasts().tick(1);
        if (!data.isCasting()) {
            return;
        }
        AbstractSpell spell = SpellRegistry.getSpell(data.getCastingSpellId());
        data.handleCastDuration();
        spell.onServerCastTick(player.level(), data.getCastingSpellLevel(), player, data);
        if (data.getCastDurationRemaining() <= 0 && spell.getCastType() != CastType.CONTINUOUS) {
            finishCast(player, data, false);
        } else if (data.getCastDurationRemaining() <= 0) {
            finishCast(player, data, true);
        }
    }
}
