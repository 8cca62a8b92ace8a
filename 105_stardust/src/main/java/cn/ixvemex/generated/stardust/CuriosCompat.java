/*
 * Bridges to the optional Curios mod purely through reflection, so nothing here links against
 * Curios classes and every public lookup first checks isLoaded. attach gives the mod's gift,
 * accessory and thread stacks a Curios capability backed by a dynamic ICurioItem proxy, whose
 * answers come from its switch, attributeModifiers and defaultValue. hasEquippedItem and
 * findFirstEquippedStack fetch the entity's Curios inventory and search it with findFirstCurio.
 * Reflective or cast failures are swallowed into a neutral result: no capability, false, or
 * ItemStack.f_41583_.
 */
package cn.ixvemex.generated.stardust;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.fml.ModList;

public final class CuriosCompat {
    private static final String CURIOS_ID = "curios";
    private static final String CURIOS_ITEM_INTERFACE = "top.theillusivec4.curios.api.type.capability.ICurioItem";
    private static final String CURIOS_CAPABILITY = "top.theillusivec4.curios.api.CuriosCapability";
    private static final String CURIOS_PROVIDER = "top.theillusivec4.curios.common.capability.CurioItemCapability";
    private static final ResourceLocation CAPABILITY_ID = new ResourceLocation("stardust", "stardust_gift_curio");

    private CuriosCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(CURIOS_ID);
    }

    /**
     * Chains three reflective steps: the proxy goes into ItemizedCurioCapability with the event's
     * stack, that capability goes into CurioItemCapability.createProvider, and the resulting
     * provider is added to the event under CAPABILITY_ID. If a Curios class or member is missing,
     * or the provider is not an ICapabilityProvider, the exception is caught and the stack gets no
     * capability.
     */
    public static void attach(AttachCapabilitiesEvent<ItemStack> event) {
        if (!isLoaded()) return;
        ItemStack stack = event.getObject();
        // Only the gift, any StardustAccessoryItem such as FlashStarRingItem, and the star bond
        // thread qualify.
        if (stack.m_41720_() != StardustItems.STARDUST_GIFT.get()
                && !(stack.m_41720_() instanceof StardustAccessoryItem)
                && stack.m_41720_() != StardustItems.STAR_BOND_THREAD.get()) {
            return;
        }
        try {
            Class<?> curioItemClass = Class.forName(CURIOS_ITEM_INTERFACE);
            // Curios is an optional dependency, so its ICurioItem interface is implemented through a dynamic proxy
            Object curioItem = Proxy.newProxyInstance(
                    curioItemClass.getClassLoader(),
                    new Class<?>[]{curioItemClass},
                    (proxy, method, args) -> switch (method.getName()) {
                        // Equip and unequip checks answer true with no slot or entity test.
                        case "canEquip", "canUnequip", "canEquipFromUse", "canRightClickEquip", "hasCurioCapability" -> true;
                        // Tooltip hooks hand back the incoming list unchanged when the first
                        // argument is a List, so nothing is added; otherwise they return an empty
                        // list.
                        case "getSlotsTooltip", "getTagsTooltip", "getAttributesTooltip" -> args != null && args.length > 0 && args[0] instanceof java.util.List<?>
                                ? args[0]
                                : Collections.emptyList();
                        // The lambda captures this event's stack, so each proxy decides modifiers
                        // for its own stack.
                        case "getAttributeModifiers" -> attributeModifiers(args, stack);
                        // All other calls, including the hashCode, equals and toString that Proxy
                        // also routes here, get defaultValue of their return type.
                        default -> defaultValue(method.getReturnType());
                    }
            );
            Class<?> itemizedClass = Class.forName("top.theillusivec4.curios.common.capability.ItemizedCurioCapability");
            Object capability = itemizedClass.getConstructor(curioItemClass, ItemStack.class)
                    .newInstance(curioItem, event.getObject());
            Object provider = Class.forName(CURIOS_PROVIDER)
                    .getMethod("createProvider", Class.forName("top.theillusivec4.curios.api.type.capability.ICurio"))
                    .invoke(null, capability);
            event.addCapability(CAPABILITY_ID, (net.minecraftforge.common.capabilities.ICapabilityProvider) provider);
        } catch (ReflectiveOperationException | ClassCastException ignored) {
        }
    }

    public static boolean hasEquippedGift(LivingEntity entity) {
        return hasEquippedItem(entity, StardustItems.STARDUST_GIFT.get());
    }

    /**
     * Only StarIronGlovesItem stacks get an entry, a 0.5 ADDITION modifier on Attributes.f_22281_;
     * other stacks get an empty multimap. The id is the UUID passed as the second argument when
     * there is one, otherwise the same fixed UUID every time.
     */
    @SuppressWarnings("unchecked")
    private static Object attributeModifiers(Object[] args, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> multimap = HashMultimap.create();
        if (stack.m_41720_() instanceof StarIronGlovesItem) {
            UUID id = args != null && args.length > 1 && args[1] instanceof UUID uuid
                    ? uuid
                    : new UUID(6004496024831020886L, 6004496024781280084L);
            multimap.put(
                    Attributes.f_22281_,
                    new AttributeModifier(id, "stardust_star_iron_gloves_damage", 0.5D, AttributeModifier.Operation.ADDITION)
            );
        }
        return multimap;
    }

    /**
     * Looks up CuriosApi.getCuriosInventory and runs findFirstCurio with a predicate comparing the
     * Item by reference. Returns false when Curios is absent, the LazyOptional is not present, the
     * handler resolves to null, or any reflective call or cast fails.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean hasEquippedItem(LivingEntity entity, Item item) {
        if (!isLoaded()) return false;
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object optional = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, entity);
            if (!(optional instanceof LazyOptional<?> lazy) || !lazy.isPresent()) return false;
            Object handler = lazy.resolve().orElse(null);
            if (handler == null) return false;
            // getMethod finds findFirstCurio on the handler's runtime class only as a public
            // method taking exactly a Predicate.
            Optional<?> result = (Optional<?>) handler.getClass()
                    .getMethod("findFirstCurio", Predicate.class)
                    .invoke(handler, (Predicate<ItemStack>) stack -> stack.m_41720_() == item);
            return result.isPresent();
        } catch (ReflectiveOperationException | ClassCastException ignored) {
            return false;
        }
    }

    /**
     * Does the same lookup as hasEquippedItem but returns the found stack, with ItemStack.f_41583_
     * on every miss or failure. The item check runs first, so the caller's predicate only sees
     * stacks of the given item.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ItemStack findFirstEquippedStack(LivingEntity entity, Item item, Predicate<ItemStack> predicate) {
        if (!isLoaded()) return ItemStack.f_41583_;
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object optional = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, entity);
            if (!(optional instanceof LazyOptional<?> lazy) || !lazy.isPresent()) return ItemStack.f_41583_;
            Object handler = lazy.resolve().orElse(null);
            if (handler == null) return ItemStack.f_41583_;
            Optional<?> result = (Optional<?>) handler.getClass()
                    .getMethod("findFirstCurio", Predicate.class)
                    .invoke(handler, (Predicate<ItemStack>) candidate -> candidate.m_41720_() == item && predicate.test(candidate));
            if (result.isEmpty()) return ItemStack.f_41583_;
            Object slotResult = result.get();
            // The match is read through a public no-argument stack() method; a value that is not
            // an ItemStack also yields f_41583_.
            Object stack = slotResult.getClass().getMethod("stack").invoke(slotResult);
            return stack instanceof ItemStack itemStack ? itemStack : ItemStack.f_41583_;
        } catch (ReflectiveOperationException | ClassCastException ignored) {
            return ItemStack.f_41583_;
        }
    }

    // Zero value for primitive return types of proxied methods, null otherwise
    private static Object defaultValue(Class<?> returnType) {
        if (returnType == boolean.class) return false;
        if (returnType == int.class) return 0;
        if (returnType == float.class) return 0F;
        if (returnType == double.class) return 0D;
        if (returnType == long.class) return 0L;
        if (returnType == short.class) return (short) 0;
        if (returnType == byte.class) return (byte) 0;
        if (returnType == char.class) return '\0';
        return null;
    }
}
