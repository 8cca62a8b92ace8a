/*
 * Turns a use of this item on the top face of a block into a deployed sentry. The target point is
 * centred on the block above the clicked one. A box 0.9 wide and 1.9 tall must be free there, or
 * the player gets a red message and nothing is placed. On success it spawns the sentry with the
 * player's current stats, plays the deploy sound, sends a confirmation and takes one item unless
 * the player's f_35937_ ability flag is set.
 */
package cn.ixvemex.generated.swarmdrones.content;

import cn.ixvemex.generated.swarmdrones.entity.SentryGunEntity;
import cn.ixvemex.generated.swarmdrones.sentry.SentryActions;
import cn.ixvemex.generated.swarmdrones.sentry.SentryStats;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class SentryGunItem extends Item {

    /**
     * Half the footprint width. For a point at (10.5, 65, 5.5) the checked box spans x
     * 10.05–10.95, y 65–66.9 and z 5.05–5.95.
     */
    private static final double HALF_WIDTH = 0.45;
    private static final double HEIGHT = 1.9;

    public SentryGunItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        // Stats, messages and ownership all need a player, so a use without one does nothing.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // While f_46443_ is set the use reports SUCCESS without placing anything, and only later
        // checks cast to the server types.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        // Only a click on the top face places a sentry; the sides and bottom pass through to other
        // handlers.
        if (context.m_43719_() != Direction.UP) {
            return InteractionResult.PASS;
        }

        // The sentry stands on the floor of the block above the clicked one, centred in x and z
        // but not offset in y.
        BlockPos pos = context.m_8083_().m_7494_();
        Vec3 at = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        if (!canPlaceAt(serverLevel, at)) {
            serverPlayer.m_5661_(
                    Component.m_237115_("gui.swarm_drones.shop.sentry_no_room").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        // Stats are read once, when the sentry is placed, and handed to the new entity.
        SentryStats stats = SentryActions.stats(serverPlayer);
        SentryGunEntity.place(serverLevel, at, serverPlayer, stats);
        serverLevel.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModContent.SENTRY_DEPLOY.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        serverPlayer.m_5661_(
                Component.m_237115_("gui.swarm_drones.shop.sentry_placed").m_130940_(ChatFormatting.AQUA), true);

        // The stack shrinks only after a successful placement, so a failed room check never uses
        // up the item.
        if (!serverPlayer.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    /** Checks that the sentry's bounding box above the given point is free of collisions. */
    private static boolean canPlaceAt(ServerLevel level, Vec3 at) {
        AABB box = new AABB(at.f_82479_ - HALF_WIDTH, at.f_82480_, at.f_82481_ - HALF_WIDTH,
                at.f_82479_ + HALF_WIDTH, at.f_82480_ + HEIGHT, at.f_82481_ + HALF_WIDTH);

        return level.m_45772_(box);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        // Every stack gets the same single grey line, whatever the tooltip flag.
        tooltip.add(Component.m_237115_("item.swarm_drones.sentry_gun.tip")
                .m_130940_(ChatFormatting.GRAY));
    }
}
