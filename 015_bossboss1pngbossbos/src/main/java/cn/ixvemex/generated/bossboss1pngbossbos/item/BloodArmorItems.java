/*
 * Defines the four blood armor pieces built on BloodArmorMaterial.BLOOD, plus static checks that
 * compare an entity's equipped stacks against the items held by the GeneratedMod suppliers. The
 * shared base class chooses the texture layer by slot and hands the client armor model lookup to
 * BloodArmorClient.apply. Only the chestplate adds attribute modifiers and extra tooltip lines.
 * isFullSet needs all four slots to match, while hasChest looks at the chest slot alone.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.item;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.client.BloodArmorClient;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** 血魄套装：四件护甲物品及套装判定。 */
public final class BloodArmorItems {

    /**
     * The private constructor keeps this holder of static helpers and nested item types from being
     * instantiated outside the class.
     */
    private BloodArmorItems() {}

    // 胸甲额外属性修饰符的固定 UUID。
    private static final UUID CHEST_KNOCKBACK = UUID.fromString("5f1b0d93-27ac-4c07-9c2e-71e0f9a4d118");
    private static final UUID CHEST_SPEED = UUID.fromString("8c2e4a71-35bd-4d90-b6f2-0a5c1d7e9342");
    private static final UUID CHEST_HEALTH = UUID.fromString("3a9f60d5-8e14-42bc-95a7-6d28b0f73c91");

    /**
     * Each isX check reads its GeneratedMod supplier on every call, so the matching item must be
     * available from that supplier whenever these checks run.
     */
    public static boolean isHelmet(ItemStack stack) {
        return stack.m_150930_(GeneratedMod.BLOOD_HELMET.get());
    }

    public static boolean isChest(ItemStack stack) {
        return stack.m_150930_(GeneratedMod.BLOOD_CHESTPLATE.get());
    }

    public static boolean isLeggings(ItemStack stack) {
        return stack.m_150930_(GeneratedMod.BLOOD_LEGGINGS.get());
    }

    public static boolean isBoots(ItemStack stack) {
        return stack.m_150930_(GeneratedMod.BLOOD_BOOTS.get());
    }

    /**
     * The && chain stops at the first slot that fails, starting with the helmet, so a missing
     * helmet skips reading the other three slots.
     */
    public static boolean isFullSet(LivingEntity entity) {
        return isHelmet(entity.m_6844_(EquipmentSlot.HEAD))
                && isChest(entity.m_6844_(EquipmentSlot.CHEST))
                && isLeggings(entity.m_6844_(EquipmentSlot.LEGS))
                && isBoots(entity.m_6844_(EquipmentSlot.FEET));
    }

    /**
     * This is a chest-only variant of isFullSet, for logic that depends on the chestplate without
     * the rest of the set.
     */
    public static boolean hasChest(LivingEntity entity) {
        return isChest(entity.m_6844_(EquipmentSlot.CHEST));
    }

    /** 血魄护甲基类：裤/靴用 layer_2，其余 layer_1，并提供客户端护甲模型。 */
    abstract static class BloodArmorPiece extends ArmorItem {

        /**
         * Every piece passes the same material, so defense per type, durability, enchantability
         * and equip sound all come from BloodArmorMaterial; subclasses only choose the Type.
         */
        BloodArmorPiece(Type type, Item.Properties properties) {
            super(BloodArmorMaterial.BLOOD, type, properties);
        }

        @Override
        public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
            // Legs and feet use layer 2 and head and chest use layer 1, so FEET resolves to
            // blood_layer_2.png and HEAD to blood_layer_1.png. The type argument is ignored, so no
            // alternate overlay path is ever returned.
            boolean inner = slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET;
            return "boss_boss_1_png_boss_bos:textures/models/armor/blood_layer_"
                    + (inner ? 2 : 1) + ".png";
        }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            // Registers one client extension per item, whose armor model is whatever
            // BloodArmorClient.apply returns for the wearer, stack, slot and default model.
            consumer.accept(new IClientItemExtensions() {
                @Override
                public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                               EquipmentSlot slot,
                                                               HumanoidModel<?> defaultModel) {
                    return BloodArmorClient
                            .apply(entity, stack, slot, defaultModel);
                }
            });
        }
    }

    /** 血魄头盔：纯静态防御。 */
    public static class BloodHelmet extends BloodArmorPiece {

        /**
         * The helmet, leggings and boots add nothing beyond the base class, so their stats come
         * entirely from the material.
         */
        public BloodHelmet(Item.Properties properties) {
            super(Type.HELMET, properties);
        }
    }

    /** 血魄胸甲：额外属性修饰 + 8 行属性说明 + 套装奖励说明。 */
    public static class BloodChestplate extends BloodArmorPiece {

        public BloodChestplate(Item.Properties properties) {
            super(Type.CHESTPLATE, properties);
        }

        @Override
        public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
            // The inherited map keeps the material's armor values. When slot differs from
            // this.m_40402_(), that map is returned unchanged, so the three extra modifiers apply
            // only in this piece's own slot.
            Multimap<Attribute, AttributeModifier> base = super.m_7167_(slot);
            if (slot != this.m_40402_()) {
                return base;
            }
            // The builder copies base and then adds three modifiers: +9.9 and +12.0 by ADDITION,
            // and -0.1 by MULTIPLY_TOTAL, which scales the final value by 0.9 (for example, 0.1
            // becomes 0.09).
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            builder.putAll(base);
            builder.put(Attributes.f_22278_, new AttributeModifier(CHEST_KNOCKBACK,
                    "Blood armor knockback resistance", 9.9D, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22276_, new AttributeModifier(CHEST_HEALTH,
                    "Blood armor vitality", 12.0D, AttributeModifier.Operation.ADDITION));
            builder.put(Attributes.f_22279_, new AttributeModifier(CHEST_SPEED,
                    "Blood armor weight", -0.1D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            return builder.build();
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
            super.m_7373_(stack, level, tooltipComponents, isAdvanced);
            // Adds eight stat lines using keys stat1 through stat8, each passed an offset of i*18,
            // which runs 18, 36 and so on up to 144.
            for (int i = 1; i <= 8; i++) {
                tooltipComponents.add(DynamicTooltip.pulse(
                        Component.m_237115_("item.boss_boss_1_png_boss_bos.blood_chestplate.stat" + i),
                        i * 18, 0x1E4B8A, 0x6EC8FF));
            }
            // Places a separate component between the stat lines and the set-bonus block.
            tooltipComponents.add(Component.m_237119_());
            tooltipComponents.add(DynamicTooltip.pulse(
                    Component.m_237115_("item.boss_boss_1_png_boss_bos.blood_chestplate.set0"),
                    0, 0x555555, 0xC8C8C8));
            // The set0 header pulses with its own pair of colors, then set1 through set6 use
            // rainbow with offsets 26 through 156.
            for (int i = 1; i <= 6; i++) {
                tooltipComponents.add(DynamicTooltip.rainbow(
                        Component.m_237115_("item.boss_boss_1_png_boss_bos.blood_chestplate.set" + i),
                        i * 26));
            }
        }
    }

    /** 血魄护腿：纯静态防御。 */
    public static class BloodLeggings extends BloodArmorPiece {

        public BloodLeggings(Item.Properties properties) {
            super(Type.LEGGINGS, properties);
        }
    }

    /** 血魄战靴：纯静态防御。 */
    public static class BloodBoots extends BloodArmorPiece {

        public BloodBoots(Item.Properties properties) {
            super(Type.BOOTS, properties);
        }
    }
}
