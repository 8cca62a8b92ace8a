// Stand-in for Touhou Little Maid's mod class: registers the maid and tombstone entity types and the film item,
// and at common setup hands its bauble and task managers to every class annotated @LittleMaidExtension that
// is an ILittleMaid (found in the loaded mods' scan data, as TLM does).
package com.github.tartaricacid.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityTombstone;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforgespi.language.ModFileScanData;
import org.objectweb.asm.Type;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(TouhouLittleMaid.MOD_ID)
public class TouhouLittleMaid {
    public static final String MOD_ID = "touhou_little_maid";
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredHolder<EntityType<?>, EntityType<EntityMaid>> MAID = ENTITY_TYPES.register("maid", () -> EntityMaid.TYPE);
    public static final DeferredHolder<EntityType<?>, EntityType<EntityTombstone>> TOMBSTONE = ENTITY_TYPES.register("tombstone",
        () -> EntityType.Builder.<EntityTombstone>of(EntityTombstone::new, MobCategory.MISC).build("tombstone"));
    public static final DeferredHolder<Item, Item> FILM = ITEMS.register("film", () -> new Item(new Item.Properties()));

    public TouhouLittleMaid(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(this::commonSetup);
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
                        ILittleMaid littleMaid = (ILittleMaid) type.getDeclaredConstructor().newInstance();
                        littleMaid.bindMaidBauble(BaubleManager.INSTANCE);
                        littleMaid.addMaidTask(TaskManager.INSTANCE);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Touhou Little Maid extension " + annotation.memberName(), e);
                }
            }
        }
    }
}
