// Stand-in for Curios' CurioItemCapability: makes the provider that hands a stack's curio capability out.
package top.theillusivec4.curios.common.capability;

import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.CuriosCapability;
import top.theillusivec4.curios.api.type.capability.ICurio;

public final class CurioItemCapability {
    private CurioItemCapability() {
    }

    public static ICapabilityProvider createProvider(ICurio curio) {
        return new ICapabilityProvider() {
            @Override
            public <T> LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> capability, net.minecraft.core.Direction side) {
                // New LazyOptional each call; Curios' provider keeps one and returns that same
                // one.
                return capability == CuriosCapability.ITEM ? LazyOptional.of(() -> curio).cast() : LazyOptional.empty();
            }
        };
    }
}
