package cn.ixvemex.generated.minecraft1211n422a;

import java.util.Locale;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;

/**
 * The elements a mob profile can resist: the eleven spell elements plus arcane, in ElementType
 * order. Ids are the profile keys and the spell damage ids.
 */
public enum CombatElement {
    /**
     * Keep this in ElementType order, as the enum's own comment states.
     */
    FIRE(ElementType.FIRE), WATER(ElementType.WATER), ICE(ElementType.ICE),
    LIGHTNING(ElementType.LIGHTNING), WIND(ElementType.WIND), EARTH(ElementType.EARTH),
    NATURE(ElementType.NATURE), METAL(ElementType.METAL), LIGHT(ElementType.LIGHT),
    POISON(ElementType.POISON), SOUND(ElementType.SOUND), ARCANE(null);

    /** What a hit is besides its element: the profile's type resistances read these. */
    public enum Kind { PHYSICAL, EXPLOSION, MAGIC, OTHER }

    private final ElementType elementType;

    CombatElement(ElementType elementType) { this.elementType = elementType; }

    /**
     * Arcane has no ElementType, so its id is the literal "arcane".
     */
    public String id() { return elementType == null ? "arcane" : elementType.id(); }

    public String translationKey() { return "hud.dimensional_mana.appraisal.trait." + id(); }

    /** Null for arcane, which is no ElementType. */
    public ElementType elementType() { return elementType; }

    public static CombatElement byId(String id) {
        if (id == null) return null;
        // Locale.ROOT lets "FIRE" match "fire" in any default locale; a null or unknown id gives
        // null.
        String key = id.toLowerCase(Locale.ROOT);
        for (CombatElement element : values()) if (element.id().equals(key)) return element;
        return null;
    }

    /** The spell element the source carries, else vanilla fire, freezing and lightning; null when none. */
    public static CombatElement elementOf(DamageSource source) {
        if (source == null) return null;
        // A spell's own element wins; an unknown spell id returns null without consulting the
        // vanilla tags.
        String id = SpellDamage.elementIdOf(source);
        if (id != null) return byId(id);
        // Fire is tested before freezing, so a source carrying both tags counts as FIRE.
        if (source.is(DamageTypeTags.IS_FIRE)) return FIRE;
        if (source.is(DamageTypeTags.IS_FREEZING)) return ICE;
        if (source.is(DamageTypeTags.IS_LIGHTNING)) return LIGHTNING;
        return null;
    }

    public static Kind kindOf(DamageSource source) {
        if (source == null) return Kind.OTHER;
        // Explosion is tested first, so a spell or elemental explosion is EXPLOSION, not MAGIC.
        if (source.is(DamageTypeTags.IS_EXPLOSION)) return Kind.EXPLOSION;
        if (SpellDamage.isSpell(source) || elementOf(source) != null) return Kind.MAGIC;
        // A hit carried by an entity (a blow or a projectile) is physical.
        return source.getDirectEntity() != null ? Kind.PHYSICAL : Kind.OTHER;
    }
}
