/*
 * Finds which binding already uses a key combination. It checks, in order, the browser hotkey, the
 * main menu key, every other command button and a fixed list of vanilla key ids, and returns the
 * first match's display text. Each binding is converted to a CmdKeyCombo from its currently bound
 * key and compared with baseEquals.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;

/** 查一个组合键被谁占用：浏览器快捷键、主菜单键、其它按钮或原版键位。 */
public final class CmdConflict {
    /** 要检查的原版键位 id。 */
    private static final List<String> VANILLA_IDS = List.of(
            "key.attack", "key.use", "key.forward", "key.left", "key.back", "key.right",
            "key.jump", "key.sneak", "key.sprint", "key.drop", "key.inventory",
            "key.pickItem", "key.chat", "key.command", "key.options", "key.playerlist",
            "key.socialInteractions", "key.screenshot", "key.togglePerspective",
            "key.swapOffhand", "key.toggleSprint", "key.toggleCrouch", "key.pickBlock",
            "key.debugMenu", "key.debugChunkOverlay", "key.exportWorld",
            "key.massSelectItem", "key.simulateItem", "key.modifyItem",
            "key.clearItem", "key.dumpItem");

    private CmdConflict() {}

    /**
     * 返回占用该组合键者的名字，没有冲突返回 null；self 本身不算冲突。
     * 按钮名是用户起的，按字面文本返回，不做翻译。
     */
    public static class_2561 find(CmdKeyCombo combo, CmdButton self) {
        // An unbound combination never conflicts, so unbound buttons are never reported against
        // one another.
        if (!combo.bound()) return null;
        class_304 browserKey = Hotkeys.binding();
        if (browserKey != null) {
            // The browser hotkey is compared without modifiers.
            CmdKeyCombo other = CmdKeyCombo.fromBoundKey(
                    KeyBindingHelper.getBoundKeyOf(browserKey), false, false, false);
            if (other.baseEquals(combo))
                return class_2561.method_43471(browserKey.method_1431());
        }
        if (CmdKeybinds.main != null) {
            CmdKeyCombo m = CmdKeyCombo.ofMain();
            if (m.baseEquals(combo)) return class_2561.method_43471(CmdKeybinds.main.method_1431());
        }
        for (CmdButton b : CmdMenuConfig.buttons) {
            // Matches by identity or by id, so an edited copy of the same button is not reported
            // as conflicting with itself.
            if (self != null && (b == self || b.id.equals(self.id))) continue;
            class_304 kb = CmdKeybinds.of(b.id);
            if (kb == null) continue;
            CmdKeyCombo other = CmdKeyCombo.fromBoundKey(
                    KeyBindingHelper.getBoundKeyOf(kb), b.shift, b.ctrl, b.alt);
            if (other.baseEquals(combo))
                return class_2561.method_43470(b.name.isEmpty() ? "未命名按钮" : b.name);
        }
        for (String id : VANILLA_IDS) {
            // Ids that resolve to no binding are skipped.
            class_304 kb = class_304.method_65807(id);
            if (kb == null) continue;
            CmdKeyCombo other = CmdKeyCombo.fromBoundKey(
                    KeyBindingHelper.getBoundKeyOf(kb), false, false, false);
            // Returns the vanilla key's translatable name, built from the id itself.
            if (other.baseEquals(combo)) return class_2561.method_43471(id);
        }
        return null;
    }

}
