/*
 * Registers the lives command tree with Brigadier through the Fabric registration callback. Plain
 * lives reports the caller's own count. The add, remove, add_all, remove_all and player-name
 * branches need the configured permission level and hand the work to LivesManager, which clamps,
 * stores, syncs and notifies. Each handler sends feedback text and returns the resulting lives, or
 * the number of changed players, as the command result.
 */
package cn.ixvemex.generated.simplelive;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class LivesCommands {
    private LivesCommands() {
    }

    /**
     * Amount arguments are bounded to 1..maximumLives at the moment the callback runs, so CONFIG
     * must already be loaded. The remove branches negate the amount in their handlers, which lets
     * the argument itself stay positive.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
            class_2170.method_9247("lives")
                .executes(context -> showSelf(context.getSource()))
                .then(class_2170.method_9247("add")
                    .requires(LivesCommands::isAdministrator)
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, GeneratedMod.CONFIG.maximumLives))
                            .executes(context -> add(
                                context.getSource(),
                                class_2186.method_9315(context, "player"),
                                IntegerArgumentType.getInteger(context, "amount")
                            )))))
                .then(class_2170.method_9247("remove")
                    .requires(LivesCommands::isAdministrator)
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, GeneratedMod.CONFIG.maximumLives))
                            .executes(context -> remove(
                                context.getSource(),
                                class_2186.method_9315(context, "player"),
                                IntegerArgumentType.getInteger(context, "amount")
                            )))))
                .then(class_2170.method_9247("add_all")
                    .requires(LivesCommands::isAdministrator)
                    .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, GeneratedMod.CONFIG.maximumLives))
                        .executes(context -> addAll(
                            context.getSource(),
                            IntegerArgumentType.getInteger(context, "amount")
                        ))))
                .then(class_2170.method_9247("remove_all")
                    .requires(LivesCommands::isAdministrator)
                    .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, GeneratedMod.CONFIG.maximumLives))
                        .executes(context -> removeAll(
                            context.getSource(),
                            IntegerArgumentType.getInteger(context, "amount")
                        ))))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .requires(LivesCommands::isAdministrator)
                    .executes(context -> showTarget(
                        context.getSource(),
                        class_2186.method_9315(context, "player")
                    )))
        ));
    }

    /**
     * Passes the configured level to the source's method_9259 check; SimpleLiveConfig has already
     * clamped that level to 0..4.
     */
    private static boolean isAdministrator(class_2168 source) {
        return source.method_9259(GeneratedMod.CONFIG.administratorPermissionLevel);
    }

    /**
     * The throws clause lets a CommandSyntaxException from method_9207 reach Brigadier as the
     * command's error instead of being handled here.
     */
    private static int showSelf(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        int lives = LivesManager.getLives(player);
        // The colour comes from colorFor. The flag passed here is false, while the four change
        // handlers pass true.
        source.method_9226(() -> class_2561.method_43469("command.simplelive.self", lives).method_27692(colorFor(lives)), false);
        return lives;
    }

    private static int showTarget(class_2168 source, class_3222 target) {
        int lives = LivesManager.getLives(target);
        source.method_9226(() -> class_2561.method_43469("command.simplelive.target", target.method_5476(), lives).method_27692(colorFor(lives)), false);
        return lives;
    }

    /**
     * Returns the clamped new count, not the amount. For example, 3 lives plus 5 with maximumLives
     * 6 returns 6, while the message still cites 5.
     */
    private static int add(class_2168 source, class_3222 target, int amount) {
        int lives = LivesManager.adjustLives(target, amount, true);
        source.method_9226(() -> class_2561.method_43469("command.simplelive.add", target.method_5476(), amount, lives).method_27692(class_124.field_1060), true);
        return lives;
    }

    /**
     * The amount is negated here. Removing 5 from 2 lives stores 0, which LivesManager also marks
     * as restricted.
     */
    private static int remove(class_2168 source, class_3222 target, int amount) {
        int lives = LivesManager.adjustLives(target, -amount, true);
        source.method_9226(() -> class_2561.method_43469("command.simplelive.remove", target.method_5476(), amount, lives).method_27692(class_124.field_1054), true);
        return lives;
    }

    /**
     * Returns how many known players actually changed, whether online or offline. Players already
     * at the bound are not counted, so add_all when everyone has full lives reports 0.
     */
    private static int addAll(class_2168 source, int amount) {
        int changed = LivesManager.adjustAll(source.method_9211(), amount);
        source.method_9226(() -> class_2561.method_43469("command.simplelive.add_all", amount, changed).method_27692(class_124.field_1060), true);
        return changed;
    }

    private static int removeAll(class_2168 source, int amount) {
        int changed = LivesManager.adjustAll(source.method_9211(), -amount);
        source.method_9226(() -> class_2561.method_43469("command.simplelive.remove_all", amount, changed).method_27692(class_124.field_1054), true);
        return changed;
    }

    /**
     * Picks one of three class_124 values by band: zero or below, exactly one, and two or more.
     * For example, 1 life selects field_1054, the same value the remove messages use.
     */
    private static class_124 colorFor(int lives) {
        if (lives <= 0) {
            return class_124.field_1061;
        }
        if (lives == 1) {
            return class_124.field_1054;
        }
        return class_124.field_1060;
    }
}
