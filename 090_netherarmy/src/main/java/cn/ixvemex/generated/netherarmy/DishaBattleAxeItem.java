package cn.ixvemex.generated.netherarmy;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/** The disha battle axe; its damage, speed and reach come from the attributes set at registration. */
public final class DishaBattleAxeItem extends AxeItem {
    /**
     * Accepts only DishaTier, not any Tier, so this axe cannot be built on another tier by
     * mistake.
     */
    public DishaBattleAxeItem(DishaTier tier, Properties properties) {
        super(tier, properties);
    }

    /** The axe's tier: the code gives no numbers, so it takes netherite's uses, speed and enchantability. */
    public static final class DishaTier implements Tier {
        @Override
        public int getUses() {
            return 2031;
        }

        @Override
        public float getSpeed() {
            return 9.0F;
        }

        @Override
        public float getAttackDamageBonus() {
            // No bonus from the tier, so the axe's damage comes only from the attributes set at
            // registration.
            return 0.0F;
        }

        @Override
        public TagKey<Block> getIncorrectBlocksForDrops() {
            // Blocks in this tag drop nothing when mined with the axe. Netherite's tag lets it
            // harvest what a netherite tool can.
            return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
        }

        @Override
        public int getEnchantmentValue() {
            return 15;
        }

        @Override
        public Ingredient getRepairIngredient() {
            // The ingot is looked up on each call, so it must be registered before repair is
            // checked.
            return Ingredient.of(GeneratedMod.NETHER_CRYSTAL_INGOT.get());
        }
    }
}
