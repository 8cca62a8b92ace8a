/*
 * Implements a decree item whose chosen maid model ids live in the stack's custom data and are
 * mirrored into the world's RoyalCourtSavedData. On the client, a normal use opens the selection
 * screen with the current list. The chosen ids return to the server through the packet handler,
 * which calls applySelection to clean them, store them on the stack and replace the world's list.
 * A sneaking use on the server resets both to the default model. modelsOf reads the stored list
 * for the screen and the tooltip.
 */
package cn.ixvemex.generated.touhoumaidbell;

import cn.ixvemex.generated.touhoumaidbell.client.RoyalDecreeClient;

import com.github.tartaricacid.touhoulittlemaid.client.resource.pojo.MaidModelInfo;
import com.github.tartaricacid.touhoulittlemaid.entity.info.models.ServerMaidModels;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** 王室诏书：右键看见全部模型以多选；潜行右键重置为窝瓜基线。 */
public class RoyalDecreeItem extends Item {

    /**
     * Custom-data key holding the decree's list of model id strings.
     */
    private static final String TAG_MODELS = "TMBDecreeModels";

    public RoyalDecreeItem(Properties properties) {
        super(properties);
    }

    public static boolean isDecree(ItemStack stack) {
        return stack.getItem() instanceof RoyalDecreeItem;
    }

    /** 诏书选中模型；至少有窝瓜基线。 */
    public static List<String> modelsOf(ItemStack stack) {
        // Works on a copy of the custom data tag, so reading never changes the stack.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        List<String> list = new ArrayList<>();
        if (tag.contains(TAG_MODELS, Tag.TAG_LIST)) {
            for (Tag t : tag.getList(TAG_MODELS, Tag.TAG_STRING)) {
                String id = t.getAsString();
                if (!id.isBlank() && !list.contains(id)) {
                    list.add(id);
                }
            }
        }
        // A missing, empty or all-blank list still reports the default model, so callers always
        // get at least one id.
        if (list.isEmpty()) {
            list.add(RoyalCourtSavedData.DEFAULT_MODEL);
        }
        return list;
    }

    private static void storeModels(ItemStack stack, List<String> models) {
        // Copies the whole tag, adds the list and sets it back, so other custom-data keys survive;
        // the list is stored exactly as given, without cleaning.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        ListTag list = new ListTag();
        models.forEach(s -> list.add(StringTag.valueOf(s)));
        tag.put(TAG_MODELS, list);
        CustomData.set(DataComponents.CUSTOM_DATA, stack, tag);
    }

    /** 诏书选择即刻改写本世界王庭模型表。 */
    public static void syncToWorld(ServerLevel level, List<String> models) {
        // This replaces rather than merges: the world list becomes exactly this selection, after
        // replaceModels drops blanks and duplicates.
        RoyalCourtSavedData.get(level).replaceModels(models);
    }

    /** 应用玩家在诏令书内的多重选择，并立刻写入本世界。 */
    public static void applySelection(ItemStack decree, ServerLevel level, Player player, List<String> models) {
        // The LinkedHashSet removes duplicates but keeps first-seen order, so [a, b, a, ""]
        // becomes [a, b].
        Set<String> clean = new LinkedHashSet<>();
        for (String id : models) {
            if (id != null && !id.isBlank()) {
                clean.add(id);
            }
        }
        if (clean.isEmpty()) {
            clean.add(RoyalCourtSavedData.DEFAULT_MODEL);
        }
        List<String> list = new ArrayList<>(clean);
        // The same cleaned list is written to the item and to the world, so the two stay equal.
        storeModels(decree, list);
        syncToWorld(level, list);
        player.displayClientMessage(Component.translatable("touhou_maid_bell.decree.saved", list.size()), true);
        if (player instanceof ServerPlayer serverPlayer) {
            // Pushes the changed stack through the player's open menu so the client receives the
            // new custom data.
            serverPlayer.containerMenu.broadcastChanges();
        }
    }

    public static void resetDecree(ItemStack decree, ServerLevel level, Player player) {
        List<String> models = new ArrayList<>(List.of(RoyalCourtSavedData.DEFAULT_MODEL));
        storeModels(decree, models);
        syncToWorld(level, models);
        player.displayClientMessage(Component.translatable("touhou_maid_bell.decree.reset"), true);
    }

    /** 模型真名；拿不到就给模型ID。 */
    static Component displayName(String modelId) {
        // Any Throwable raised while looking up the model info falls back to the raw id below.
        try {
            MaidModelInfo info = ServerMaidModels.getInstance().getInfo(modelId).orElse(null);
            if (info != null && info.getName() != null && !info.getName().isBlank()) {
                return Component.literal(info.getName());
            }
        } catch (Throwable ignored) {
            // 获取名称失败也不影响诏书使用
        }
        return Component.literal(modelId);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client, only a normal use does anything, opening the screen; no data is changed
        // on this side.
        if (level.isClientSide) {
            if (!player.isSecondaryUseActive()) {
                RoyalDecreeClient.open(modelsOf(stack));
            }
            return InteractionResultHolder.consume(stack);
        }
        if (level instanceof ServerLevel serverLevel) {
            // Only a sneaking use changes data on the server; a normal use just consumes the
            // interaction.
            if (player.isSecondaryUseActive()) {
                resetDecree(stack, serverLevel, player);
            }
            return InteractionResultHolder.consume(stack);
        }
        // Reached only for a non-client level that is not a ServerLevel.
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.touhou_maid_bell.royal_decree.desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.touhou_maid_bell.royal_decree.desc2").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("item.touhou_maid_bell.royal_decree.desc3").withStyle(ChatFormatting.DARK_AQUA));
        List<String> models = modelsOf(stack);
        tooltip.add(Component.translatable("touhou_maid_bell.decree.models", models.size()).withStyle(ChatFormatting.GOLD));
        // Lists at most 6 names; with 9 models, it shows 6 names and then a line counting the
        // other 3.
        int shown = Math.min(models.size(), 6);
        for (int i = 0; i < shown; i++) {
            tooltip.add(displayName(models.get(i)).copy().withStyle(ChatFormatting.YELLOW));
        }
        if (models.size() > shown) {
            tooltip.add(Component.translatable("touhou_maid_bell.decree.more", models.size() - shown)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
