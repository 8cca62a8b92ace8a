/*
 * Decides whether an item counts as special gear, then applies that test to a living entity's six
 * equipment slots or clears matching slots on a mob. An item passes when its registry key can't be
 * read. It also passes when its namespace is neither minecraft nor blink_berserker and either its
 * namespace, class chain or interface names contain a trinket hint, or it sits in an armor slot
 * without being an ArmorItem. wearsSpecialGear also queries an accessory mod through reflection;
 * that lookup runs once and is cached in two static fields for all later calls.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

public final class SpecialGear {
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};
    /**
     * Matched as lowercase substrings, so accessor also matches accessory and accessories.
     */
    private static final String[] TRINKET_HINTS = {"curio", "trinket", "bauble", "artifact", "accessor"};
    /**
     * Set on the first hasAccessoryEquipped call; after that, a failed lookup is never retried and
     * curiosInventoryMethod stays null.
     */
    private static boolean curiosProbed;
    private static Method curiosInventoryMethod;

    private SpecialGear() {
    }

    public static boolean isSpecialGearItem(ItemStack stack, EquipmentSlot slot) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        Item item = stack.m_41720_();
        ResourceLocation id;
        try {
            id = ForgeRegistries.ITEMS.getKey(item);
        }
        catch (Throwable ignored) {
            // A key lookup that throws or returns null counts as special, so unknown items are
            // treated as special gear.
            return true;
        }
        if (id == null) {
            return true;
        }
        String namespace = id.m_135827_();
        // Items from these two namespaces are never special, whatever their slot or class.
        if (namespace.equals("minecraft") || namespace.equals("blink_berserker")) {
            return false;
        }
        return isTrinketFlavored(namespace) || isTrinketFlavoredClass(item) || isOddArmorPiece(item, slot);
    }

    public static boolean wearsSpecialGear(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        // A slot whose read throws counts as special gear; the accessory check runs only after all
        // six slots come back clean.
        for (EquipmentSlot slot : EQUIPMENT_SLOTS) {
            ItemStack stack;
            try {
                stack = entity.m_6844_(slot);
            }
            catch (Throwable ignored) {
                return true;
            }
            if (isSpecialGearItem(stack, slot)) {
                return true;
            }
        }
        return hasAccessoryEquipped(entity);
    }

    /**
     * Returns how many slots were emptied. A slot whose check throws is emptied anyway and
     * counted; one whose clearing also throws is skipped and not counted.
     */
    public static int stripSpecialGear(Mob copy) {
        if (copy == null) {
            return 0;
        }
        int stripped = 0;
        for (EquipmentSlot slot : EQUIPMENT_SLOTS) {
            try {
                if (isSpecialGearItem(copy.m_6844_(slot), slot)) {
                    copy.m_8061_(slot, ItemStack.f_41583_);
                    stripped++;
                }
            }
            catch (Throwable ignored) {
                try {
                    copy.m_8061_(slot, ItemStack.f_41583_);
                    stripped++;
                }
                catch (Throwable ignored2) {
                }
            }
        }
        return stripped;
    }

    private static boolean isTrinketFlavored(String text) {
        // Locale.ROOT keeps lowercasing independent of the default locale.
        String lower = text.toLowerCase(Locale.ROOT);
        for (String hint : TRINKET_HINTS) {
            if (lower.contains(hint)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTrinketFlavoredClass(Item item) {
        // Walks each superclass up to but not including Object, checking its fully qualified name
        // and each directly declared interface; for example, a class
        // com.example.items.ArtifactRing matches through artifact.
        for (Class<?> cls = item.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            if (isTrinketFlavored(cls.getName())) {
                return true;
            }
            for (Class<?> face : cls.getInterfaces()) {
                if (isTrinketFlavored(face.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isOddArmorPiece(Item item, EquipmentSlot slot) {
        // Hand slots never match here; in the four armor slots any non-ArmorItem matches, such as
        // a modded block item worn on the head.
        if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
            return false;
        }
        return !(item instanceof ArmorItem);
    }

    private static boolean hasAccessoryEquipped(LivingEntity entity) {
        if (!curiosProbed) {
            curiosProbed = true;
            try {
                Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                curiosInventoryMethod = api.getMethod("getCuriosInventory", LivingEntity.class);
            }
            catch (Throwable ignored) {
                curiosInventoryMethod = null;
            }
        }
        if (curiosInventoryMethod == null) {
            return false;
        }
        try {
            // The method is static, so invoke gets a null target.
            Object lazy = curiosInventoryMethod.invoke(null, entity);
            if (!(lazy instanceof LazyOptional<?> optional)) {
                return false;
            }
            // An absent optional gives null, and the method returns false.
            Object handler = optional.orElse(null);
            if (handler == null) {
                return false;
            }
            // One non-empty equipped slot is enough; a result that isn't an IItemHandler counts as
            // nothing equipped.
            Object inventory = handler.getClass().getMethod("getEquippedCurios").invoke(handler);
            if (inventory instanceof IItemHandler items) {
                for (int i = 0; i < items.getSlots(); i++) {
                    if (!items.getStackInSlot(i).m_41619_()) {
                        return true;
                    }
                }
            }
            return false;
        }
        catch (Throwable ignored) {
            return false;
        }
    }
}
