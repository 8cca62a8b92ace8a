package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.ModBlocks;
import cn.ixvemex.generated.seobj28seseseses.ModItems;
import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlock;
import cn.ixvemex.generated.seobj28seseseses.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetBladeCache;
import cn.ixvemex.generated.seobj28seseseses.data.CabinetData;
import cn.ixvemex.generated.seobj28seseseses.data.SeEntry;
import cn.ixvemex.generated.seobj28seseseses.net.ModNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.network.PacketDistributor;

public class SwordCabinetItem extends Item {

    public SwordCabinetItem() {
        super(new Properties().stacksTo(1).rarity(Rarity.RARE));
    }

    // 蹲下 + 右键地面：在落点放置双格剑柜（物品本体被移入容器方块）
    public InteractionResult useOn(UseOnContext ctx) {
        Player p = ctx.getPlayer();
        ItemStack stack = ctx.getItemInHand();
        // Only a sneaking player places the cabinet, so a plain right click falls through to the
        // use method below.
        if (p == null || !p.isShiftKeyDown()) return InteractionResult.PASS;
        Level level = ctx.getLevel();
        BlockPos lower = ctx.getClickedPos().relative(ctx.getClickedFace());
        BlockPos upper = lower.above();
        // Both the block in front of the clicked face and the one above it must be replaceable,
        // otherwise nothing is placed.
        if (!level.getBlockState(lower).canBeReplaced() || !level.getBlockState(upper).canBeReplaced()) return InteractionResult.FAIL;
        if (!level.isClientSide) {
            Direction facing = ctx.getHorizontalDirection().getOpposite();
            BlockState lowerState = ModBlocks.SWORD_CABINET.get().defaultBlockState()
                    .setValue(SwordCabinetBlock.FACING, facing)
                    .setValue(SwordCabinetBlock.HALF, DoubleBlockHalf.LOWER);
            BlockState upperState = lowerState.setValue(SwordCabinetBlock.HALF, DoubleBlockHalf.UPPER);
            // The lower half goes first because the block entity that takes the cabinet item is
            // read from the lower position.
            level.setBlock(lower, lowerState, 3);
            level.setBlock(upper, upperState, 3);
            if (level.getBlockEntity(lower) instanceof SwordCabinetBlockEntity be) {
                // A one-count copy of the held item is stored in the block entity before the held
                // stack is shrunk, so its contents move with it.
                be.setCabinet(stack.copyWithCount(1));
                be.setOwner(p.getUUID());
            }
            if (!p.getAbilities().instabuild) stack.shrink(1);
            level.playSound(null, lower, SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 0.8F, 0.9F);
        }
        // The client reports success to swing the arm, and the server reports consume.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    // 右键手持：客户端开 GUI
    public InteractionResultHolder<ItemStack> use(Level level, Player p, InteractionHand hand) {
        ItemStack held = p.getItemInHand(hand);
        if (!held.is(ModItems.SWORD_CABINET.get())) return InteractionResultHolder.pass(held);
        if (!level.isClientSide) {
            // Off-hand use sends -1 as the slot and main-hand use sends the selected hotbar index,
            // so the client knows which stack to open.
            int amuletSlot = hand == InteractionHand.OFF_HAND ? -1 : p.getInventory().selected;
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) p),
                    new ModNetwork.MsgOpenCabinet(amuletSlot));
            return InteractionResultHolder.success(held);
        }
        return InteractionResultHolder.pass(held);
    }

    /**
     * The tooltip is rebuilt often, so blade effects are aggregated again only when the blade
     * cache revision changes.
     */
    private static final class TooltipCache {
        final CabinetBladeCache blades = new CabinetBladeCache(64, false);
        int revision = -1;
        Collection<SeEntry> effects = List.of();

        Collection<SeEntry> read(ItemStack stack) {
            NonNullList<ItemStack> current = blades.read(stack);
            if (revision != blades.revision()) {
                var clone = new ArrayList<List<SeEntry>>();
                for (ItemStack blade : current) if (!blade.isEmpty()) clone.add(SeResolver.of(blade));
                effects = SeResolver.aggregate(clone, false);
                revision = blades.revision();
            }
            return effects;
        }
    }

    /**
     * Each thread keeps its own cache because the cache fields are read and written without
     * locking.
     */
    private static final ThreadLocal<TooltipCache> TOOLTIP = ThreadLocal.withInitial(TooltipCache::new);

    @Override
    public void appendHoverText(ItemStack stack, Level level, List<Component> tt, TooltipFlag flag) {
        int tier = CabinetData.tier(stack);
        int cap = CabinetData.slotCount(tier);
        int cur = CabinetData.filledCount(stack);
        if (CabinetData.hasSpirit(stack)) {
            tt.add(Component.translatable("se_cabinet.spirit.awakened").withStyle(ChatFormatting.LIGHT_PURPLE));
            tt.add(Component.literal("前8槽需逐槽注入自在剑心；界面右下角或召剑按键切换模式").withStyle(ChatFormatting.AQUA));
        }
        tt.add(Component.translatable("se_cabinet.tt.usage"));
        if (CuriosCompat.isLoaded()) tt.add(Component.translatable("se_cabinet.tt.curios"));
        tt.add(Component.translatable("se_cabinet.tt.capacity", cap, cur));
        // 自行聚合成员 SE
        Collection<SeEntry> agg = TOOLTIP.get().read(stack);
        if (!agg.isEmpty()) {
            MutableComponent mc = Component.translatable("se_cabinet.tt.se");
            int shown = 0;
            for (SeEntry e : agg) {
                // Only the first three effects are listed inline and the rest become an ellipsis
                // plus a total count line.
                if (shown >= 3) {
                    mc.append(Component.literal(" …"));
                    break;
                }
                if (shown > 0) mc.append(Component.literal(" · "));
                mc.append(Component.literal(e.label()));
                shown++;
            }
            tt.add(mc);
            if (agg.size() > 3) tt.add(Component.translatable("se_cabinet.tt.se.more", agg.size()));
        } else {
            tt.add(Component.translatable("se_cabinet.tt.se.none"));
        }
        tt.add(Component.translatable("se_cabinet.tt.rule"));
    }
}
