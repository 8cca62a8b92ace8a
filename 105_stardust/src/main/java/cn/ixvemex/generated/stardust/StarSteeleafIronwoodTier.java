/*
 * Holds one shared ForgeTier that the star steeleaf ironwood shovel and sword pass to their
 * superclass constructors.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.ForgeTier;

/**
 * 星铁叶木工具材质：等级 3 / 512 耐久 / 8.0 挖掘速度 / 3.0 攻击加成 / 附魔 9，
 * 以星铁锭修复。
 */
public final class StarSteeleafIronwoodTier {
    private StarSteeleafIronwoodTier() {
    }

    /**
     * The repair ingredient is a supplier, so the ingot's RegistryObject is read only when repair
     * is checked, not at class load.
     */
    public static final Tier TIER = new ForgeTier(
            3, 512, 8.0F, 3.0F, 9, BlockTags.f_144284_,
            () -> Ingredient.m_43929_(new ItemLike[]{(ItemLike) StardustItems.STAR_IRON_INGOT.get()}));
}
