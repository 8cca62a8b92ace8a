/*
 * A frame block that sends a player through RealmTravel.enter for its route when right-clicked
 * inside a complete hollow frame of the same block. A realm key in either hand is needed, except
 * when the player is already in the dimension that route leads to. The route also picks the first
 * Properties value and the ambient particle type.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class RealmGateBlock extends Block {
    /**
     * In the click handler 0 selects BATTLE, 1 FOREST and any other value BOSS; only 2 gets -1.0f
     * as the first m_60913_ argument.
     */
    public final int route;

    public RealmGateBlock(int route) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_220863_)
                .m_60913_(route == 2 ? -1.0f : 5.0f, 3_600_000.0f)
                .m_60953_(s -> 7)
                .m_60955_());
        this.route = route;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // When level.f_46443_ is set, it reports SUCCESS without any check or travel.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer p) {
            // Standing in the route's own dimension counts as a return trip, which skips the key
            // check.
            boolean returning = level.m_46472_().equals(
                    route == 0 ? RealmTravel.BATTLE : route == 1 ? RealmTravel.FOREST : RealmTravel.BOSS);
            if (!returning && !player.m_21205_().m_150930_(WarContent.REALM_KEY.get())
                    && !player.m_21206_().m_150930_(WarContent.REALM_KEY.get())) {
                p.m_5661_(ModText.component("需要界门钥：可以在主世界的战争或森林遗迹宝箱中找到。"), true);
                return InteractionResult.CONSUME;
            }
            if (!complete(level, pos)) {
                p.m_5661_(ModText.component("门框尚未完整：请搭成外宽 5 格、外高 6 格的空心框。"), true);
                return InteractionResult.CONSUME;
            }
            RealmTravel.enter(p, route);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    // Looks for a hollow 5x6 frame of this block containing the clicked position, along either horizontal axis.
    private boolean complete(Level level, BlockPos clicked) {
        for (boolean xAxis : new boolean[] { true, false }) {
            for (int dx = 0; dx < 5; ++dx) {
                for (int dy = 0; dy < 6; ++dy) {
                    BlockPos base = clicked.m_7918_(xAxis ? -dx : 0, -dy, xAxis ? 0 : -dx);
                    boolean valid = true;
                    for (int x = 0; x < 5 && valid; ++x) {
                        for (int y = 0; y < 6; ++y) {
                            BlockPos q = base.m_7918_(xAxis ? x : 0, y, xAxis ? 0 : x);
                            if (x == 0 || x == 4 || y == 0 || y == 5) {
                                // break leaves only the y loop; the x loop stops through its valid
                                // condition.
                                if (!level.m_8055_(q).m_60713_(this)) { valid = false; break; }
                            } else if (!level.m_8055_(q).m_60812_(level, q).m_83281_()) {
                                valid = false;
                                break;
                            }
                        }
                    }
                    if (valid) return true;
                }
            }
        }
        return false;
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Emits at most one particle per call, when m_188503_(3) returns 0, one unit above the
        // block's y with random fractions added to x and z.
        if (random.m_188503_(3) == 0) {
            level.m_7106_(route == 1 ? ParticleTypes.f_123748_ : ParticleTypes.f_123809_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 1,
                    pos.m_123343_() + random.m_188500_(), 0.0, 0.05, 0.0);
        }
    }
}
