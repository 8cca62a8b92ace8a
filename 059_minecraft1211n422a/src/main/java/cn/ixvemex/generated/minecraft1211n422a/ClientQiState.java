/*
 * Mirrors qi progression for the client. update copies a QiSyncPayload into static fields and
 * clear zeroes them. Getters check bounds, so a short or mismatched payload yields defaults
 * instead of exceptions. Three slots hold ability id strings that QiProgression.Ability.byId
 * resolves, and selectedSlot picks one of them. Battle qi is read from ClientManaState, and
 * wearing checks the local player's Curios inventory.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.client.Minecraft;

import top.theillusivec4.curios.api.CuriosApi;

public final class ClientQiState {
    private static int level;
    private static long experience;
    private static int requiredExperience;
    private static int skillPoints;
    private static int spentSkillPoints;
    private static int[] skills = new int[QiProgression.Skill.values().length];
    private static boolean[] abilities = new boolean[QiProgression.Ability.values().length];
    private static String[] slots = new String[3];
    private static int selectedSlot;
    public static void update(QiSyncPayload payload) {
        level = payload.level();
        experience = payload.experience();
        requiredExperience = payload.requiredExperience();
        skillPoints = payload.skillPoints();
        spentSkillPoints = payload.spentSkillPoints();
        skills = payload.skills().clone();
        abilities = payload.abilities().clone();
        // Copying into a fresh three-element array cuts off a longer payload array. A shorter one
        // leaves the trailing slots null.
        slots = new String[3];
        System.arraycopy(payload.slots(), 0, slots, 0, Math.min(slots.length, payload.slots().length));
        // Clamps into 0..2, so 5 becomes 2 and -1 becomes 0.
        selectedSlot = Math.max(0, Math.min(2, payload.selectedSlot()));
    }

    public static void clear() {
        level = 0;
        experience = 0;
        requiredExperience = 0;
        skillPoints = 0;
        spentSkillPoints = 0;
        skills = new int[QiProgression.Skill.values().length];
        abilities = new boolean[QiProgression.Ability.values().length];
        slots = new String[3];
        selectedSlot = 0;
    }

    public static int level() {
        return level;
    }

    public static long experience() {
        return experience;
    }

    public static int requiredExperience() {
        return requiredExperience;
    }

    public static int skillPoints() {
        return skillPoints;
    }

    public static int spentSkillPoints() {
        return spentSkillPoints;
    }

    public static int skill(QiProgression.Skill skill) {
        return skill == null || skill.ordinal() >= skills.length
                ? 0
                : skills[skill.ordinal()];
    }

    public static boolean learned(QiProgression.Ability ability) {
        return ability != null
                && ability.ordinal() < abilities.length
                && abilities[ability.ordinal()];
    }

    public static int learnedCount() {
        int count = 0;
        for (boolean value : abilities) {
            if (value) {
                count++;
            }
        }
        return count;
    }

    public static String slotId(int index) {
        // An out-of-range index gives an empty string, but an in-range slot that was never filled
        // returns null.
        return index >= 0 && index < slots.length
                ? slots[index]
                : "";
    }

    public static QiProgression.Ability abilityAt(int index) {
        return QiProgression.Ability.byId(slotId(index));
    }

    public static int selectedSlot() {
        return selectedSlot;
    }

    public static QiProgression.Ability selected() {
        return abilityAt(selectedSlot);
    }

    // Hash over the whole synced state, used to detect changes.
    public static int fingerprint() {
        // Folds the fields in a fixed order with multiplier 31 and lets int overflow wrap.
        // Experience contributes only its low 32 bits. requiredExperience and spentSkillPoints are
        // left out, so a change to only those two leaves the result unchanged.
        int value = level * 31 + skillPoints;
        for (int skill : skills) {
            value = value * 31 + skill;
        }
        for (boolean ability : abilities) {
            value = value * 31 + (ability ? 1 : 0);
        }
        for (String slot : slots) {
            value = value * 31 + (slot == null ? 0 : slot.hashCode());
        }
        value = value * 31 + selectedSlot;
        value = value * 31 + (int) experience;
        return value;
    }

    public static int battleQi() {
        return ClientManaState.battleQi();
    }

    public static int maxBattleQi() {
        return ClientManaState.maxBattleQi();
    }

    public static boolean wearing(Class<?> itemClass) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a local player the check reports false and never touches the inventory.
        if (minecraft.player == null) {
            return false;
        }
        return CuriosApi.getCuriosInventory(minecraft.player)
                .map(handler -> handler.isEquipped(stack -> itemClass.isInstance(stack.getItem())))
                .orElse(false);
    }

    private ClientQiState() {
    }
}
