// Stand-in for Minecraft's SpawnEggItem (with Forge's getDefaultType): an egg that, used on a block,
// spawns its mob on the clicked face; its two colours tint it.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    private final EntityType<?> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(Properties properties) {
        this(null, 0xFFFFFF, 0xFFFFFF, properties);
    }

    public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /** Forge: the type the egg spawns when its tag names none. */
    protected EntityType<?> getDefaultType() {
        return defaultType;
    }

    /** The type it spawns (the stand-in's eggs carry no EntityTag: their default). */
    public EntityType<?> getType(net.minecraft.nbt.CompoundTag tag) {
        return getDefaultType();
    }

    public int getColor(int tintIndex) {
        return tintIndex == 0 ? backgroundColor : highlightColor;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        EntityType<?> type = getType(stack.getTag());
        if (type == null) {
            return InteractionResult.PASS;
        }
        // Minecraft spawns inside a clicked block with no collision shape and retypes a clicked
        // spawner; here neither.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        if (type.spawn(level, pos, MobSpawnType.SPAWN_EGG) != null) {
            if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        return InteractionResult.CONSUME;
    }
}
