/*
 * A spawn item that places a Netsha boss in twisted mode where the player clicks. The boss is
 * created and marked for twisted spawning before it is positioned. Spawning succeeds only if the
 * boss's box lies inside the world border, collides with nothing and touches no liquid. Only after
 * it is added to the world does it get the stack's custom name and use up one item, except for
 * creative players.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class TwistedSpawnEggItem extends Item
{
    public TwistedSpawnEggItem()
    {
        super(new Item.Properties().m_41497_(net.minecraft.world.item.Rarity.EPIC));
    }

    @Override public InteractionResult m_6225_(net.minecraft.world.item.context.UseOnContext context)
    {
        if(!(context.m_43725_() instanceof ServerLevel level))
            return InteractionResult.SUCCESS;
        BlockPos pos=context.m_8083_();
        // Clicking a solid block spawns on the adjacent space on the clicked face; a block with no
        // collision shape, such as grass, is replaced in place.
        if(!level.m_8055_(pos).m_60812_(level,pos).m_83281_())
            pos=pos.m_121945_(context.m_43719_());
        NetshaEntity boss=(NetshaEntity)((EntityType<?>)GeneratedMod.NETSHA.get()).m_20615_(level);
        if(boss==null) return InteractionResult.FAIL;
        // Twisted preparation happens before the entity is positioned or added to the world.
        boss.prepareTwistedSpawn();
        boss.m_7678_(pos.m_123341_()+.5D,pos.m_123342_(),pos.m_123343_()+.5D,
                context.m_7074_(),0F);
        // All three checks use the boss's real bounding box, so the needed gap follows the
        // entity's own size.
        boolean clear=level.m_6857_().m_61935_(boss.m_20191_())&&
                level.m_45756_(boss,boss.m_20191_())&&!level.m_46855_(boss.m_20191_());
        if(!clear)
        {
            if(context.m_43723_()!=null)
                context.m_43723_().m_5661_(ModText.component("请在至少 2 格宽、3 格高的空地使用。"),true);
            return InteractionResult.FAIL;
        }
        // If the level refuses the entity, the item is neither named onto it nor used up.
        if(!level.m_7967_(boss)) return InteractionResult.FAIL;
        if(context.m_43722_().m_41788_()) boss.m_6593_(context.m_43722_().m_41786_());
        if(context.m_43723_()==null||!context.m_43723_().m_150110_().f_35937_)
            context.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }

    @Override public void m_7373_(ItemStack stack,Level level,List<Component>lines,TooltipFlag flag)
    {
        lines.add(ModText.component("对空旷地面右键：生成敌对扭曲 Netsha"));
        lines.add(ModText.component("1400 生命 · 裂誓灾刃 · 双重剑阵 · 不改变高墙剧情"));
    }
}
