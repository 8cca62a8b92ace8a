package com.brisarel;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class ScarredEdgeItem extends SwordItem {
    private static final org.slf4j.Logger LOGGER = com.mojang.logging.LogUtils.getLogger();
    // Names of the five stages.
    private static final String[] STAGE_KEYS = {
            "刻痕之刃", "命痕之刃", "蚀痕之刃", "归痕之刃", "终末刻痕"
    };

    /** Default scar progress needed to leave each stage for the next; used when the config value is absent. */
    public static final double[] ADVANCE_THRESHOLD = {
            30.0,   // 1→2
            150.0,  // 2→3
            600.0,  // 3→4
            2000.0, // 4→5
    };

    /** The configured threshold for leaving a stage; 0 outside stages 1..4. */
    public static double thresholdToLeave(int stage) {
        // The bounds check comes before the array index; stage 5 and any out-of-range stage give
        // 0, with no threshold.
        if (stage < 1 || stage > ADVANCE_THRESHOLD.length) return 0.0;
        // The array default is used only when the config value is absent. For example, leaving
        // stage 3 needs 600 by default.
        return EternityConfig.get(scarThresholdValue(stage), ADVANCE_THRESHOLD[stage - 1]);
    }

    /** The config value holding the threshold for leaving a stage. */
    private static net.minecraftforge.common.ForgeConfigSpec.DoubleValue scarThresholdValue(int stage) {
        // A stage maps to the config entry for the next stage, so stage 1 reads THRESHOLD_2. Every
        // stage above 3 falls through to THRESHOLD_5.
        return switch (stage) {
            case 1 -> EternityConfig.SCARRED_EDGE_THRESHOLD_2;
            case 2 -> EternityConfig.SCARRED_EDGE_THRESHOLD_3;
            case 3 -> EternityConfig.SCARRED_EDGE_THRESHOLD_4;
            default -> EternityConfig.SCARRED_EDGE_THRESHOLD_5;
        };
    }

    /** Default scar left per hit, by current stage. */
    public static final double[] SCAR_PER_HIT = {
            0.6, 1.2, 2.0, 3.0, 4.5
    };

    /** The config value holding the per-hit scar for a stage. */
    private static net.minecraftforge.common.ForgeConfigSpec.DoubleValue scarRateValue(int stage) {
        // Every stage from 5 upward, along with any unmatched value, reads SCAR_5.
        return switch (stage) {
            case 1 -> EternityConfig.SCARRED_EDGE_SCAR_1;
            case 2 -> EternityConfig.SCARRED_EDGE_SCAR_2;
            case 3 -> EternityConfig.SCARRED_EDGE_SCAR_3;
            case 4 -> EternityConfig.SCARRED_EDGE_SCAR_4;
            default -> EternityConfig.SCARRED_EDGE_SCAR_5;
        };
    }

    /** Registry id of the material needed to advance from the nth stage to the next. */
    private static final String[] ADVANCE_ITEM = {
            "",
            "scar_crystal",
            "spacetime_steel",
            "eternity_matter",
            "terminal_singularity",
    };
    /**
     * This array is indexed the same way as ADVANCE_ITEM, for example 4 spacetime_steel to leave
     * stage 2.
     */
    private static final int[] ADVANCE_COUNT = {0, 2, 4, 1, 1};

    public static final int MAX_STAGE = 5;
    private static final String TAG_PROGRESS = "EternityScarProgress"; // accumulated offensive scar-progress (not hits)
    private static final String TAG_STAGE = "EternityScarStage";

    public static int stageOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A missing tag or missing stage key reads as stage 1. A stored value is clamped to
        // 1..MAX_STAGE, so 0 reads as 1 and 9 reads as 5.
        if (tag == null || !tag.m_128441_(TAG_STAGE)) return 1;
        int s = tag.m_128451_(TAG_STAGE);
        return s < 1 ? 1 : (s > MAX_STAGE ? MAX_STAGE : s);
    }

    public static double progressOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A tag without the progress key reads as 0 through the tag getter.
        return tag == null ? 0.0 : tag.m_128459_(TAG_PROGRESS);
    }

    /** Accumulates the offensive scar left this hit. No swing count — it's the scar actually applied that counts. */
    public static void addProgress(ItemStack stack, double amount) {
        // Zero or negative amounts are dropped, so progress never decreases here.
        if (amount <= 0.0) return;
        stack.m_41784_().m_128347_(TAG_PROGRESS, progressOf(stack) + amount);
    }

    /** The current stage's per-hit scar rate (stage clamps to 1..MAX for safety). */
    public static double scarPerHit(int stage) {
        // For example, stage 0 clamps to 1 and stage 7 clamps to 5 before the array and the config
        // entry are looked up.
        int clamped = Math.max(1, Math.min(SCAR_PER_HIT.length, stage));
        return EternityConfig.get(scarRateValue(clamped), SCAR_PER_HIT[clamped - 1]);
    }

    /**
     * The texture name for a stage — stage 1 is the bare {@code scarred_edge}, stage n≥2 is
     * {@code scarred_edge_(n)}.
     */
    public static String textureNameOf(int stage) {
        // Any stage at or below 1, including 0 and negative values, maps to the bare name.
        return stage <= 1 ? "scarred_edge" : "scarred_edge_" + stage;
    }

    /** What's left before the next stage. Zero at the top stage. */
    public static double remainingFor(ItemStack stack) {
        int stage = stageOf(stack);
        if (stage >= MAX_STAGE) return 0.0;
        // Progress beyond the threshold is floored at 0, so a stage that is ready reports nothing
        // remaining.
        return Math.max(0.0, thresholdToLeave(stage) - progressOf(stack));
    }

    public String m_5671_(ItemStack stack) {
        int stage = stageOf(stack);
        return "item.eternity.scarred_edge.stage" + stage;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        // Synergy lines first, on the client only.
        net.minecraftforge.api.distmarker.Dist d = net.minecraftforge.api.distmarker.Dist.CLIENT;
        // The double supplier keeps the client-only class from loading on a dedicated server.
        net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(d, () -> () ->
                ScarredEdgeSynergyClient.append(stack, tooltip));
        int stage = stageOf(stack);
        tooltip.add(net.minecraft.network.chat.Component.m_237110_("item.eternity.scarred_edge.stage_line", stage, MAX_STAGE)
                .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        if (stage >= MAX_STAGE) {
            // At the top stage the rate line also shows the configured ratio as a percentage.
            double floorPct = EternityConfig.get(EternityConfig.SCARRED_EDGE_STAGE5_RATIO, 0.05);
            // The ratio is shown as a whole-number percentage; the default of 0.05 is shown as 5.
            tooltip.add(net.minecraft.network.chat.Component.m_237110_("item.eternity.scarred_edge.rate_line_pct",
                            String.format("%.0f", floorPct * 100.0), String.format("%.1f", scarPerHit(stage)))
                    .m_130940_(net.minecraft.ChatFormatting.GRAY));
        } else {
            tooltip.add(net.minecraft.network.chat.Component.m_237110_("item.eternity.scarred_edge.rate_line", String.format("%.1f", scarPerHit(stage)))
                    .m_130940_(net.minecraft.ChatFormatting.GRAY));
        }
        if (stage < MAX_STAGE) {
            double need = thresholdToLeave(stage);
            double have = progressOf(stack);
            // The displayed progress is capped at the threshold, so surplus progress never shows
            // as, say, 45/30.
            tooltip.add(net.minecraft.network.chat.Component.m_237110_("item.eternity.scarred_edge.progress_line",
                            String.format("%.0f", Math.min(have, need)), String.format("%.0f", need))
                    .m_130940_(have >= need ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.DARK_GRAY));
            if (have >= need) {
                tooltip.add(net.minecraft.network.chat.Component.m_237110_("item.eternity.scarred_edge.ready_line",
                                net.minecraft.network.chat.Component.m_237115_(advanceKey(stage)))
                        .m_130940_(net.minecraft.ChatFormatting.YELLOW));
            }
        } else {
            tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.eternity.scarred_edge.maxed_line")
                    .m_130940_(net.minecraft.ChatFormatting.GOLD));
        }
        // Unlocked abilities, joined on one line.
        java.util.List<String> unlocked = new java.util.ArrayList<>();
        if (ScarredEdgeAbilities.devoursOnKill(stage)) unlocked.add("item.eternity.scarred_edge.ability_devour");
        if (ScarredEdgeAbilities.absorbsOnHit(stage)) unlocked.add("item.eternity.scarred_edge.ability_absorb");
        if (ScarredEdgeAbilities.rendsCappedTargets(stage)) unlocked.add("item.eternity.scarred_edge.ability_rend");
        if (ScarredEdgeAbilities.hasApex(stage)) unlocked.add("item.eternity.scarred_edge.ability_apex");
        if (!unlocked.isEmpty()) {
            tooltip.add(net.minecraft.network.chat.Component.m_237119_());
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < unlocked.size(); i++) {
                line.append(net.minecraft.network.chat.Component.m_237115_(unlocked.get(i)).getString());
                // The separator's colour code also stays active for the next entry's text in this
                // plain-string line.
                if (i < unlocked.size() - 1) line.append(net.minecraft.ChatFormatting.DARK_GRAY).append(" / ");
            }
            tooltip.add(net.minecraft.network.chat.Component.m_237113_(line.toString())
                    .m_130940_(net.minecraft.ChatFormatting.RED));
        }
    }

    // Sneak + use: once progress is enough, spend the advance material to move up a stage.
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Using the item without sneaking passes, so normal use is left alone.
        if (!player.m_6144_()) return InteractionResultHolder.m_19098_(stack);
        // On the client this only reports success; all the checks and state changes happen on the
        // server.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);

        int stage = stageOf(stack);
        if (stage >= MAX_STAGE) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237115_("item.eternity.scarred_edge.msg_maxed")
                    .m_130940_(net.minecraft.ChatFormatting.GOLD), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        double need = thresholdToLeave(stage);
        // Progress is checked but never subtracted on advancing, so surplus progress carries over
        // into the next stage.
        if (progressOf(stack) < need) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237110_("item.eternity.scarred_edge.msg_not_ready",
                            String.format("%.0f", progressOf(stack)), String.format("%.0f", need))
                    .m_130940_(net.minecraft.ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        String itemId = ADVANCE_ITEM[stage];
        int want = ADVANCE_COUNT[stage];
        net.minecraft.world.item.Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("eternity", itemId));
        if (item == null) {
            LOGGER.error("[eternity] scarred edge wants unknown item {}", itemId);
            return InteractionResultHolder.m_19100_(stack);
        }
        int have = 0;
        // All inventory slots are counted before anything is taken, so an advance never ends up
        // half-paid.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_150930_(item)) have += s.m_41613_();
        }
        if (have < want) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237110_("item.eternity.scarred_edge.msg_need_material",
                            want, net.minecraft.network.chat.Component.m_237115_(item.m_5524_()), have)
                    .m_130940_(net.minecraft.ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        int left = want;
        // Material is taken across stacks in slot order until the cost is covered; the earlier
        // count guarantees that left reaches 0.
        for (int i = 0; i < player.m_150109_().m_6643_() && left > 0; i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_150930_(item)) {
                int take = Math.min(left, s.m_41613_());
                s.m_41774_(take);
                left -= take;
            }
        }
        // The stage is raised only after payment has been made.
        stack.m_41784_().m_128405_(TAG_STAGE, stage + 1);
        // The model follows the stage through CustomModelData (see m_6883_).
        stack.m_41784_().m_128405_("CustomModelData", stage + 1);
        // The sound pitch rises with the stage left: 0.78 from stage 1 and 1.02 from stage 4.
        com.brisarel.ModSounds.playAt(player, com.brisarel.ModSounds.SCAR_APPLIED, 1.0f, 0.7f + 0.08f * stage);
        player.m_5661_(net.minecraft.network.chat.Component.m_237110_("item.eternity.scarred_edge.msg_advanced", stage + 1)
                .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
        // This path is reached only after a completed advance; every refusal above returns fail.
        return InteractionResultHolder.m_19090_(stack);
    }

    /** The player-facing name of the material to advance from the current stage to the next (for the tooltip). */
    public static String advanceKey(int stage) {
        // Stages outside 1..4 fall back to the scar_crystal key, so the tooltip always has a name
        // to show.
        if (stage < 1 || stage >= MAX_STAGE) return "item.eternity.scar_crystal";
        return "item.eternity." + ADVANCE_ITEM[stage];
    }

    /** The registry id of the material for advancing from the current stage to the next. */
    public static String advanceItemId(int stage) {
        // For stages outside 1..4, this returns an empty id and the count below returns 0, meaning
        // there is no advance.
        return (stage < 1 || stage >= MAX_STAGE) ? "" : ADVANCE_ITEM[stage];
    }

    /** How many of that material it costs. */
    public static int advanceItemCount(int stage) {
        return (stage < 1 || stage >= MAX_STAGE) ? 0 : ADVANCE_COUNT[stage];
    }

    /** Keeps CustomModelData equal to the stage so the model override shows the matching blade. */
    @Override
    public void m_6883_(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        int stage = stageOf(stack);
        var tag = stack.m_41783_();
        // CustomModelData is written only when it differs from the stage, which avoids rewriting
        // the tag every inventory tick.
        if (tag == null || tag.m_128451_("CustomModelData") != stage) {
            stack.m_41784_().m_128405_("CustomModelData", stage);
        }
    }

    /** A crafted scarred edge starts at stage 1. */
    public void m_7836_(ItemStack stack, Level level, Player player) {
        // This overwrites any existing stage with 1, so progress from before crafting does not
        // lift the stage.
        stack.m_41784_().m_128405_(TAG_STAGE, 1);
        stack.m_41784_().m_128405_("CustomModelData", 1);
    }

    public ScarredEdgeItem(Item.Properties properties) {
        super(ModTiers.SCARRED, 2, -1.8f, properties);
    }
}
