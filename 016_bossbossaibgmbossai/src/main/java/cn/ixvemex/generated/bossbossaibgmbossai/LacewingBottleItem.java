/*
 * Releases a bottled lacewing where the bottle is used. On the server it creates the entity
 * against the face of the clicked block, restores what the bottle stored, adds it to the level and
 * hands back an empty glass bottle.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;

/**
 * A lacewing caught in a glass bottle (PrismaticLacewingEntity.mobInteract); used on a block it
 * lets the lacewing out there with what the bottle kept, and the bottle is empty again.
 */
public final class LacewingBottleItem extends Item {
    public LacewingBottleItem(Properties properties) { super(properties); }

    @Override public InteractionResult useOn(UseOnContext context) {
        // With bottle release off in TuningConfig the item passes, so other use handling can go
        // on.
        if (!TuningConfig.current.bottleRelease) return InteractionResult.PASS;
        // The client only answers SUCCESS; the lacewing is made on the server alone.
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        // The cell beside the clicked face: clicking the top face of (4, 63, 4) gives (4, 64, 4),
        // and the lacewing is placed at 4.5, 64.1, 4.5.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        PrismaticLacewingEntity lacewing = GeneratedMod.LACEWING.get().create(level);
        if (lacewing == null) return InteractionResult.FAIL;
        ItemStack stack = context.getItemInHand();
        lacewing.moveTo(pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5, context.getRotation(), 0.0F);
        // Loaded before addFreshEntity, so it enters the world already holding the bottle's data.
        lacewing.loadFromBottle(stack);
        level.addFreshEntity(lacewing);
        Player player = context.getPlayer();
        // With no player (null), the held stack is left as it is.
        if (player != null) player.setItemInHand(context.getHand(), new ItemStack(Items.GLASS_BOTTLE));
        return InteractionResult.CONSUME;
    }
}
