/*
 * Record sent from server to client carrying the remaining shield and slash cooldown ticks;
 * IzanamiClient reads it to update its HUD values.
 */
package cn.ixvemex.generated.izanamionehit;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record CooldownSyncPayload(int shieldTicks, int slashTicks) implements class_8710 {
	public static final class_8710.class_9154<CooldownSyncPayload> ID =
		new class_8710.class_9154<>(class_2960.method_60655("izanami", "cooldown_sync"));

	/**
	 * Writes shieldTicks and then slashTicks, and reads them back in the same order into the
	 * constructor.
	 */
	public static final class_9139<class_9129, CooldownSyncPayload> CODEC = class_9139.method_56435(
		class_9135.field_48550, CooldownSyncPayload::shieldTicks,
		class_9135.field_48550, CooldownSyncPayload::slashTicks,
		CooldownSyncPayload::new
	);

	@Override
	public class_8710.class_9154<CooldownSyncPayload> method_56479() {
		return ID;
	}
}
