/*
 * Opens codex screens in response to server payloads; a payload whose open() is false is ignored.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.Minecraft;

public final class ClientCodexPayloadHandler{
 /**
  * Until an element talent has been chosen, this opens the talent screen instead of the guide, so
  * the choice comes first.
  */
 public static void openGuide(OpenCodexGuidePayload payload){if(!payload.open())return;Minecraft.getInstance().setScreen(ClientElementTalentState.chosen()?new ArcaneCodexGuideScreen():new ElementTalentScreen(true));}
 public static void openCombatCodex(OpenCombatCodexPayload payload){if(!payload.open())return;Minecraft.getInstance().setScreen(new CombatCodexScreen());}
 private ClientCodexPayloadHandler(){}
}
