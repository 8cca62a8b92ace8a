/*
 * Applies pin messages from TransitionNetwork to the matching entity through
 * BlackSpearState.applyPin, or queues them until that entity appears. At the end of each unpaused
 * client tick, queued entries are retried with their remaining count reduced by the m_46467_ time
 * elapsed since receipt. While the local entity is pinned, its movement input is cleared on every
 * input update.
 */
package cn.ixvemex.generated.bossboss5f6f;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 客户端接收黑枪钉住消息；实体尚未加载时先暂存，出现后再应用。 */
@Mod.EventBusSubscriber(modid = "convergence_transition", value = Dist.CLIENT)
public final class BlackSpearClient
{
    /**
     * The entry keeps the level the message arrived in, so entries from an earlier level can be
     * discarded.
     */
    private record Pending(TransitionNetwork.Pin msg, ClientLevel level,
        long received)
    {}

    /**
     * receive caps this list at 128 entries and drops the oldest first.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    public static void receive(TransitionNetwork.Pin msg)
    {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Messages outside 1 to 60 are dropped; this is the same range
        // BlackSpearGeometry.activePin accepts.
        if (level == null || msg.remaining() < 1 || msg.remaining() > 60)
        {
            return;
        }
        Entity entity = level.m_6815_(msg.entityId());
        // Both the id and the UUID must match, so a numeric id reused by another entity is not
        // pinned.
        if (entity != null && entity.m_20148_().equals(msg.uuid()))
        {
            BlackSpearState.applyPin(entity, msg.remaining(),
                new Vec3(msg.x(), msg.y(), msg.z()));
        }
        else
        {
            if (PENDING.size() >= 128)
            {
                PENDING.remove(0);
            }
            PENDING.add(new Pending(msg, level, level.m_46467_()));
        }
    }

    /** 被钉住时清空移动输入并取消疾跑。 */
    @SubscribeEvent
    public static void input(MovementInputUpdateEvent event)
    {
        if (!BlackSpearState.pinned(event.getEntity()))
        {
            return;
        }
        Input input = event.getInput();
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
        event.getEntity().m_6858_(false);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null)
        {
            PENDING.clear();
            return;
        }
        // 游戏暂停时不处理暂存的消息
        if (mc.m_91104_())
        {
            return;
        }
        PENDING.removeIf(p -> {
            // For example, a message with remaining 40, received at 1000 and checked at 1015,
            // gives 40 minus 15, so 25 is applied.
            int remaining = p.msg().remaining()
                - (int) (level.m_46467_() - p.received());
            if (p.level() != level || remaining <= 0)
            {
                return true;
            }
            Entity entity = level.m_6815_(p.msg().entityId());
            // An entity that is still missing or does not match keeps its entry queued until the
            // entry expires.
            if (entity == null || !entity.m_20148_().equals(p.msg().uuid()))
            {
                return false;
            }
            BlackSpearState.applyPin(entity, remaining,
                new Vec3(p.msg().x(), p.msg().y(), p.msg().z()));
            return true;
        });
    }
}
