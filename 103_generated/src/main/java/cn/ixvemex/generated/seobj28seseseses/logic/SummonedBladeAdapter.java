/*
 * Runs SlashBlade combos and slash arts on summoned blades through reflection. available() probes
 * the SlashBlade types once and caches methods, event constructors and registry suppliers in
 * static fields. usable and canSA check available() themselves. initialize, reset, running, start,
 * tick and hit use the cached members directly, so they need available() to have returned true
 * first. start chooses the next basic combo step (A1, A2, A3) or charges a slash art, tick
 * advances or resets the sequence, hit posts a HitEvent, and transition lets NextCombo events
 * rewrite or cancel a step.
 */
package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.CabinetConfig;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.IForgeRegistry;

/** 通过首次调用时反射验证过的 SlashBlade 接口，驱动召唤刀的连段与 SA。 */
public final class SummonedBladeAdapter {
    private static boolean probed, available;
    private static Method broken, sealed, target, combo, setCombo, lastAction, setLastAction, updateCombo;
    private static Method charge, saKey, tickAction, timeout, nextTimeout, next, uniqueId, fullChargeTicks, justReceptionSpan;
    private static Supplier<?> combos, arts;
    private static Constructor<?> nextEvent, timeoutEvent, hitEvent;
    private static Method hitEffect, eventNext, eventTimeout;
    /**
     * Signatures of failures already logged, so warn reports each distinct root cause only once.
     */
    private static final Set<String> WARNED = new HashSet<>();
    private static final ResourceLocation NONE = id("none"), FIRST = id("combo_a1"),
            SECOND = id("combo_a2"), THIRD = id("combo_a3");

    private static ResourceLocation id(String path) { return new ResourceLocation("slashblade", path); }

    public static boolean available() {
        // The probe runs once. After that, the stored result is returned even if the probe failed.
        if (probed) return available; probed = true;
        try {
            Class<?> state = Class.forName("mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState");
            Class<?> cs = Class.forName("mods.flammpfeil.slashblade.registry.combo.ComboState");
            broken=state.getMethod("isBroken"); sealed=state.getMethod("isSealed"); target=state.getMethod("setTargetEntityId", int.class);
            // setUniqueId is optional. Without it, initialize only resets the blade.
            try { uniqueId=state.getMethod("setUniqueId", UUID.class); } catch (NoSuchMethodException ignored) { uniqueId=null; }
            combo=state.getMethod("getComboSeq"); setCombo=state.getMethod("setComboSeq", ResourceLocation.class);
            lastAction=state.getMethod("getLastActionTime"); setLastAction=state.getMethod("setLastActionTime", long.class);
            updateCombo=state.getMethod("updateComboSeq", LivingEntity.class, ResourceLocation.class);
            charge=state.getMethod("doChargeAction", LivingEntity.class, int.class); saKey=state.getMethod("getSlashArtsKey");
            tickAction=cs.getMethod("tickAction", LivingEntity.class); hitEffect=cs.getMethod("hitEffect", LivingEntity.class,LivingEntity.class);
            hitEvent=Class.forName("mods.flammpfeil.slashblade.event.SlashBladeEvent$HitEvent").getConstructor(ItemStack.class,state,LivingEntity.class,LivingEntity.class);
            timeout=cs.getMethod("getTimeoutMS"); nextTimeout=cs.getMethod("getNextOfTimeout", LivingEntity.class); next=cs.getMethod("getNext", LivingEntity.class);
            combos=(Supplier<?>) Class.forName("mods.flammpfeil.slashblade.registry.ComboStateRegistry").getField("REGISTRY").get(null);
            try {
                arts=(Supplier<?>) Class.forName("mods.flammpfeil.slashblade.registry.SlashArtsRegistry").getField("REGISTRY").get(null);
                fullChargeTicks=state.getMethod("getFullChargeTicks", LivingEntity.class);
                justReceptionSpan=Class.forName("mods.flammpfeil.slashblade.slasharts.SlashArts").getMethod("getJustReceptionSpan", LivingEntity.class);
            } catch (ReflectiveOperationException | LinkageError ex) { arts=null; warn("SA注册表", ex); }
            try {
                Class<?> event=Class.forName("mods.flammpfeil.slashblade.event.SlashBladeEvent$NextComboEvent");
                nextEvent=event.getConstructor(ItemStack.class,state,LivingEntity.class,ResourceLocation.class); eventNext=event.getMethod("getNextCombo");
                Class<?> timed=Class.forName("mods.flammpfeil.slashblade.event.SlashBladeEvent$NextOfTimeOutComboEvent");
                timeoutEvent=timed.getConstructor(ItemStack.class,state,LivingEntity.class,ResourceLocation.class); eventTimeout=timed.getMethod("getNextCombo");
            } catch (ClassNotFoundException | NoSuchMethodException ignored) { nextEvent=timeoutEvent=null; }
            available=true;
        } catch (ReflectiveOperationException | LinkageError ex) { warn("接口", ex); }
        return available;
    }

    private static Object state(ItemStack blade) { return SlashBladeBridge.stateObject(blade); }
    /**
     * Looks up a combo state in the combo registry. A null key, a key that is not registered, or a
     * registry that is not an IForgeRegistry gives null.
     */
    private static Object registered(ResourceLocation key) {
        Object registry=combos.get();
        return registry instanceof IForgeRegistry<?> forge && key != null && forge.containsKey(key) ? forge.getValue(key) : null;
    }

    public static boolean usable(ItemStack blade) {
        if(!available()||blade.m_41619_()) return false;
        // Usable means the blade has a state that is neither broken nor sealed. Any failure counts
        // as unusable.
        try { Object s=state(blade); return s!=null&&!(boolean)broken.invoke(s)&&!(boolean)sealed.invoke(s); }
        catch(ReflectiveOperationException|RuntimeException ex){ return false; }
    }

    public static void initialize(ItemStack blade, LivingEntity caster) throws ReflectiveOperationException {
        if(uniqueId!=null) uniqueId.invoke(state(blade), UUID.randomUUID());
        reset(blade, caster);
    }

    public static void reset(ItemStack blade, LivingEntity caster) throws ReflectiveOperationException {
        // Clears the combo to none, sets the last action time to the current m_46467_() value, and
        // clears the target with -1.
        Object s=state(blade); setCombo.invoke(s, NONE); setLastAction.invoke(s, caster.m_9236_().m_46467_()); target.invoke(s,-1);
    }

    public static boolean canSA(ItemStack blade) {
        if(!available()||arts==null) return false;
        try {
            Object key=saKey.invoke(state(blade));
            // The slash-art key must be a ResourceLocation, must not be none, and must not be
            // blacklisted. When summonRegisteredSa is off it must also be whitelisted, and it must
            // map to a non-null registry entry.
            if(!(key instanceof ResourceLocation id)||NONE.equals(id)
                    ||((List<?>)CabinetConfig.summonSaBlacklist.get()).contains(id.toString())) return false;
            if(!CabinetConfig.summonRegisteredSa.get()
                    && !((List<?>)CabinetConfig.summonSaWhitelist.get()).contains(id.toString())) return false;
            Object registry=arts.get();
            return registry instanceof IForgeRegistry<?> forge && forge.containsKey(id) && forge.getValue(id)!=null;
        }
        catch(ReflectiveOperationException|RuntimeException|LinkageError ex){ return false; }
    }

    public static boolean running(ItemStack blade) throws ReflectiveOperationException {
        Object key=combo.invoke(state(blade));
        return key instanceof ResourceLocation id && !NONE.equals(id) && registered(id) != null;
    }

    public static boolean start(ItemStack blade, LivingEntity caster, LivingEntity victim, boolean art) throws ReflectiveOperationException {
        Object s=state(blade); target.invoke(s, victim.m_19879_());
        if(art){
            if(!canSA(blade)) return false;
            setCombo.invoke(s, NONE); setLastAction.invoke(s, caster.m_9236_().m_46467_());
            long full=((Number)fullChargeTicks.invoke(s, caster)).longValue(), just=((Number)justReceptionSpan.invoke(null, caster)).longValue();
            // Values outside 0 to 72000 abort the art before any charge is applied.
            if(full<0||full>72000||just<0||just>72000) return false;
            // The charge length is at least 3. For example, full 20 and just 5 give 26, while full
            // 0 and just 0 give 1, which is raised to 3.
            Object result=charge.invoke(s, caster, (int)Math.max(3, full+just+1));
            // Success needs doChargeAction to return a key other than none and the resulting combo
            // to be registered.
            return result instanceof ResourceLocation loc && !loc.equals(NONE) && running(blade);
        }
        // Starts at A1 by default. From A1 or A2, the registered state's getNext is asked, and
        // only A2 or A3 is accepted. For example, A2 with next A3 moves to A3, while A3 or any
        // other key restarts at A1.
        ResourceLocation current=(ResourceLocation)combo.invoke(s); ResourceLocation desired=FIRST;
        if(FIRST.equals(current)||SECOND.equals(current)){
            Object cs=registered(current); if(cs!=null){ Object candidate=next.invoke(cs, caster); if(SECOND.equals(candidate)||THIRD.equals(candidate)) desired=(ResourceLocation)candidate; }
        }
        // Listeners may rewrite the step, and a cancelled event gives none. Only A1 to A3 that are
        // registered are applied.
        desired=transition(blade,caster,desired,false); if(!safeCombo(desired)||registered(desired)==null) return false;
        // The sequence is set to none before updateComboSeq is applied with the chosen key. The
        // call succeeds only if the sequence is no longer none afterwards.
        setCombo.invoke(s, NONE); updateCombo.invoke(s, caster, desired); return !NONE.equals(combo.invoke(s));
    }

    public static void tick(ItemStack blade, LivingEntity caster, boolean art) throws ReflectiveOperationException {
        Object s=state(blade); ResourceLocation key=(ResourceLocation)combo.invoke(s); Object cs=registered(key);
        // Elapsed is the current m_46467_() value minus the stored last action time.
        if(cs==null||key.equals(NONE)) return; long elapsed=caster.m_9236_().m_46467_()-(Long)lastAction.invoke(s);
        // A negative elapsed value or one above 80 resets the blade. For example, 81 resets it,
        // while 80 continues.
        if(elapsed<0||elapsed>80){ reset(blade, caster); return; }
        // Only for arts: elapsed is multiplied by 50 and compared with getTimeoutMS. For example,
        // elapsed 10 gives 500, which beats a timeout of 400 and moves on to the timeout
        // successor.
        if(art&&elapsed*50L>((Number)timeout.invoke(cs)).intValue()){
            ResourceLocation successor=transition(blade,caster,(ResourceLocation)nextTimeout.invoke(cs, caster),true);
            // A successor that is not registered, or one equal to the current key, resets the
            // blade instead of staying in the same state.
            if(registered(successor)==null||key.equals(successor)){ reset(blade, caster); return; }
            // The state is re-read after the update, so tickAction runs on the combo actually
            // stored.
            updateCombo.invoke(s, caster, successor); cs=registered((ResourceLocation)combo.invoke(s));
        }
        if(cs!=null) tickAction.invoke(cs, caster);
    }

    public static void hit(ItemStack blade, LivingEntity caster, LivingEntity victim) throws ReflectiveOperationException {
        // The event gets the victim and then the caster. If a listener cancels it, hitEffect is
        // skipped.
        Object s=state(blade); Event event=(Event)hitEvent.newInstance(blade,s,victim,caster);
        if(MinecraftForge.EVENT_BUS.post(event)) return; Object cs=registered((ResourceLocation)combo.invoke(s));
        if(cs!=null) hitEffect.invoke(cs, victim, caster);
    }

    private static boolean safeCombo(ResourceLocation key){ return FIRST.equals(key)||SECOND.equals(key)||THIRD.equals(key); }
    private static ResourceLocation transition(ItemStack blade, LivingEntity caster, ResourceLocation desired, boolean timed) throws ReflectiveOperationException {
        // timed picks the timeout event and its getter, otherwise the next-combo event is used. A
        // cancelled event returns none.
        Constructor<?> constructor=timed?timeoutEvent:nextEvent; if(constructor==null) return desired;
        Event event=(Event)constructor.newInstance(blade,state(blade),caster,desired);
        if(MinecraftForge.EVENT_BUS.post(event)) return NONE; return (ResourceLocation)(timed?eventTimeout:eventNext).invoke(event);
    }

    public static void warn(String key, Throwable ex){
        // Walks the cause chain to at most 8 levels deep, stopping at a cause that refers to
        // itself, so the log names the root failure.
        Throwable cause=ex; for(int depth=0;depth<8&&cause.getCause()!=null&&cause.getCause()!=cause;depth++) cause=cause.getCause();
        // At most 32 distinct signatures are ever logged at warn level. The full exception goes to
        // debug only on the first occurrence of each signature.
        String signature=cause.getClass().getName()+": "+cause.getMessage(); if(WARNED.size()<32&&WARNED.add(signature)){
        LogUtils.getLogger().warn("剑匣召剑：{}不可用，已停用本次招式并保留原刀；原因：{}", key, signature); LogUtils.getLogger().debug("剑匣召剑异常详情", ex); }
    }

    private SummonedBladeAdapter(){}
}
