/*
 * Runs a wheel spin on the server in two phases. spin checks the request, takes the stake out of
 * the open WheelMenu, rolls the cell and queues a Pending record; tick later counts that record
 * down and calls resolve. All players share one static PENDING list, and each entry holds its
 * player, menu, stake, rolled cell and payout factor. resolve turns a hit into a boosted copy of
 * the stake and gives it to the still-open menu or the player's inventory, while a miss only
 * unlocks the menu.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** 幸运轮盘的下注处理：校验压注物，取走后随机选定转出的格子，
 * 按所选颜色的命运加码倍率（红/黑 2 倍、绿 6 倍）计算奖品；命中时把加码后的物品写回，未命中则压注物没收。
 *
 * 转动中不可取货（槽位锁定）。SPIN_TICKS 后结算：菜单仍打开时奖品放回槽位，
 * 否则投送回背包。 */
public final class WheelSpinner {

    /** 动画时长（tick）。 */
    public static final int SPIN_TICKS = 50;

    private WheelSpinner() {
    }

    /**
     * Entries are matched by player identity, and both tick and resolveAll remove them by index
     * while walking backward.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    private static final class Pending {
        final ServerPlayer player;
        final WheelMenu menu;
        final ItemStack stake;
        final int cell;
        /**
         * 2 or 6 on a hit and 0 on a miss; resolve treats 0 as no prize.
         */
        final int factor;
        /**
         * Counted down by tick: starting at 50, the entry resolves on the 50th call.
         */
        int ticks = SPIN_TICKS;

        Pending(ServerPlayer player, WheelMenu menu, ItemStack stake, int cell, int factor) {
            this.player = player;
            this.menu = menu;
            this.stake = stake;
            this.cell = cell;
            this.factor = factor;
        }
    }

    private static String key(String path) {
        return "msg.unlockchunk.fortune_wheel." + path;
    }

    /** 玩家按下色按钮：校验并锁定。color 为 WheelTable.RED/BLACK/GREEN。 */
    public static void spin(ServerPlayer player, int color) {
        if (player == null || color < 0 || color > WheelTable.GREEN) {
            return;
        }
        // The player's open menu must be a wheel that is not already spinning, so a second spin
        // cannot be queued on the same menu.
        if (!(player.containerMenu instanceof WheelMenu menu) || menu.isSpinning()) {
            return;
        }
        ItemStack stack = menu.stake();
        if (stack.isEmpty()) {
            player.displayClientMessage(Component.translatable(key("no_item"))
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (CoinCategories.unitPrice(stack) <= 0) {
            player.displayClientMessage(Component.translatable(key("no_price"))
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        ItemStack stake = menu.takeStake();
        if (stake.isEmpty()) {
            return;
        }
        // Uniform over 21 cells, so red and black each win with probability 10/21 and green with
        // 1/21.
        int cell = player.getRandom().nextInt(WheelTable.CELLS);
        boolean hit = WheelTable.colorOf(cell) == color;
        // For example, cell 0 with GREEN chosen gives factor 6, and cell 3 (red) with BLACK chosen
        // gives 0.
        int factor = hit ? WheelTable.factorFor(color) : 0;

        /* 落点先发给客户端，结算则在计时结束后进行。 */
        PacketDistributor.sendToPlayer(player, new WheelResultPayload(cell));
        PENDING.add(new Pending(player, menu, stake, cell, factor));
        // Passing null as the excluded player sends the click sound to everyone nearby, including
        // the spinner.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.8F, 0.9F);
    }

    /** 每 tick 推进本玩家的转盘计时，到点结算。 */
    public static void tick(ServerPlayer player) {
        if (PENDING.isEmpty()) {
            return;
        }
        // Walks backward so that remove(i) does not shift entries not yet visited.
        for (int i = PENDING.size() - 1; i >= 0; i--) {
            Pending pending = PENDING.get(i);
            if (pending.player != player) {
                continue;
            }
            if (--pending.ticks > 0) {
                continue;
            }
            PENDING.remove(i);
            resolve(pending);
        }
    }

    /** 立即结算该玩家的全部待结算转盘，不等计时结束。 */
    public static void resolveAll(ServerPlayer player) {
        for (int i = PENDING.size() - 1; i >= 0; i--) {
            Pending pending = PENDING.get(i);
            if (pending.player != player) {
                continue;
            }
            PENDING.remove(i);
            resolve(pending);
        }
    }

    private static void resolve(Pending pending) {
        ServerPlayer player = pending.player;
        ItemStack prize = pending.factor > 0
                ? WheelBoost.multiply(pending.stake, pending.factor)
                : ItemStack.EMPTY;

        // The prize goes back to the menu only if it is the same menu object and still locked;
        // otherwise finishSpin is skipped.
        boolean menuStillOpen = player.containerMenu == pending.menu
                && pending.menu.isSpinning();
        if (prize.isEmpty()) {
            if (menuStillOpen) {
                // On a miss the stake is not returned; only the lock is lifted.
                pending.menu.finishSpin(ItemStack.EMPTY);
            }
            return;
        }

        if (menuStillOpen) {
            pending.menu.finishSpin(prize);
            return;
        }
        /* 玩家已关闭界面：奖品投送回背包，并提示奖品已保留。 */
        if (!player.getInventory().add(prize)) {
            player.drop(prize, false);
        }
        player.displayClientMessage(Component.translatable(key("kept"))
                .withStyle(ChatFormatting.GOLD), true);
    }
}
