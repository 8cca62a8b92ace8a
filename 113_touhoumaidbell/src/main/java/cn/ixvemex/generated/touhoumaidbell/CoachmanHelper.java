package cn.ixvemex.generated.touhoumaidbell;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.chatbubble.implement.TextChatBubbleData;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Predicates and small selectors used across the coachman feature.
 *
 * @see MaidCartEntity
 */
public final class CoachmanHelper {

    private CoachmanHelper() {}

    /**
     * {@code true} iff the maid is tamed and her current task is the coachman task.
     */
    public static boolean isCoachman(EntityMaid maid) {
        // Untamed maids never qualify, whatever their task.
        if (maid == null || !maid.isTame()) return false;
        IMaidTask task = maid.getTask();
        // A maid with no task returns false.
        return task != null && ModContent.COACHMAN_UID.equals(task.getUid());
    }

    /**
     * {@code true} iff {@code maid} is owned by {@code player}.
     */
    public static boolean isOwner(EntityMaid maid, Player player) {
        // Null-safe: a null maid or a null player is never an owner.
        return maid != null && player != null && maid.isOwnedBy(player);
    }

    /**
     * All live maid passengers of the cart, in passenger order. Empty when there are none.
     */
    public static List<EntityMaid> pullers(MaidCartEntity cart) {
        // Dead maids are skipped, so this list can be shorter than the passenger list.
        List<EntityMaid> list = new ArrayList<>(2);
        for (Entity e : cart.getPassengers()) {
            if (e instanceof EntityMaid m && m.isAlive()) list.add(m);
        }
        return list;
    }

    /**
     * The first live maid passenger of the cart, or {@code null} when none.
     */
    public static EntityMaid pull(MaidCartEntity cart) {
        for (Entity e : cart.getPassengers()) {
            if (e instanceof EntityMaid m && m.isAlive()) return m;
        }
        return null;
    }

    /** Number of live maid passengers of the cart. */
    public static int pullerCount(MaidCartEntity cart) {
        int n = 0;
        for (Entity e : cart.getPassengers()) if (e instanceof EntityMaid m && m.isAlive()) n++;
        return n;
    }

    /** {@code true} iff at least one maid puller exists and every live puller is owned by {@code player}. */
    public static boolean allOwnedBy(MaidCartEntity cart, Player player) {
        // A cart with no live maid passengers returns false, even though none is owned by someone
        // else.
        boolean any = false;
        for (EntityMaid m : pullers(cart)) {
            any = true;
            if (!isOwner(m, player)) return false;
        }
        return any;
    }

    /**
     * {@code true} iff a candidate maid shares a non-null owner UUID with every existing puller.
     * Null owners never match.
     */
    public static boolean sameOwnerAsPullers(MaidCartEntity cart, EntityMaid candidate) {
        UUID candidateOwner = candidate.getOwnerUUID();
        // A candidate with no owner never matches, even on an empty cart.
        if (candidateOwner == null) return false;
        for (EntityMaid m : pullers(cart)) {
            UUID po = m.getOwnerUUID();
            if (po == null || !candidateOwner.equals(po)) return false;
        }
        // An empty cart accepts any candidate that has an owner.
        return true;
    }

    /**
     * Players riding the cart, in passenger order.
     */
    public static List<Player> riders(MaidCartEntity cart) {
        List<Player> list = new ArrayList<>(2);
        for (Entity e : cart.getPassengers()) {
            if (e instanceof Player p) list.add(p);
        }
        return list;
    }

    /**
     * Shows a chat bubble from the maid. Any failure is swallowed so it never breaks the caller.
     */
    public static void speak(EntityMaid maid, String translationKey) {
        // Throwable is caught, so even errors from the maid API do not reach the caller.
        try {
            maid.getChatBubbleManager().addChatBubble(
                    TextChatBubbleData.type2(Component.translatable(translationKey)));
        } catch (Throwable ignored) {
            // The chat bubble is cosmetic only.
        }
    }
}
