package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.world.level.block.Block;

/**
 * The sigil's old wall decoration: a plain block kept so old worlds still load it; nothing places
 * it any more.
 */
public class PrismaticSigilBlock extends Block {
    /**
     * No overrides: it acts as a plain Block.
     */
    public PrismaticSigilBlock(Properties properties) { super(properties); }
}
