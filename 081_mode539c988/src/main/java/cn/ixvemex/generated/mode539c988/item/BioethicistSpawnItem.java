/*
 * Spawns a villager in the block space next to the clicked face when the item is used on a block,
 * and consumes one item from the stack. The villager gets a persistent-data flag, a visible
 * translatable name and a persistence flag that stops it from despawning. The server alone does
 * the spawning, and the client only reports success.
 */
package cn.ixvemex.generated.mode539c988.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class BioethicistSpawnItem extends Item {
    public BioethicistSpawnItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level instanceof ServerLevel server)) {
            // On the client this returns SUCCESS without spawning, so the hand animation plays
            // while the server does the real work.
            return InteractionResult.SUCCESS;
        }
        // Bottom-center of the neighbouring block, so the villager stands on the clicked surface
        // rather than inside it.
        var pos = Vec3.atBottomCenterOf(context.getClickedPos().relative(context.getClickedFace()));
        Villager villager = EntityType.VILLAGER.create(server);
        if (villager == null) {
            return InteractionResult.FAIL;
        }
        villager.moveTo(pos.x, pos.y, pos.z, context.getLevel().getRandom().nextFloat() * 360.0F, 0.0F);
        // The flag sits in the entity's persistent data, so it is saved and reloaded with the
        // villager.
        villager.getPersistentData().putBoolean("mod_e539c988_bioethicist", true);
        villager.setCustomName(Component.translatable("entity.mod_e539c988.bioethicist"));
        villager.setCustomNameVisible(true);
        villager.setPersistenceRequired();
        server.addFreshEntity(villager);
        // With no player, or a player without instant-build, one item is used up; creative players
        // keep the stack.
        if (context.getPlayer() == null || !context.getPlayer().getAbilities().instabuild) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
