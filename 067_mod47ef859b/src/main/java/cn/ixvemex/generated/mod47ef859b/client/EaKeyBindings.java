/*
 * Declares twelve key mappings and registers them on the mod bus, each active only in game context
 * and grouped under one category. The nested InputHandler on the game bus polls these mappings
 * every client tick and turns presses into ModNetwork requests. Most requests are blocked while
 * the local animation lock is set, and some also need an unlock state, so presses made during a
 * lock are dropped rather than queued. At highest priority on key input, it also drains Iris
 * shader key presses that share the Gate key and modifier, but only when volley adjustment
 * applies. On the first tick it runs a one-time repair that swaps the two volley keys back when
 * they are stored reversed.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GateOfBabylonAbility;
import cn.ixvemex.generated.mod47ef859b.ModNetwork;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EaKeyBindings {

	/**
	 * A shared category key, so all of these mappings appear under one heading in the controls
	 * screen.
	 */
	private static final String CATEGORY = "key.categories.mod_47ef859b";

	public static final KeyMapping RECALL_EA = new KeyMapping("key.mod_47ef859b.recall_ea",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_G, CATEGORY);
	public static final KeyMapping GATE_OF_BABYLON = new KeyMapping("key.mod_47ef859b.gate_of_babylon",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_R, CATEGORY);
	/** 齐射档位向后切换 */
	public static final KeyMapping GATE_VOLLEY_NEXT = new KeyMapping("key.mod_47ef859b.gate_volley_next",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_C, CATEGORY);
	/** 齐射档位向前切换 */
	public static final KeyMapping GATE_VOLLEY_PREV = new KeyMapping("key.mod_47ef859b.gate_volley_prev",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_X, CATEGORY);
	public static final KeyMapping ENKIDU = new KeyMapping("key.mod_47ef859b.enkidu",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_Z, CATEGORY);
	public static final KeyMapping REMOTE_VICTORY_TOGGLE = new KeyMapping("key.mod_47ef859b.remote_victory_toggle",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_V, CATEGORY);
	public static final KeyMapping ADD_STAGE_TOGGLE = new KeyMapping("key.mod_47ef859b.add_stage_toggle",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_H, CATEGORY);
	/**
	 * The HUD cancel hint reads this mapping's current label.
	 */
	public static final KeyMapping CANCEL_CINEMATIC = new KeyMapping("key.mod_47ef859b.cancel_cinematic",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_BACKSPACE, CATEGORY);
	/** Emiya 投影；按住 Shift 为另一模式 */
	public static final KeyMapping EMIYA_TRACE = new KeyMapping("key.mod_47ef859b.emiya_trace",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_N, CATEGORY);
	/** Emiya Rho Aias；按住 Shift 为另一模式 */
	public static final KeyMapping EMIYA_RHO_AIAS = new KeyMapping("key.mod_47ef859b.emiya_rho_aias",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_B, CATEGORY);
	/** Emiya Caladbolg */
	public static final KeyMapping EMIYA_CALADBOLG = new KeyMapping("key.mod_47ef859b.emiya_caladbolg",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_K, CATEGORY);
	/** Emiya 无限剑制；按住 Shift 为另一模式 */
	public static final KeyMapping EMIYA_UBW = new KeyMapping("key.mod_47ef859b.emiya_ubw",
		KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_U, CATEGORY);

	private EaKeyBindings() {
	}

	/**
	 * Each mapping must be passed to the registration event to join the game's key list; all
	 * twelve are registered here.
	 */
	@SubscribeEvent
	public static void register(RegisterKeyMappingsEvent event) {
		event.register(RECALL_EA);
		event.register(GATE_OF_BABYLON);
		event.register(GATE_VOLLEY_NEXT);
		event.register(GATE_VOLLEY_PREV);
		event.register(ENKIDU);
		event.register(REMOTE_VICTORY_TOGGLE);
		event.register(ADD_STAGE_TOGGLE);
		event.register(CANCEL_CINEMATIC);
		event.register(EMIYA_TRACE);
		event.register(EMIYA_RHO_AIAS);
		event.register(EMIYA_CALADBOLG);
		event.register(EMIYA_UBW);
	}

	/**
	 * 以最高优先级吞掉与王之财宝键位冲突的 Iris 着色器按键。
	 */
	@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
	public static final class InputHandler {
		/**
		 * Set before the repair runs, so the repair is attempted only on the first tick.
		 */
		private static boolean legacyVolleyKeysRepaired = false;
		private InputHandler() {
		}

		private static final KeyMapping[] EMPTY_MAPPINGS = new KeyMapping[0];
		/**
		 * Stays null until the first lookup; after that it holds the Iris mappings found, possibly
		 * none.
		 */
		private static KeyMapping[] oculusShaderKeybinds;

		@SubscribeEvent(priority = EventPriority.HIGHEST)
		public static void onKeyInput(InputEvent.Key event) {
			Minecraft client = Minecraft.getInstance();
			// Does nothing while any screen is open, before a player exists, or when the Gate key
			// is unbound.
			if (client.screen != null || client.player == null || client.options == null || EaKeyBindings.GATE_OF_BABYLON.isUnbound()) {
				return;
			}
			if (!canAdjustVolley()) {
				return;
			}
			KeyMapping[] irisKeys = getOculusShaderKeybinds(client);
			if (irisKeys.length == 0) {
				return;
			}
			InputConstants.Key gateKey = EaKeyBindings.GATE_OF_BABYLON.getKey();
			for (KeyMapping irisKey : irisKeys) {
				// Only Iris mappings bound to exactly the Gate key and using the same modifier are
				// affected.
				if (irisKey == null || irisKey.isUnbound() || !gateKey.equals(irisKey.getKey())) {
					continue;
				}
				if (EaKeyBindings.GATE_OF_BABYLON.getKeyModifier() != irisKey.getKeyModifier()) {
					continue;
				}
				// Drains every click queued on that Iris mapping and marks it released.
				while (irisKey.consumeClick()) {
				}
				irisKey.setDown(false);
			}
		}

		private static KeyMapping[] getOculusShaderKeybinds(Minecraft client) {
			KeyMapping[] cached = oculusShaderKeybinds;
			if (cached != null) {
				return cached;
			}
			KeyMapping[] all = client.options.keyMappings;
			if (all == null || all.length == 0) {
				// This path is not cached, so the scan is retried on the next key event.
				return EMPTY_MAPPINGS;
			}
			List<KeyMapping> found = new ArrayList<>(3);
			for (KeyMapping mapping : all) {
				if (mapping == null) {
					continue;
				}
				String name = mapping.getName();
				if ("iris.keybind.reload".equals(name)
					|| "iris.keybind.toggleShaders".equals(name)
					|| "iris.keybind.shaderPackSelection".equals(name)) {
					found.add(mapping);
				}
			}
			// An empty result is cached too, so when no Iris mappings exist the option list is
			// never scanned again.
			cached = found.isEmpty() ? EMPTY_MAPPINGS : found.toArray(new KeyMapping[0]);
			oculusShaderKeybinds = cached;
			return cached;
		}

		/** 修复旧存档中被对调的齐射键位 */
		private static void repairLegacyVolleyKeys() {
			// Acts only when NEXT is on X and PREV on C, the reverse of the defaults. It swaps
			// them back, rebuilds the key lookup with resetMapping, and saves options; other
			// custom bindings are left alone.
			if (EaKeyBindings.GATE_VOLLEY_NEXT.getKey().getValue() == InputConstants.KEY_X
				&& EaKeyBindings.GATE_VOLLEY_PREV.getKey().getValue() == InputConstants.KEY_C) {
				EaKeyBindings.GATE_VOLLEY_NEXT.setKey(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_C));
				EaKeyBindings.GATE_VOLLEY_PREV.setKey(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_X));
				KeyMapping.resetMapping();
				Minecraft client = Minecraft.getInstance();
				if (client.options != null) {
					client.options.save();
				}
			}
		}

		@SubscribeEvent
		public static void onClientTick(ClientTickEvent.Post event) {
			if (!legacyVolleyKeysRepaired) {
				legacyVolleyKeysRepaired = true;
				repairLegacyVolleyKeys();
			}
			// The lock is read once per tick. Each loop still drains all its clicks, so presses
			// made while locked are discarded.
			boolean animLocked = RhongomyniadClientEvents.isLocalAnimationLocked();
			while (EaKeyBindings.RECALL_EA.consumeClick()) {
				if (!animLocked) {
					ModNetwork.sendRecallEa();
				}
			}
			while (EaKeyBindings.GATE_OF_BABYLON.consumeClick()) {
				if (!animLocked) {
					// sendGateAction codes here: 0 for the main key, 1 for next volley, 2 for
					// previous volley.
					ModNetwork.sendGateAction((byte) 0);
				}
			}
			while (EaKeyBindings.GATE_VOLLEY_NEXT.consumeClick()) {
				if (!animLocked && canAdjustVolley()) {
					// The local volley state changes immediately, alongside the request sent to
					// the server.
					GateOfBabylonClientState.cycleLocal(1);
					ModNetwork.sendGateAction((byte) 1);
				}
			}
			while (EaKeyBindings.GATE_VOLLEY_PREV.consumeClick()) {
				if (!animLocked && canAdjustVolley()) {
					GateOfBabylonClientState.cycleLocal(-1);
					ModNetwork.sendGateAction((byte) 2);
				}
			}
			while (EaKeyBindings.ENKIDU.consumeClick()) {
				if (!animLocked) {
					ModNetwork.sendEnkidu();
				}
			}
			while (EaKeyBindings.REMOTE_VICTORY_TOGGLE.consumeClick()) {
				if (!animLocked && RemoteVictoryClientState.isUnlocked()) {
					ModNetwork.sendRemoteToggle();
				}
			}
			while (EaKeyBindings.ADD_STAGE_TOGGLE.consumeClick()) {
				if (!animLocked) {
					ModNetwork.sendAddToggleStage();
				}
			}
			// Cancel ignores the animation lock and depends only on a cinematic cast being active.
			while (EaKeyBindings.CANCEL_CINEMATIC.consumeClick()) {
				if (RhongomyniadClientEvents.isLocalCinematicCasting()) {
					ModNetwork.sendCancelCinematic();
				}
			}
			Minecraft client = Minecraft.getInstance();
			// Shift is sampled once and applies to every Emiya press this tick. The codes are 0/1
			// trace, 2/3 Rho Aias, 4 Caladbolg and 5/6 UBW, with the higher code used when shift
			// is held.
			boolean shift = client.player != null && client.player.isShiftKeyDown();
			while (EaKeyBindings.EMIYA_TRACE.consumeClick()) {
				if (!animLocked && ClientEmiyaState.isUnlocked()) {
					ModNetwork.sendEmiyaAction(shift ? (byte) 1 : (byte) 0);
				}
			}
			while (EaKeyBindings.EMIYA_RHO_AIAS.consumeClick()) {
				if (!animLocked && ClientEmiyaState.isUnlocked()) {
					ModNetwork.sendEmiyaAction(shift ? (byte) 3 : (byte) 2);
				}
			}
			while (EaKeyBindings.EMIYA_CALADBOLG.consumeClick()) {
				if (!animLocked && ClientEmiyaState.isUnlocked()) {
					ModNetwork.sendEmiyaAction((byte) 4);
				}
			}
			while (EaKeyBindings.EMIYA_UBW.consumeClick()) {
				if (!animLocked && ClientEmiyaState.isUnlocked()) {
					ModNetwork.sendEmiyaAction(shift ? (byte) 6 : (byte) 5);
				}
			}
			// Runs every tick after all key polling, whether or not any key was pressed.
			RemoteVictoryInput.tick();
		}

		/**
		 * Volley adjustment applies when the player holds the gate tool or already has a
		 * client-side Gate state entry.
		 */
		private static boolean canAdjustVolley() {
			Player player = Minecraft.getInstance().player;
			return player != null
				&& (GateOfBabylonAbility.holdsGateTool(player)
				|| GateOfBabylonClientState.get(player.getUUID()) != null);
		}
	}
}
