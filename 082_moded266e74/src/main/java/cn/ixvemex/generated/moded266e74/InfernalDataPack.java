package cn.ixvemex.generated.moded266e74;

import net.minecraft.resources.ResourceLocation;

/** The infernal dragon nest's data pack: the id its structure is registered under. */
public final class InfernalDataPack {
    public static final ResourceLocation ID = GeneratedMod.id("infernal_dragon_nest");

    /**
     * Not instantiable; the class only holds the id.
     */
    private InfernalDataPack() {}
}
