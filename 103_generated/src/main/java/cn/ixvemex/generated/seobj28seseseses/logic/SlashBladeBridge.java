/*
 * Reaches an optional blade mod entirely through reflection, so no blade type appears in any
 * signature. probe() runs once and resolves the item class, the capability object, the
 * state-interface getters and setters, and two base-method handles. Every public path probes
 * first. When a piece is missing or a call throws, it falls back to a neutral result: false, -1,
 * null or an empty list. Callers snapshot durability before risky work and later either restore it
 * exactly or undo only losses. Kill counts are written both to the stack's bladeState tag and to
 * the live capability state.
 */
package cn.ixvemex.generated.seobj28seseseses.logic;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Optional SlashBlade bridge.
 *
 * SlashBlade may be absent in Cabinet-only usage. Keep every SlashBlade type out
 * of method signatures and initialize all dependencies lazily after probing.
 * The blade state and the base ItemSlashBlade ticking/attack methods are all
 * accessed reflectively.
 */
public final class SlashBladeBridge {
    /**
     * Set once, after the probe has either succeeded or failed. It is volatile so the unlocked
     * first check in probe() also sees the fields written inside the lock.
     */
    private static volatile boolean probed;
    /**
     * Holds the value of the item class's static BLADESTATE field. It is kept as Object and cast
     * back to a Capability only inside state().
     */
    private static Object bladeStateCapability;
    private static Class<?> bladeStateClass;
    /**
     * Each Method field below can be null on its own, because method() swallows lookup failures,
     * so every caller checks the one it uses.
     */
    private static Method getKillCount;
    private static Method setKillCount;
    private static Method getSpecialEffects;
    private static Method addSpecialEffect;
    private static Method removeSpecialEffect;
    private static Method getDamage;
    private static Method setDamage;
    private static Method isBroken;
    private static Method setBroken;
    private static Method serializeNBT;
    private static Class<?> slashBladeItemClass;
    /**
     * Both handles are bound with unreflectSpecial to declarations on the item class itself.
     * Invoking them on a subclass instance therefore runs the base implementation rather than any
     * override.
     */
    private static MethodHandle baseInventoryTick;
    private static MethodHandle baseHurtEnemy;

    private SlashBladeBridge() {
    }

    /**
     * Uses double-checked locking. The volatile flag short-circuits every call after the first,
     * and the second check inside the lock stops two threads from both probing. If a required step
     * fails, the catch nulls the core references so callers treat the mod as absent, and probing
     * is never retried.
     */
    private static void probe() {
        if (probed) {
            return;
        }
        synchronized (SlashBladeBridge.class) {
            if (probed) {
                return;
            }
            try {
                Class<?> itemClass = Class.forName("mods.flammpfeil.slashblade.item.ItemSlashBlade");
                slashBladeItemClass = itemClass;
                // The field is static, hence get(null).
                bladeStateCapability = itemClass.getField("BLADESTATE").get(null);
                bladeStateClass = Class.forName("mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState");
                getKillCount = method(bladeStateClass, "getKillCount");
                setKillCount = method(bladeStateClass, "setKillCount", int.class);
                getSpecialEffects = method(bladeStateClass, "getSpecialEffects");
                addSpecialEffect = method(bladeStateClass, "addSpecialEffect", ResourceLocation.class);
                removeSpecialEffect = method(bladeStateClass, "removeSpecialEffect", ResourceLocation.class);
                getDamage = method(bladeStateClass, "getDamage");
                setDamage = method(bladeStateClass, "setDamage", int.class);
                isBroken = method(bladeStateClass, "isBroken");
                setBroken = method(bladeStateClass, "setBroken", boolean.class);
                serializeNBT = method(bladeStateClass, "serializeNBT");
                // The handles are matched by return type and exact parameter list rather than by
                // name.
                baseInventoryTick = resolveBaseMethod(itemClass, void.class, ItemStack.class, Level.class,
                        Entity.class, int.class, boolean.class);
                baseHurtEnemy = resolveBaseMethod(itemClass, boolean.class, ItemStack.class, LivingEntity.class,
                        LivingEntity.class);
            } catch (Throwable ignored) {
                // The per-method fields are not reset here. The public methods check these core
                // references, or go through state(), before touching them.
                bladeStateCapability = null;
                bladeStateClass = null;
                slashBladeItemClass = null;
                baseInventoryTick = null;
                baseHurtEnemy = null;
            }
            probed = true;
        }
    }

    /**
     * Looks up a public method and returns null instead of throwing, so one missing member
     * disables only the features that use it.
     */
    private static Method method(Class<?> owner, String name, Class<?>... parameters) {
        try {
            return owner.getMethod(name, parameters);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Scans only methods declared directly on itemClass and takes the first whose return type and
     * parameter array are identical. It returns null when nothing matches or when access fails.
     * privateLookupIn supplies a lookup with private access to itemClass, which unreflectSpecial
     * needs because itemClass is also the special caller.
     */
    private static MethodHandle resolveBaseMethod(Class<?> itemClass, Class<?> returnType,
            Class<?>... parameterTypes) {
        try {
            Method target = null;
            for (Method candidate : itemClass.getDeclaredMethods()) {
                if (candidate.getReturnType() == returnType
                        && Arrays.equals(candidate.getParameterTypes(), parameterTypes)) {
                    target = candidate;
                    break;
                }
            }
            if (target == null) {
                return null;
            }
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(itemClass, MethodHandles.lookup());
            return lookup.unreflectSpecial(target, itemClass);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Runs the item class's own tick method on the blade, bypassing overrides, and returns true
     * only if it completed without throwing. The isInstance check rejects stacks whose item is not
     * of the blade item class before the handle is invoked.
     */
    public static boolean safeInventoryTick(ItemStack blade, Level level, Entity owner, int slot,
            boolean selected) {
        probe();
        if (blade.m_41619_() || slashBladeItemClass == null || baseInventoryTick == null
                || !slashBladeItemClass.isInstance(blade.m_41720_())) {
            return false;
        }
        try {
            // The receiver comes first, then the five arguments in the order the handle was
            // resolved with.
            baseInventoryTick.invoke(blade.m_41720_(), blade, level, owner, slot, selected);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean safeHurtEnemy(ItemStack blade, LivingEntity target, LivingEntity owner) {
        probe();
        if (blade.m_41619_() || slashBladeItemClass == null || baseHurtEnemy == null
                || !slashBladeItemClass.isInstance(blade.m_41720_())) {
            return false;
        }
        try {
            // The cast unboxes the base method's result. Any throw, including a receiver mismatch,
            // yields false.
            return (boolean) baseHurtEnemy.invoke(blade.m_41720_(), blade, target, owner);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the LazyOptional only when it is present, otherwise null, so callers need a single
     * null check. Every capability-based method passes through here and therefore through probe().
     */
    private static LazyOptional<?> state(ItemStack stack) {
        probe();
        if (stack.m_41619_() || bladeStateCapability == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Capability<Object> capability = (Capability<Object>) bladeStateCapability;
            LazyOptional<Object> optional = stack.getCapability(capability);
            return optional == null || !optional.isPresent() ? null : optional;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Builds the copy by saving the stack into a fresh tag and loading a new stack from it, rather
     * than from the source's live objects. Null input or any failure gives the shared empty stack.
     */
    public static ItemStack isolatedCopy(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        try {
            return ItemStack.m_41712_(stack.m_41739_(new CompoundTag()));
        } catch (Throwable ignored) {
            return ItemStack.f_41583_;
        }
    }

    public static boolean isBlade(ItemStack stack) {
        return state(stack) != null;
    }

    public static Object stateObject(ItemStack stack) {
        LazyOptional<?> optional = state(stack);
        return optional == null ? null : optional.orElse(null);
    }

    /**
     * Integer.MIN_VALUE marks state damage that could not be read, and a null broken flag marks a
     * flag that could not be read. The restore and loss-prevention methods skip those fields. For
     * example, a stack without blade state gives stateDamage MIN_VALUE and broken null, so later
     * only count and stackDamage are used.
     */
    public static DurabilitySnapshot snapshotDurability(ItemStack stack) {
        Object bladeState = stateObject(stack);
        int stateDamage = invokeInt(bladeState, getDamage, Integer.MIN_VALUE);
        Boolean broken = invokeBoolean(bladeState, isBroken);
        return new DurabilitySnapshot(stack.m_41613_(), stack.m_41773_(), stateDamage, broken);
    }

    /**
     * Puts back every recorded value in either direction, so gains since the snapshot are undone
     * as well as losses.
     */
    public static void restoreDurability(ItemStack stack, DurabilitySnapshot snapshot) {
        if (stack.m_41619_() && snapshot.count() > 0) {
            stack.m_41764_(snapshot.count());
        } else if (stack.m_41613_() != snapshot.count()) {
            stack.m_41764_(snapshot.count());
        }
        if (stack.m_41773_() != snapshot.stackDamage()) {
            stack.m_41721_(snapshot.stackDamage());
        }
        Object bladeState = stateObject(stack);
        // invokeSetter ignores MIN_VALUE, so state damage that was unreadable at snapshot time is
        // left as it is.
        invokeSetter(bladeState, setDamage, snapshot.stateDamage(), Integer.MIN_VALUE);
        // A null broken flag was unreadable when the snapshot was taken, so nothing is written for
        // it.
        if (snapshot.broken() != null && setBroken != null) {
            try {
                setBroken.invoke(bladeState, snapshot.broken());
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The one-directional counterpart of restoreDurability: each value returns to the baseline
     * only if it got worse, so repairs made since the snapshot are kept. For example, a baseline
     * stateDamage of 10 with current 25 calls setDamage(10), while current 5 stays 5.
     */
    public static void preventDurabilityLoss(ItemStack stack, DurabilitySnapshot baseline) {
        if (stack.m_41619_() && baseline.count() > 0) {
            stack.m_41764_(baseline.count());
        } else if (stack.m_41613_() < baseline.count()) {
            stack.m_41764_(baseline.count());
        }

        // Stack damage is only clamped downward: 30 against a baseline of 20 becomes 20, and 12
        // stays 12.
        if (stack.m_41773_() > baseline.stackDamage()) {
            stack.m_41721_(baseline.stackDamage());
        }

        Object bladeState = stateObject(stack);
        int currentDamage = invokeInt(bladeState, getDamage, Integer.MIN_VALUE);
        // Both values must have been readable, because MIN_VALUE on either side means the value is
        // unknown.
        if (baseline.stateDamage() != Integer.MIN_VALUE
                && currentDamage != Integer.MIN_VALUE
                && currentDamage > baseline.stateDamage()) {
            invokeSetter(bladeState, setDamage, baseline.stateDamage(), Integer.MIN_VALUE);
        }

        Boolean currentBroken = invokeBoolean(bladeState, isBroken);
        // Only a change from false to true is undone. A blade that was already broken at baseline
        // stays broken.
        if (Boolean.FALSE.equals(baseline.broken())
                && Boolean.TRUE.equals(currentBroken)
                && setBroken != null) {
            try {
                setBroken.invoke(bladeState, false);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Accepts any Number result and narrows it with intValue. A null target or getter, a
     * non-numeric result or a throw all give the fallback.
     */
    private static int invokeInt(Object target, Method getter, int fallback) {
        if (target == null || getter == null) {
            return fallback;
        }
        try {
            Object value = getter.invoke(target);
            return value instanceof Number number ? number.intValue() : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Null is the value for unknown, kept distinct from a false that was actually read.
     */
    private static Boolean invokeBoolean(Object target, Method getter) {
        if (target == null || getter == null) {
            return null;
        }
        try {
            Object value = getter.invoke(target);
            return value instanceof Boolean result ? result : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A value equal to the unavailable sentinel means there is no data, so it is never written.
     */
    private static void invokeSetter(Object target, Method setter, int value, int unavailable) {
        if (target == null || setter == null || value == unavailable) {
            return;
        }
        try {
            setter.invoke(target, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * stateDamage uses Integer.MIN_VALUE and broken uses null for fields that could not be read.
     */
    public record DurabilitySnapshot(int count, int stackDamage, int stateDamage, Boolean broken) {
    }

    /**
     * Returns false whenever the state interface was not found.
     */
    public static boolean isStateObject(Object value) {
        probe();
        return value != null && bladeStateClass != null && bladeStateClass.isInstance(value);
    }

    /**
     * Reads the live capability, not the tag. It returns -1 when there is no state or getter, or
     * when the getter throws or returns null.
     */
    public static int readKillCount(ItemStack stack) {
        LazyOptional<?> optional = state(stack);
        if (optional == null || getKillCount == null) {
            return -1;
        }
        try {
            Integer value = (Integer) optional
                    .map(valueState -> {
                        try {
                            return getKillCount.invoke(valueState);
                        } catch (Throwable ignored) {
                            return null;
                        }
                    })
                    .orElse(null);
            return value == null ? -1 : value;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Adds amount up to cap and returns the increase actually applied. It returns 0 for a
     * non-positive amount or a count already at cap, and -1 when neither the capability nor the
     * tag holds a count. The start value is the larger of the live and tag counts, with negatives
     * treated as 0. The sum is taken as a long, so a large amount cannot wrap past cap. Example:
     * live 7, tag 9, amount 5, cap 12 gives old 9, next 12, and a return of 3.
     */
    public static int addKillCount(ItemStack stack, int amount, int cap) {
        if (amount <= 0) {
            return 0;
        }
        LazyOptional<?> optional = state(stack);
        if (optional == null && readKillCountTag(stack) < 0) {
            return -1;
        }
        int current = Math.max(optional == null ? -1 : readKillCount(stack), readKillCountTag(stack));
        int old = Math.max(current, 0);
        if (old >= cap) {
            return 0;
        }
        int next = (int) Math.min(cap, (long) old + amount);
        // The tag is written first, so the new count is kept even if the capability update below
        // fails.
        writeKillCountTag(stack, next);
        if (optional != null && getKillCount != null && setKillCount != null) {
            int target = next;
            // Sets the live count only when it differs, then serializes the whole state into
            // bladeState so the tag and the capability agree.
            optional.ifPresent(valueState -> {
                try {
                    int live = (Integer) getKillCount.invoke(valueState);
                    if (live != target) {
                        setKillCount.invoke(valueState, target);
                    }
                    pushStateToNbt(stack, valueState);
                } catch (Throwable ignored) {
                }
            });
        }
        return next - old;
    }

    /**
     * Looks for either key spelling inside the bladeState compound, and the first match wins. It
     * returns -1 for an empty stack, a missing tag, a missing bladeState or no matching key.
     */
    public static int readKillCountTag(ItemStack stack) {
        if (stack.m_41619_()) {
            return -1;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_("bladeState", 10)) {
            return -1;
        }
        CompoundTag state = tag.m_128469_("bladeState");
        for (String key : new String[]{"killCount", "KillCount"}) {
            if (state.m_128425_(key, 99)) {
                return state.m_128451_(key);
            }
        }
        return -1;
    }

    /**
     * Reuses an existing bladeState compound so its other keys are kept, and creates one when it
     * is absent. It always writes the lower-case key, which readKillCountTag checks first.
     */
    private static void writeKillCountTag(ItemStack stack, int value) {
        CompoundTag root = stack.m_41784_();
        CompoundTag state;
        if (root.m_128425_("bladeState", 10)) {
            state = root.m_128469_("bladeState");
        } else {
            state = new CompoundTag();
            root.m_128365_("bladeState", state);
        }
        state.m_128405_("killCount", value);
    }

    /**
     * Returns a new list of the state's effects in collection order, dropping duplicates and
     * entries that are not ResourceLocations. Any missing piece or failure gives an empty list.
     */
    public static List<ResourceLocation> specialEffects(ItemStack stack) {
        LazyOptional<?> optional = state(stack);
        if (optional == null || getSpecialEffects == null) {
            return List.of();
        }
        try {
            List<ResourceLocation> result = new ArrayList<>();
            optional.ifPresent(valueState -> {
                try {
                    Object raw = getSpecialEffects.invoke(valueState);
                    if (raw instanceof Collection<?> collection) {
                        for (Object value : collection) {
                            if (value instanceof ResourceLocation location && !result.contains(location)) {
                                result.add(location);
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            });
            return result;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /**
     * Adds each requested effect the state lacks, then returns every requested effect present
     * afterwards, whether new or already there. Effects the state refused, or whose calls threw,
     * are left out.
     */
    public static List<ResourceLocation> addSpecialEffects(ItemStack target, Collection<ResourceLocation> effects) {
        LazyOptional<?> optional = state(target);
        if (optional == null || effects.isEmpty() || addSpecialEffect == null) {
            return List.of();
        }
        try {
            List<ResourceLocation> available = new ArrayList<>();
            optional.ifPresent(valueState -> {
                for (ResourceLocation effect : effects) {
                    try {
                        if (!hasSpecialEffect(valueState, effect)) {
                            addSpecialEffect.invoke(valueState, effect);
                        }
                        // Presence is read again after the add, so the result reflects the state
                        // and not merely the attempt.
                        if (hasSpecialEffect(valueState, effect)) {
                            available.add(effect);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            });
            return available;
        } catch (Throwable ignored) {
            return List.of();
        }
    }

    /**
     * Each removal is tried on its own, so one failing effect does not stop the rest, and nothing
     * reports which ones succeeded.
     */
    public static void removeSpecialEffects(ItemStack target, Collection<ResourceLocation> effects) {
        LazyOptional<?> optional = state(target);
        if (optional == null || effects.isEmpty() || removeSpecialEffect == null) {
            return;
        }
        try {
            optional.ifPresent(valueState -> {
                for (ResourceLocation effect : effects) {
                    try {
                        removeSpecialEffect.invoke(valueState, effect);
                    } catch (Throwable ignored) {
                    }
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Replaces underscores with spaces in the location's string, so fire_edge would read fire
     * edge.
     */
    public static String displayName(ResourceLocation effect) {
        return effect.m_135815_().replace('_', ' ');
    }

    /** Writes the live SlashBlade capability state back into the stack's bladeState tag. */
    public static void pushStateToNbt(ItemStack stack) {
        LazyOptional<?> optional = state(stack);
        if (optional != null && serializeNBT != null) {
            optional.ifPresent(valueState -> pushStateToNbt(stack, valueState));
        }
    }

    /**
     * Replaces the bladeState entry with the serialized state. This keeps the tag that
     * writeKillCountTag writes consistent with the live state.
     */
    private static void pushStateToNbt(ItemStack stack, Object valueState) {
        if (serializeNBT == null) {
            return;
        }
        try {
            Object raw = serializeNBT.invoke(valueState);
            if (raw instanceof CompoundTag stateTag) {
                stack.m_41784_().m_128365_("bladeState", stateTag.m_6426_());
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the effect collection fresh on every call. It returns false if the getter is missing,
     * throws or returns something that is not a collection.
     */
    private static boolean hasSpecialEffect(Object valueState, ResourceLocation effect) {
        if (getSpecialEffects == null) {
            return false;
        }
        try {
            Object raw = getSpecialEffects.invoke(valueState);
            return raw instanceof Collection<?> collection && collection.contains(effect);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
