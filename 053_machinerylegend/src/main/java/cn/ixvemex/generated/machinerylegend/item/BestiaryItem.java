/*
 * Keeps a per-stack list of hostile mob types that a player has recorded today, and rewards each
 * new record. tick walks the item's copies in the main inventory, the offhand and the Curios slot,
 * and wipes any list stamped with an earlier game day. recordTarget picks the active copy (hotbar
 * first, then Curios), checks the target, and stores its registry id through addRecord. All state
 * lives in the stack's CUSTOM_DATA component under two keys, so records travel with the item, and
 * reads go through a copied tag.
 */
package cn.ixvemex.generated.machinerylegend.item;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.player.EnergyData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * 被动记录簿。放在快捷栏或饰品栏中后，玩家按生物图鉴键可记录附近视线内的敌对生物；
 * 成功记录后给予 10 秒恢复 II 与 50 RE。每个生物种类每个游戏日只能记录一次；数据绑定到具体物品，换一本即可重新记录。
 */
public final class BestiaryItem extends Item {

    /**
     * Holds a ListTag of entity type registry ids as strings, such as minecraft:zombie.
     */
    public static final String RECORDS_KEY = "machinery_legend_records";
    /**
     * Game day number (day time divided by 24000) that the list belongs to; a missing value reads
     * as 0.
     */
    public static final String DAY_KEY = "machinery_legend_records_day";

    public BestiaryItem(Properties properties) {
        // Forced to a stack size of one so each copy carries its own record list.
        super(properties.stacksTo(1));
    }

    public static boolean isActive(Player player) {
        return !findActiveStack(player).isEmpty();
    }

    public static void tick(Player player) {
        if (player.level().isClientSide()) {
            return;
        }
        // Integer division maps day time to a day index, e.g. 50000 / 24000 = 2; records belong to
        // that index.
        long day = player.level().getDayTime() / 24000L;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(GeneratedMod.BESTIARY.get())) {
                clearIfNewDay(stack, day);
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.is(GeneratedMod.BESTIARY.get())) {
                clearIfNewDay(stack, day);
            }
        }
        // The Curios slot is checked separately because it is outside the player inventory; the
        // result is empty when Curios is absent.
        ItemStack curiosStack = CuriosCompat.findEquipped(player, GeneratedMod.BESTIARY.get());
        if (!curiosStack.isEmpty()) {
            clearIfNewDay(curiosStack, day);
        }
    }

    public static ItemStack findActiveStack(Player player) {
        // Only slots 0 to 8, the hotbar, count as active; the first match wins, and the Curios
        // slot is the fallback.
        for (int i = 0; i < 9 && i < player.getInventory().items.size(); i++) {
            ItemStack stack = player.getInventory().items.get(i);
            if (stack.is(GeneratedMod.BESTIARY.get())) {
                return stack;
            }
        }
        return CuriosCompat.findEquipped(player, GeneratedMod.BESTIARY.get());
    }

    public static void recordTarget(ServerPlayer player, int entityId) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        ItemStack stack = findActiveStack(player);
        if (stack.isEmpty()) {
            return;
        }
        long day = level.getDayTime() / 24000L;
        // Reset before the duplicate check so that records from an earlier day never block a
        // record today.
        clearIfNewDay(stack, day);
        Entity target = level.getEntity(entityId);
        // The target must be a live hostile (Enemy) living entity other than the player; an
        // unknown id resolves to null and fails the instanceof test.
        if (!(target instanceof LivingEntity living) || !(target instanceof Enemy) || !living.isAlive() || target == player) {
            return;
        }
        // 36 is a squared distance, so the target must be within 6 blocks and in line of sight.
        if (player.distanceToSqr(target) > 36.0D || !player.hasLineOfSight(living)) {
            return;
        }
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).toString();
        if (hasRecord(stack, id)) {
            player.displayClientMessage(Component.translatable("message.machinery_legend.bestiary_failure").withStyle(ChatFormatting.RED), false);
            return;
        }
        addRecord(stack, id);
        // 200 ticks is 10 seconds, and amplifier 1 is level II.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1), player);
        EnergyData.add(player, 50);
        player.displayClientMessage(Component.translatable("message.machinery_legend.bestiary_success").withStyle(ChatFormatting.GREEN), false);
    }

    public static boolean hasRecord(ItemStack stack, String id) {
        CompoundTag tag = data(stack);
        // Reads from a copy of the tag, so this check never changes the stack; a missing list
        // reads as empty.
        ListTag records = tag.getList(RECORDS_KEY, Tag.TAG_STRING);
        for (int i = 0; i < records.size(); i++) {
            if (id.equals(records.getString(i))) {
                return true;
            }
        }
        return false;
    }

    public static void addRecord(ItemStack stack, String id) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // getList gives a fresh detached list when the key is absent, so the put below is what
            // stores it; hasString stops duplicates.
            ListTag records = tag.getList(RECORDS_KEY, Tag.TAG_STRING);
            if (!hasString(records, id)) {
                records.add(StringTag.valueOf(id));
            }
            tag.put(RECORDS_KEY, records);
        });
    }

    public static void clearIfNewDay(ItemStack stack, long day) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // On the same day the tag is left untouched; otherwise the day is stamped and the list
            // dropped, e.g. stored day 2 and current day 3 clears it.
            if (tag.getLong(DAY_KEY) == day) {
                return;
            }
            tag.putLong(DAY_KEY, day);
            tag.remove(RECORDS_KEY);
        });
    }

    public static List<String> records(ItemStack stack) {
        List<String> result = new ArrayList<>();
        ListTag records = data(stack).getList(RECORDS_KEY, Tag.TAG_STRING);
        for (int i = 0; i < records.size(); i++) {
            result.add(records.getString(i));
        }
        return result;
    }

    private static boolean hasString(ListTag list, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (value.equals(list.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private static CompoundTag data(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // The copy keeps callers from changing the stack's component; a stack with no component
        // yields an empty tag.
        return data == null ? new CompoundTag() : data.copyTag();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.machinery_legend.bestiary_key", Component.keybind("key.machinery_legend.record_bestiary")));
        tooltip.add(Component.translatable("tooltip.machinery_legend.bestiary_effect"));
        if (flag.hasShiftDown()) {
            List<String> records = records(stack);
            if (records.isEmpty()) {
                tooltip.add(Component.translatable("tooltip.machinery_legend.bestiary_empty").withStyle(ChatFormatting.GRAY));
            } else {
                tooltip.add(Component.translatable("tooltip.machinery_legend.bestiary_records").withStyle(ChatFormatting.GOLD));
                for (String id : records) {
                    // Ids become vanilla entity translation keys, e.g. minecraft:zombie becomes
                    // entity.minecraft.zombie; ids that do not parse are shown raw.
                    ResourceLocation key = ResourceLocation.tryParse(id);
                    String name = key == null ? id : Component.translatable("entity." + key.getNamespace() + "." + key.getPath()).getString();
                    tooltip.add(Component.literal(" • " + name).withStyle(ChatFormatting.GREEN));
                }
            }
        } else {
            tooltip.add(Component.translatable("tooltip.machinery_legend.bestiary_shift").withStyle(ChatFormatting.GRAY));
        }
    }
}
