/*
 * A greatsword with netherite-tier stats that never loses durability and infects struck targets
 * with a thorn effect for 240 ticks. Right-clicking with the main hand when it is off cooldown
 * uses one of two abilities, both on the server. A plain click fires a sword wave with 18 range
 * and 32 damage and sets a 40-tick cooldown. A sneaking click casts a sword array on the ground
 * the player looks at, with radius 5 and damage 40, and sets a 120-tick cooldown. Both abilities
 * go through OathGreatswordItem's cooldown helper.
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class TwistedGreatswordItem extends SwordItem
{
    public TwistedGreatswordItem()
    {
        // 23 is added to the tier's attack bonus, and -2.2 attack speed makes swings faster than
        // the usual sword value of -2.4. The stack holds one item and resists fire.
        super(Tiers.NETHERITE,23,-2.2F,new Item.Properties().m_41487_(1).m_41486_()
                .m_41497_(Rarity.EPIC));
    }

    @Override public boolean isDamageable(ItemStack stack)
    {
        return false;
    }

    @Override public boolean m_41465_()
    {
        return false;
    }

    @Override public boolean m_142522_(ItemStack stack)
    {
        return false;
    }

    @Override public void setDamage(ItemStack stack,int damage)
    {
        // Any damage written to the stack is stored as 0, so durability never drops.
        super.setDamage(stack,0);
    }

    @Override public boolean m_6813_(ItemStack stack,Level level,BlockState state,BlockPos pos,
                                     LivingEntity miner)
    {
        // Mining with it costs nothing, since durability never changes.
        return true;
    }

    @Override public boolean m_7579_(ItemStack stack,LivingEntity victim,LivingEntity attacker)
    {
        if(!attacker.m_9236_().f_46443_) ThornEffect.infect(victim,attacker,240);
        return true;
    }

    @Override public void m_7373_(ItemStack stack,Level level,List<Component>lines,TooltipFlag flag)
    {
        lines.add(ModText.component("扭曲之花遗下的裂刃 · 无限耐久"));
        lines.add(ModText.component("右键：裂空剑气，射程 18 格，伤害 32，冷却 2 秒"));
        lines.add(ModText.component("下蹲右键：瞄准地面降下剑阵，半径 5 格，伤害 40，冷却 6 秒"));
        lines.add(ModText.component("剑阵预警 1 秒后升起；两种技能与旧大剑共用冷却"));
    }

    @Override public InteractionResultHolder<ItemStack>m_7203_(Level level,Player player,
                                                                    InteractionHand hand)
    {
        ItemStack stack=player.m_21120_(hand);
        // The off hand or an active cooldown passes without acting.
        if(hand!=InteractionHand.MAIN_HAND||player.m_36335_().m_41519_(this))
            return InteractionResultHolder.m_19100_(stack);
        if(level instanceof ServerLevel server)
        {
            if(player.m_6144_())
            {
                Vec3 origin=player.m_146892_();
                // A ray from the eyes 24 blocks along the look direction stops at block collision
                // shapes and ignores fluids.
                BlockHitResult hit=server.m_45547_(new ClipContext(origin,
                        origin.m_82549_(player.m_20154_().m_82490_(24D)),
                        ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,player));
                // Only the top face of a block counts, so aiming at a wall, at air or beyond 24
                // blocks shows a hint and sets no cooldown.
                if(hit.m_6662_()!=HitResult.Type.BLOCK||hit.m_82434_()!=Direction.UP)
                {
                    player.m_5661_(ModText.component("请瞄准 24 格内的地面，让裂刃有处生根。"),
                            true);
                    return InteractionResultHolder.m_19100_(stack);
                }
                // The centre sits 0.02 above the hit surface; 120 ticks is the 6-second cooldown
                // named in the tooltip.
                SwordArray.cast(player,hit.m_82450_().m_82520_(0D,.02D,0D),5D,40F,true);
                OathGreatswordItem.cooldown(player,120);
                server.m_5594_(null,player.m_20183_(),SoundEvents.f_11862_,
                        player.m_5720_(),1F,.65F);
            }
            else
            {
                OathGreatswordItem.wave(server,player,18D,32F,true);
                // 40 ticks gives the 2-second cooldown named in the tooltip.
                OathGreatswordItem.cooldown(player,40);
            }
        }
        // This reports success on the client and consume on the server.
        return InteractionResultHolder.m_19092_(stack,level.m_5776_());
    }
}
