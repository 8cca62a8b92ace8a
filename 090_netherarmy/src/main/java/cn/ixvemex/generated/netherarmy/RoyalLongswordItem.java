/*
 * Builds the royal longsword as a sword whose attack attributes come from its own tier. RoyalTier
 * returns fixed numbers and takes the nether crystal ingot as its repair material.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

/** The immortal warrior's royal longsword. */
public final class RoyalLongswordItem extends SwordItem {
    public RoyalLongswordItem(RoyalTier tier, Properties properties) {
        // Attack damage is the player's base 1, plus 3, plus the tier bonus of 4, for a total of
        // 8; attack speed is the base 4 minus 2.4, which gives 1.6 swings per second.
        super(tier, properties.attributes(SwordItem.createAttributes(tier, 3, -2.4F)));
    }

    /** The sword's tier: the code gives no numbers, so it takes netherite's. */
    public static final class RoyalTier implements Tier {
        @Override
        public int getUses() {
            // Durability: the sword breaks after 2031 uses.
            return 2031;
        }

        @Override
        public float getSpeed() {
            return 9.0F;
        }

        @Override
        public float getAttackDamageBonus() {
            // This bonus is added to the 3 passed to createAttributes in the constructor.
            return 4.0F;
        }

        @Override
        public TagKey<Block> getIncorrectBlocksForDrops() {
            // Blocks in this tag give no drops when they are mined with the sword.
            return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
        }

        @Override
        public int getEnchantmentValue() {
            return 15;
        }

        @Override
        public Ingredient getRepairIngredient() {
            // The supplier is resolved on each call, so this must only run after the ingot has
            // been registered.
            return Ingredient.of(GeneratedMod.NETHER_CRYSTAL_INGOT.get());
        }
    }
}
