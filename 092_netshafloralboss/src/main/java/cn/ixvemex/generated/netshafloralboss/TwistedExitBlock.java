/*
 * An unbreakable exit block that sends an eligible server player to the shared spawn point of the
 * server's overworld. Only players bound to the void ending, or players who completed the final
 * departure, can use it. The target chunk is loaded before its heightmap is read, so the landing
 * height is the first free block above the surface. Players who have not finished the departure
 * get a void exit flag set before the teleport, and each player receives a message matching their
 * state.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;

public final class TwistedExitBlock extends Block
{
    public TwistedExitBlock()
    {
        // Hardness -1 makes the block unbreakable by players, and the very large resistance makes
        // it survive explosions.
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50723_).m_60913_(-1F,3_600_000F).m_222994_());
    }

    @Override public InteractionResult m_6227_(BlockState state,Level level,BlockPos pos,
                                               Player player,InteractionHand hand,BlockHitResult hit)
    {
        // The client reports success without acting; all the work happens on the server.
        if(level.f_46443_) return InteractionResult.SUCCESS;
        if(!(player instanceof ServerPlayer serverPlayer)||
                !(VoidEnding.bound(serverPlayer)||FinalDeparture.done(serverPlayer)))
            return InteractionResult.PASS;
        ServerLevel target=serverPlayer.f_8924_.m_129783_();
        BlockPos shared=target.m_220360_();
        // Loads the spawn chunk so that the height lookup below reads real terrain.
        target.m_46865_(shared);
        int y=target.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,shared.m_123341_(),
                shared.m_123343_())+1;
        // Players who have not completed the departure still need the void to let them leave.
        if(!FinalDeparture.done(serverPlayer)) VoidEnding.allowExit(serverPlayer,true);
        // The player dismounts first, then teleports facing the same yaw with pitch 0, and fall
        // distance is reset so the drop does not hurt.
        serverPlayer.m_8127_();
        serverPlayer.m_8999_(target,shared.m_123341_()+.5D,y,shared.m_123343_()+.5D,
                serverPlayer.m_146908_(),0F);
        serverPlayer.m_183634_();
        serverPlayer.m_213846_(ModText.component(FinalDeparture.done(serverPlayer)
                ?"回程的缝隙仍在，但它再也不能束缚你。"
                :"扭曲方块撕开了回程的缝隙。记住：死亡仍会把你带回虚空。"));
        return InteractionResult.CONSUME;
    }
}
