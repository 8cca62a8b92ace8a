/*
 * Adds a jigsaw pool element type that places a single template by resource location just as
 * SinglePoolElement does, then adjusts its placement settings. The codec reads and writes
 * location, processors and projection, and rebuilds the element through the private constructor.
 * m_207234_ returns the registered type, so the element is serialized back through that same
 * codec. TYPES must be attached to the mod event bus before pools using the type load, and
 * GeneratedMod does this in its constructor.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElementType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Single pool element that adjusts the placement settings of its template. */
public final class GuardedPoolElement extends SinglePoolElement {
    public static final DeferredRegister<StructurePoolElementType<?>> TYPES =
        DeferredRegister.create(Registries.f_257024_, GeneratedMod.MOD_ID);
    /**
     * Each getter reads back what the constructor received: the stored location, the parent's
     * f_210412_ processors and the projection from m_210539_.
     */
    public static final Codec<GuardedPoolElement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        ResourceLocation.f_135803_.fieldOf("location").forGetter(e -> e.location),
        StructureProcessorType.f_74468_.fieldOf("processors").forGetter(e -> e.f_210412_),
        StructureTemplatePool.Projection.f_210593_.fieldOf("projection").forGetter(StructurePoolElement::m_210539_)
    ).apply(instance, GuardedPoolElement::new));
    /**
     * StructurePoolElementType has a single method returning the codec. The inner lambda () ->
     * CODEC is therefore the type itself, and the outer lambda is the registry supplier.
     */
    public static final RegistryObject<StructurePoolElementType<GuardedPoolElement>> TYPE =
        TYPES.register("guarded", () -> () -> CODEC);

    /**
     * Kept as a bare ResourceLocation because the parent holds the template as an Either, while
     * the codec's location field needs the plain id.
     */
    private final ResourceLocation location;

    private GuardedPoolElement(ResourceLocation location, Holder<StructureProcessorList> processors,
                               StructureTemplatePool.Projection projection) {
        // Either.left marks the template as referenced by id, so it is looked up by that location
        // when placed.
        super(Either.left(location), processors, projection);
        this.location = location;
    }

    @Override
    protected StructurePlaceSettings m_207169_(Rotation rotation, BoundingBox bounds, boolean keepJigsaws) {
        // Starts from the parent's settings for this rotation and bounds, then sets m_74392_ to
        // false and m_74405_ to true on every placement.
        return super.m_207169_(rotation, bounds, keepJigsaws).m_74392_(false).m_74405_(true);
    }

    @Override
    public StructurePoolElementType<?> m_207234_() {
        return TYPE.get();
    }
}
