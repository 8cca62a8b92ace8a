// Stand-in for ForgeMod: the attributes Forge itself adds (here the melee reach of an entity, forge:entity_reach).
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

public final class ForgeMod {
    public static final RegistryObject<Attribute> ENTITY_REACH =
            RegistryObject.registered(new ResourceLocation("forge", "entity_reach"), new net.minecraft.world.entity.ai.attributes.RangedAttribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D));

    private ForgeMod() {
    }
}
