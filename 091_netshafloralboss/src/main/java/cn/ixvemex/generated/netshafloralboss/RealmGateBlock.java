/*
 * A gate block for one route: 0 leads to battle, 1 to forest, and any other value to the boss
 * realm. When the clicked block sits in a complete hollow 5×6 frame of the same block, the player
 * is passed to RealmTravel.enter. A player already in the route's dimension needs no key.
 * Elsewhere, the realm key must be held in either hand, and it is not consumed. Route 2 has a
 * hardness of -1 and the other routes 5; all share a blast resistance of 3,600,000.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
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
     * Chooses the destination and return dimension for use, and the particle type in the ambient
     * effect.
     */
    public final int route;
    public RealmGateBlock(int route) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_220863_)
                .m_60913_(route == 2 ? -1F : 5F, 3_600_000F).m_60953_(s -> 7).m_60955_());
        this.route = route;
    }
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                                Player player, InteractionHand hand, BlockHitResult hit) {
        // On the client this returns success without acting; key, frame and travel are handled
        // only on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResult.PASS;
        // For example, using a route 1 block while already in FOREST counts as returning, so no
        // key is needed.
        boolean returning = level.m_46472_().equals(route == 0 ? RealmTravel.BATTLE
                : route == 1 ? RealmTravel.FOREST : RealmTravel.BOSS);
        // Either hand counts, and the key is never removed from the player.
        boolean key = player.m_21205_().m_150930_(WarContent.REALM_KEY.get())
                || player.m_21206_().m_150930_(WarContent.REALM_KEY.get());
        if (!returning && !key) {
            serverPlayer.m_5661_(Component.m_237113_("需要界门钥：可以在主世界的战争或森林遗迹宝箱中找到。"), true);
            return InteractionResult.CONSUME;
        }
        if (!complete(level, pos)) {
            serverPlayer.m_5661_(Component.m_237113_("门框尚未完整：请搭成外宽 5 格、外高 6 格的空心框。"), true);
            return InteractionResult.CONSUME;
        }
        RealmTravel.enter(serverPlayer, route);
        return InteractionResult.CONSUME;
    }
    // Looks for a 5x6 frame of this block with an empty interior, along either horizontal axis, containing the clicked block
    private boolean complete(Level level, BlockPos clicked) {
        // Two axes times 5 columns times 6 rows gives 60 candidate frames, each placing the
        // clicked block at a different frame cell.
        for (boolean xAxis : new boolean[]{true, false})
            for (int left = 0; left < 5; left++)
                for (int bottom = 0; bottom < 6; bottom++) {
                    // start is the frame's bottom-left cell. For a block clicked at the bottom
                    // middle of an X-axis frame, left 2 and bottom 0 put start two blocks toward
                    // negative X.
                    BlockPos start = clicked.m_7918_(xAxis ? -left : 0, -bottom, xAxis ? 0 : -left);
                    boolean ok = true;
                    for (int x = 0; x < 5 && ok; x++)
                        for (int y = 0; y < 6; y++) {
                            BlockPos p = start.m_7918_(xAxis ? x : 0, y, xAxis ? 0 : x);
                            // Corners count as edge cells; the interior is 3 wide by 4 high, which
                            // is 12 cells.
                            boolean edge = x == 0 || x == 4 || y == 0 || y == 5;
                            // Edge cells must be this same block. Interior cells only need an
                            // empty collision shape, so air or any block without collision passes.
                            if (edge ? !level.m_8055_(p).m_60713_(this)
                                    : !level.m_8055_(p).m_60812_(level, p).m_83281_()) {
                                ok = false;
                                // The break leaves only the row loop; the "&& ok" condition stops
                                // the column loop.
                                break;
                            }
                        }
                    if (ok) return true;
                }
        return false;
    }
    @Override public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // On one call in three, a particle spawns at a random spot on the block's top face and
        // drifts upward at 0.05.
        if (random.m_188503_(3) == 0) level.m_7106_(route == 1 ? ParticleTypes.f_123748_
                : ParticleTypes.f_123809_, pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 1,
                pos.m_123343_() + random.m_188500_(), 0, 0.05, 0);
    }
}
