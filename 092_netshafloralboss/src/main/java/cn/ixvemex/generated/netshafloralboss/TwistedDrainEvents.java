/*
 * Two server-side damage listeners tied to the Netsha boss. The first, for hurt events, scales
 * down damage that players take from a boss in hidden combat. It traces projectiles to their owner
 * and tentacles to their parent, and resolves an echo to its owning boss through a UUID in
 * persistent data. The second runs at the final damage stage. It heals a twisted, active boss for
 * half the damage it or its tentacles deal to a non-player enemy, and draws a particle line from
 * victim to boss. Both run at lowest priority, so they see the amount left after other handlers.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid="netsha_floral_boss")
public final class TwistedDrainEvents
{
    private TwistedDrainEvents()
    {
    }

    @SubscribeEvent(priority=EventPriority.LOWEST) public static void soften(LivingHurtEvent event)
    {
        if(!(event.getEntity() instanceof ServerPlayer)||event.getAmount()<=0F) return;
        Entity source=event.getSource().m_7639_();
        if(source instanceof Projectile projectile) source=projectile.m_19749_();
        // Damage from a tentacle is credited to its parent boss; any other source leaves boss
        // null.
        NetshaEntity boss=source instanceof NetshaEntity netsha?netsha:source instanceof TentacleEntity tentacle?tentacle.parent():null;
        // An echo is swapped for the boss whose UUID it stores; if that UUID finds no Netsha, boss
        // becomes null and no scaling happens.
        if(boss!=null&&boss.echo()&&boss.m_9236_() instanceof ServerLevel level&&
                boss.getPersistentData().m_128403_("HiddenEchoOwner"))
        {
            Entity parent=level.m_8791_(boss.getPersistentData().m_128342_("HiddenEchoOwner"));
            boss=parent instanceof NetshaEntity parentNetsha?parentNetsha:null;
        }
        // For example, 20 damage becomes 12 in meta combat, or 11 otherwise.
        if(boss!=null&&boss.hiddenCombat()) event.setAmount(event.getAmount()*(boss.metaCombat()?.6F:.55F));
    }

    @SubscribeEvent(priority=EventPriority.LOWEST) public static void drain(LivingDamageEvent event)
    {
        LivingEntity victim=event.getEntity();
        if(victim.m_9236_().f_46443_||victim instanceof Player||event.getAmount()<=0F||
                !victim.m_6084_()) return;
        Entity source=event.getSource().m_7639_();
        NetshaEntity boss=source instanceof NetshaEntity netsha?netsha:
                source instanceof TentacleEntity tentacle?tentacle.parent():null;
        if(boss==null||!boss.twisted()||!boss.m_6084_()||!boss.active()||
                !boss.combatEnemy(victim)) return;
        // Overkill is capped at the victim's remaining health: 20 damage to a victim with 6 health
        // heals 3.
        float healed=Math.min(victim.m_21223_(),event.getAmount())*.5F;
        float before=boss.m_21223_();
        boss.m_5634_(healed);
        // If health did not rise, for example because the boss is already full, no particles are
        // shown.
        if(boss.m_21223_()<=before||!(boss.m_9236_() instanceof ServerLevel level)) return;
        Vec3 start=victim.m_20191_().m_82399_();
        Vec3 end=boss.m_20182_().m_82520_(0D,1.8D,0D);
        DustParticleOptions dust=new DustParticleOptions(new Vector3f(.48F,.025F,.12F),1.1F);
        for(int index=0;index<8;index++)
        {
            // index / 7 runs from 0 to 1 inclusive, so the 8 points cover both ends, from the
            // victim's box centre to 1.8 blocks above the boss's feet.
            Vec3 point=start.m_82549_(end.m_82546_(start).m_82490_(index/7D));
            level.m_8767_(dust,point.f_82479_,point.f_82480_,point.f_82481_,1,.03D,.03D,
                    .03D,0D);
        }
    }
}
