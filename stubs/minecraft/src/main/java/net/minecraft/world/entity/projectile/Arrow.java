// Stand-in for Minecraft's Arrow: a plain or tipped arrow, with its potion and custom effects.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    private Potion potion = Potions.EMPTY;
    private final List<MobEffectInstance> effects = new ArrayList<>();

    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public void setPotion(Potion potion) {
        this.potion = potion;
    }

    public void addEffect(MobEffectInstance effect) {
        effects.add(effect);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (potion != Potions.EMPTY) {
            tag.putString("Potion", BuiltInRegistries.POTION.getKey(potion).toString());
        }
        if (!effects.isEmpty()) {
            ListTag list = new ListTag();
            effects.forEach(effect -> list.add(effect.save(new CompoundTag())));
            tag.put("CustomPotionEffects", list);
        }
    }

    /** 1.21's: shot by the shooter, picked up as the stack, fired from the weapon (kept by neither here). */
    public Arrow(Level level, net.minecraft.world.entity.LivingEntity shooter, net.minecraft.world.item.ItemStack pickup, net.minecraft.world.item.ItemStack weapon) {
        // The pickup stack and weapon are ignored in this stub, while Minecraft 1.21's arrow keeps
        // both.
        this(level, shooter);
    }

    /** Shot by the shooter: from just below its eyes, owned by it. */
    public Arrow(Level level, net.minecraft.world.entity.LivingEntity shooter) {
        this(net.minecraft.world.entity.EntityType.ARROW, level);
        setPos(shooter.getX(), shooter.getEyeY() - 0.1D, shooter.getZ());
        setOwner(shooter);
    }
}
