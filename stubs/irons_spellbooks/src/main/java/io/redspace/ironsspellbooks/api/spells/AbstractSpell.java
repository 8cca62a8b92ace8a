// Stand-in for Iron's Spellbooks' AbstractSpell: a spell with its school, cast type and time, levels,
// mana cost and cooldown; cast, it does its one effect (SpellRegistry names each spell's). A mod's
// spell (a subclass made with no arguments) names itself (getSpellResource), its defaults
// (getDefaultConfig: school, levels, cooldown) and its costs in the protected fields, and a player
// casts it through attemptInitiateCast (MagicManager runs the cast's ticks and ends it with castSpell).
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int baseSpellPower;
    protected int spellPowerPerLevel;
    protected int castTime;

    /** What the spell does as it is cast, at a level. */
    public interface Effect {
        void apply(AbstractSpell spell, int level, LivingEntity caster, MagicData data);
    }

    private final String name;
    private final SchoolType school;
    private final CastType castType;
    private final int maxLevel;
    private final int cooldown;
    private final Effect effect;

    /** A mod's spell: what it is and does come from its overrides; from now on players' casts run each tick. */
    protected AbstractSpell() {
        io.redspace.ironsspellbooks.capabilities.magic.MagicManager.castHooks();
        this.name = null;
        this.school = null;
        this.castType = CastType.NONE;
        this.maxLevel = 1;
        this.cooldown = 0;
        this.effect = null;
    }

    /** A spell of the school (fire, ice, ...) doing the effect; null: the disabled "none" spell. */
    public AbstractSpell(String name, String school, CastType castType, int castTime, int maxLevel, int manaCost, int manaPerLevel,
            int cooldown, Effect effect) {
        this.name = name;
        this.school = new SchoolType(new ResourceLocation("irons_spellbooks", school));
        this.castType = castType;
        this.castTime = castTime;
        this.maxLevel = maxLevel;
        this.baseManaCost = manaCost;
        this.manaCostPerLevel = manaPerLevel;
        this.cooldown = cooldown;
        this.effect = effect;
    }

    public String getSpellId() {
        return getSpellResource().toString();
    }

    /** Its id; a mod's spell gives its own. */
    public ResourceLocation getSpellResource() {
        return new ResourceLocation("irons_spellbooks", name);
    }

    /** A mod's spell's defaults (school, levels, rarity, cooldown); null for the stand-in's own spells. */
    public io.redspace.ironsspellbooks.api.config.DefaultConfig getDefaultConfig() {
        return null;
    }

    /** Its name's translation key. */
    public String getComponentId() {
        return "spell." + getSpellResource().getNamespace() + "." + getSpellResource().getPath();
    }

    public boolean isEnabled() {
        return effect != null || getDefaultConfig() != null && getDefaultConfig().enabled;
    }

    /** Its school: a mod's spell's is the registered school its config names. */
    public SchoolType getSchoolType() {
        return school != null ? school : SchoolType.byId(getDefaultConfig() == null ? null : getDefaultConfig().schoolResource);
    }

    public int getMinRarity() {
        return getDefaultConfig() == null ? 0 : getDefaultConfig().minRarity.getValue();
    }

    /** The spell's power at a level: its base and per-level power, times the caster's power for the spell's school. */
    public float getSpellPower(int spellLevel, net.minecraft.world.entity.Entity caster) {
        float base = baseSpellPower + spellPowerPerLevel * (spellLevel - 1);
        return (float) (base * getEntityPowerMultiplier(caster instanceof LivingEntity living ? living : null));
    }

    /** The caster's spell power (general, then the school's attribute), 1 for none. */
    public double getEntityPowerMultiplier(LivingEntity caster) {
        if (caster == null) {
            return 1.0D;
        }
        double power = attribute(caster, net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.get(new ResourceLocation("irons_spellbooks", "spell_power")));
        SchoolType school = getSchoolType();
        if (school != null && school.getPowerAttribute() != null) {
            power *= attribute(caster, school.getPowerAttribute());
        }
        return power;
    }

    private static double attribute(LivingEntity caster, net.minecraft.world.entity.ai.attributes.Attribute attribute) {
        return attribute == null || caster.getAttribute(attribute) == null ? 1.0D : caster.getAttributeValue(attribute);
    }

    /** How many times in all the spell may be cast before its recast window closes (0: no recasts). */
    public int getRecastCount(int spellLevel, LivingEntity caster) {
        return 0;
    }

    /** The lines the spell's tooltip adds. */
    public java.util.List<net.minecraft.network.chat.MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return java.util.List.of();
    }

    public int getMinLevel() {
        return 1;
    }

    public int getMaxLevel() {
        return getDefaultConfig() != null ? getDefaultConfig().maxLevel : maxLevel;
    }

    /**
     * This stub gives the bare base-plus-per-level cost, unlike Iron's, which also multiplies it
     * by the spell's configured mana multiplier.
     */
    public int getManaCost(int level) {
        return baseManaCost + manaCostPerLevel * (level - 1);
    }

    /** Ticks the cast takes at that level. */
    public int getCastTime(int spellLevel) {
        return castTime;
    }

    /** A cast may start while the caster has the mana it costs. */
    public boolean checkPreCastConditions(Level level, int spellLevel, LivingEntity caster, MagicData data) {
        return data.getMana() >= getManaCost(spellLevel);
    }

    /**
     * The caster is ignored, so no cast time reduction applies in this stub, unlike Iron's, which
     * scales the time by the caster's cast time reduction.
     */
    public int getEffectiveCastTime(int spellLevel, LivingEntity caster) {
        return getCastTime(spellLevel);
    }

    /** Whether the player may cast it now: not on cooldown, and with the mana (from a source that spends it). */
    public CastResult canBeCastedBy(int spellLevel, CastSource castSource, MagicData playerMagicData, net.minecraft.world.entity.player.Player player) {
        if (playerMagicData.getPlayerCooldowns().isOnCooldown(this)) {
            return new CastResult(CastResult.Type.FAILURE, net.minecraft.network.chat.Component.translatable("ui.irons_spellbooks.cast_error_cooldown",
                net.minecraft.network.chat.Component.translatable(getComponentId())));
        }
        if (castSource.consumesMana() && playerMagicData.getMana() < getManaCost(spellLevel)
                && !playerMagicData.getPlayerRecasts().hasRecastForSpell(getSpellId())) {
            return new CastResult(CastResult.Type.FAILURE, net.minecraft.network.chat.Component.translatable("ui.irons_spellbooks.cast_error_mana",
                net.minecraft.network.chat.Component.translatable(getComponentId())));
        }
        return new CastResult(CastResult.Type.SUCCESS);
    }

    /**
     * A player starts casting it (server side): the checks, then the cast begins (pre-cast); an instant
     * cast, or one whose time is 0, is cast at once. Returns whether the cast began.
     */
    public boolean attemptInitiateCast(net.minecraft.world.item.ItemStack stack, int spellLevel, Level level, net.minecraft.world.entity.player.Player player,
            CastSource castSource, boolean triggerCooldown, String castingEquipmentSlot) {
        if (level.isClientSide() || !(player instanceof net.minecraft.server.level.ServerPlayer serverPlayer)) {
            return false;
        }
        MagicData data = MagicData.getPlayerMagicData(serverPlayer);
        if (data.isCasting()) {
            return false;
        }
        CastResult result = canBeCastedBy(spellLevel, castSource, data, serverPlayer);
        if (result.message != null) {
            serverPlayer.displayClientMessage(result.message, true);
        }
        if (!result.isSuccess() || !checkPreCastConditions(level, spellLevel, serverPlayer, data)) {
            return false;
        }
        int effectiveCastTime = getEffectiveCastTime(spellLevel, serverPlayer);
        data.initiateCast(this, spellLevel, effectiveCastTime, castSource, castingEquipmentSlot);
        data.setCastTriggersCooldown(triggerCooldown);
        onServerPreCast(level, spellLevel, serverPlayer, data);
        if (getCastType() == CastType.INSTANT || effectiveCastTime <= 0) {
            io.redspace.ironsspellbooks.capabilities.magic.MagicManager.finishCast(serverPlayer, data, false);
        }
        return true;
    }

    /**
     * The cast takes effect for a player: the loader hears of it (SpellOnCastEvent), the spell acts, and
     * the cooldown starts; a spell cast inside its recast window uses one recast instead, its cooldown
     * starting when the window closes.
     */
    public void castSpell(Level level, int spellLevel, net.minecraft.server.level.ServerPlayer serverPlayer, CastSource castSource, boolean triggerCooldown) {
        MagicData data = MagicData.getPlayerMagicData(serverPlayer);
        io.redspace.ironsspellbooks.capabilities.magic.MagicManager.castHooks().forEach(hook -> hook.onCast(serverPlayer, this, spellLevel, castSource));
        boolean recast = data.getPlayerRecasts().hasRecastForSpell(getSpellId());
        onCast(level, spellLevel, serverPlayer, castSource, data);
        if (data.getPlayerRecasts().hasRecastForSpell(getSpellId())) {
            data.getPlayerRecasts().decrementRecastCount(getSpellId());
        } else if (triggerCooldown && !recast) {
            io.redspace.ironsspellbooks.capabilities.magic.MagicManager.addCooldown(serverPlayer, this, castSource);
        }
    }

    /** The cast starts: its mana is spent (its sound and particles are the engine's). */
    public void onServerPreCast(Level level, int spellLevel, LivingEntity caster, MagicData data) {
        // a player's cast spends mana from a spellbook or sword, and none for a recast
        if (!(caster instanceof net.minecraft.world.entity.player.Player)
                || data.getCastSource().consumesMana() && !data.getPlayerRecasts().hasRecastForSpell(getSpellId())) {
            data.addMana(-getManaCost(spellLevel));
        }
    }

    /** A tick of the cast (its particles are the engine's). */
    public void onServerCastTick(Level level, int spellLevel, LivingEntity caster, MagicData data) {
    }

    /** The spell takes effect. */
    public void onCast(Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData data) {
        if (effect != null) {
            effect.apply(this, spellLevel, caster, data);
        }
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

    /** The lowest level the spell has at a rarity: the levels spread evenly from its min rarity up to its max level. */
    public int getMinLevelForRarity(SpellRarity rarity) {
        int minRarity = getMinRarity();
        int steps = SpellRarity.LEGENDARY.getValue() - minRarity;
        if (rarity.getValue() <= minRarity || steps <= 0) {
            return getMinLevel();
        }
        return Math.max(getMinLevel(), Math.round((float) (rarity.getValue() - minRarity) / steps * getMaxLevel()));
    }

    public io.redspace.ironsspellbooks.api.util.AnimationHolder getCastStartAnimation() {
        return io.redspace.ironsspellbooks.api.util.AnimationHolder.none();
    }

    public io.redspace.ironsspellbooks.api.util.AnimationHolder getCastFinishAnimation() {
        return io.redspace.ironsspellbooks.api.util.AnimationHolder.none();
    }

    public java.util.Optional<net.minecraft.sounds.SoundEvent> getCastStartSound() {
        return java.util.Optional.empty();
    }

    public java.util.Optional<net.minecraft.sounds.SoundEvent> getCastFinishSound() {
        return java.util.Optional.empty();
    }

    /** The cast as the client sees it (its effects are drawn there). */
    public void onClientCast(Level level, int spellLevel, LivingEntity caster, ICastData castData) {
    }
}
