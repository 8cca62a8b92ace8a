// Stand-in for Minecraft's ItemFrame: the item frame entity (the stand-in's world holds none).
package net.minecraft.world.entity.decoration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    public ItemFrame(Level level) {
        super(level);
    }

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    @Override
    public Component getName() {
        return Component.translatable("entity.minecraft.item_frame");
    }
}
