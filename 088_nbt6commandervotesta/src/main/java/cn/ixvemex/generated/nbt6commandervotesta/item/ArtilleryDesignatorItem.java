/*
 * Lets a commander call an artillery strike by using the designator item. On the server it checks
 * commander status, then runs the artillery skill with the DESIGNATOR marker, so the toolkit
 * branch is skipped while every other skill check still applies.
 */
package cn.ixvemex.generated.nbt6commandervotesta.item;

import cn.ixvemex.generated.nbt6commandervotesta.config.CommanderConfig;
import cn.ixvemex.generated.nbt6commandervotesta.core.CommanderSavedData;
import cn.ixvemex.generated.nbt6commandervotesta.core.SkillManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 炮击指示器（工具包模式下发放）：指挥官右键，对准星处的方块呼叫炮击。
 */
public class ArtilleryDesignatorItem extends Item {
    public ArtilleryDesignatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client this only reports success; all the logic runs on the server.
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.success(stack);
        String error = CommanderSavedData.get(sp.getServer()).isCommander(sp.getUUID())
                ? SkillManager.useSkill(sp, "artillery", SkillManager.DESIGNATOR)
                : CommanderConfig.INSTANCE.messages.notCommander;
        // §c colours the error red. The stack is returned unchanged either way, so the item is not
        // used up.
        if (error != null) sp.sendSystemMessage(CommanderConfig.line("§c" + error));
        return error == null ? InteractionResultHolder.success(stack) : InteractionResultHolder.fail(stack);
    }
}
