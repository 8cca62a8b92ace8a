// Stand-in for Iron's Spellbooks' MagicData: a caster's mana and the cast it is making (the spell,
// its level, the ticks left, where it comes from, and the data the cast carries). Each living entity
// has one, kept while it lives.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ICastData;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = new WeakHashMap<>();
    private float mana;
    private String castingSpellId = "";
    private int castingSpellLevel;
    private int castDurationRemaining;
    private CastSource castSource = CastSource.NONE;
    private String castingEquipmentSlot = "";
    private ICastData additionalCastData;
    private boolean castTriggersCooldown = true;
    private final boolean isMob;
    private net.minecraft.server.level.ServerPlayer serverPlayer;
    private io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts playerRecasts;
    private final io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns playerCooldowns = new io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns();

    public MagicData() {
        this(false);
    }

    /** A caster's magic data; a mob's keeps no recasts. */
    public MagicData(boolean isMob) {
        this.isMob = isMob;
    }

    /** What hears of a change of a caster's mana, and may change the new amount (the loader's form, through ServiceLoader). */
    public interface ManaListener {
        /** The mana the caster ends up with, or null to leave it as it was. */
        Float change(LivingEntity entity, MagicData data, float oldMana, float newMana);
    }

    private static final java.util.List<ManaListener> MANA_LISTENERS = java.util.ServiceLoader.load(ManaListener.class, MagicData.class.getClassLoader())
        .stream().map(java.util.ServiceLoader.Provider::get).toList();
    private LivingEntity entity;

    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, e -> {
            MagicData data = new MagicData(!(e instanceof net.minecraft.world.entity.player.Player));
            data.entity = e;
            data.serverPlayer = e instanceof net.minecraft.server.level.ServerPlayer player ? player : null;
            return data;
        });
    }

    /** Sets the mana; the loader hears of it first (NeoForge's ChangeManaEvent, for players) and may change or cancel it. */
    public void setMana(float mana) {
        Float changed = mana;
        for (ManaListener listener : MANA_LISTENERS) {
            changed = changed == null ? null : listener.change(entity, this, this.mana, changed);
        }
        if (changed != null) {
            this.mana = changed;
        }
    }

    public float getMana() {
        return mana;
    }

    public void addMana(float amount) {
        mana = Math.max(0.0F, mana + amount);
    }

    public boolean isCasting() {
        return !castingSpellId.isEmpty();
    }

    /** Starts a cast of the spell at the level, lasting that many ticks. */
    public void initiateCast(AbstractSpell spell, int spellLevel, int castDuration, CastSource source, String equipmentSlot) {
        castingSpellId = spell.getSpellId();
        castingSpellLevel = spellLevel;
        castDurationRemaining = castDuration;
        castSource = source;
        castingEquipmentSlot = equipmentSlot;
    }

    public String getCastingSpellId() {
        return castingSpellId;
    }

    public int getCastingSpellLevel() {
        return castingSpellLevel;
    }

    public CastSource getCastSource() {
        return castSource;
    }

    /** A tick of the cast goes by. */
    public void handleCastDuration() {
        castDurationRemaining--;
    }

    public int getCastDurationRemaining() {
        return castDurationRemaining;
    }

    /** Ends the cast: no spell, nothing left, no cast data. */
    public void resetCastingState() {
        castingSpellId = "";
        castingSpellLevel = 0;
        castDurationRemaining = 0;
        castSource = CastSource.NONE;
        castingEquipmentSlot = "";
        if (additionalCastData != null) {
            additionalCastData.reset();
            additionalCastData = null;
        }
    }

    public ICastData getAdditionalCastData() {
        return additionalCastData;
    }

    public void setAdditionalCastData(ICastData data) {
        additionalCastData = data;
    }

    /** The data the cast carries is dropped. */
    public void resetAdditionalCastData() {
        if (additionalCastData != null) {
            additionalCastData.reset();
            additionalCastData = null;
        }
    }

    /** The spell being cast, at its level. */
    public io.redspace.ironsspellbooks.api.spells.SpellData getCastingSpell() {
        return new io.redspace.ironsspellbooks.api.spells.SpellData(io.redspace.ironsspellbooks.api.registry.SpellRegistry.getSpell(castingSpellId), castingSpellLevel);
    }

    public String getCastingEquipmentSlot() {
        return castingEquipmentSlot;
    }

    /** Whether the running cast starts the spell's cooldown when it is cast. */
    public boolean castTriggersCooldown() {
        return castTriggersCooldown;
    }

    public void setCastTriggersCooldown(boolean castTriggersCooldown) {
        this.castTriggersCooldown = castTriggersCooldown;
    }

    public io.redspace.ironsspellbooks.capabilities.magic.PlayerCooldowns getPlayerCooldowns() {
        return playerCooldowns;
    }

    public io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts getPlayerRecasts() {
        if (playerRecasts == null) {
            playerRecasts = new io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts(serverPlayer);
        }
        return playerRecasts;
    }
}
