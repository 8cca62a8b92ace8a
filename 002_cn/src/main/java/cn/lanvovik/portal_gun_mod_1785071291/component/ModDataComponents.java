/*
 * Declares the item data components used by the mod's items, all through the public
 * DATA_COMPONENTS register. This class has no register call of its own, so whoever uses it must
 * attach that register to an event bus. Each component gets a Codec for saving with the item stack
 * and a matching stream codec for syncing to clients, with the generic types keeping the two in
 * step. Coordinates are kept as separate int components for x, y, z and dimension, while
 * SAVED_COORDINATES holds a whole list of named SavedCoordinate entries.
 */
package cn.lanvovik.portal_gun_mod_1785071291.component;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "portal_gun_mod_1785071291");

    /**
     * A component is absent on a stack until it is set, so code reading it has to supply its own
     * default.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ENERGY =
            DATA_COMPONENTS.registerComponentType("energy", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> COORD_X =
            DATA_COMPONENTS.registerComponentType("coord_x", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> COORD_Y =
            DATA_COMPONENTS.registerComponentType("coord_y", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> COORD_Z =
            DATA_COMPONENTS.registerComponentType("coord_z", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    /**
     * Int dimension code in the same form that ModAttachments.dimensionId produces, where 0, 1 and
     * 2 stand for overworld, nether and end.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> DIMENSION =
            DATA_COMPONENTS.registerComponentType("dimension", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> RANDOM_MODE =
            DATA_COMPONENTS.registerComponentType("random_mode", builder -> builder
                    .persistent(Codec.BOOL)
                    .networkSynchronized(ByteBufCodecs.BOOL));

    /**
     * Typed as Integer and not Boolean, so readers get an int value and not a true/false flag.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> HAS_BALL =
            DATA_COMPONENTS.registerComponentType("has_ball", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> LASER_DAMAGE =
            DATA_COMPONENTS.registerComponentType("laser_damage", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> PORTAL_LIFETIME =
            DATA_COMPONENTS.registerComponentType("portal_lifetime", builder -> builder
                    .persistent(Codec.INT)
                    .networkSynchronized(ByteBufCodecs.INT));

    /**
     * Saved as a list through CODEC.listOf and sent through LIST_STREAM_CODEC. That codec writes a
     * varint count followed by each entry, and on decoding it rejects a count that is negative or
     * larger than the remaining bytes.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<SavedCoordinate>>> SAVED_COORDINATES =
            DATA_COMPONENTS.registerComponentType("saved_coordinates", builder -> builder
                    .persistent(SavedCoordinate.CODEC.listOf())
                    .networkSynchronized(SavedCoordinate.LIST_STREAM_CODEC));
}
