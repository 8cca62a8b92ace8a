/*
 * Runs spells from the irons_spellbooks mod for non-player casters entirely through reflection.
 * resolve looks up every class, constructor, method and constant once and records whether it
 * worked. createState then wraps a new MagicData for one caster in a CasterState, or builds a
 * state without data when the API is missing. A cast begins with start, advances with repeated
 * tick calls until tick returns false, and can be stopped with cancel. A reflective failure resets
 * the state and reports false; a failure during tick is also kept until consumeFailedSpell reads
 * it.
 */
package cn.ixvemex.generated.generatedmod.compat;

import cn.ixvemex.generated.generatedmod.GeneratedMod;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class IronSpellCompat {
    /**
     * resolved guards the one-time lookup and available records whether it succeeded; both are
     * written only inside the synchronized resolve.
     */
    private static boolean resolved;
    private static boolean available;

    /**
     * Filled by resolve and used without null checks; start, tick and complete reach them only
     * through a state holding magicData, which createState builds only when available is true.
     */
    private static Constructor<?> magicDataConstructor;
    private static Constructor<?> syncedDataConstructor;
    private static Constructor<?> aimingDataConstructor;
    private static Method registryGetSpell;
    private static Method registryNone;
    private static Method magicSetSyncedData;
    private static Method magicSetAdditionalData;
    private static Method magicGetAdditionalData;
    private static Method magicInitiateCast;
    private static Method magicHandleDuration;
    private static Method magicIsCasting;
    private static Method magicRemaining;
    private static Method magicReset;
    private static Method spellIsEnabled;
    private static Method spellGetMinLevel;
    private static Method spellGetMaxLevel;
    private static Method spellGetEffectiveCastTime;
    private static Method spellCheckPreCast;
    private static Method spellOnServerPreCast;
    private static Method spellOnServerCastTick;
    private static Method spellOnCast;
    private static Method spellGetCastType;
    private static Method spellOnServerCastComplete;
    private static Method spellGetId;
    private static Method aimingUpdate;
    /**
     * Constants passed to initiateCast and onCast: the MOB cast source, and the MAINHAND value
     * read from the selection manager class.
     */
    private static Object castSourceMob;
    private static Object mainHandSlot;

    private IronSpellCompat() {
    }

    public static CasterState createState(LivingEntity caster) {
        resolve();
        if (!available) {
            return new CasterState(null);
        }
        try {
            // The synced data is built for this caster and attached before the state is returned.
            Object magicData = magicDataConstructor.newInstance(true);
            Object syncedData = syncedDataConstructor.newInstance(caster);
            magicSetSyncedData.invoke(magicData, syncedData);
            return new CasterState(magicData);
        } catch (ReflectiveOperationException exception) {
            // A construction failure is logged with the unwrapped cause and gives a state without
            // data, so every later call returns false or does nothing.
            GeneratedMod.LOGGER.error("无法创建 Iron 法术数据，职业施法将使用内置后备效果", unwrap(exception));
            return new CasterState(null);
        }
    }

    public static boolean start(CasterState state, String spellPath, int recommendedLevel, LivingEntity caster, @Nullable LivingEntity target) {
        // A state without data, or one with a cast already running, cannot start another; callers
        // must wait for tick to return false or call cancel first.
        if (!state.usable() || state.session != null) {
            return false;
        }
        try {
            // Spells are looked up in the irons_spellbooks namespace; a miss is caught by null and
            // by identity with the registry's none() value.
            Object spell = registryGetSpell.invoke(null, new ResourceLocation("irons_spellbooks", spellPath));
            Object empty = registryNone.invoke(null);
            if (spell == null || spell == empty || !Boolean.TRUE.equals(spellIsEnabled.invoke(spell))) {
                return false;
            }

            int minimum = (Integer) spellGetMinLevel.invoke(spell);
            int maximum = (Integer) spellGetMaxLevel.invoke(spell);
            // The recommended level is clamped into the spell's range, so a range of 1 to 5 turns
            // 8 into 5 and 0 into 1.
            int level = Math.max(minimum, Math.min(maximum, recommendedLevel));
            if (!Boolean.TRUE.equals(spellCheckPreCast.invoke(spell, caster.m_9236_(), level, caster, state.magicData))) {
                return false;
            }

            // Only ray_of_siphoning gets aiming data attached here, and updateAim acts only on
            // additional data of that aiming class.
            if (spellPath.equals("ray_of_siphoning")) {
                Object aimingData = aimingDataConstructor.newInstance();
                magicSetAdditionalData.invoke(state.magicData, aimingData);
            }

            int castTime = (Integer) spellGetEffectiveCastTime.invoke(spell, level, caster);
            magicInitiateCast.invoke(state.magicData, spell, level, castTime, castSourceMob, mainHandSlot);
            spellOnServerPreCast.invoke(spell, caster.m_9236_(), level, caster, state.magicData);
            // The session is recorded only after the cast has been initiated and the pre-cast step
            // has run; the target is then aimed at straight away.
            state.session = new CastSession(spell, spellPath, level);
            updateAim(state, target);
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            GeneratedMod.LOGGER.debug("启动 Iron 法术 irons_spellbooks:{} 失败", spellPath, unwrap(exception));
            reset(state);
            return false;
        }
    }

    /**
     * Returns true while the cast goes on; it returns false once the cast has finished, failed or
     * was never started, and by then the session is already cleared.
     */
    public static boolean tick(CasterState state, LivingEntity caster, @Nullable LivingEntity target) {
        if (!state.usable() || state.session == null) {
            return false;
        }
        CastSession session = state.session;
        try {
            // The duration step runs before the casting check and before the remaining count is
            // read.
            magicHandleDuration.invoke(state.magicData);
            if (Boolean.TRUE.equals(magicIsCasting.invoke(state.magicData))) {
                updateAim(state, target);
                spellOnServerCastTick.invoke(session.spell, caster.m_9236_(), session.level, caster, state.magicData);
            }
            int remaining = (Integer) magicRemaining.invoke(state.magicData);
            // The cast type is compared by its string form, so only the names LONG, INSTANT and
            // CONTINUOUS are acted on.
            String castType = String.valueOf(spellGetCastType.invoke(session.spell));
            // When nothing remains, LONG and INSTANT spells get their single onCast now. Every
            // type is then completed as not cancelled.
            if (remaining <= 0) {
                if (castType.equals("LONG") || castType.equals("INSTANT")) {
                    spellOnCast.invoke(session.spell, caster.m_9236_(), session.level, caster, castSourceMob, state.magicData);
                }
                complete(state, caster, false);
                return false;
            }
            // CONTINUOUS spells fire when (remaining + 1) is a multiple of ten, at remaining
            // values of 9, 19, 29 and so on.
            if (castType.equals("CONTINUOUS") && (remaining + 1) % 10 == 0) {
                spellOnCast.invoke(session.spell, caster.m_9236_(), session.level, caster, castSourceMob, state.magicData);
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            // The id is stored before reset so that consumeFailedSpell can report which spell
            // failed.
            state.failedSpellId = "irons_spellbooks:" + session.path;
            GeneratedMod.LOGGER.warn("职业实体执行 Iron 法术 {} 失败，已切换内置后备效果", state.failedSpellId, unwrap(exception));
            reset(state);
            return false;
        }
    }

    /**
     * With no session running, this still resets the casting state through complete.
     */
    public static void cancel(CasterState state, LivingEntity caster) {
        complete(state, caster, true);
    }

    @Nullable
    public static String consumeFailedSpell(CasterState state) {
        String failed = state.failedSpellId;
        state.failedSpellId = null;
        return failed;
    }

    public static boolean isCasting(CasterState state) {
        return state.session != null;
    }

    @Nullable
    public static String currentSpellId(CasterState state) {
        return state.session == null ? null : "irons_spellbooks:" + state.session.path;
    }

    private static void complete(CasterState state, LivingEntity caster, boolean cancelled) {
        // The session is cleared before the callback, so the state is idle even if
        // onServerCastComplete throws.
        CastSession session = state.session;
        state.session = null;
        if (!state.usable()) {
            return;
        }
        try {
            if (session != null) {
                spellOnServerCastComplete.invoke(session.spell, caster.m_9236_(), session.level, caster, state.magicData, cancelled);
            } else {
                magicReset.invoke(state.magicData);
            }
        } catch (ReflectiveOperationException | RuntimeException exception) {
            try {
                magicReset.invoke(state.magicData);
            } catch (ReflectiveOperationException ignored) {
                // 重置失败时忽略。
            }
        }
    }

    private static void reset(CasterState state) {
        state.session = null;
        if (!state.usable()) {
            return;
        }
        try {
            magicReset.invoke(state.magicData);
        } catch (ReflectiveOperationException ignored) {
            // 重置失败时忽略。
        }
    }

    /**
     * Declares its reflective exceptions so that start and tick handle aim failures in their own
     * catch blocks; a null target leaves the aim unchanged.
     */
    private static void updateAim(CasterState state, @Nullable LivingEntity target) throws ReflectiveOperationException {
        if (target == null) {
            return;
        }
        Object additional = magicGetAdditionalData.invoke(state.magicData);
        // Only additional data that is an instance of the aiming class is updated, always with
        // 1.0F.
        if (additional != null && aimingUpdate.getDeclaringClass().isInstance(additional)) {
            aimingUpdate.invoke(additional, target, 1.0F);
        }
    }

    private static synchronized void resolve() {
        if (resolved) {
            return;
        }
        // Set before the lookups, so a failed lookup is never retried and available stays false.
        resolved = true;
        try {
            Class<?> magicDataClass = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Class<?> syncedDataClass = Class.forName("io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData");
            Class<?> registryClass = Class.forName("io.redspace.ironsspellbooks.api.registry.SpellRegistry");
            Class<?> spellClass = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");
            Class<?> castSourceClass = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");
            Class<?> castDataClass = Class.forName("io.redspace.ironsspellbooks.api.spells.ICastData");
            Class<?> aimingClass = Class.forName("io.redspace.ironsspellbooks.spells.CastingMobAimingData");
            Class<?> selectionClass = Class.forName("io.redspace.ironsspellbooks.api.magic.SpellSelectionManager");

            magicDataConstructor = magicDataClass.getConstructor(boolean.class);
            syncedDataConstructor = syncedDataClass.getConstructor(LivingEntity.class);
            aimingDataConstructor = aimingClass.getConstructor();
            registryGetSpell = registryClass.getMethod("getSpell", ResourceLocation.class);
            registryNone = registryClass.getMethod("none");
            magicSetSyncedData = magicDataClass.getMethod("setSyncedData", syncedDataClass);
            magicSetAdditionalData = magicDataClass.getMethod("setAdditionalCastData", castDataClass);
            magicGetAdditionalData = magicDataClass.getMethod("getAdditionalCastData");
            magicHandleDuration = magicDataClass.getMethod("handleCastDuration");
            magicIsCasting = magicDataClass.getMethod("isCasting");
            magicRemaining = magicDataClass.getMethod("getCastDurationRemaining");
            magicReset = magicDataClass.getMethod("resetCastingState");
            magicInitiateCast = magicDataClass.getMethod("initiateCast", spellClass, int.class, int.class, castSourceClass, String.class);
            spellIsEnabled = spellClass.getMethod("isEnabled");
            spellGetMinLevel = spellClass.getMethod("getMinLevel");
            spellGetMaxLevel = spellClass.getMethod("getMaxLevel");
            spellGetEffectiveCastTime = spellClass.getMethod("getEffectiveCastTime", int.class, LivingEntity.class);
            spellCheckPreCast = spellClass.getMethod("checkPreCastConditions", Level.class, int.class, LivingEntity.class, magicDataClass);
            spellOnServerPreCast = spellClass.getMethod("onServerPreCast", Level.class, int.class, LivingEntity.class, magicDataClass);
            spellOnServerCastTick = spellClass.getMethod("onServerCastTick", Level.class, int.class, LivingEntity.class, magicDataClass);
            spellOnCast = spellClass.getMethod("onCast", Level.class, int.class, LivingEntity.class, castSourceClass, magicDataClass);
            spellGetCastType = spellClass.getMethod("getCastType");
            spellOnServerCastComplete = spellClass.getMethod("onServerCastComplete", Level.class, int.class, LivingEntity.class, magicDataClass, boolean.class);
            spellGetId = spellClass.getMethod("getSpellId");
            aimingUpdate = aimingClass.getMethod("updateAim", Entity.class, float.class);
            // A raw cast lets Enum.valueOf read the MOB constant from a class found only at run
            // time.
            castSourceMob = Enum.valueOf((Class<Enum>) castSourceClass, "MOB");
            Field mainHand = selectionClass.getField("MAINHAND");
            mainHandSlot = mainHand.get(null);
            available = true;
            GeneratedMod.LOGGER.info("已连接 Iron 法术公开 API，职业自动施法启用");
        } catch (ReflectiveOperationException | LinkageError exception) {
            available = false;
            GeneratedMod.LOGGER.warn("Iron 法术公开 API 不可用，职业将使用内置后备技能", exception);
        }
    }

    /**
     * Reflective calls wrap the target's exception in InvocationTargetException; logging the cause
     * shows the spell's own error instead.
     */
    private static Throwable unwrap(Throwable throwable) {
        if (throwable instanceof InvocationTargetException invocation && invocation.getCause() != null) {
            return invocation.getCause();
        }
        return throwable;
    }

    /**
     * Per-caster handle whose fields only this class reads or changes; magicData is final, so a
     * state created without data stays unusable.
     */
    public static final class CasterState {
        @Nullable
        private final Object magicData;
        @Nullable
        private CastSession session;
        @Nullable
        private String failedSpellId;

        private CasterState(@Nullable Object magicData) {
            this.magicData = magicData;
        }

        private boolean usable() {
            return magicData != null;
        }
    }

    private record CastSession(Object spell, String path, int level) {
    }
}
