/*
 * Declares a deferred register for data component types and two component types on it, one boolean
 * and one integer. Each is marked persistent, with a codec for saving, and network-synchronized,
 * with a stream codec, so stored values survive saves and reach clients. The holders resolve only
 * once the register has been attached to the mod event bus.
 */
package cn.ixvemex.generated.mod47ef859b;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** 物品数据组件注册。 */
public final class ModDataComponents {

    /**
     * The namespace string prefixes each id, giving mod_47ef859b:kanshou_overedge and
     * mod_47ef859b:add_stage.
     */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "mod_47ef859b");

    /** 干将 overedge 状态标记；持久保存并同步到客户端。 */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> KANSHOU_OVEREDGE =
            DATA_COMPONENTS.registerComponentType(
                    "kanshou_overedge",
                    builder -> builder
                            .persistent(Codec.BOOL)
                            .networkSynchronized(ByteBufCodecs.BOOL)
            );

    /** 阶段编号；持久保存并同步到客户端。 */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ADD_STAGE =
            DATA_COMPONENTS.registerComponentType(
                    "add_stage",
                    builder -> builder
                            .persistent(Codec.INT)
                            .networkSynchronized(ByteBufCodecs.VAR_INT)
            );

    /**
     * The private constructor blocks instances; the class exposes only static members.
     */
    private ModDataComponents() {}
}
