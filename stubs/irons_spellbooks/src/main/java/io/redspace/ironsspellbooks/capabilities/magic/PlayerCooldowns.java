// Stand-in for Iron's Spellbooks' PlayerCooldowns: the spells a caster may not cast yet, with the ticks left.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.HashMap;
import java.util.Map;

public class PlayerCooldowns {
    private final Map<String, Integer> remaining = new HashMap<>();

    public void addCooldown(AbstractSpell spell, int cooldown) {
        addCooldown(spell.getSpellId(), cooldown);
    }

    public void addCooldown(String spellId, int cooldown) {
        if (cooldown > 0) {
            remaining.put(spellId, cooldown);
        }
    }

    public boolean removeCooldown(String spellId) {
        return remaining.remove(spellId) != null;
    }

    public boolean isOnCooldown(AbstractSpell spell) {
        return remaining.containsKey(spell.getSpellId());
    }

    public int getCooldownRemaining(String spellId) {
        return remaining.getOrDefault(spellId, 0);
    }

    /** A tick goes by: each cooldown counts down, ended ones go. */
    public void tick(int actualTicks) {
        remaining.replaceAll((id, ticks) -> ticks - actualTicks);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }
}
