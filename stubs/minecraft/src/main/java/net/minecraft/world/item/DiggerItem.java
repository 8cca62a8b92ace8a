// Stand-in for Minecraft's DiggerItem: a tool that mines the blocks of a tag at its tier's speed
// (its TOOL component, as in 1.21).
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;

public class DiggerItem extends TieredItem {
    /** 1.20's attack damage (with the tier's bonus) and speed in the main hand; NaN when not given. */
    private float attackDamage = Float.NaN;
    private float attackSpeed;

    public DiggerItem(Tier tier, TagKey<Block> blocks, Item.Properties properties) {
        super(tier, properties.component(DataComponents.TOOL, new Tool(List.of(Tool.Rule.minesAndDrops(blocks, tier.getSpeed())), 1.0F, 1)));
    }

    /** 1.20's form: as AxeItem's, an item given no durability takes its tier's uses. */
    public DiggerItem(float attackDamage, float attackSpeed, Tier tier, TagKey<Block> blocks, Item.Properties properties) {
        this(tier, blocks, properties.maxDamage == 0 ? properties.durability(tier.getUses()) : properties);
        this.attackDamage = attackDamage + tier.getAttackDamageBonus();
        this.attackSpeed = attackSpeed;
    }

    @Override
    public com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier> getAttributeModifiers(
            net.minecraft.world.entity.EquipmentSlot slot, ItemStack stack) {
        if (slot != net.minecraft.world.entity.EquipmentSlot.MAINHAND || Float.isNaN(attackDamage)) {
            return super.getAttributeModifiers(slot, stack);
        }
        return com.google.common.collect.ImmutableMultimap.of(
            net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, new net.minecraft.world.entity.ai.attributes.AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Tool modifier", attackDamage, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION),
            net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED, new net.minecraft.world.entity.ai.attributes.AttributeModifier(BASE_ATTACK_SPEED_UUID, "Tool modifier", attackSpeed, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
    }
}
