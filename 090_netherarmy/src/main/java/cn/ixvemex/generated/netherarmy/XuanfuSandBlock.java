package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/** Xuanfu sand: an unbreakable block; what its use does is not in the code, so it is a plain block. */
public final class XuanfuSandBlock extends Block {
    public XuanfuSandBlock(Properties properties) {
        super(properties);
    }

    /**
     * True if sugar is in either hand. The method is static, so no block instance is needed.
     */
    public static boolean isHoldingSugar(Player player) {
        return player.getMainHandItem().is(Items.SUGAR) || player.getOffhandItem().is(Items.SUGAR);
    }
}
