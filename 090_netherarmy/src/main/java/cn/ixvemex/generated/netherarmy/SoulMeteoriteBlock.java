package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** The soul meteorite block: living entities standing on it get Vulnerability ({@link SoulMeteoriteContactHandler}). */
public final class SoulMeteoriteBlock extends Block {
    /** The contact length is not in the code: the bow's and hammer's 200 ticks. */
    private static final int CONTACT_VULNERABILITY_TICKS = 200;

    public SoulMeteoriteBlock(Properties properties) {
        super(properties);
    }

    public static void applyContactVulnerability(Level level, LivingEntity entity) {
        // The effect is applied only on the server.
        if (level.isClientSide()) return;
        // Every call applies 200 ticks of Vulnerability through VulnerabilityMobEffect.
        VulnerabilityMobEffect.apply(entity, CONTACT_VULNERABILITY_TICKS);
    }
}
