/*
 * Client tick handler that spawns one rune particle in front of the local player while the
 * main-hand item is one of five listed items. It runs only in the END phase. It returns early when
 * the level or player is absent, when f_91080_ is set, or when particles are MINIMAL. After the
 * item check it fires only when f_19797_ is a multiple of 10. Successive particles step around a
 * small circle lying across the look direction.
 */
package cn.ixvemex.generated.stasisward.client;

import cn.ixvemex.generated.stasisward.GearContent;
import cn.ixvemex.generated.stasisward.GeneratedMod;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 手持装备氛围粒子（客户端，Forge clientTick）：主手持紫晶工具或禁锢法杖时，每 10 刻在手前绕圈生成一枚符文粒子；
 * 粒子等级「极简」时跳过。
 */
@Mod.EventBusSubscriber(modid = "stasis_ward", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GearAuraFx {

    private GearAuraFx() {}

    private static Set<Item> amethystTools() {
        // The set is rebuilt from the registry suppliers on every call instead of being cached.
        return Set.of(
                GearContent.AMETHYST_SWORD.get(),
                GearContent.AMETHYST_PICKAXE.get(),
                GearContent.AMETHYST_AXE.get(),
                GearContent.AMETHYST_SHOVEL.get(),
                GeneratedMod.STASIS_STAFF.get());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        if (mc.f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) {
            return;
        }
        Player player = mc.f_91074_;
        int t = player.f_19797_;
        ItemStack main = player.m_21205_();
        if (main.m_41619_() || !amethystTools().contains(main.m_41720_())) {
            return;
        }
        if (t % 10 != 0) {
            return;
        }
        Vec3 look = player.m_20154_();
        Vec3 base = player.m_146892_().m_82549_(look.m_82490_(0.62)).m_82520_(0.0, -0.16, 0.0);
        // right is look crossed with world up. Its squared length is at most 1e-4 when looking
        // almost straight up or down, and then it is used without normalising.
        Vec3 right = look.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (right.m_82556_() > 1.0E-4) {
            right = right.m_82541_();
        }
        Vec3 up = right.m_82537_(look).m_82541_();
        // Because t steps by 10, the angle advances 2.2 radians between spawns (t=20 gives 4.4).
        // The circle has a radius of 0.15 around base.
        double ang = t * 0.22;
        Vec3 pos = base.m_82549_(right.m_82490_(Math.cos(ang) * 0.15)).m_82549_(up.m_82490_(Math.sin(ang) * 0.15));
        // The particle starts with only a slow upward velocity of 0.004.
        mc.f_91073_.m_7106_(GeneratedMod.STASIS_RUNE.get(), pos.f_82479_, pos.f_82480_, pos.f_82481_,
                0.0, 0.004, 0.0);
    }
}
