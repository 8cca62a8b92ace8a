// Stand-in for Iron's Spellbooks' SpellDamageSource: magic damage dealt by a spell of a caster.
package io.redspace.ironsspellbooks.damage;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class SpellDamageSource extends DamageSource {
    private final AbstractSpell spell;

    public SpellDamageSource(Entity caster, AbstractSpell spell) {
        super(caster.damageSources().magic().typeHolder(), caster, caster);
        this.spell = spell;
    }

    public AbstractSpell spell() {
        return spell;
    }
}
