// Stand-in for Minecraft's AxeItem (1.20): a tool that mines axe blocks, with its attack damage (plus
// its tier's bonus) and speed as main-hand modifiers.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class AxeItem extends DiggerItem {
    private final float attackDamage;
    private final float attackSpeed;

    /** As 1.20's TieredItem, an item given no durability takes its tier's uses. */
    /** 1.21's form: the damage and speed come with the properties' attributes. */
    public AxeItem(Tier tier, Item.Properties properties) {
        // Damage here becomes the tier's bonus alone and speed zero; 1.21's axe takes both from
        // the properties' attributes.
        this(tier, 0.0F, 0.0F, properties);
    }

    public AxeItem(Tier tier, float attackDamage, float attackSpeed, Item.Properties properties) {
        super(tier, BlockTags.MINEABLE_WITH_AXE, properties.maxDamage == 0 ? properties.durability(tier.getUses()) : properties);
        this.attackDamage = attackDamage + tier.getAttackDamageBonus();
        this.attackSpeed = attackSpeed;
    }

    public float getAttackDamage() {
        return attackDamage;
    }

    public float getAttackSpeed() {
        return attackSpeed;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return slot != EquipmentSlot.MAINHAND ? super.getAttributeModifiers(slot, stack) : ImmutableMultimap.of(
            Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Tool modifier", attackDamage, AttributeModifier.Operation.ADDITION),
            Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_UUID, "Tool modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
    }
}
