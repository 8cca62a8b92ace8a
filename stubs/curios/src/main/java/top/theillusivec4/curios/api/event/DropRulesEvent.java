// Stand-in for the Curios API's DropRulesEvent: before a dead entity's curios drop, listeners add rules
// (a test of the stack, and what to do with a stack that passes it).
package top.theillusivec4.curios.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import top.theillusivec4.curios.api.type.capability.ICurio;

public class DropRulesEvent extends LivingEvent {
    private final DamageSource source;
    private final List<Pair<Predicate<ItemStack>, ICurio.DropRule>> overrides = new ArrayList<>();

    public DropRulesEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }

    public void addOverride(Predicate<ItemStack> predicate, ICurio.DropRule dropRule) {
        overrides.add(Pair.of(predicate, dropRule));
    }

    public List<Pair<Predicate<ItemStack>, ICurio.DropRule>> getOverrides() {
        return overrides;
    }
}
