package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.data.BladeRuntimeData;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModComponents {
    public static final DeferredRegister.DataComponents COMPONENTS = DeferredRegister.createDataComponents(
            Registries.DATA_COMPONENT_TYPE, "slashblade_casket");

    /**
     * Persisted and synced to clients; cached encoding avoids re-encoding unchanged contents.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CabinetContents>> CABINET_CONTENTS = COMPONENTS
            .registerComponentType("cabinet_contents", builder -> builder
                    .persistent(CabinetContents.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(CabinetContents.CODEC))
                    .cacheEncoding());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BladeRuntimeData>> BLADE_RUNTIME = COMPONENTS
            .registerComponentType("blade_runtime", builder -> builder
                    .persistent(BladeRuntimeData.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(BladeRuntimeData.CODEC))
                    .cacheEncoding());

    /**
     * Saved with the stack but not network synchronized, so clients do not receive this flag
     * through component sync.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> SUMMONED_PROJECTION = COMPONENTS
            .registerComponentType("summoned_projection", builder -> builder.persistent(Codec.BOOL));

    private ModComponents() {
    }
}
