/*
 * A fire-resistant, netherite-tier greatsword that is repaired with oath alloy. A right click in
 * the main hand fires a straight damaging wave. wave traces from the eyes along the look direction
 * and stops at the first solid block. It draws particles along that ray and hurts each visible
 * living target near it; when infect is true, targets that take damage also get thorns. cooldown
 * puts three greatsword items on one shared timer.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class OathGreatswordItem extends SwordItem {
    public OathGreatswordItem() { super(Tiers.NETHERITE, 13, -2.4F, new Properties().m_41486_()); }
    @Override public boolean m_6832_(ItemStack a, ItemStack b) {
        return b.m_150930_(WarEquipment.material("oath_alloy"));
    }
    @Override public void m_7373_(ItemStack s, Level l, List<Component> c, TooltipFlag f) {
        c.add(Component.m_237115_("tooltip.netsha_floral_boss.oath_greatsword"));
    }
    /**
     * Sharing the timer means switching among these three items does not skip the cooldown.
     */
    static void cooldown(Player p, int t) {
        p.m_36335_().m_41524_(WarEquipment.OATH_BLADE.get(), t);
        p.m_36335_().m_41524_(GeneratedMod.GREATSWORD.get(), t);
        p.m_36335_().m_41524_(GeneratedMod.TWISTED_GREATSWORD.get(), t);
    }
    static void wave(ServerLevel level, Player player, double range, float damage, boolean infect) {
        Vec3 start = player.m_146892_(); Vec3 look = player.m_20154_();
        // The endpoint is clipped at the first block collider, with fluids ignored, so the wave
        // cannot pass through walls.
        Vec3 hit = level.m_45547_(new ClipContext(start, start.m_82549_(look.m_82490_(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_82450_();
        // Particles are placed every 0.6 starting at 0.5. An unobstructed range of 8 gives 13
        // points, from 0.5 to 7.7.
        for (double d = 0.5; d <= start.m_82554_(hit); d += 0.6) {
            Vec3 v = start.m_82549_(look.m_82490_(d));
            level.m_8767_(ParticleTypes.f_123766_, v.f_82479_, v.f_82480_, v.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(infect ? ParticleTypes.f_123748_ : ParticleTypes.f_123810_,
                    v.f_82479_, v.f_82480_, v.f_82481_, 2, 0.15, 0.15, 0.15, 0);
        }
        // The search box spans the segment plus 1.2 of padding. The filter drops the caster, dead
        // entities, spectators and allies. It also drops players who are in creative mode or whom
        // the caster may not harm.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(start, hit).m_82400_(1.2), e -> e != player && e.m_6084_()
                && !e.m_5833_() && !e.m_7307_(player)
                && !(e instanceof Player other && (other.m_7500_() || !player.m_7099_(other)))))
            if ((e.m_20191_().m_82400_(0.6).m_82371_(start, hit).isPresent()
                    || e.m_20191_().m_82400_(0.6).m_82390_(start))
                    && player.m_142582_(e) && e.m_6469_(level.m_269111_().m_269075_(player), damage)
                    && infect) ThornEffect.infect(e, player, 160);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, player.m_5720_(), 1.2F, 0.8F);
    }
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level l, Player p, InteractionHand h) {
        ItemStack s = p.m_21120_(h);
        // The off hand, or a sword still cooling down, passes without any effect.
        if (h != InteractionHand.MAIN_HAND || p.m_36335_().m_41519_(this))
            return InteractionResultHolder.m_19100_(s);
        // Server only: the wave has range 8 and deals 18 damage with no infection. Then comes a
        // 60-tick (3 second) shared cooldown, and the stack loses 2 durability; on breaking, the
        // break is shown for this hand.
        if (l instanceof ServerLevel level) { wave(level, p, 8, 18, false);
            cooldown(p, 60); s.m_41622_(2, p, u -> u.m_21190_(h)); }
        // Reports success on the client and consume on the server, with the stack unchanged on
        // both.
        return InteractionResultHolder.m_19092_(s, l.f_46443_);
    }
}
