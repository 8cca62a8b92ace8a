/*
 * Lets Mod Menu open the settings: each request builds a new ConfigScreen from the parent screen
 * it supplies.
 */
package cn.ixvemex.generated.mod6848baf7;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Mod Menu 的配置屏入口。 */
public class ModMenuIntegration implements ModMenuApi {

	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return ConfigScreen::new;
	}
}
