/*
 * Swaps the boss's stock hurt listener and melee AI for its own handling, wired up through
 * reflection. Common setup looks up the boss class, ConvergenceEvents.onHurt, WeaponEffects.hit
 * and the boss's noteMeleeHit. It then takes ConvergenceEvents off the Forge bus and registers
 * this instance instead. Hurt events go through onHurt first, and a follow-up hit call is made
 * when onHurt absorbs all the damage. Damage a boss deals to players is reported back to it, and a
 * boss joining a level gets ConvergenceMeleeGoal in place of its movement, look and targeting
 * goals.
 */
package cn.ixvemex.generated.bossaibossaiboss;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** 取代原模组的受伤事件监听，并接管收束的近战 AI。 */
@Mod("eternity_convergence_fix")
public final class GeneratedMod
{
    public static final String MOD_ID = "eternity_convergence_fix";
    /**
     * These handles stay null until the queued setup work runs; the handlers below can rely on
     * them because this instance goes on the bus only after every lookup has succeeded.
     */
    private Class<?> bossClass;
    private Method originalHurt;
    private Method confirmVisual;
    private Method noteMeleeHit;

    public GeneratedMod()
    {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::setup);
    }

    private void setup(FMLCommonSetupEvent event)
    {
        event.enqueueWork(() -> {
            try
            {
                bossClass = Class.forName("com.brisarel.ConvergenceEntity");
                Class<?> events = Class.forName("com.brisarel.ConvergenceEvents");
                originalHurt = events.getMethod("onHurt", LivingHurtEvent.class);
                confirmVisual = Class.forName("cn.ixvemex.generated.eternity.WeaponEffects")
                    .getMethod("hit", LivingDamageEvent.class);
                noteMeleeHit = bossClass.getMethod("noteMeleeHit", Float.TYPE);
                // Unregistering comes after all four lookups, so any failed lookup throws first
                // and leaves the ConvergenceEvents listeners in place and this instance off the
                // bus.
                MinecraftForge.EVENT_BUS.unregister(events);
                MinecraftForge.EVENT_BUS.register(this);
            }
            catch (ReflectiveOperationException ex)
            {
                throw new IllegalStateException("收束修复与原模组版本不匹配", ex);
            }
        });
    }

    /** 先执行原模组的受伤逻辑；伤害被完全抵消时仍触发命中效果。 */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void coreDamage(LivingHurtEvent event)
    {
        // The amount is read before onHurt runs because onHurt may lower it; for example, incoming
        // 12 cut to 0 still lets the hit effect below receive 12.
        float incoming = event.getAmount();
        invoke(originalHurt, null, event);
        // The effect fires only where f_46443_ is false, only for boss entities, and only when the
        // event is still uncancelled and a positive amount was cut to exactly 0; a partial cut
        // such as 12 to 3 does not trigger it here.
        if (!event.getEntity().m_9236_().f_46443_
            && bossClass.isInstance(event.getEntity())
            && incoming > 0.0F
            && !event.isCanceled()
            && event.getAmount() == 0.0F)
        {
            invoke(confirmVisual, null, new LivingDamageEvent(
                event.getEntity(), event.getSource(), incoming));
        }
    }

    /** 把收束的移动、观察与索敌 AI 换成自定义的近战目标。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void join(EntityJoinLevelEvent event)
    {
        if (event.getLevel().f_46443_
            || !bossClass.isInstance(event.getEntity())
            || !(event.getEntity() instanceof PathfinderMob boss))
        {
            return;
        }
        // ConvergenceMeleeGoal and the stroll and look goals are removed along with the stock
        // ones, so a boss that joins a level again ends up with one copy of each re-added goal
        // rather than duplicates.
        boss.f_21345_.m_262460_(g -> g instanceof MeleeAttackGoal
            || g instanceof ConvergenceMeleeGoal
            || g instanceof WaterAvoidingRandomStrollGoal
            || g instanceof LookAtPlayerGoal
            || g instanceof RandomLookAroundGoal);
        boss.f_21346_.m_262460_(g -> g instanceof HurtByTargetGoal
            || g instanceof NearestAttackableTargetGoal);
        boss.m_21557_(false);
        AttributeInstance follow = boss.m_21051_(Attributes.f_22277_);
        // The f_22277_ base value is only ever raised to 48, never lowered; 48 squared is 2304,
        // the distance limit used by ConvergenceMeleeGoal.
        if (follow != null && follow.m_22115_() < 48.0D)
        {
            follow.m_22100_(48.0D);
        }
        AttributeInstance speed = boss.m_21051_(Attributes.f_22279_);
        if (speed != null && speed.m_22115_() <= 0.0D)
        {
            speed.m_22100_(0.23D);
        }
        boss.f_21345_.m_25352_(1, new ConvergenceMeleeGoal(boss));
        boss.f_21345_.m_25352_(5,
            new WaterAvoidingRandomStrollGoal(boss, 0.6D));
        boss.f_21345_.m_25352_(6,
            new LookAtPlayerGoal(boss, Player.class, 24.0F));
        boss.f_21345_.m_25352_(7, new RandomLookAroundGoal(boss));
    }

    /** 用最终伤害记录收束对玩家的直接近战命中。 */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void outgoingDamage(LivingDamageEvent event)
    {
        // Runs at LOWEST so getAmount includes changes made by listeners at higher priorities. It
        // reports only positive damage to a Player, where f_46443_ is false, whose source m_7639_
        // is a boss and is the same object as m_7640_.
        if (!event.getEntity().m_9236_().f_46443_
            && event.getAmount() > 0.0F
            && event.getEntity() instanceof Player
            && bossClass.isInstance(event.getSource().m_7639_())
            && event.getSource().m_7639_() == event.getSource().m_7640_())
        {
            invoke(noteMeleeHit, event.getSource().m_7639_(), event.getAmount());
        }
    }

    /**
     * A RuntimeException or Error thrown inside the target is rethrown unchanged so callers see
     * the real failure; checked causes and access failures are wrapped. No caller here uses the
     * return value.
     */
    private static Object invoke(Method method, Object instance, Object... arguments)
    {
        try
        {
            return method.invoke(instance, arguments);
        }
        catch (InvocationTargetException ex)
        {
            if (ex.getCause() instanceof RuntimeException runtime)
            {
                throw runtime;
            }
            if (ex.getCause() instanceof Error error)
            {
                throw error;
            }
            throw new IllegalStateException("收束战斗逻辑执行失败", ex.getCause());
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException("无法调用收束战斗逻辑", ex);
        }
    }

    /**
     * Acts as a per-boss cycle: pursue until the target is within reach and visible, wind up for 3
     * calls, then call m_7327_. A cooldown of 20 calls starts when the windup begins.
     */
    private static final class ConvergenceMeleeGoal extends Goal
    {
        private final PathfinderMob boss;
        private LivingEntity pendingTarget;
        private int windupTicks;
        private int cooldown;
        private int repath;

        ConvergenceMeleeGoal(PathfinderMob boss)
        {
            this.boss = boss;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        private boolean valid(LivingEntity target)
        {
            // A null target fails the instanceof test, so callers can pass m_5448_() directly; the
            // m_20280_ value must not exceed 2304.
            return target instanceof Player player && player.m_6084_()
                && !player.m_213877_()
                && !player.m_7500_()
                && !player.m_5833_()
                && player.m_9236_() == this.boss.m_9236_()
                && this.boss.m_20280_(player) <= 2304.0D
                && this.boss.m_6779_(player);
        }

        private boolean acquireTarget()
        {
            if (this.valid(this.boss.m_5448_()))
            {
                return true;
            }
            Player best = null;
            // Starting at the limit means only players within 2304 can win, and the <= comparison
            // lets a later player at equal distance replace an earlier one.
            double closest = 2304.0D;
            for (Player player : this.boss.m_9236_().m_6907_())
            {
                double distance = this.boss.m_20280_(player);
                if (this.valid(player) && distance <= closest
                    && this.boss.m_142582_(player))
                {
                    closest = distance;
                    best = player;
                }
            }
            // This is called even when nothing was found, so a stale target is replaced with null.
            this.boss.m_6710_(best);
            return best != null;
        }

        @Override
        public boolean m_8036_()
        {
            return this.acquireTarget();
        }

        @Override
        public boolean m_8045_()
        {
            return this.valid(this.boss.m_5448_());
        }

        @Override
        public boolean m_183429_()
        {
            return true;
        }

        @Override
        public void m_8056_()
        {
            // Setting repath to 0 makes the first pursuing call request a path at once, since
            // decrementing it gives -1.
            this.boss.m_21561_(true);
            this.repath = 0;
        }

        @Override
        public void m_8041_()
        {
            // This also clears any pending windup, so an interrupted strike never lands later;
            // cooldown is kept, so a restart does not allow an immediate strike.
            this.boss.m_21573_().m_26573_();
            this.boss.m_6858_(false);
            this.boss.m_21561_(false);
            this.pendingTarget = null;
            this.windupTicks = 0;
            if (!this.valid(this.boss.m_5448_()))
            {
                this.boss.m_6710_(null);
            }
        }

        @Override
        public void m_8037_()
        {
            LivingEntity target = this.boss.m_5448_();
            if (!this.valid(target))
            {
                this.m_8041_();
                return;
            }
            this.boss.m_21563_().m_24960_(target, 30.0F, 30.0F);
            double distance = this.boss.m_20280_(target);
            // Reach is compared against m_20280_ and is built as twice the boss's m_20205_,
            // squared, plus the target's m_20205_; with 0.6 for both, this is 1.2 squared plus
            // 0.6, giving 2.04.
            double reach = Math.pow(this.boss.m_20205_() * 2.0D, 2.0D)
                + target.m_20205_();
            boolean visible = this.boss.m_142582_(target);
            boolean pursuing = distance > reach || !visible;
            this.boss.m_6858_(pursuing && this.pendingTarget == null);
            if (pursuing)
            {
                if (--this.repath <= 0)
                {
                    this.boss.m_21573_().m_5624_(target, 1.35D);
                    this.repath = 10;
                }
            }
            else
            {
                this.boss.m_21573_().m_26573_();
                this.repath = 0;
            }
            // Cooldown counts down before the windup checks, so a strike started with cooldown 20
            // allows the next one to start 20 calls later.
            if (this.cooldown > 0)
            {
                --this.cooldown;
            }
            if (this.pendingTarget != null)
            {
                // With windupTicks at 3, the strike resolves on the third call after it was queued
                // (2, then 1, then 0).
                if (--this.windupTicks <= 0)
                {
                    LivingEntity victim = this.pendingTarget;
                    this.pendingTarget = null;
                    // The strike lands only if the queued victim is still the current target,
                    // still valid, in reach and visible; otherwise it is dropped while the
                    // cooldown keeps running.
                    if (victim == target && this.valid(victim)
                        && distance <= reach && visible)
                    {
                        this.boss.m_7327_(victim);
                    }
                }
                return;
            }
            if (this.cooldown == 0 && distance <= reach && visible)
            {
                this.pendingTarget = target;
                this.windupTicks = 3;
                this.cooldown = 20;
                this.boss.m_6858_(false);
                this.boss.m_6674_(InteractionHand.MAIN_HAND);
            }
        }
    }
}
