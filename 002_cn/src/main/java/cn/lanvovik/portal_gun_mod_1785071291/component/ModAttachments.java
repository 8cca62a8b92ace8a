/*
 * Registers per-entity data attachments under the mod namespace through one deferred register and
 * hands out their suppliers. register(eventBus) has to run before any supplier is resolved,
 * because until then the attachment types do not exist. Every attachment is serialized with a
 * codec, so it is saved with the entity. Shield energy, the implant flag and the last death
 * coordinate are built with copyOnDeath and carry over to the respawned player, while the surgery
 * lying flag and table position start fresh. dimensionId turns a dimension key into the int code
 * stored in coordinates.
 */
package cn.lanvovik.portal_gun_mod_1785071291.component;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {
    /**
     * Declared maximum for shield energy; the attachment itself starts at 0 and holds any int that
     * is set on it.
     */
    public static final int MAX_SHIELD_ENERGY = 100;

    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "portal_gun_mod_1785071291");

    /**
     * Entities that never had this set read 0, and the value is written with Codec.INT.
     */
    private static final Supplier<AttachmentType<Integer>> SHIELD_ENERGY = ATTACHMENTS.register(
            "shield_energy",
            () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).copyOnDeath().build()
    );

    /**
     * Defaults to false, so an entity counts as having no implant until the flag is set.
     */
    private static final Supplier<AttachmentType<Boolean>> SHIELD_IMPLANTED = ATTACHMENTS.register(
            "shield_implanted",
            () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).copyOnDeath().build()
    );

    // 手术躺平标记；死亡时不复制。
    private static final Supplier<AttachmentType<Boolean>> SURGERY_LYING = ATTACHMENTS.register(
            "surgery_lying",
            () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).build()
    );

    // 当前占用的手术台位置。
    private static final Supplier<AttachmentType<BlockPos>> SURGERY_TABLE_POS = ATTACHMENTS.register(
            "surgery_table_pos",
            () -> AttachmentType.builder(() -> (BlockPos) null).serialize(BlockPos.CODEC).build()
    );

    // 最后死亡坐标；copyOnDeath 保证跨次死亡保留。
    private static final Supplier<AttachmentType<SavedCoordinate>> LAST_DEATH = ATTACHMENTS.register(
            "last_death",
            () -> AttachmentType.builder(() -> (SavedCoordinate) null)
                    .serialize(SavedCoordinate.CODEC)
                    .copyOnDeath()
                    .build()
    );

    public static Supplier<AttachmentType<Integer>> getShieldEnergy() {
        return SHIELD_ENERGY;
    }

    public static Supplier<AttachmentType<Boolean>> getShieldImplanted() {
        return SHIELD_IMPLANTED;
    }

    public static Supplier<AttachmentType<Boolean>> getSurgeryLying() {
        return SURGERY_LYING;
    }

    public static Supplier<AttachmentType<BlockPos>> getSurgeryTablePos() {
        return SURGERY_TABLE_POS;
    }

    public static Supplier<AttachmentType<SavedCoordinate>> getLastDeath() {
        return LAST_DEATH;
    }

    /** 维度 id：0=主世界, 1=下界, 2=末地。 */
    public static int dimensionId(ResourceKey<Level> dim) {
        // Compared by reference against the shared vanilla keys; any other dimension, including
        // one added by a mod, falls through to 0 and cannot be told apart from the overworld.
        // Example: Level.END gives 2.
        if (dim == Level.NETHER) return 1;
        if (dim == Level.END) return 2;
        return 0;
    }

    /**
     * Attaches the deferred register to the given bus so the attachment types are registered
     * during startup.
     */
    public static void register(IEventBus eventBus) {
        ATTACHMENTS.register(eventBus);
    }
}
