/*
 * Lets an empty-handed player pick up a Chiyou sword lying on the ground by pressing use while
 * aiming at it within 2.6 blocks, which sends an interact packet for that item entity. Each client
 * tick, every Chiyou sword item entity is also held at an anchor. The anchor is the one from
 * ChiyouSwordItem.serverAnchor when that returns one; otherwise it is a position cached through
 * rememberWeld after the item has come to rest.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

import cn.ixvemex.generated.bossboss1pngbossbos.entity.ChiyouSwordDrop;
import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ChiyouSwordDropClient {

    private ChiyouSwordDropClient() {
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void use(InputEvent.InteractionKeyMappingTriggered event) {
        // LOW priority combined with the cancelled check means a press already consumed by the
        // extermination handler is left alone.
        if (!event.isUseItem() || event.isCanceled() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null || mc.f_91080_ != null || mc.m_91403_() == null
                || player.m_5833_() || !player.m_21205_().m_41619_()) {
            return;
        }
        ItemEntity sword = ChiyouSwordDrop.aimedSword(player, 2.6D);
        if (sword == null) {
            return;
        }
        // The event is not cancelled, so vanilla use handling still runs. The boolean argument
        // passes the player's shift-key state.
        mc.m_91403_().m_104955_(
                ServerboundInteractPacket.m_179608_(sword, player.m_6144_(), InteractionHand.MAIN_HAND));
    }

    @SubscribeEvent
    public static void weldAtTickEnd(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        // pin dropped Chiyou swords to their anchor position on the client
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof ItemEntity item)
                    || !ChiyouSwordItem.isChiyou(item.m_32055_())) {
                continue;
            }
            int id = item.m_19879_();
            // When the entity has been removed, its cached anchor is dropped so stale ids do not
            // linger.
            if (item.m_213877_()) {
                ChiyouSwordItem.forgetWeld(id);
                continue;
            }
            Vec3 server = ChiyouSwordItem.serverAnchor(item);
            Vec3 anchor;
            if (server != null) {
                anchor = server;
                ChiyouSwordItem.rememberWeld(id, anchor);
            } else {
                anchor = ChiyouSwordItem.weldOf(id);
                if (anchor == null) {
                    // With no anchor yet, one is recorded only when the item is on the ground and
                    // moving slower than 0.1 blocks per tick (squared speed below 0.01). On that
                    // tick the item is still left free.
                    if (item.m_20096_() && item.m_20184_().m_82556_() < 0.01D) {
                        ChiyouSwordItem.rememberWeld(id, item.m_20182_());
                    }
                    continue;
                }
                // A squared distance of 0.64 is 0.8 blocks. If the item ends up that far from its
                // cached anchor, the anchor is dropped and the item stays free until it settles
                // again.
                if (item.m_20275_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_) >= 0.64D) {
                    ChiyouSwordItem.forgetWeld(id);
                    continue;
                }
            }
            // Writing the previous-tick coordinates as well keeps rendering from interpolating
            // between the old spot and the pinned spot.
            item.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
            item.m_20256_(Vec3.f_82478_);
            item.f_19790_ = anchor.f_82479_;
            item.f_19791_ = anchor.f_82480_;
            item.f_19792_ = anchor.f_82481_;
        }
    }
}
