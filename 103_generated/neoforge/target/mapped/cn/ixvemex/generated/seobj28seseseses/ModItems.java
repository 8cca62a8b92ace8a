package cn.ixvemex.generated.seobj28seseseses;

import cn.ixvemex.generated.seobj28seseseses.logic.SwordCabinetItem;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, SwordCabinetMod.MOD_ID);

    public static final RegistryObject<SwordCabinetItem> SWORD_CABINET =
            ITEMS.register("sword_cabinet", SwordCabinetItem::new);

    /**
     * Stacks to 16; the override only adds two translated tooltip lines.
     */
    public static final RegistryObject<Item> CABINET_SPIRIT =
            ITEMS.register("cabinet_spirit", () -> new Item(new Item.Properties()
                    .stacksTo(16).rarity(Rarity.EPIC)) {
                @Override
                public void appendHoverText(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.translatable("se_cabinet.spirit.usage"));
                    tooltip.add(Component.translatable("se_cabinet.spirit.recipe"));
                }
            });

    /**
     * Stacks to 64; tooltip text comes from two translation keys.
     */
    public static final RegistryObject<Item> FREE_SWORD_HEART =
            ITEMS.register("free_sword_heart", () -> new Item(new Item.Properties()
                    .stacksTo(64).rarity(Rarity.EPIC)) {
                @Override
                public void appendHoverText(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
                    tooltip.add(Component.translatable("se_cabinet.heart.usage"));
                    tooltip.add(Component.translatable("se_cabinet.heart.permanent"));
                }
            });

    /** 剑匣创造升级道具，始终带附魔光效。 */
    public static final RegistryObject<Item> CREATIVE_CABINET_UPGRADE =
            ITEMS.register("creative_cabinet_upgrade", () -> new Item(new Item.Properties()
                    .stacksTo(64).rarity(Rarity.EPIC)) {
                @Override
                public boolean isFoil(ItemStack stack) {
                    // Returning true makes the foil glint show on every stack regardless of NBT.
                    return true;
                }

                @Override
                public void appendHoverText(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
                    // This tooltip key uses the current mod id namespace, unlike the se_cabinet
                    // keys above.
                    tooltip.add(Component.translatable("item.slashblade_casket.creative_cabinet_upgrade.tooltip"));
                }
            });

    private ModItems() {
    }
}
