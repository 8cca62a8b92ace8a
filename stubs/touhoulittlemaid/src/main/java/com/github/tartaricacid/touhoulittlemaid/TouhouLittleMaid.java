// Stand-in for Touhou Little Maid's mod class (Forge 1.20.1): registers the maid entity and the
// wireless IO item, and at common setup hands its BaubleManager to every class annotated
// @LittleMaidExtension that is an ILittleMaid (found in the loaded mods' scan data, as TLM does).
package com.github.tartaricacid.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.forgespi.language.ModFileScanData;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.objectweb.asm.Type;

@Mod(TouhouLittleMaid.MOD_ID)
public final class TouhouLittleMaid {
    public static final String MOD_ID = "touhou_little_maid";
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final RegistryObject<EntityType<EntityMaid>> MAID = ENTITIES.register("maid",
            () -> EntityType.Builder.of(EntityMaid::new, MobCategory.CREATURE).sized(0.6F, 1.5F).build("maid"));
    public static final RegistryObject<Item> WIRELESS_IO = ITEMS.register("wireless_io", () -> new Item(new Item.Properties().stacksTo(1)));

    public TouhouLittleMaid() {
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        Type extension = Type.getType(LittleMaidExtension.class);
        for (ModFileScanData data : ModList.get().getAllScanData()) {
            for (ModFileScanData.AnnotationData annotation : data.getAnnotations()) {
                if (!extension.equals(annotation.annotationType())) {
                    continue;
                }
                try {
                    Class<?> type = Class.forName(annotation.memberName(), true, Thread.currentThread().getContextClassLoader());
                    if (ILittleMaid.class.isAssignableFrom(type)) {
                        ((ILittleMaid) type.getDeclaredConstructor().newInstance()).bindMaidBauble(BaubleManager.INSTANCE);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Touhou Little Maid extension " + annotation.memberName(), e);
                }
            }
        }
    }
}
