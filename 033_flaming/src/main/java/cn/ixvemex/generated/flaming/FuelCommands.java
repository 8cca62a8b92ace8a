/*
 * Registers the /flaming command tree with Brigadier and maps each leaf to a handler. The handlers
 * edit the fuel rules in FlamingMod.RULES or the smelting rules in FlamingMod.SMELT. The whole
 * tree requires permission level 2, checked once at the root. Each handler reports through
 * translatable messages and returns 1 on success, or 0 when the named item or recipe was unknown
 * or absent.
 */
package cn.ixvemex.generated.flaming;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/** {@code /flaming fuel ...} and {@code /flaming smelt ...} command suite. */
public final class FuelCommands {
    private FuelCommands() {}

    /**
     * The fuel branch offers set, reset, list and reload. Set takes a one-word item name and a
     * tick count limited to 1–20000 by the argument type, so the parser refuses out-of-range
     * values before set runs.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // In smelt set, each optional argument nests inside the previous one, so a later value can
        // only be given along with all earlier ones. Omitted values default to furnaceTime 0,
        // blastTime 0, experience -1.0, blast true and smoker true; for example, smelt set a b 200
        // calls smeltSet(a, b, 200, 0, -1.0, true, true). Bounds are 0–20000 for the times and -1
        // to 1000 for experience.
        dispatcher.register(class_2170.method_9247("flaming")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("fuel")
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("item", StringArgumentType.word())
                                        .then(class_2170.method_9244("ticks", IntegerArgumentType.integer(1, 20000))
                                                .executes(c -> set(c.getSource(), StringArgumentType.getString(c, "item"), IntegerArgumentType.getInteger(c, "ticks"))))))
                        .then(class_2170.method_9247("reset")
                                .then(class_2170.method_9244("item", StringArgumentType.word())
                                        .executes(c -> reset(c.getSource(), StringArgumentType.getString(c, "item")))))
                        .then(class_2170.method_9247("list")
                                .executes(c -> list(c.getSource())))
                        .then(class_2170.method_9247("reload")
                                .executes(c -> reload(c.getSource()))))
                .then(class_2170.method_9247("smelt")
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("input", StringArgumentType.word())
                                        .then(class_2170.method_9244("output", StringArgumentType.word())
                                        .executes(c -> smeltSet(c.getSource(), StringArgumentType.getString(c, "input"), StringArgumentType.getString(c, "output"), 0, 0, -1.0F, true, true))
                                        .then(class_2170.method_9244("furnaceTime", IntegerArgumentType.integer(0, 20000))
                                        .executes(c -> smeltSet(c.getSource(), StringArgumentType.getString(c, "input"), StringArgumentType.getString(c, "output"), IntegerArgumentType.getInteger(c, "furnaceTime"), 0, -1.0F, true, true))
                                        .then(class_2170.method_9244("blastTime", IntegerArgumentType.integer(0, 20000))
                                        .executes(c -> smeltSet(c.getSource(), StringArgumentType.getString(c, "input"), StringArgumentType.getString(c, "output"), IntegerArgumentType.getInteger(c, "furnaceTime"), IntegerArgumentType.getInteger(c, "blastTime"), -1.0F, true, true))
                                        .then(class_2170.method_9244("experience", FloatArgumentType.floatArg(-1.0F, 1000.0F))
                                        .executes(c -> smeltSet(c.getSource(), StringArgumentType.getString(c, "input"), StringArgumentType.getString(c, "output"), IntegerArgumentType.getInteger(c, "furnaceTime"), IntegerArgumentType.getInteger(c, "blastTime"), FloatArgumentType.getFloat(c, "experience"), true, true))
                                        .then(class_2170.method_9244("blast", BoolArgumentType.bool())
                                        .executes(c -> smeltSet(c.getSource(), StringArgumentType.getString(c, "input"), StringArgumentType.getString(c, "output"), IntegerArgumentType.getInteger(c, "furnaceTime"), IntegerArgumentType.getInteger(c, "blastTime"), FloatArgumentType.getFloat(c, "experience"), BoolArgumentType.getBool(c, "blast"), true))
                                        .then(class_2170.method_9244("smoker", BoolArgumentType.bool())
                                        .executes(c -> smeltSet(c.getSource(), StringArgumentType.getString(c, "input"), StringArgumentType.getString(c, "output"), IntegerArgumentType.getInteger(c, "furnaceTime"), IntegerArgumentType.getInteger(c, "blastTime"), FloatArgumentType.getFloat(c, "experience"), BoolArgumentType.getBool(c, "blast"), BoolArgumentType.getBool(c, "smoker")
                                        ))))))))))
                        .then(class_2170.method_9247("reset")
                                .then(class_2170.method_9244("input", StringArgumentType.word())
                                        .executes(c -> smeltReset(c.getSource(), StringArgumentType.getString(c, "input")))))
                        .then(class_2170.method_9247("list")
                                .executes(c -> smeltList(c.getSource())))
                        .then(class_2170.method_9247("reload")
                                .executes(c -> smeltReload(c.getSource())))));
    }

    /**
     * A false result from setItem is reported as an error naming the item and returns 0; success
     * sends feedback with the flag true.
     */
    private static int set(class_2168 source, String itemName, int ticks) {
        if (!FlamingMod.RULES.setItem(itemName, ticks)) {
            source.method_9213(class_2561.method_43469("commands.fl_flaming_remastered.unknown_item", itemName));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43469("commands.fl_flaming_remastered.set", itemName, ticks), true);
        return 1;
    }

    /**
     * Feedback is sent either way, with the message chosen by whether anything was removed. The 0
     * return on a missing item is the only failure signal, since no error message is sent.
     */
    private static int reset(class_2168 source, String itemName) {
        boolean removed = FlamingMod.RULES.removeItem(itemName);
        source.method_9226(() -> class_2561.method_43469(
                        removed ? "commands.fl_flaming_remastered.reset" : "commands.fl_flaming_remastered.reset_missing",
                        itemName),
                true);
        return removed ? 1 : 0;
    }

    /**
     * Sends one fixed translatable message with the flag false and always returns 1.
     */
    private static int list(class_2168 source) {
        source.method_9226(() -> class_2561.method_43471("commands.fl_flaming_remastered.list"), false);
        return 1;
    }

    /**
     * Reloads before reporting, and returns 1 without checking any outcome of loadConfig.
     */
    private static int reload(class_2168 source) {
        FlamingMod.RULES.loadConfig();
        source.method_9226(() -> class_2561.method_43471("commands.fl_flaming_remastered.reload"), true);
        return 1;
    }

    /**
     * Passes every argument through unchanged, including the -1.0 experience default; on false,
     * the error names both the input and the output.
     */
    private static int smeltSet(class_2168 source, String inputName, String outputName,
                                int furnaceTime, int blastTime, float experience, boolean blast, boolean smoker) {
        if (!FlamingMod.SMELT.setRecipe(inputName, outputName, furnaceTime, blastTime, experience, blast, smoker)) {
            source.method_9213(class_2561.method_43469("commands.fl_flaming_remastered.smelt_unknown", inputName, outputName));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43469("commands.fl_flaming_remastered.smelt_set", inputName, outputName), true);
        return 1;
    }

    /**
     * Mirrors reset for recipes: feedback is always sent, and 0 is returned when no recipe was
     * removed.
     */
    private static int smeltReset(class_2168 source, String inputName) {
        boolean removed = FlamingMod.SMELT.removeRecipe(inputName);
        source.method_9226(() -> class_2561.method_43469(
                        removed ? "commands.fl_flaming_remastered.smelt_reset" : "commands.fl_flaming_remastered.smelt_reset_missing",
                        inputName),
                true);
        return removed ? 1 : 0;
    }

    /**
     * Like list, sends a single fixed message with the flag false.
     */
    private static int smeltList(class_2168 source) {
        source.method_9226(() -> class_2561.method_43471("commands.fl_flaming_remastered.smelt_list"), false);
        return 1;
    }

    /**
     * Mirrors reload for the smelting rules, returning 1 without checking the outcome.
     */
    private static int smeltReload(class_2168 source) {
        FlamingMod.SMELT.loadConfig();
        source.method_9226(() -> class_2561.method_43471("commands.fl_flaming_remastered.smelt_reload"), true);
        return 1;
    }
}
