// Stand-in for Minecraft's SoulFireBlock: the blue fire on soul soil and sand, hurting by 2.
package net.minecraft.world.level.block;

public class SoulFireBlock extends BaseFireBlock {
    public SoulFireBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected float fireDamage() {
        return 2.0F;
    }
}
