package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.item.ChiyouSwordItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

/**
 * Recovery of a dropped Chiyou sword. The sword is picked up with a main-hand
 * right click, either on the item entity itself or by aiming at a tall pickup
 * column around it. A successful click is consumed so it does not also reach
 * the item in hand.
 */
@Mod.EventBusSubscriber(modid = "boss_boss_1_png_boss_bos")
public final class ChiyouSwordDrop {
	/** Server-side reach for aimed pickup. */
	public static final double PICK_REACH = 3.6;

	/** Shorter reach used on the client side. */
	public static final double CLIENT_REACH = 2.6;

	/** Pickup column around the stack: 0.90 wide and 2.85 tall. */
	private static final double BOX_HALF = 0.45;
	/**
	 * The column runs from 0.15 below the item to 2.7 above it, 2.85 in total, so aiming at a
	 * standing player's chest height still hits it.
	 */
	private static final double BOX_RISE = 2.7;
	private static final double BOX_DROP = 0.15;

	/** Players who just clicked a dropped sword, with the game time of that click. */
	private static final Map<UUID, Long> JUST_PICKED = new HashMap<>();
	/**
	 * A pickup click can also fire RightClickBlock or RightClickItem events; clicks within 2 game
	 * ticks of it are cancelled so the sword in hand does not react to them.
	 */
	private static final long SWALLOW_TICKS = 2L;

	private ChiyouSwordDrop() {}

	/** Dropped Chiyou swords get special item-entity settings on the server. */
	@SubscribeEvent
	public static void onJoinLevel(EntityJoinLevelEvent event) {
		if (event.getLevel().f_46443_) {
			return;
		}
		if (!(event.getEntity() instanceof ItemEntity item)
				|| !ChiyouSwordItem.isChiyou(item.m_32055_())) {
			return;
		}
		// These settings are applied only on the server and only to stacks that pass isChiyou.
		item.m_32062_();
		item.m_149678_();
	}

	/** Right-clicking the dropped sword itself picks it up. */
	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		if (event.getSide() != LogicalSide.SERVER
				|| event.getHand() != InteractionHand.MAIN_HAND) {
			return;
		}
		Entity target = event.getTarget();
		if (!(target instanceof ItemEntity item) || !ChiyouSwordItem.isChiyou(item.m_32055_())) {
			return;
		}
		if (tryPickup(event.getEntity(), item)) {
			event.setCanceled(true);
		}
	}

	/**
	 * Aimed pickup when the click lands on a block or in the air, which is where
	 * a dropped sword usually lies.
	 */
	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		handleAimedRightClick(event.getSide(), event.getHand(), event.getEntity(), () -> event.setCanceled(true));
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		handleAimedRightClick(event.getSide(), event.getHand(), event.getEntity(), () -> event.setCanceled(true));
	}

	private static void handleAimedRightClick(
			LogicalSide side, InteractionHand hand, Player player, Runnable cancel) {
		if (side != LogicalSide.SERVER || hand != InteractionHand.MAIN_HAND) {
			return;
		}
		// Checked before aiming, so a follow-up event is cancelled even when no sword is in view
		// any more.
		if (swallowFollowup(player)) {
			cancel.run();
			return;
		}
		ItemEntity item = aimedSword(player, PICK_REACH);
		if (item != null && tryPickup(player, item)) {
			cancel.run();
		}
	}

	/** Swallows further right clicks for a couple of ticks after a pickup click. */
	private static boolean swallowFollowup(Player player) {
		Long last = JUST_PICKED.get(player.m_20148_());
		return last != null && player.m_9236_().m_46467_() - last <= SWALLOW_TICKS;
	}

	/**
	 * Nearest sword stack whose pickup column is hit by the player's look ray
	 * within reach.
	 */
	public static ItemEntity aimedSword(Player player, double reach) {
		Level level = player.m_9236_();
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_();
		Vec3 end = eye.m_82549_(look.m_82490_(reach));
		// The scan box is taller than it is wide because the pickup column reaches 2.7 above the
		// item.
		AABB scan = player.m_20191_().m_82377_(reach + 1.0, reach + 3.0, reach + 1.0);
		List<ItemEntity> candidates = level.m_6443_(ItemEntity.class, scan,
				it -> !it.m_213877_() && ChiyouSwordItem.isChiyou(it.m_32055_()));
		ItemEntity best = null;
		double bestDist = Double.MAX_VALUE;
		for (ItemEntity it : candidates) {
			Optional<Vec3> hit = standBox(it).m_82371_(eye, end);
			if (hit.isEmpty()) {
				continue;
			}
			// Squared distances are compared; they are used only for ordering.
			double dist = eye.m_82557_(hit.get());
			if (dist >= bestDist) {
				continue;
			}
			// A stack behind a wall is not being pointed at, however close its box is to the ray.
			HitResult wall = level.m_45547_(new ClipContext(
					eye, hit.get(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
			if (wall.m_6662_() != HitResult.Type.MISS
					&& dist > eye.m_82557_(wall.m_82450_()) + 0.64) {
				continue;
			}
			bestDist = dist;
			best = it;
		}
		return best;
	}

	public static AABB standBox(ItemEntity item) {
		return new AABB(item.m_20185_() - BOX_HALF, item.m_20186_() - BOX_DROP, item.m_20189_() - BOX_HALF,
				item.m_20185_() + BOX_HALF, item.m_20186_() + BOX_RISE, item.m_20189_() + BOX_HALF);
	}

	/** Moves the sword into the player's inventory; returns true when the click is handled. */
	public static boolean tryPickup(Player player, ItemEntity item) {
		if (item.m_213877_() || player.m_5833_() || !ChiyouSwordItem.isChiyou(item.m_32055_())) {
			return false;
		}
		Level level = player.m_9236_();
		// A copy is inserted with its ground marks cleared, so the entity's own stack is left
		// unchanged if insertion fails.
		ItemStack stack = item.m_32055_().m_41777_();
		ChiyouSwordItem.clearGroundMarks(stack.m_41783_());
		if (!player.m_150109_().m_36054_(stack)) {
			player.m_5661_(Component.m_237113_("背包已满：腾出一格，再对着蚩尤剑右键拾起。")
					.m_130940_(ChatFormatting.RED), true);
			// On a full inventory the entity stays and the timestamp is still recorded, so the
			// follow-up events from this click are also swallowed.
			JUST_PICKED.put(player.m_20148_(), level.m_46467_());
			// The click still counts as handled so it does not fall through to other uses.
			return true;
		}
		// The entity is removed only after the inventory accepted the whole copy.
		item.m_146870_();
		level.m_6263_(null, item.m_20185_(), item.m_20186_(), item.m_20189_(),
				SoundEvents.f_12019_, SoundSource.PLAYERS, 0.8F, 0.9F + level.f_46441_.m_188501_() * 0.3F);
		if (level instanceof ServerLevel serverLevel) {
			serverLevel.m_8767_(ParticleTypes.f_123810_,
					item.m_20185_(), item.m_20186_() + 1.2, item.m_20189_(), 16, 0.3, 1.3, 0.3, 0.02);
		}
		player.m_5661_(Component.m_237113_("⚔ 已拾回蚩尤剑").m_130940_(ChatFormatting.GOLD), true);
		player.m_21011_(InteractionHand.MAIN_HAND, true);
		JUST_PICKED.put(player.m_20148_(), level.m_46467_());
		return true;
	}
}
