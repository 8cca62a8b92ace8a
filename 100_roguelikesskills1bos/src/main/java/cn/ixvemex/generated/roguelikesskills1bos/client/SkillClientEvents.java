/*
 * Once per client tick, while a player and level exist, drains the queued presses of both skill
 * keys. The tree key closes an open skill tree, sends a tree request when no screen is open, or
 * otherwise shows an action-bar message. The reroll key sends a reroll only while the card screen
 * is open.
 */
package cn.ixvemex.generated.roguelikesskills1bos.client;

import cn.ixvemex.generated.roguelikesskills1bos.RogueSkillsMod;
import cn.ixvemex.generated.roguelikesskills1bos.network.C2SActionPacketSender;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = RogueSkillsMod.MODID, value = Dist.CLIENT)
public final class SkillClientEvents {
    private SkillClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        while (SkillKeyMappings.OPEN_TREE.m_90859_()) {
            if (mc.f_91080_ instanceof SkillTreeScreen) {
                mc.m_91152_(null);
            } else if (mc.f_91080_ == null) {
                C2SActionPacketSender.requestTree();
            } else {
                // 其他界面打开时只提示先关闭。
                mc.f_91074_.m_5661_(
                        Component.m_237115_("message.rogue_skills.close_inventory"), true);
            }
        }

        boolean inCards = mc.f_91080_ instanceof CardOfferScreen;
        // Presses are drained even outside the card screen so they can't pile up and fire once it
        // opens.
        while (SkillKeyMappings.REROLL.m_90859_()) {
            if (inCards) C2SActionPacketSender.reroll();
        }
    }
}
