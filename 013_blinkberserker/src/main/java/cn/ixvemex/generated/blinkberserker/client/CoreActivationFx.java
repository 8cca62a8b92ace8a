/*
 * Shows client effects for a core activation message. It finds the message's entity by id in the
 * current client level, bursts 30 particles on it and plays a sound at its position. Only when
 * that entity is the local player does it also show the item animation for the message's stack.
 * With no level loaded or no entity for the id, it does nothing.
 */
package cn.ixvemex.generated.blinkberserker.client;

import cn.ixvemex.generated.blinkberserker.network.CopyMarkSync;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class CoreActivationFx {

    private CoreActivationFx() {}

    public static void play(CopyMarkSync.CoreActivation msg) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }
        Entity entity = level.m_6815_(msg.entityId());
        if (entity == null) {
            return;
        }

        // 激活粒子
        mc.f_91061_.m_107332_(entity, ParticleTypes.f_123767_, 30);
        // 激活音效
        level.m_7785_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_12513_, entity.m_5720_(), 1.0F, 1.0F, false);

        // 仅本人看到物品激活动画
        if (entity == mc.f_91074_) {
            ItemStack shown = msg.shown();
            // A null or empty stack gets no animation; the particles and sound still play.
            if (shown != null && !shown.m_41619_()) {
                mc.f_91063_.m_109113_(shown);
            }
        }
    }
}
