package cn.ixvemex.generated.twixxelsstalkerltwix.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

/**
 * A stalker whose variant is always DESPAIR; any other variant set on it is
 * replaced with DESPAIR.
 */
public class DespairCullerEntity extends StalkerEntity {

    public DespairCullerEntity(EntityType<? extends DespairCullerEntity> type, Level level) {
        super(type, level);
        // The constructor sets DESPAIR explicitly so the stored variant matches the getter from
        // the start.
        setVariant(Variant.DESPAIR);
    }

    @Override
    public Variant getVariant() {
        return Variant.DESPAIR;
    }

    @Override
    public void setVariant(Variant variant) {
        // Whatever variant is passed, for example one read from saved data, DESPAIR is stored
        // instead.
        super.setVariant(Variant.DESPAIR);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return StalkerEntity.createAttributes();
    }
}
