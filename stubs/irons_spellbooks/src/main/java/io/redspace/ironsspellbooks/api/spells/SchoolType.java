// Stand-in for Iron's Spellbooks' SchoolType: a school of magic, by its id (irons_spellbooks:fire); a
// mod's school also names its focus tag, display name, power and resistance attributes, cast sound
// and damage type, and is found by id in the school registry (SchoolRegistry).
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.util.LazyOptional;

public class SchoolType {
    private final ResourceLocation id;
    private final TagKey<Item> focus;
    private final Component displayName;
    private final LazyOptional<Attribute> powerAttribute;
    private final LazyOptional<Attribute> resistanceAttribute;
    private final LazyOptional<SoundEvent> defaultCastSound;
    private final ResourceKey<DamageType> damageType;

    public SchoolType(ResourceLocation id) {
        this(id, null, Component.literal(id.getPath()), LazyOptional.empty(), LazyOptional.empty(), LazyOptional.empty(), null);
    }

    public SchoolType(ResourceLocation id, TagKey<Item> focus, Component displayName, LazyOptional<Attribute> powerAttribute,
            LazyOptional<Attribute> resistanceAttribute, LazyOptional<SoundEvent> defaultCastSound, ResourceKey<DamageType> damageType) {
        this.id = id;
        this.focus = focus;
        this.displayName = displayName;
        this.powerAttribute = powerAttribute;
        this.resistanceAttribute = resistanceAttribute;
        this.defaultCastSound = defaultCastSound;
        this.damageType = damageType;
    }

    /** The registered school of that id, or null. */
    public static SchoolType byId(ResourceLocation id) {
        return id == null ? null : io.redspace.ironsspellbooks.api.registry.SchoolRegistry.getSchool(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public TagKey<Item> getFocus() {
        return focus;
    }

    public Component getDisplayName() {
        return displayName;
    }

    /** The attribute that scales this school's spells' power, or null. */
    public Attribute getPowerAttribute() {
        return powerAttribute.orElse(null);
    }

    public Attribute getResistanceAttribute() {
        return resistanceAttribute.orElse(null);
    }

    public SoundEvent getCastSound() {
        return defaultCastSound.orElse(null);
    }

    public ResourceKey<DamageType> getDamageType() {
        return damageType;
    }
}
