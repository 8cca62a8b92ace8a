/*
 * A glow ink that keeps the vanilla glow-ink sign behaviour inherited from GlowInkSacItem. When
 * applying it to a sign succeeds, it also sprays four colours of dust particles above the sign.
 * The parent method decides whether it succeeded, and particles are sent only from the server
 * level, which broadcasts them to nearby clients.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.GlowInkSacItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class GlowInkItem extends GlowInkSacItem {

    /**
     * Each option pairs an RGB colour, with components from 0 to 1, with a dust particle scale.
     * They are built once and reused for every sign.
     */
    private static final DustParticleOptions CYAN = new DustParticleOptions(new Vector3f(0.08F, 0.78F, 0.95F), 0.8F);
    private static final DustParticleOptions BRIGHT_BLUE = new DustParticleOptions(new Vector3f(0.18F, 0.42F, 1.0F), 0.7F);
    private static final DustParticleOptions DEEP_BLUE = new DustParticleOptions(new Vector3f(0.03F, 0.10F, 0.38F), 0.85F);
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 0.55F);

    public GlowInkItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean tryApplyToSign(Level level, SignBlockEntity blockEntity, boolean front, Player player) {
        // The parent applies the glow and reports whether it took effect. A false result skips the
        // particles and is passed back unchanged.
        boolean worked = super.tryApplyToSign(level, blockEntity, front, player);
        // Particle burst above the sign, server side only
        if (worked && level instanceof ServerLevel serverLevel) {
            // The sign block's centre is raised by 0.35. For example, a sign at 10,64,-3 gives
            // 10.5,64.85,-2.5.
            Vec3 center = blockEntity.getBlockPos().getCenter().add(0.0, 0.35, 0.0);
            // The arguments after the position are count, x/y/z spread and speed. Counts and
            // spreads shrink from cyan to white, for 14 particles in all.
            serverLevel.sendParticles(CYAN, center.x, center.y, center.z, 5, 0.28, 0.18, 0.28, 0.015);
            serverLevel.sendParticles(BRIGHT_BLUE, center.x, center.y, center.z, 4, 0.24, 0.16, 0.24, 0.010);
            serverLevel.sendParticles(DEEP_BLUE, center.x, center.y, center.z, 3, 0.22, 0.14, 0.22, 0.008);
            serverLevel.sendParticles(WHITE, center.x, center.y, center.z, 2, 0.18, 0.12, 0.18, 0.006);
        }
        return worked;
    }
}
