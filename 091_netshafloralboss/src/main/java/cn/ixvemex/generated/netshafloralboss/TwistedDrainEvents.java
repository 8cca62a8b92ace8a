/*
 * Heals a twisted Netsha boss by half the damage it deals, at the lowest priority so the amount is
 * close to final. Only damage to living non-players counts, on the server, when the source is the
 * boss or one of its tentacles and the victim is the boss's combat enemy. A trail of red dust from
 * victim to boss shows the drain.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class TwistedDrainEvents {
    private TwistedDrainEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void drain(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_ || event.getEntity() instanceof Player || event.getAmount() <= 0 || !event.getEntity().m_6084_()) return;
        var direct = event.getSource().m_7639_();
        // Tentacle hits are credited to their parent boss; any other source ends the handler.
        NetshaEntity boss = direct instanceof NetshaEntity netsha ? netsha : direct instanceof TentacleEntity tentacle ? tentacle.parent() : null;
        if (boss == null || !boss.twisted() || !boss.m_6084_() || !boss.active() || !boss.combatEnemy(event.getEntity())) return;
        // Capped at the victim's remaining health: 30 damage on a target with 12 health heals 6.
        float damage = Math.min(event.getEntity().m_21223_(), event.getAmount());
        float before = boss.m_21223_();
        boss.m_5634_(damage * .5F);
        // Particles appear only when health really rose, so a boss already at full health shows no
        // trail.
        if (boss.m_21223_() > before && boss.m_9236_() instanceof ServerLevel level) {
            var start = event.getEntity().m_20191_().m_82399_();
            var end = boss.m_20182_().m_82520_(0, 1.8, 0);
            var dust = new DustParticleOptions(new Vector3f(.48F, .025F, .12F), 1.1F);
            // i/7 runs from 0 to 1 across 8 points, from the victim's box centre to 1.8 blocks
            // above the boss's position.
            for (int i = 0; i < 8; i++) { var p = start.m_82549_(end.m_82546_(start).m_82490_(i / 7D)); level.m_8767_(dust, p.f_82479_, p.f_82480_, p.f_82481_, 1, .03, .03, .03, 0); }
        }
    }
}
