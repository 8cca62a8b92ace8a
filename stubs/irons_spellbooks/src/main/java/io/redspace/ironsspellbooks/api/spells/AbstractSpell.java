// Stand-in for Iron's Spellbooks' AbstractSpell: a spell with its school, cast type and time, levels,
// mana cost and cooldown; cast, it does its one effect (SpellRegistry names each spell's).
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AbstractSpell {
    /** What the spell does as it is cast, at a level. */
    public interface Effect {
        void apply(AbstractSpell spell, int level, LivingEntity caster, MagicData data);
    }

    private final String name;
    private final SchoolType school;
    private final CastType castType;
    private final int castTime;
    private final int maxLevel;
    private final int manaCost;
    private final int manaPerLevel;
    private final int cooldown;
    private final Effect effect;

    /** A spell of the school (fire, ice, ...) doing the effect; null: the disabled "none" spell. */
    public AbstractSpell(String name, String school, CastType castType, int castTime, int maxLevel, int manaCost, int manaPerLevel,
            int cooldown, Effect effect) {
        this.name = name;
        this.school = new SchoolType(new ResourceLocation("irons_spellbooks", school));
        this.castType = castType;
        this.castTime = castTime;
        this.maxLevel = maxLevel;
        this.manaCost = manaCost;
        this.manaPerLevel = manaPerLevel;
        this.cooldown = cooldown;
        this.effect = effect;
    }

    public String getSpellId() {
        return "irons_spellbooks:" + name;
    }

    /** Its name's translation key. */
    public String getComponentId() {
        return "spell.irons_spellbooks." + name;
    }

    public boolean isEnabled() {
        return effect != null;
    }

    public SchoolType getSchoolType() {
        return school;
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getManaCost(int level) {
        return manaCost + manaPerLevel * (level - 1);
    }

    /** A cast may start while the caster has the mana it costs. */
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData data) {
        return data.getMana() >= getManaCost(spellLevel);
    }

    public int getEffectiveCastTime(int spellLevel, LivingEntity caster) {
        return castTime;
    }

    /** The cast starts: its mana is spent (its sound and particles are the engine's). */
    public void onServerPreCast(Level level, int spellLevel, LivingEntity caster, MagicData data) {
        data.addMana(-getManaCost(spellLevel));
    }

    /** A tick of the cast (its particles are the engine's). */
    public void onServerCastTick(Level level, int spellLevel, LivingEntity caster, MagicData data) {
    }

    /** The spell takes effect. */
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        effect.apply(this, spellLevel, caster, data);
    }

    /** The cast is over. */
    public void onServerCastComplete(Level level, int spellLevel, LivingEntity caster, MagicData data, boolean cancelled) {
        data.resetCastingState();
    }

    public CastType getCastType() {
        return castType;
    }

    /** Ticks before the caster may cast it again. */
    public int getSpellCooldown() {
        return cooldown;
    }

    @Override
    public String toString() {
        return getSpellId();
    }
}
