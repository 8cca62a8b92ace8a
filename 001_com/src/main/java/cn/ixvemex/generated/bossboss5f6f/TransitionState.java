/*
 * Runs a boss's scripted transitions on the server and reports their timing. A transition is just
 * two persistent-data entries, a start tick and a phase number, and age() derives elapsed ticks
 * from world time, so active, dying and the sound ticks are all recomputed from them. Starting one
 * clears horizontal motion, sends a Sync packet to tracking players and plays a sound. While
 * active, hold keeps the boss in place and protect cancels damage involving it.
 */
package cn.ixvemex.generated.bossboss5f6f;

import java.lang.reflect.Field;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "convergence_transition")
public final class TransitionState {
    private static final String START = "ConvergenceTransitionStart";
    private static final String PHASE = "ConvergenceTransitionPhase";
    public static final int SUMMON = 3, DEATH = 4;

    /**
     * Any other phase falls to the last value, so phase 1 lasts 70 ticks and bursts at 44.
     */
    public static int duration(int phase) { return phase == SUMMON ? 100 : phase == DEATH ? 90 : phase == 2 ? 90 : 70; }
    public static int burst(int phase) { return phase == SUMMON ? 72 : phase == DEATH ? 64 : phase == 2 ? 60 : 44; }
    public static boolean dying(Entity entity) { return isBoss(entity) && entity.getPersistentData().m_128441_(START) && phase(entity) == DEATH; }

    public static void summon(Object event) { if (event instanceof Mob boss && !boss.m_9236_().f_46443_ && isBoss(boss)) start(boss, SUMMON); }
    /**
     * The !dying check keeps a repeated call from resetting the death clock to 0.
     */
    public static void death(Object event) {
        if (event instanceof Mob boss && !boss.m_9236_().f_46443_ && isBoss(boss) && boss.m_21224_() && !dying(boss)) start(boss, DEATH);
    }
    private static void start(Mob boss, int phase) {
        CombatState.cancel(boss);
        apply(boss, phase, 0);
        boss.m_21573_().m_26573_();
        boss.m_20334_(0.0, boss.m_20184_().f_82480_, 0.0);
        TransitionNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> boss), new TransitionNetwork.Sync(boss.m_19879_(), boss.m_20148_(), phase, 0));
        boss.m_9236_().m_5594_(null, boss.m_20183_(), phase == DEATH ? SoundEvents.f_11738_ : SoundEvents.f_11736_, SoundSource.HOSTILE, 2.0F, phase == DEATH ? .6F : .75F);
    }

    @SubscribeEvent
    public static void lifecycleTick(LivingEvent.LivingTickEvent event) {
        LivingEntity boss = event.getEntity();
        if (!dying(boss)) return;
        allowRemoval(boss);
        if (!boss.m_21224_()) boss.m_21153_(0.0F);
        // Held at -1 until age 89, one tick before duration(DEATH), then 19; age 88 gives -1, age
        // 89 gives 19.
        boss.f_20919_ = age(boss, 0.0F) < duration(DEATH) - 1 ? -1 : 19;
        boss.m_20334_(0.0, boss.m_20184_().f_82480_, 0.0);
        // Age is a whole tick here, so the equality matches one tick and the sound plays once.
        if (!boss.m_9236_().f_46443_ && (int) age(boss, 0.0F) == burst(DEATH)) {
            boss.m_9236_().m_5594_(null, boss.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, .6F);
        }
    }

    /**
     * Caches the field per runtime class so lookup and setAccessible run once; getDeclaredField
     * sees only fields declared on that exact class, not inherited ones.
     */
    private static final ClassValue<Field> CORE_KILL = new ClassValue<>() {
        @Override protected Field computeValue(Class<?> type) {
            try { Field f = type.getDeclaredField("coreKill"); f.setAccessible(true); return f; }
            catch (ReflectiveOperationException e) { throw new IllegalStateException("\u6536\u675f\u6b7b\u4ea1\u72b6\u6001\u4e0d\u517c\u5bb9", e); }
        }
    };

    private static void allowRemoval(Entity boss) {
        try { CORE_KILL.get(boss.getClass()).setBoolean(boss, true); }
        catch (IllegalAccessException e) { throw new IllegalStateException("\u65e0\u6cd5\u6062\u590d\u6536\u675f\u6b7b\u4ea1\u72b6\u6001", e); }
    }

    public static boolean isBoss(Entity entity) {
        // Exact name match, so a subclass is not treated as the boss.
        return entity != null && entity.getClass().getName().equals("com.brisarel.ConvergenceEntity");
    }
    public static int phase(Entity entity) { return entity.getPersistentData().m_128451_(PHASE); }
    /**
     * For START 1000, world time 1030 and partialTick 0.5 this returns 30.5.
     */
    public static float age(Entity entity, float partialTick) {
        if (!entity.getPersistentData().m_128441_(START)) return -1.0F;
        return entity.m_9236_().m_46467_() - entity.getPersistentData().m_128454_(START) + partialTick;
    }
    /**
     * A phase 1 boss is active at age 69 but not 70, and the -1 from age() always fails.
     */
    public static boolean active(Entity entity) { if (entity == null) return false; float age = age(entity, 0.0F); return age >= 0.0F && age < duration(phase(entity)); }
    public static void endNow(Entity entity) { if (entity != null) entity.getPersistentData().m_128473_(START); }
    /**
     * Unlike summon and death there is no isBoss check; the boss needs a public no-argument tense
     * method returning an Integer, and values outside 1 to 2 return early.
     */
    public static void begin(Object event) {
        if (!(event instanceof Mob boss) || boss.m_9236_().f_46443_) return;
        final int phase;
        try { Object value = boss.getClass().getMethod("tense").invoke(boss); phase = (Integer) value; }
        catch (ReflectiveOperationException e) { throw new IllegalStateException("\u65e0\u6cd5\u8bfb\u53d6\u6536\u675f\u9636\u6bb5", e); }
        if (phase < 1 || phase > 2) return;
        CombatState.cancel(boss);
        boss.getPersistentData().m_128356_(START, boss.m_9236_().m_46467_());
        boss.getPersistentData().m_128405_(PHASE, phase);
        boss.m_21573_().m_26573_();
        boss.m_20334_(0.0, boss.m_20184_().f_82480_, 0.0);
        TransitionNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> boss), new TransitionNetwork.Sync(boss.m_19879_(), boss.m_20148_(), phase, 0));
        boss.m_9236_().m_5594_(null, boss.m_20183_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 2.3F, phase == 2 ? .55F : .8F);
    }

    public static boolean hold(Object event) {
        if (!(event instanceof Mob boss)) return false;
        if (!active(boss)) return CombatState.hold(boss);
        if (!boss.m_9236_().f_46443_) {
            boss.m_21573_().m_26573_();
            // 每个服务端 tick 清除水平速度，使其保持原地。
            boss.m_20334_(0.0, boss.m_20184_().f_82480_, 0.0);
            // DEATH is skipped because lifecycleTick plays its burst sound.
            if (phase(boss) != DEATH && (int) age(boss, 0.0F) == burst(phase(boss))) {
                boss.m_9236_().m_5594_(null, boss.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 2.5F, phase(boss) == 2 ? .65F : .95F);
            }
        }
        return true;
    }

    public static boolean protect(Object event) {
        if (!(event instanceof LivingHurtEvent hurt)) return false;
        // Either the hurt entity or the source's m_7639_ entity being mid-transition cancels the
        // event; active returns false on null.
        if (active(hurt.getEntity()) || active(hurt.getSource().m_7639_())) { hurt.setCanceled(true); return true; }
        return false;
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        Entity boss = event.getTarget();
        if (isBoss(boss) && active(boss) && event.getEntity() instanceof ServerPlayer player) {
            // Sends the current age rather than 0, so a player who starts tracking midway joins at
            // the right point.
            TransitionNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new TransitionNetwork.Sync(boss.m_19879_(), boss.m_20148_(), phase(boss), (int) age(boss, 0.0F)));
        }
    }

    public static void apply(Entity entity, int phase, int age) {
        // Backdating START makes age() return the given age at once; world time 500 with age 20
        // stores 480.
        entity.getPersistentData().m_128356_(START, entity.m_9236_().m_46467_() - age);
        entity.getPersistentData().m_128405_(PHASE, phase);
    }
}
