/*
 * Item whose use on a living entity becomes an editor request. On the client it sends the target's
 * id to the server, which answers with the editor data. Players who fail the m_7500_ check get a
 * message from the server side instead. Its tooltip adds four fixed lines, one of them showing the
 * catalog count.
 */
package cn.ixvemex.generated.minecraft1201f9444;

import cn.ixvemex.generated.minecraft1201f9444.skill.SkillCatalog;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 技能调试棒：右键任意生物打开技能编辑面板（仅创造玩家）。
 */
public class SkillDebugStickItem extends Item {

    public SkillDebugStickItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand usedHand) {
        // Off-hand use and sneaking both return PASS, so the stick does not consume those
        // interactions.
        if (usedHand != InteractionHand.MAIN_HAND || player.m_6144_()) {
            return InteractionResult.PASS;
        }
        // 仅创造模式可用
        if (!player.m_7500_()) {
            // 提示只在服务端发送
            if (!player.m_9236_().m_5776_()) {
                player.m_5661_(Lang.msg("need_creative",
                    "The Skill Debug Stick only works in Creative mode (like the vanilla debug stick)"), true);
            }
            return InteractionResult.PASS;
        }
        // Only the client sends the request, while both sides return SUCCESS for a permitted
        // player. The server handler for RequestOpen repeats the m_7500_ check on its own.
        if (player.m_9236_().m_5776_()) {
            Networking.CHANNEL.sendToServer(new Networking.RequestOpen(target.m_19879_()));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Lang.tip("line1", "Right-click a mob: open its skill editor panel"));
        tooltip.add(Lang.tip("line2", "Auto-detects modded BOSS skills (animation / attack-state probing);"));
        tooltip.add(Lang.tip("line3", "mobs without a built-in table are learned after one fight"));
        // The catalog count is filled into %1$s when the tooltip lines are built.
        tooltip.add(Lang.tip("line4", "Catalog: %1$s BOSS; settings shared across all worlds", SkillCatalog.count()));
    }
}
