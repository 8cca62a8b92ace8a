/*
 * Sword item whose stats come from a private Tier plus fixed attribute values passed in the
 * constructor. The tier adds no damage of its own, so the whole damage bonus comes from the 29
 * given to createAttributes. usableBy only reports the RoyalEffects check for an attacker; nothing
 * in this class enforces it.
 */
package cn.ixvemex.generated.touhoumaidbell;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/** 王之剑：攻击伤害加成 29，攻速修正 -2.4，不可修复。 */
public class KingsSwordItem extends SwordItem {

    /** 王家材质：耐久 2048、附魔能力 20、无修复材料。 */
    private static final Tier ROYAL_TIER = new Tier() {
        @Override
        public int getUses() {
            return 2048;
        }

        @Override
        public float getSpeed() {
            return 1.0F;
        }

        @Override
        public float getAttackDamageBonus() {
            return 0.0F;
        }

        // Names a tag in the touhou_maid_bell namespace; blocks in that tag count as incorrect for
        // drops when mined with this sword.
        @Override
        public TagKey<Block> getIncorrectBlocksForDrops() {
            return TagKey.create(
                    Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath("touhou_maid_bell", "nothing_is_wrong"));
        }

        @Override
        public int getEnchantmentValue() {
            return 20;
        }

        @Override
        public Ingredient getRepairIngredient() {
            return Ingredient.EMPTY;
        }
    };

    public KingsSwordItem(Item.Properties properties) {
        // createAttributes adds damage plus tier bonus, 29 + 0 = 29, to the 1.0 base for 30 attack
        // damage; -2.4 on the 4.0 base speed leaves 1.6 attacks per second.
        super(ROYAL_TIER, properties.attributes(SwordItem.createAttributes(ROYAL_TIER, 29.0F, -2.4F)));
    }

    public static boolean isKingsSword(ItemStack stack) {
        return stack.getItem() instanceof KingsSwordItem;
    }

    /** 持 KingBlood 者可使用此剑。 */
    public static boolean usableBy(LivingEntity attacker) {
        return RoyalEffects.hasKingBlood(attacker);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.touhou_maid_bell.kings_sword.desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.touhou_maid_bell.kings_sword.desc2").withStyle(ChatFormatting.DARK_GRAY));
    }
}
