/*
 * Chooses combo routes in a fixed rotation and, called once per tick, turns the current combo
 * action name, ground state and charge ticks into the next input to press. A call while idle
 * starts the next route and returns its opening or positioning input. Later calls wait until the
 * action shows the route has been entered, then advance it until a finishing action is seen, which
 * clears the route. A route also clears 160 ticks after it started. damageFloor and accepts are
 * separate static checks that gate hits by how long an action has run.
 */
package cn.ixvemex.generated.mod0694cbb6;

/** Drives the fixed Myriad combo routes one input at a time. */
public final class MyriadComboDirector {
	public enum Route { A, B, C, A_EX, AIR_A, AIR_B, UPPER, UPPER_JUMP, RISING, CLEAVE, QUICK, JUST }
	public enum Input { WAIT, RIGHT, BACK, JUMP, HOLD_BACK, HOLD_FORWARD, HOLD, CHARGE, QUICK_ART, JUST_ART }

	/**
	 * Grows by one each time a route is picked and is reduced modulo the route count, so routes
	 * run in declaration order and wrap: after JUST, the twelfth, comes A again.
	 */
	private int cursor;
	private int startedAt;
	private Route route;
	/**
	 * Becomes true once the observed combo action shows the route has begun; until then the route
	 * may still emit positioning inputs.
	 */
	private boolean entered;

	public boolean active() { return route != null; }
	public boolean powered() { return route == Route.A_EX; }
	public Route route() { return route; }
	public void clear() { route = null; entered = false; }

	/** Picks the next route when idle, otherwise returns the next input for the current route. */
	public Input next(int now, boolean ground, String comboAction, long quests, boolean nativeIdle,
			int usingTicks, int fullChargeTicks) {
		if (route == null) {
			// A new route is only picked while nativeIdle is true, so startedAt marks a point
			// where nothing else was playing.
			if (!nativeIdle) return Input.WAIT;
			// Example: cursor 13 gives floorMod(13, 12) = 1, so route B starts and cursor becomes
			// 14.
			route = Route.values()[Math.floorMod(cursor++, Route.values().length)];
			startedAt = now;
			entered = false;
			// JUST needs no positioning and is entered at once with CHARGE.
			if (route == Route.JUST) { entered = true; return Input.CHARGE; }
			boolean aerial = route == Route.AIR_A || route == Route.AIR_B || route == Route.CLEAVE;
			// Aerial routes must start airborne and ground routes grounded, so the first input
			// fixes position before the route's own opener.
			if (aerial && ground) return Input.JUMP;
			if (!aerial && !ground) return Input.BACK;
			return switch (route) {
				case UPPER, CLEAVE -> Input.BACK;
				case UPPER_JUMP -> Input.HOLD_BACK;
				case RISING -> Input.HOLD_FORWARD;
				default -> Input.RIGHT;
			};
		} else if (now - startedAt >= 160) {
			clear();
			return Input.WAIT;
		}
		if (route == Route.JUST) {
			if (!entered) { entered = true; return Input.CHARGE; }
			// Charging is held until usingTicks reaches fullChargeTicks and nothing else is
			// playing; only then is the route cleared and JUST_ART sent.
			if (usingTicks < fullChargeTicks || !nativeIdle) return Input.HOLD;
			clear();
			return Input.JUST_ART;
		}
		boolean aerial = route == Route.AIR_A || route == Route.AIR_B || route == Route.CLEAVE;
		if (!entered) {
			// An action whose name fits the route family counts as entry. Otherwise, while idle
			// and badly placed, the positioning input is repeated; if idle and placed, control
			// falls through to the switch, which sends the route's opener.
			if (aerial && comboAction.startsWith("aerial_")) entered = true;
			else if (!aerial && (comboAction.startsWith("combo_a") || comboAction.equals("upperslash") ||
					comboAction.equals("upperslash_jump") || comboAction.equals("rapid_slash") || comboAction.equals("rising_star"))) entered = true;
			else if (!nativeIdle) return Input.WAIT;
			else if (aerial && ground) return Input.JUMP;
			else if (!aerial && !ground) return Input.BACK;
		}
		return switch (route) {
			// Example for A: RIGHT is sent on each idle tick until combo_a4 or combo_a5ex is seen
			// while idle, which ends the route with WAIT.
			case A, A_EX -> (comboAction.equals("combo_a4") || comboAction.equals("combo_a5ex")) && nativeIdle ? finish() : nativeIdle ? Input.RIGHT : Input.WAIT;
			case B -> comboAction.equals("combo_a3") ? Input.WAIT : comboAction.equals("combo_b7") && nativeIdle ? finish() : nativeIdle ? Input.RIGHT : Input.WAIT;
			case C -> comboAction.equals("combo_a2") ? Input.WAIT : comboAction.equals("combo_c") && nativeIdle ? finish() : nativeIdle ? Input.RIGHT : Input.WAIT;
			// QUICK ends with QUICK_ART only on combo_a1_end with quests at most 3 and usingTicks
			// at least 4. During combo_a1 it sends CHARGE until usingTicks is positive, then HOLD.
			case QUICK -> comboAction.equals("combo_a1_end") && quests <= 3 && usingTicks >= 4 ? finishQuick() :
					comboAction.equals("combo_a1") ? usingTicks > 0 ? Input.HOLD : Input.CHARGE : nativeIdle ? Input.RIGHT : Input.WAIT;
			// Once entered, touching the ground ends an aerial route; AIR_B also waits out
			// aerial_rave_a2 instead of pressing.
			case AIR_A, AIR_B ->
				entered && ground ? finish() :
				route == Route.AIR_B && comboAction.equals("aerial_rave_a2") ? Input.WAIT :
				(comboAction.equals("aerial_rave_a3") || comboAction.equals("aerial_rave_b4")) && nativeIdle ? finish() :
				nativeIdle ? Input.RIGHT : Input.WAIT;
			case UPPER -> comboAction.equals("upperslash") ? nativeIdle ? finish() : Input.WAIT : nativeIdle ? Input.BACK : Input.WAIT;
			case UPPER_JUMP -> comboAction.equals("upperslash") ? Input.HOLD :
					comboAction.startsWith("upperslash_jump") && nativeIdle ? finish() : nativeIdle ? Input.HOLD_BACK : Input.WAIT;
			case RISING -> comboAction.equals("rapid_slash") ? Input.HOLD :
					comboAction.startsWith("rising_star") && nativeIdle ? finish() :
					entered && comboAction.startsWith("rapid_slash_end") ? finish() : nativeIdle ? Input.HOLD_FORWARD : Input.WAIT;
			case CLEAVE ->
				comboAction.equals("aerial_cleave_landing") && nativeIdle ? finish() :
				comboAction.startsWith("aerial_cleave") ? Input.WAIT : nativeIdle ? Input.BACK : Input.WAIT;
			// JUST returns earlier in this method, so this arm only completes the switch.
			case JUST -> Input.WAIT;
		};
	}

	/**
	 * Both finishers clear the route, so the next call picks a new one.
	 */
	private Input finish() { clear(); return Input.WAIT; }
	private Input finishQuick() { clear(); return Input.QUICK_ART; }

	/** Minimum ticks into a combo action before its hits are accepted. */
	public static int damageFloor(String name) {
		return switch (name) {
			case "combo_a3" -> 6;
			case "combo_a4" -> 14;
			case "combo_a4_ex" -> 14;
			case "combo_a5ex" -> 22;
			case "combo_b1" -> 13;
			case "combo_b2", "combo_b3", "combo_b4",
					"combo_b5", "combo_b6" -> 6;
			case "combo_b7" -> 22;
			case "combo_c" -> 10;
			case "aerial_rave_a1" -> 3;
			case "aerial_rave_a2" -> 3;
			case "aerial_rave_a3" -> 6;
			case "aerial_rave_b3" -> 6;
			case "aerial_rave_b4" -> 7;
			case "upperslash" -> 7;
			case "upperslash_jump" -> 4;
			case "rapid_slash" -> 12;
			case "rising_star" -> 12;
			case "aerial_cleave_landing" -> 5;
			default -> 0;
		};
	}

	/** Accepts a hit only when not locked and past the action's damage floor. */
	public static boolean accepts(long elapsedTicks, String name, boolean activeFormLocked) {
		// Example: combo_a4 has a floor of 14, so a hit at 13 ticks is refused and one at 14 is
		// accepted; names without a floor pass from tick 0.
		return !activeFormLocked && elapsedTicks >= damageFloor(name);
	}
}
