/*
 * Portal gun variant that adds GeckoLib animation on top of PortalGunItem's behaviour. The
 * constructor registers the item for synced animations, so triggerAnim can address a single stack
 * by its GeoItem id. One controller loops idle and exposes shoot and debug as triggerable clips.
 * use forwards to the parent and plays shoot on the client when the result consumes the action,
 * and triggerDebugDimension lets other code play debug for a given stack.
 */
package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import cn.lanvovik.portal_gun_mod_1785071291.client.renderer.PortalGunC137Renderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class PortalGunC137Item extends PortalGunItem implements GeoItem {
	/**
	 * A per-item animation cache that GeckoLib reads back through getAnimatableInstanceCache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public PortalGunC137Item(Properties properties) {
		super(properties);
		GeoItem.registerSyncedAnimatable(this);
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The controller name "main" must match the name passed to every triggerAnim call below.
		// The value 5 is the transition length in ticks between animations.
		controllers.add(new AnimationController<>(this, "main", 5, state -> state.setAndContinue(RawAnimation.begin().thenLoop("idle")))
				.triggerableAnim("shoot", RawAnimation.begin().thenPlay("shoot"))
				.triggerableAnim("debug", RawAnimation.begin().thenPlay("debug")));
	}

	/**
	 * NeoForge 1.21.1 has no Item.initializeClient: PortalGunMod hands the extension to
	 * RegisterClientExtensionsEvent.
	 */
	public void initializeClientExtensions(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			// The renderer is created once per extension instance and is then reused for every
			// render call.
			private final BlockEntityWithoutLevelRenderer renderer = new PortalGunC137Renderer();

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				return renderer;
			}
		});
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		InteractionResultHolder<ItemStack> result = super.use(level, player, hand);
		// The shoot animation plays only on the client and only when the parent's result consumes
		// the action, so a failed use plays no animation.
		if (level.isClientSide && result.getResult().consumesAction()) {
			triggerAnim(player, GeoItem.getId(player.getItemInHand(hand)), "main", "shoot");
		}
		return result;
	}

	/**
	 * 触发 "debug" GeckoLib 动画。
	 * 通过 GeoItem.getId 获取物品的同步 ID 来匹配正确的动画实例。
	 */
	public static void triggerDebugDimension(Player player, ItemStack stack) {
		// Does nothing for a null player or a stack holding another item. The pattern variable
		// gives access to the instance's triggerAnim.
		if (player != null && stack.getItem() instanceof PortalGunC137Item portalGun) {
			portalGun.triggerAnim(player, GeoItem.getId(stack), "main", "debug");
		}
	}
}
