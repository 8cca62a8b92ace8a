package cn.ixvemex.generated.seobj28seseseses.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;

/** 客户端界面打开入口。 */
public final class ClientGui {
	public static void open(int cabinetSlot) {
		openScreen(new CabinetScreen(cabinetSlot));
	}

	public static void openPlaced(BlockPos cabinetPos) {
		openScreen(new CabinetScreen(cabinetPos));
	}

	/**
	 * Both the player and the level must exist; otherwise nothing opens and no sound plays.
	 */
	private static void openScreen(CabinetScreen screen) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || minecraft.level == null) return;
		minecraft.setScreen(screen);
		minecraft.getSoundManager().play(
				SimpleSoundInstance.forUI(SoundEvents.CHEST_OPEN, 0.9F, 1.05F)
		);
	}

	private ClientGui() {}
}
