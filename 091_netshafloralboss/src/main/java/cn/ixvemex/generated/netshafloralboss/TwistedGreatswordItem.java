/*
 * A greatsword that never wears down and applies ThornEffect on hit. Its right-click uses helpers
 * from OathGreatswordItem and SwordArray on the server. A plain use fires a wave; sneaking drops a
 * sword array on a ground block in view. Both share one cooldown through
 * OathGreatswordItem.cooldown.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

public final class TwistedGreatswordItem extends SwordItem {
    /**
     * Netherite tier with attack modifier 23 and speed -2.2, in stacks of one.
     */
    public TwistedGreatswordItem() { super(Tiers.NETHERITE, 23, -2.2F, new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)); }
    /**
     * This and the next three overrides switch off wear in every path; setDamage always writes 0
     * whatever value is passed.
     */
    @Override public boolean isDamageable(ItemStack stack) { return false; }
    @Override public boolean m_41465_() { return false; }
    @Override public boolean m_142522_(ItemStack stack) { return false; }
    @Override public void setDamage(ItemStack stack, int damage) { super.setDamage(stack, 0); }
    /**
     * Returns true without touching the stack, so mining costs nothing.
     */
    @Override public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return true; }
    @Override public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!attacker.m_9236_().f_46443_) ThornEffect.infect(target, attacker, 240);
        return true;
    }
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip numbers match the code: 40 ticks is 2 seconds, 120 ticks is 6 seconds, with
        // range 18, damage 32, radius 5 and damage 40.
        tooltip.add(Component.m_237113_("扭曲之花遗下的裂刃 · 无限耐久"));
        tooltip.add(Component.m_237113_("右键：裂空剑气，射程 18 格，伤害 32，冷却 2 秒"));
        tooltip.add(Component.m_237113_("下蹲右键：瞄准地面降下剑阵，半径 5 格，伤害 40，冷却 6 秒"));
        tooltip.add(Component.m_237113_("剑阵预警 1 秒后升起；两种技能与旧大剑共用冷却"));
    }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Off-hand use, or any use during the shared cooldown, returns the stack unchanged.
        if (hand != InteractionHand.MAIN_HAND || player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);
        if (level instanceof ServerLevel server) {
            if (player.m_6144_()) {
                var eye = player.m_146892_();
                // Casts up to 24 blocks along the look direction against block colliders and
                // ignores fluids.
                var result = server.m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(24)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                // Only the top face of a block is accepted; otherwise a message is shown and no
                // cooldown starts.
                if (result.m_6662_() != HitResult.Type.BLOCK || result.m_82434_() != Direction.UP) { player.m_5661_(Component.m_237113_("请瞄准 24 格内的地面，让裂刃有处生根。"), true); return InteractionResultHolder.m_19100_(stack); }
                // The array point sits 0.02 above the surface.
                SwordArray.cast(player, result.m_82450_().m_82520_(0, .02, 0), 5, 40, true); OathGreatswordItem.cooldown(player, 120);
                server.m_5594_(null, player.m_20183_(), SoundEvents.f_11862_, player.m_5720_(), 1F, .65F);
            } else {
                OathGreatswordItem.wave(server, player, 18, 32, true); OathGreatswordItem.cooldown(player, 40);
            }
        }
        // The client also reaches this return, while the skills themselves run only in the
        // ServerLevel branch.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
