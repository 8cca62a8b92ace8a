// Stand-in for the Curios API's CuriosCapability: ITEM, a stack's curio capability (what a mod attaches to
// make a stack a curio).
package top.theillusivec4.curios.api;

import net.minecraftforge.common.capabilities.Capability;
import top.theillusivec4.curios.api.type.capability.ICurio;

public final class CuriosCapability {
    public static final Capability<ICurio> ITEM = new Capability<>("ICurio");

    private CuriosCapability() {
    }
}
