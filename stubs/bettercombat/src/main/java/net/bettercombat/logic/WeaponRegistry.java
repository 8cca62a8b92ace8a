// Stand-in for Better Combat's WeaponRegistry: the weapon attributes by item id, read from their files
// ({"attributes": {"two_handed": ..., "attacks": [{"animation": ..., "upswing": ...}]}}; "parent" files are
// not followed here).
package net.bettercombat.logic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.Map;
import net.bettercombat.api.WeaponAttributes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class WeaponRegistry {
    private static final Map<ResourceLocation, WeaponAttributes> REGISTRY = new HashMap<>();

    private WeaponRegistry() {
    }

    public static void load(Map<ResourceLocation, JsonObject> files) {
        REGISTRY.clear();
        files.forEach((id, file) -> {
            JsonObject attributes = file.getAsJsonObject("attributes");
            var attacks = attributes.getAsJsonArray("attacks");
            WeaponAttributes.Attack[] list = new WeaponAttributes.Attack[attacks.size()];
            for (int i = 0; i < list.length; i++) {
                JsonObject attack = attacks.get(i).getAsJsonObject();
                list[i] = new WeaponAttributes.Attack(attack.get("animation").getAsString(), attack.get("upswing").getAsDouble());
            }
            JsonElement twoHanded = attributes.get("two_handed");
            REGISTRY.put(id, new WeaponAttributes(twoHanded != null && twoHanded.getAsBoolean(), list));
        });
    }

    public static WeaponAttributes getAttributes(ResourceLocation itemId) {
        return REGISTRY.get(itemId);
    }

    public static WeaponAttributes getAttributes(ItemStack stack) {
        return stack.isEmpty() ? null : getAttributes(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
