/*
 * Registers the /titles command tree for players and a shared admin subtree reachable as both
 * /titles admin and /title admin. Handlers load TitleState for the source's server, build an
 * updated profile with the with* methods and store it through setProfile. They then call
 * TitleNetworking so clients receive the change, and finally report a translated message. Handlers
 * that touch several players return how many were targeted, and validation failures become error
 * messages that return 0.
 */
package cn.ixvemex.generated.generatedmod.title;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class TitleCommands {
    private TitleCommands() {
    }

    public static void register() {
        // Both roots are added inside the callback so they exist in every dispatcher it is given.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Bare /titles shows the caller's own profile; edit, show and hide are each gated by
            // class_2168::method_43737 and act only on the caller.
            dispatcher.register(
                class_2170.method_9247("titles")
                    .executes(TitleCommands::showOwnInfo)
                    .then(class_2170.method_9247("edit")
                        .requires(class_2168::method_43737)
                        .executes(context -> openEditor(context.getSource())))
                    .then(class_2170.method_9247("show")
                        .requires(class_2168::method_43737)
                        .executes(context -> setOwnVisibility(context.getSource(), true)))
                    .then(class_2170.method_9247("hide")
                        .requires(class_2168::method_43737)
                        .executes(context -> setOwnVisibility(context.getSource(), false)))
                    .then(createAdminNode())
            );
            // createAdminNode is called again so /title gets its own builder tree with the same
            // admin subcommands.
            dispatcher.register(class_2170.method_9247("title").then(createAdminNode()));
        });
    }

    /**
     * The method_9259(2) requirement sits on the admin literal, and Brigadier makes a node's
     * children unreachable when its requirement fails, so it guards every subcommand below. Greedy
     * title and tag arguments come last because they consume the rest of the input. tagclear
     * reuses adminSetTag with an empty tag, so it passes the same normalization.
     */
    private static ArgumentBuilder<class_2168, ?> createAdminNode() {
        return class_2170.method_9247("admin")
            .requires(source -> source.method_9259(2))
            .executes(context -> {
                // Bare admin with no subcommand only prints a help text.
                context.getSource().method_9226(() -> class_2561.method_43471("command.generated_mod.admin.help"), false);
                return 1;
            })
            .then(class_2170.method_9247("set")
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                    .then(class_2170.method_9244("color", StringArgumentType.word())
                        .suggests((context, builder) -> class_2172.method_9265(TitleColor.ids(), builder))
                        .then(class_2170.method_9244("title", StringArgumentType.greedyString())
                            .executes(TitleCommands::adminSet)))))
            .then(class_2170.method_9247("tag")
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                    .then(class_2170.method_9244("tag", StringArgumentType.greedyString())
                        .executes(TitleCommands::adminSetTag))))
            .then(class_2170.method_9247("tagclear")
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                    .executes(context -> adminSetTag(context, ""))))
            .then(class_2170.method_9247("clear")
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                    .executes(TitleCommands::adminClear)))
            .then(class_2170.method_9247("lock")
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                    .executes(context -> adminSetLock(context, true))))
            .then(class_2170.method_9247("unlock")
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                    .executes(context -> adminSetLock(context, false))))
            .then(class_2170.method_9247("visibility")
                .then(class_2170.method_9244("targets", class_2186.method_9308())
                    .then(class_2170.method_9244("visible", BoolArgumentType.bool())
                        .executes(TitleCommands::adminSetVisibility))))
            .then(class_2170.method_9247("editing")
                .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                    .executes(TitleCommands::adminSetEditing)))
            .then(class_2170.method_9247("info")
                .then(class_2170.method_9244("target", class_2186.method_9305())
                    .executes(TitleCommands::adminInfo)));
    }

    /**
     * Only asks the client to open its editor; no editing or lock check happens here, and no state
     * changes.
     */
    private static int openEditor(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        TitleNetworking.sendOpenEditor(player);
        return 1;
    }

    /**
     * Shows the caller's own profile with the same layout as admin info.
     */
    private static int showOwnInfo(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        sendProfileInfo(context.getSource(), player);
        return 1;
    }

    /**
     * Self-service show or hide, refused with 0 while player editing is disabled server-wide or
     * the profile is locked. The editing check comes first, so its message wins when both apply.
     */
    private static int setOwnVisibility(class_2168 source, boolean visible) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        TitleState state = TitleState.get(source.method_9211());
        TitleProfile profile = state.getProfile(player.method_5667());
        if (!state.isPlayerEditingEnabled()) {
            source.method_9213(class_2561.method_43471("message.generated_mod.editing_disabled"));
            return 0;
        }
        if (profile.locked()) {
            source.method_9213(class_2561.method_43471("message.generated_mod.profile_locked"));
            return 0;
        }

        // The profile must be stored before broadcasting, because broadcastProfile receives only
        // the server and the player id.
        state.setProfile(player.method_5667(), profile.withVisible(visible));
        TitleNetworking.broadcastProfile(source.method_9211(), player.method_5667());
        source.method_9226(() -> class_2561.method_43471(visible
            ? "command.generated_mod.shown"
            : "command.generated_mod.hidden"), false);
        return 1;
    }

    /**
     * Resolves targets inside its own try so a selector error becomes an error message returning 0
     * instead of being thrown. The color goes through find rather than byId, so an unknown id like
     * "purple" is rejected instead of silently becoming GOLD.
     */
    private static int adminSet(CommandContext<class_2168> context) {
        Collection<class_3222> targets;
        try {
            targets = class_2186.method_9312(context, "targets");
        } catch (CommandSyntaxException e) {
            context.getSource().method_9213(class_2561.method_30163(e.getRawMessage().getString()));
            return 0;
        }
        String title = StringArgumentType.getString(context, "title");
        String colorId = StringArgumentType.getString(context, "color");
        TitleColor color = TitleColor.find(colorId).orElse(null);
        if (color == null) {
            context.getSource().method_9213(class_2561.method_43471("message.generated_mod.invalid_color"));
            return 0;
        }
        try {
            // The title is normalized once before the loop, so an IllegalArgumentException from
            // TitleRules stops the command before any player's profile has changed. validationKey
            // maps that exception to a translation key.
            String normalizedTitle = TitleRules.normalizeTitle(title);
            TitleState state = TitleState.get(context.getSource().method_9211());
            for (class_3222 target : targets) {
                TitleProfile current = state.getProfile(target.method_5667());
                // Starts from each player's current profile rather than a fresh one.
                state.setProfile(target.method_5667(), current.withTitle(normalizedTitle).withColor(color));
            }

            syncTargets(context.getSource(), targets);
            feedbackCount(context.getSource(), "command.generated_mod.admin.set", targets.size());
            return targets.size();
        } catch (IllegalArgumentException e) {
            context.getSource().method_9213(class_2561.method_43471(TitleNetworking.validationKey(e)));
            return 0;
        }
    }

    private static int adminSetTag(CommandContext<class_2168> context) {
        return adminSetTag(context, StringArgumentType.getString(context, "tag"));
    }

    /**
     * Shared by tag and tagclear; an empty rawTag still runs through normalizeShortTag. Both a
     * selector error and a rejected tag are reported as messages with result 0, and the tag is
     * checked before any profile is written.
     */
    private static int adminSetTag(CommandContext<class_2168> context, String rawTag) {
        try {
            Collection<class_3222> targets = class_2186.method_9312(context, "targets");
            String tag = TitleRules.normalizeShortTag(rawTag);
            TitleState state = TitleState.get(context.getSource().method_9211());
            for (class_3222 target : targets) {
                state.setProfile(target.method_5667(), state.getProfile(target.method_5667()).withShortTag(tag));
            }

            syncTargets(context.getSource(), targets);
            feedbackCount(context.getSource(), "command.generated_mod.admin.tag", targets.size());
            return targets.size();
        } catch (CommandSyntaxException e) {
            context.getSource().method_9213(class_2561.method_30163(e.getRawMessage().getString()));
            return 0;
        } catch (IllegalArgumentException e) {
            context.getSource().method_9213(class_2561.method_43471(TitleNetworking.validationKey(e)));
            return 0;
        }
    }

    /**
     * Unlike adminSet, a selector error here is thrown on to Brigadier. Each profile is cleared in
     * state first and only then broadcast, so clients receive the cleared profile.
     */
    private static int adminClear(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        TitleState state = TitleState.get(context.getSource().method_9211());
        for (class_3222 target : targets) {
            state.clearProfile(target.method_5667());
        }

        syncTargets(context.getSource(), targets);
        feedbackCount(context.getSource(), "command.generated_mod.admin.clear", targets.size());
        return targets.size();
    }

    /**
     * Among these handlers only setOwnVisibility checks locked(), so admin commands still edit
     * locked profiles.
     */
    private static int adminSetLock(CommandContext<class_2168> context, boolean locked) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        TitleState state = TitleState.get(context.getSource().method_9211());
        for (class_3222 target : targets) {
            state.setProfile(target.method_5667(), state.getProfile(target.method_5667()).withLocked(locked));
        }

        syncTargets(context.getSource(), targets);
        feedbackCount(context.getSource(), locked ? "command.generated_mod.admin.lock" : "command.generated_mod.admin.unlock", targets.size());
        return targets.size();
    }

    /**
     * Admin visibility ignores both the lock and the player-editing flag, which only gate the
     * players' own show and hide.
     */
    private static int adminSetVisibility(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        boolean visible = BoolArgumentType.getBool(context, "visible");
        TitleState state = TitleState.get(context.getSource().method_9211());
        for (class_3222 target : targets) {
            state.setProfile(target.method_5667(), state.getProfile(target.method_5667()).withVisible(visible));
        }

        syncTargets(context.getSource(), targets);
        feedbackCount(context.getSource(), "command.generated_mod.admin.visibility", targets.size());
        return targets.size();
    }

    /**
     * Editing is a server-wide flag, not a per-player field. It therefore calls broadcastSnapshots
     * for the whole server rather than broadcastProfile per target.
     */
    private static int adminSetEditing(CommandContext<class_2168> context) {
        boolean enabled = BoolArgumentType.getBool(context, "enabled");
        TitleState.get(context.getSource().method_9211()).setPlayerEditingEnabled(enabled);
        TitleNetworking.broadcastSnapshots(context.getSource().method_9211());
        context.getSource().method_9226(() -> class_2561.method_43471(enabled
            ? "command.generated_mod.admin.editing_enabled"
            : "command.generated_mod.admin.editing_disabled"), true);
        return 1;
    }

    /**
     * The single target argument is resolved with method_9315 and reported through the same
     * sendProfileInfo used by bare /titles.
     */
    private static int adminInfo(CommandContext<class_2168> context) throws CommandSyntaxException {
        sendProfileInfo(context.getSource(), class_2186.method_9315(context, "target"));
        return 1;
    }

    /**
     * Arguments to command.generated_mod.info go in a fixed order: name, title, short tag, color,
     * visible, locked, then the server-wide editing flag. The translation must use its
     * placeholders in that order.
     */
    private static void sendProfileInfo(class_2168 source, class_3222 player) {
        TitleState state = TitleState.get(source.method_9211());
        TitleProfile profile = state.getProfile(player.method_5667());
        // A blank title shows the command.generated_mod.none text rather than an empty prefix; a
        // blank effective short tag likewise shows "-".
        class_2561 title = profile.title().isBlank()
            ? class_2561.method_43471("command.generated_mod.none")
            : TitleTexts.fullPrefix(profile);
        source.method_9226(() -> class_2561.method_43469(
            "command.generated_mod.info",
            player.method_5476(),
            title,
            profile.effectiveShortTag().isBlank() ? "-" : profile.effectiveShortTag(),
            profile.color().displayName(),
            class_2561.method_43471(profile.visible() ? "options.on" : "options.off"),
            class_2561.method_43471(profile.locked() ? "options.on" : "options.off"),
            class_2561.method_43471(state.isPlayerEditingEnabled() ? "options.on" : "options.off")
        ), false);
    }

    /**
     * One broadcastProfile call per target, after the state has been written; three targets mean
     * three broadcasts.
     */
    private static void syncTargets(class_2168 source, Collection<class_3222> targets) {
        for (class_3222 target : targets) {
            TitleNetworking.broadcastProfile(source.method_9211(), target.method_5667());
        }
    }

    /**
     * The count is the only argument to the key, e.g. command.generated_mod.admin.set with 3 for
     * three players.
     */
    private static void feedbackCount(class_2168 source, String key, int count) {
        source.method_9226(() -> class_2561.method_43469(key, count), true);
    }
}
