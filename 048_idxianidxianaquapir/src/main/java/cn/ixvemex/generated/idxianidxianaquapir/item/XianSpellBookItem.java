/*
 * Defines a legendary unique spell book preloaded with IMMORTAL_PRESENCE at level 5. Its attribute
 * bonuses are built by createAttributes. The constructor passes the parent class that spell, a
 * count of TOTAL_SLOTS - 1 = 14, and a factory for the modifier map. put gives each modifier an id
 * derived from its name.
 */
package cn.ixvemex.generated.idxianidxianaquapir.item;

import cn.ixvemex.generated.idxianidxianaquapir.registry.XianAttributes;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSpells;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellDataRegistryHolder;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.item.UniqueSpellBook;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.RegistryObject;

/**
 * 仙修法书：传奇稀有度，预置 5 级 IMMORTAL_PRESENCE。
 * <p>提供法力上限 +1000、法术强度 +0.5、{@link XianAttributes#XIAN_SPELL_POWER 仙修强度} +0.5
 * 与冷却缩减 +0.2。
 */
public final class XianSpellBookItem extends UniqueSpellBook {

    private static final int TOTAL_SLOTS = 15;

    public XianSpellBookItem() {
        super(SpellRarity.LEGENDARY,
                new SpellDataRegistryHolder[]{new SpellDataRegistryHolder(immortalPresence(), 5)},
                TOTAL_SLOTS - 1,
                XianSpellBookItem::createAttributes);
    }

    @SuppressWarnings("unchecked")
    private static RegistryObject<AbstractSpell> immortalPresence() {
        // Java generics are invariant, so the cast goes through RegistryObject<?> to treat the
        // registry object as RegistryObject<AbstractSpell>. That cast is unchecked, which is why
        // the method suppresses the warning.
        return (RegistryObject<AbstractSpell>) (RegistryObject<?>) XianSpells.IMMORTAL_PRESENCE;
    }

    private static Multimap<Attribute, AttributeModifier> createAttributes() {
        Multimap<Attribute, AttributeModifier> attributes = HashMultimap.create();
        put(attributes, AttributeRegistry.MAX_MANA.get(), "max_mana", 1000.0D,
                AttributeModifier.Operation.ADDITION);
        put(attributes, AttributeRegistry.SPELL_POWER.get(), "spell_power", 0.5D,
                AttributeModifier.Operation.ADDITION);
        put(attributes, XianAttributes.XIAN_SPELL_POWER.get(), "xian_spell_power", 0.5D,
                AttributeModifier.Operation.ADDITION);
        put(attributes, AttributeRegistry.COOLDOWN_REDUCTION.get(), "cooldown_reduction", 0.2D,
                AttributeModifier.Operation.ADDITION);
        return attributes;
    }

    private static void put(Multimap<Attribute, AttributeModifier> attributes, Attribute attribute,
                            String name, double amount, AttributeModifier.Operation operation) {
        // A name-based UUID is the same on every run for the same input, so each modifier keeps a
        // stable id, and the four distinct names give four distinct ids. For example, max_mana
        // always comes from the string immortal_arts:xian_spell_book:max_mana.
        UUID id = UUID.nameUUIDFromBytes(("immortal_arts:xian_spell_book:" + name)
                .getBytes(StandardCharsets.UTF_8));
        attributes.put(attribute, new AttributeModifier(id,
                "immortal_arts:xian_spell_book_" + name, amount, operation));
    }
}
