// Stand-in for Iron's Spellbooks' SpellCooldownAddedEvent (Forge form): a spell's cooldown starts for a
// player; Pre may change how long it lasts.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class SpellCooldownAddedEvent extends PlayerEvent {
    private final AbstractSpell spell;
    protected int effectiveCooldown;
    private final CastSource castSource;

    public SpellCooldownAddedEvent(AbstractSpell spell, Player player, int effectiveCooldown, CastSource castSource) {
        super(player);
        this.spell = spell;
        this.effectiveCooldown = effectiveCooldown;
        this.castSource = castSource;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public int getEffectiveCooldown() {
        return effectiveCooldown;
    }

    public CastSource getCastSource() {
        return castSource;
    }

    public static class Pre extends SpellCooldownAddedEvent {
        public Pre(AbstractSpell spell, Player player, int effectiveCooldown, CastSource castSource) {
            super(spell, player, effectiveCooldown, castSource);
        }

        public void setEffectiveCooldown(int effectiveCooldown) {
            this.effectiveCooldown = effectiveCooldown;
        }
    }
}
