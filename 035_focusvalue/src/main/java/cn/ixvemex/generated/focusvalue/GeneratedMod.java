/*
 * Registers one item under the focus_value namespace and hooks server-side damage, where a false
 * return from an ALLOW_DAMAGE listener cancels the damage. Non-players always pass, and players
 * are checked against FallProtection.
 */
package cn.ixvemex.generated.focusvalue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class GeneratedMod implements ModInitializer {
	public static final String MOD_ID = "focus_value";
	/**
	 * Registered in a static initializer, so it happens when the class first loads, before
	 * onInitialize runs.
	 */
	public static final class_1792 GENERATED_ITEM = (class_1792)class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(MOD_ID, "generated_item"), new class_1792(new class_1792.class_1793()));

	@Override
	public void onInitialize() {
		// cancel damage to a player while FallProtection is armed for that player and accepts the source
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
			!(entity instanceof class_1657 player) || !FallProtection.consumeIfArmed(player.method_5667(), source)
		);
	}
}
