/*
 * Opens the cabinet screen, either for a carried cabinet by slot number or for a placed one by
 * block position, and plays a click sound at pitch 1.05.
 */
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

	private static void openScreen(CabinetScreen screen) {
		Minecraft minecraft = Minecraft.m_91087_();
		// Without both a player and a level there is nothing to open, so the screen is not set and
		// no sound plays.
		if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return;
		minecraft.m_91152_(screen);
		minecraft.m_91106_().m_120367_(
				SimpleSoundInstance.m_119755_(SoundEvents.f_11749_, 0.9F, 1.05F)
		);
	}

	private ClientGui() {}
}
