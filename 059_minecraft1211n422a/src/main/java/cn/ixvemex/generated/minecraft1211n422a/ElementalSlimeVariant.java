/*
 * Lists the twelve elemental slime variants. For each one it gives the element, damage element id,
 * basic spell and its damage, tint colour and icon item. Registry ids for the entity, spawn egg,
 * dust, crystal and fragments are built from the variant id by string concatenation, so renaming
 * an id changes every derived registry name. byId maps a stored id back to a variant.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum ElementalSlimeVariant {
    /**
     * MANA alone has a null ElementType, so the fragment id methods special-case it rather than
     * asking element. Its damage element id is arcane rather than its own id.
     */
    MANA("mana", null, "arcane", 16, SpellDefinition.ARCANE_RAY, 0xB96CFF, Items.AMETHYST_SHARD),
    FIRE("fire", ElementType.FIRE, "fire", 8, SpellDefinition.FIREBALL, 0xFF5A2E, Items.BLAZE_POWDER),
    WATER("water", ElementType.WATER, "water", 6, SpellDefinition.WATER_BOLT, 0x3C9DFF, Items.WATER_BUCKET),
    ICE("ice", ElementType.ICE, "ice", 7, SpellDefinition.ICE_SPIKE, 0xB9F3FF, Items.PACKED_ICE),
    LIGHTNING("lightning", ElementType.LIGHTNING, "lightning", 10, SpellDefinition.ELECTRIC_SHOCK, 0xFFE35A, Items.LIGHTNING_ROD),
    NATURE("nature", ElementType.NATURE, "nature", 6, SpellDefinition.THORNS, 0x58BE4B, Items.OAK_SAPLING),
    POISON("poison", ElementType.POISON, "poison", 4, SpellDefinition.POISON_BOLT, 0x8FCB3F, Items.SPIDER_EYE),
    METAL("metal", ElementType.METAL, "metal", 9, SpellDefinition.SHARP_EDGE, 0xC9D0D8, Items.IRON_INGOT),
    WIND("wind", ElementType.WIND, "wind", 5, SpellDefinition.WIND_BLADE, 0xB9FFE2, Items.WIND_CHARGE),
    EARTH("earth", ElementType.EARTH, "earth", 12, SpellDefinition.ROCKFALL, 0x9A704C, Items.DRIPSTONE_BLOCK),
    LIGHT("light", ElementType.LIGHT, "light", 7, SpellDefinition.LIGHT_BOLT, 0xFFF4A8, Items.GLOWSTONE_DUST),
    SOUND("sound", ElementType.SOUND, "sound", 6, SpellDefinition.SONIC_WAVE, 0xE89BFF, Items.NOTE_BLOCK);

    private final String id;
    private final ElementType element;
    private final String damageElementId;
    private final float basicSpellDamage;
    private final SpellDefinition basicSpell;
    /**
     * Packed 0xRRGGBB colour value.
     */
    private final int color;
    private final Item icon;

    ElementalSlimeVariant(String id, ElementType element, String damageElementId, float basicSpellDamage,
                          SpellDefinition basicSpell, int color, Item icon) {
        this.id = id;
        this.element = element;
        this.damageElementId = damageElementId;
        this.basicSpellDamage = basicSpellDamage;
        this.basicSpell = basicSpell;
        this.color = color;
        this.icon = icon;
    }

    public String id() { return id; }
    public ElementType element() { return element; }
    public String damageElementId() { return damageElementId; }
    public float basicSpellDamage() { return basicSpellDamage; }
    public SpellDefinition basicSpell() { return basicSpell; }
    public int color() { return color; }
    public Item icon() { return icon; }
    /**
     * For FIRE this gives fire_elemental_slime, which leads to fire_elemental_slime_spawn_egg and
     * fire_element_crystal_dust.
     */
    public String entityId() { return id + "_elemental_slime"; }
    public String spawnEggId() { return entityId() + "_spawn_egg"; }
    public String powderId() { return id + "_element_crystal_dust"; }
    /**
     * The crystal id is keyed by damageElementId, so MANA resolves through arcane.
     */
    public String crystalId() { return MagicEquipment.crystalId(damageElementId); }
    /**
     * Fragment ids come from the element with a grade prefix. MANA uses fixed arcane ids because
     * its element is null.
     */
    public String lesserFragmentId() { return this == MANA ? "lesser_arcane_fragment" : element.fragmentId("lesser"); }
    public String mediumFragmentId() { return this == MANA ? "medium_arcane_fragment" : element.fragmentId("medium"); }
    public String advancedFragmentId() { return this == MANA ? "advanced_arcane_fragment" : element.fragmentId("advanced"); }
    public String translationKey() { return "entity.dimensional_mana." + entityId(); }

    /**
     * A null or unknown id yields MANA.
     */
    public static ElementalSlimeVariant byId(String id) {
        if (id != null) for (var value : values()) if (value.id.equals(id)) return value;
        return MANA;
    }
}
