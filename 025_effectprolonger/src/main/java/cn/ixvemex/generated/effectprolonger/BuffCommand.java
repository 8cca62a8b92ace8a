/*
 * Adds a /buff command that changes how long status effects on target players last and how strong
 * they are. It can also cap those changes per player and per effect. register builds the extend,
 * extend_all and extend_random branches, and each one ends in run. run resolves the targets, picks
 * the effects for the mode and passes each one to applyToEffect. applyToEffect reads and updates
 * that player's BuffState.Record, applies the caps, and then removes or replaces the effect inside
 * BuffState's internal-update bracket. A RunResult collects the outcome of every effect, and run
 * turns it into one green translated message.
 */
package cn.ixvemex.generated.effectprolonger;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class BuffCommand {
    /**
     * Serves both as the lowest value the limit arguments accept and as the "no limit" value
     * stored in Record. Limits only grow, so passing -1 never lowers a limit that is already
     * stored.
     */
    private static final int UNLIMITED = -1;
    /**
     * Turns the seconds argument into the unit of the effect duration, so 30 seconds adds 600.
     */
    private static final int TICKS_PER_SECOND = 20;
    /**
     * Shared by all calls; extend_random uses it to pick one effect per target.
     */
    private static final Random RANDOM = new Random();

    private BuffCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        CommandBuildContext buildContext = event.getBuildContext();
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Extend syntax: extend <targets> <effect> add <seconds> <levels> [ex <time_limit>
        // <level_limit>]. Without ex, both limits are passed as UNLIMITED, which leaves any stored
        // limits unchanged.
        RequiredArgumentBuilder<CommandSourceStack, Integer> extendLevelLimit = Commands.m_82129_("level_limit", IntegerArgumentType.integer(UNLIMITED))
            .executes(c -> run(c, Mode.EXTEND, IntegerArgumentType.getInteger(c, "time_limit"), IntegerArgumentType.getInteger(c, "level_limit")));
        // time_limit has no executes, so ex needs both numbers before the command can run.
        LiteralArgumentBuilder<CommandSourceStack> extendEx = Commands.m_82127_("ex").then(Commands.m_82129_("time_limit", IntegerArgumentType.integer(UNLIMITED)).then(extendLevelLimit));
        RequiredArgumentBuilder<CommandSourceStack, Integer> extendLevels = Commands.m_82129_("levels", IntegerArgumentType.integer())
            .executes(c -> run(c, Mode.EXTEND, UNLIMITED, UNLIMITED))
            .then(extendEx);
        RequiredArgumentBuilder<CommandSourceStack, Integer> extendSeconds = Commands.m_82129_("seconds", IntegerArgumentType.integer())
            .then(extendLevels);
        RequiredArgumentBuilder<CommandSourceStack, Holder.Reference<MobEffect>> extendEffect = Commands.m_82129_("effect", ResourceArgument.m_247102_(buildContext, Registries.f_256929_))
            .then(Commands.m_82127_("add").then(extendSeconds));
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> extendTargets = Commands.m_82129_("targets", EntityArgument.m_91470_())
            .then(extendEffect);

        // extend_all takes no effect argument and caps the total of added levels (addlevel_limit)
        // rather than the final level.
        RequiredArgumentBuilder<CommandSourceStack, Integer> allLevelLimit = Commands.m_82129_("addlevel_limit", IntegerArgumentType.integer(UNLIMITED))
            .executes(c -> run(c, Mode.ALL, IntegerArgumentType.getInteger(c, "time_limit"), IntegerArgumentType.getInteger(c, "addlevel_limit")));
        LiteralArgumentBuilder<CommandSourceStack> allEx = Commands.m_82127_("ex").then(Commands.m_82129_("time_limit", IntegerArgumentType.integer(UNLIMITED)).then(allLevelLimit));
        RequiredArgumentBuilder<CommandSourceStack, Integer> allLevels = Commands.m_82129_("levels", IntegerArgumentType.integer())
            .executes(c -> run(c, Mode.ALL, UNLIMITED, UNLIMITED))
            .then(allEx);
        RequiredArgumentBuilder<CommandSourceStack, Integer> allSeconds = Commands.m_82129_("seconds", IntegerArgumentType.integer())
            .then(allLevels);
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> allTargets = Commands.m_82129_("targets", EntityArgument.m_91470_())
            .then(allSeconds);

        // extend_random has the same shape as extend_all, but only one randomly chosen effect per
        // target is changed.
        RequiredArgumentBuilder<CommandSourceStack, Integer> randomLevelLimit = Commands.m_82129_("addlevel_limit", IntegerArgumentType.integer(UNLIMITED))
            .executes(c -> run(c, Mode.RANDOM, IntegerArgumentType.getInteger(c, "time_limit"), IntegerArgumentType.getInteger(c, "addlevel_limit")));
        LiteralArgumentBuilder<CommandSourceStack> randomEx = Commands.m_82127_("ex").then(Commands.m_82129_("time_limit", IntegerArgumentType.integer(UNLIMITED)).then(randomLevelLimit));
        RequiredArgumentBuilder<CommandSourceStack, Integer> randomLevels = Commands.m_82129_("levels", IntegerArgumentType.integer())
            .executes(c -> run(c, Mode.RANDOM, UNLIMITED, UNLIMITED))
            .then(randomEx);
        RequiredArgumentBuilder<CommandSourceStack, Integer> randomSeconds = Commands.m_82129_("seconds", IntegerArgumentType.integer())
            .then(randomLevels);
        RequiredArgumentBuilder<CommandSourceStack, EntitySelector> randomTargets = Commands.m_82129_("targets", EntityArgument.m_91470_())
            .then(randomSeconds);

        dispatcher.register(Commands.m_82127_("buff")
            .requires(s -> s.m_6761_(2))
            .then(Commands.m_82127_("extend").then(extendTargets))
            .then(Commands.m_82127_("extend_all").then(allTargets))
            .then(Commands.m_82127_("extend_random").then(randomTargets)));
    }

    /**
     * Returns the number of effects changed or removed, or 0 on the error paths, so a run that
     * touched nothing also returns 0.
     */
    private static int run(CommandContext<CommandSourceStack> ctx, Mode mode, int timeLimitInput, int levelLimitInput) {
        CommandSourceStack source = ctx.getSource();
        Collection<ServerPlayer> targets;
        MobEffect extendEffect = null;
        // Any exception while selecting targets or resolving the effect is reported as
        // invalid_effect, including a failed target selector.
        try {
            targets = EntityArgument.m_91477_(ctx, "targets");
            if (mode == Mode.EXTEND) {
                Holder.Reference<MobEffect> effect = ResourceArgument.m_246781_(ctx, "effect", Registries.f_256929_);
                extendEffect = effect.m_203334_();
            }
        } catch (Exception ex) {
            source.m_81352_(Component.m_237115_("commands.prolong.invalid_effect"));
            return 0;
        }
        // Neither argument has a minimum, so a negative value shortens the effect or lowers its
        // level.
        int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
        int levels = IntegerArgumentType.getInteger(ctx, "levels");
        RunResult result = new RunResult();
        for (ServerPlayer target : targets) {
            if (mode == Mode.EXTEND) {
                // A null here means the target lacks the named effect, so the target is skipped
                // and not counted.
                MobEffectInstance current = target.m_21124_(extendEffect);
                if (current == null) {
                    continue;
                }
                result.targetsWithEffect++;
                applyToEffect(target, current, seconds, levels, mode, timeLimitInput, levelLimitInput, result);
            } else {
                // Copied so the loop is not affected by the removals and re-adds that
                // applyToEffect makes on this target.
                List<MobEffectInstance> instances = new ArrayList<>(target.m_21220_());
                if (instances.isEmpty()) {
                    continue;
                }
                result.targetsWithEffect++;
                if (mode == Mode.RANDOM) {
                    // The pick is uniform over the target's effects, and its name is listed in the
                    // message even when applyToEffect leaves it unchanged.
                    MobEffectInstance picked = instances.get(RANDOM.nextInt(instances.size()));
                    result.picked.add(picked.m_19544_().m_19482_().m_6881_());
                    applyToEffect(target, picked, seconds, levels, mode, timeLimitInput, levelLimitInput, result);
                } else {
                    for (MobEffectInstance instance : instances) {
                        applyToEffect(target, instance, seconds, levels, mode, timeLimitInput, levelLimitInput, result);
                    }
                }
            }
        }
        // The error appears only when no target had an applicable effect; targets with effects
        // that end up unchanged still produce the success message.
        if (result.targetsWithEffect == 0) {
            source.m_81352_(Component.m_237115_(mode == Mode.EXTEND ? "commands.prolong.no_effect" : "commands.prolong.no_effects"));
            return 0;
        }
        MutableComponent message;
        if (mode == Mode.EXTEND) {
            ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(extendEffect);
            // The id is looked up again for the message, and "unknown" stands in if the registry
            // returns null.
            message = Component.m_237110_("commands.prolong.success", result.changed, id == null ? "unknown" : id.toString(), seconds, levels);
        } else if (mode == Mode.ALL) {
            message = Component.m_237110_("commands.prolong.success_all", result.changed);
        } else {
            message = Component.m_237110_("commands.prolong.success_random", joinNames(result.picked));
        }
        appendList(message, "commands.prolong.capped_time", result.cappedTime);
        // Extend caps the final level, while the other modes cap added levels, so each uses its
        // own message key.
        appendList(message, mode == Mode.EXTEND ? "commands.prolong.capped_final_level" : "commands.prolong.capped_level", result.cappedLevel);
        appendList(message, "commands.prolong.removed_list", result.removed);
        message.m_130940_(ChatFormatting.GREEN);
        source.m_288197_(() -> message, true);
        return result.changed;
    }

    /**
     * Widens the stored limits first, so a limit passed in this call already applies to this call.
     * Record totals build up across commands until BuffState clears them.
     */
    private static void applyToEffect(ServerPlayer target, MobEffectInstance current, int deltaSeconds, int deltaLevels, Mode mode, int timeLimitInput, int levelLimitInput, RunResult result) {
        MobEffect effect = current.m_19544_();
        BuffState.Record record = BuffState.record(target, effect);
        record.expandTimeLimit(timeLimitInput);
        if (mode == Mode.EXTEND) {
            record.expandFinalLevelLimit(levelLimitInput);
        } else {
            record.expandAddLevelLimit(levelLimitInput);
        }
        int oldTime = current.m_19557_();
        // A negative duration is treated as infinite: its time is left alone and only the level
        // can change.
        boolean infinite = oldTime < 0;
        long newTime = oldTime;
        boolean timeCapped = false;
        // Example: with timeLimit 60, totalDuration 50 and a delta of 30, only 10 seconds are
        // added, timeCapped is set and totalDuration becomes 60. Once the cap is reached,
        // actualSeconds is 0 and the time stays as it was.
        if (!infinite && deltaSeconds != 0) {
            if (deltaSeconds > 0) {
                int actualSeconds;
                if (record.timeLimit != UNLIMITED && (long) record.totalDuration + deltaSeconds > record.timeLimit) {
                    actualSeconds = (int) Math.max(0, (long) record.timeLimit - record.totalDuration);
                    timeCapped = true;
                } else {
                    actualSeconds = deltaSeconds;
                }
                if (actualSeconds > 0) {
                    // The sum is computed in long and saturates at Integer.MAX_VALUE instead of
                    // wrapping around.
                    newTime = Math.min(Integer.MAX_VALUE, oldTime + (long) actualSeconds * TICKS_PER_SECOND);
                    record.totalDuration = (int) Math.min(Integer.MAX_VALUE, (long) record.totalDuration + actualSeconds);
                }
            } else {
                // Negative deltas are never capped and never reduce totalDuration; a result of
                // zero or below leads to removal further down.
                newTime = oldTime + (long) deltaSeconds * TICKS_PER_SECOND;
            }
        }
        int oldLevel = current.m_19564_();
        int newLevel = oldLevel;
        boolean levelCapped = false;
        if (deltaLevels != 0) {
            long want = (long) oldLevel + deltaLevels;
            // Any wanted level above the final-level limit is clamped to it. Example: old 1, delta
            // +5, limit 3 gives 3 and sets levelCapped. An effect already above the limit is
            // pulled down to the limit by any delta that keeps it above.
            if (mode == Mode.EXTEND) {
                if (record.finalLevelLimit != UNLIMITED && want > record.finalLevelLimit) {
                    want = record.finalLevelLimit;
                    levelCapped = true;
                }
                if (want > BuffState.MAX_AMPLIFIER) {
                    want = BuffState.MAX_AMPLIFIER;
                    levelCapped = true;
                }
                newLevel = (int) want;
            } else if (deltaLevels > 0) {
                // Example: with addLevelLimit 4, totalAddedLevel 3, old level 2 and a delta of 2,
                // want becomes 3 and levelCapped is set.
                if (record.addLevelLimit != UNLIMITED && (long) record.totalAddedLevel + deltaLevels > record.addLevelLimit) {
                    want = oldLevel + Math.max(0, (long) record.addLevelLimit - record.totalAddedLevel);
                    levelCapped = true;
                }
                if (want > BuffState.MAX_AMPLIFIER) {
                    want = BuffState.MAX_AMPLIFIER;
                    levelCapped = true;
                }
                newLevel = (int) want;
                // Only levels actually gained count toward totalAddedLevel, so a clamp at
                // MAX_AMPLIFIER adds less.
                int applied = Math.max(0, newLevel - oldLevel);
                if (applied > 0) {
                    record.totalAddedLevel = (int) Math.min(Integer.MAX_VALUE, (long) record.totalAddedLevel + applied);
                }
            } else {
                // Negative deltas in the all and random modes are not capped and do not reduce
                // totalAddedLevel.
                newLevel = (int) want;
            }
        }
        Component displayName = effect.m_19482_().m_6881_();
        if (timeCapped) {
            result.cappedTime.add(displayName.m_6881_());
        }
        if (levelCapped) {
            result.cappedLevel.add(displayName.m_6881_());
        }
        // A negative level or a used-up duration removes the effect entirely
        if (newLevel < 0 || (!infinite && newTime <= 0)) {
            // Goes through removeEffect so the stored record is dropped together with the effect.
            removeEffect(target, effect);
            result.removed.add(displayName);
            result.changed++;
            return;
        }
        // An infinite effect never counts as a time change, so an unchanged level means no
        // replacement and no count.
        boolean timeChanged = !infinite && newTime != oldTime;
        boolean levelChanged = newLevel != oldLevel;
        if (!timeChanged && !levelChanged) {
            return;
        }
        int finalDuration = infinite ? oldTime : (int) Math.min(Integer.MAX_VALUE, newTime);
        // Keeps the other three properties of the current instance and changes only the duration
        // and level.
        MobEffectInstance replacement = new MobEffectInstance(effect, finalDuration, newLevel, current.m_19571_(), current.m_19572_(), current.m_19575_());
        // The flag stops BuffState's Remove handler from erasing the record just updated, and
        // finally resets it even if a call throws.
        BuffState.beginInternalUpdate();
        try {
            // A level change takes the first pair of calls, and a change of duration alone takes
            // the second.
            if (levelChanged) {
                target.m_21195_(effect);
                target.m_7292_(replacement);
            } else {
                target.m_6234_(effect);
                target.m_147215_(replacement, target);
            }
        } finally {
            BuffState.endInternalUpdate();
        }
        result.changed++;
    }

    /**
     * Removes the effect under the flag and then clears the record explicitly, so the record goes
     * away at the same point either way.
     */
    private static void removeEffect(ServerPlayer target, MobEffect effect) {
        BuffState.beginInternalUpdate();
        try {
            target.m_21195_(effect);
        } finally {
            BuffState.endInternalUpdate();
        }
        BuffState.clear(target, effect);
    }

    /**
     * Each non-empty list becomes a new line: the translated key with its names joined by commas.
     */
    private static void appendList(MutableComponent message, String key, List<Component> names) {
        if (names.isEmpty()) {
            return;
        }
        message.m_7220_(Component.m_237113_("\n")).m_7220_(Component.m_237110_(key, joinNames(names)));
    }

    /**
     * Puts ", " between names; an empty list gives an empty component.
     */
    private static Component joinNames(List<Component> names) {
        MutableComponent joined = Component.m_237119_();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                joined.m_7220_(Component.m_237113_(", "));
            }
            joined.m_7220_(names.get(i));
        }
        return joined;
    }

    /**
     * EXTEND works on one named effect with a final-level limit; ALL works on every effect and
     * RANDOM on one random effect per target, both with an added-level limit.
     */
    private enum Mode {
        EXTEND,
        ALL,
        RANDOM
    }

    /**
     * Totals for one run: changed counts effects, targetsWithEffect counts players, and picked is
     * filled only in RANDOM mode.
     */
    private static final class RunResult {
        int changed;
        int targetsWithEffect;
        final List<Component> picked = new ArrayList<>();
        final List<Component> cappedTime = new ArrayList<>();
        final List<Component> cappedLevel = new ArrayList<>();
        final List<Component> removed = new ArrayList<>();
    }
}
