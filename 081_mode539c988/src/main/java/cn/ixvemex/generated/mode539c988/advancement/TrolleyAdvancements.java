/*
 * Grants this mod's advancements to a server player by id, and maps the outcome of a finished
 * dilemma onto them. award looks the advancement up under the mod namespace and returns quietly if
 * it is not loaded. Before granting the "triggered" criterion of any other advancement, it
 * recursively awards root.
 */
package cn.ixvemex.generated.mode539c988.advancement;

import cn.ixvemex.generated.mode539c988.GeneratedMod;
import cn.ixvemex.generated.mode539c988.dilemma.DilemmaVariant;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class TrolleyAdvancements {
    private TrolleyAdvancements() {
    }

    public static void award(ServerPlayer player, String id) {
        AdvancementHolder entry = player.serverLevel().getServer()
                .getAdvancements().get(ResourceLocation.fromNamespaceAndPath(
                        GeneratedMod.MOD_ID, id));
        if (entry == null) return;
        // 子进度先授予根进度。
        if (!"root".equals(id)) award(player, "root");
        player.getAdvancements().award(entry, "triggered");
    }

    /**
     * The checks are independent, so one completion can grant several advancements. For example,
     * CLASSIC with red chosen and 5 survivors grants first_experiment and one_for_five. ten_trials
     * needs cycleCount to be exactly 10.
     */
    public static void onCompleted(ServerPlayer player, DilemmaVariant variant,
            boolean choseRed, int survivors, int cycleCount) {
        award(player, "first_experiment");
        if (variant == DilemmaVariant.CLASSIC && choseRed && survivors == 5) {
            award(player, "one_for_five");
        }
        if (!choseRed && survivors == 1) {
            award(player, "five_for_one");
        }
        if (survivors == 6) award(player, "third_answer");
        if (variant == DilemmaVariant.PETS) award(player, "cats_and_dogs");
        if (cycleCount == 10) award(player, "ten_trials");
    }
}
