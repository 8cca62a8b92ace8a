/*
 * Checks, on one client started once, the glossary and what is built on it: entries reloaded on a
 * language change, entry links put into chat text, entry windows opened from links and commands,
 * locked item tooltips and advancement popups. Each test drives input through host commands such
 * as key, click, drag, hold and screen, and reads the lines they return. It then checks the static
 * state of EntryRegistry, WindowManager, AdvLore and PadvCompat. That state outlives a test, so
 * the after-each step clears the screen and every window before the next test runs.
 */
package cn.ixvemex.generated.tooltiplore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.generated.tooltiplore.client.AdvLore;
import cn.ixvemex.generated.tooltiplore.client.EntryFormatter;
import cn.ixvemex.generated.tooltiplore.client.EntryRegistry;
import cn.ixvemex.generated.tooltiplore.client.PadvCompat;
import cn.ixvemex.generated.tooltiplore.client.PopupWindow;
import cn.ixvemex.generated.tooltiplore.client.WindowManager;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The glossary, its chat links, entry windows, sticky item tooltips and advancement popups, on the client joined as Dev. */
class TooltipLoreTest {
    /**
     * Shared by every test; started once, so chat history, options and the world carry over from
     * test to test.
     */
    static Host host;
    static ChatComponent chat;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, true);
        // Taken once after the host starts; the link tests ask it for the style at a pixel, x from
        // 4 at 6 pixels a character, on the chat row at y 196.
        chat = Minecraft.getInstance().gui.getChat();
    }

    @AfterEach
    void closeAll() {
        // The screen goes first, since closing a screen closes its windows; closeAll then clears
        // windows opened in the world, so a test never starts with leftover entries in WINDOWS.
        Minecraft.getInstance().setScreen(null);
        WindowManager.closeAll();
    }

    /** The texts of the window's rows. */
    static List<String> texts(PopupWindow window) {
        // One string per row as the window wrapped it, so a long key shows up split across rows.
        return window.segs.stream().map(seg -> seg.text).toList();
    }

    @Test
    void glossaryLoadsOtherLanguagesThenEnglishThenTheCurrentOneAndReloadsWhenTheLanguageChanges() {
        assertEquals(List.of("A silent green mob.", "It explodes like TNT when it comes near."), EntryRegistry.get("creeper").lines());
        host.run("language zh_cn");
        // Forty ticks pass before the next check, and the entry only changes after them, so the
        // reload happens on a tick rather than at the language command itself.
        host.run("hold none 40");
        assertEquals(List.of("苦力怕：安静的绿色生物。", "靠近时会像TNT一样爆炸。"), EntryRegistry.get("creeper").lines());
        // TNT still reads in English under zh_cn, so an entry missing from the current language
        // falls back to the English one.
        assertEquals(List.of("A block that explodes when lit."), EntryRegistry.get("TNT").lines());
        host.run("language en_us");
        host.run("hold none 40");
        assertEquals("A silent green mob.", EntryRegistry.get("creeper").lines().get(0));
    }

    @Test
    void chatAndGameMessagesGetEachGlossaryWordAsAnUnderlinedEntryLink() {
        host.run("say a creeper and TNT");
        host.run("key key.chat");
        // one line, the decorated copy: "chat.type.text[Dev, a creeper and TNT]", 6 pixels a character from x 4
        List<String> lines = host.run("screen");
        assertEquals("[screen] chat.type.text[Dev, a creeper and TNT]", lines.get(lines.size() - 1));
        assertEquals(1, lines.stream().filter(lines.get(lines.size() - 1)::equals).count());
        // 22 characters come before creeper: "chat.type.text[" is 15, "Dev, " 5 and "a " 2.
        Style creeper = chat.getClickedComponentStyleAt(4 + 22 * 6, 196);
        assertEquals(List.of(ClickEvent.Action.RUN_COMMAND, "ttentry creeper", true),
            List.of(creeper.getClickEvent().getAction(), creeper.getClickEvent().getValue(), creeper.isUnderlined()));
        // 35 is the second character of TNT, after "creeper and " ends at 33.
        assertEquals("ttentry TNT", chat.getClickedComponentStyleAt(4 + 35 * 6, 196).getClickEvent().getValue());
        // 31 falls on "and", which is not a glossary word, so there is no click event there.
        assertNull(chat.getClickedComponentStyleAt(4 + 31 * 6, 196).getClickEvent());
        // a game message; a word under a click action of its own stays as it is
        host.player().sendSystemMessage(Component.literal("creeper ").append(Component.literal("TNT")
            .setStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/help")))));
        assertEquals("ttentry creeper", chat.getClickedComponentStyleAt(4, 196).getClickEvent().getValue());
        // 9 is the second character of TNT after "creeper ", which keeps its own /help action
        // instead of getting a link.
        assertEquals("/help", chat.getClickedComponentStyleAt(4 + 9 * 6, 196).getClickEvent().getValue());
        Component decorated = EntryFormatter.decorate(Component.literal("creeper"));
        // Decorating a component that is already decorated returns the same instance, so a second
        // pass does not nest links.
        assertSame(decorated, EntryFormatter.decorate(decorated));
    }

    @Test
    void aTranslationsTextArgumentsKeepTheirOwnStylesBesideTheLinks() {
        host.player().sendSystemMessage(Component.translatable("chat.type.text", Component.literal("Dev")
            .setStyle(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/tell Dev "))), Component.literal("a creeper")));
        host.run("key key.chat");
        // "chat.type.text[Dev, a creeper]": Dev from the 16th character, creeper from the 23rd
        assertEquals("/tell Dev ", chat.getClickedComponentStyleAt(4 + 15 * 6, 196).getClickEvent().getValue());
        assertEquals("ttentry creeper", chat.getClickedComponentStyleAt(4 + 22 * 6, 196).getClickEvent().getValue());
    }

    @Test
    void aClickOnAnEntryWordOrTheEntryCommandOpensItsWindowBesideTheCursor() {
        host.player().sendSystemMessage(Component.literal("creeper").withStyle(ChatFormatting.GREEN));
        host.run("key key.chat");
        // x 10 is the second character of the green creeper line starting at x 4.
        List<String> shown = host.run("click 10 196");
        assertTrue(shown.containsAll(List.of("[screen] creeper", "[screen] A silent green mob.", "[sound] minecraft:ui.button.click (volume 0.35, pitch 1.7)")),
            shown.toString());
        PopupWindow window = WindowManager.WINDOWS.get(0);
        // the title in the word's colour; beside the cursor, above it as it would pass the screen's bottom
        assertEquals(List.of(0x55FF55, 18.0, 196.0 - 6 - window.h), List.of(window.segs.get(0).color, window.x, window.y));
        // the chat HUD's and a screen's text clicks open it too; an unknown word is left to the game
        assertTrue(chat.handleChatQueueClicked(10, 196));
        assertTrue(Minecraft.getInstance().screen.handleComponentClicked(Style.EMPTY.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "ttentry TNT"))));
        assertFalse(Minecraft.getInstance().screen.handleComponentClicked(Style.EMPTY));
        // One window each from the screen click, the HUD click and the TNT component; the empty
        // style opened none.
        assertEquals(3, WindowManager.WINDOWS.size());
        // sent as chat or as a command, the entry command is taken, not sent; an unknown word is sent
        host.run("screen close");
        assertEquals(List.of(), host.run("say ttentry TNT"));
        assertTrue(Minecraft.getInstance().getConnection().sendUnsignedCommand("ttentry creeper"));
        // Only two are left, since closing the screen shut the earlier three.
        assertEquals(List.of("TNT", "creeper"), WindowManager.WINDOWS.stream().map(w -> w.segs.get(0).text).toList());
        assertEquals(List.of("[Dev] chat.type.text[Dev, ttentry nothing]"), host.run("say ttentry nothing"));
        // six windows at most: the oldest goes
        for (int i = 0; i < 5; i++) {
            host.run("say ttentry creeper");
        }
        // Seven opens in all (two above, five here) against the cap of six.
        assertEquals(6, WindowManager.WINDOWS.size());
        // TNT, the oldest, was dropped, so creeper from the unsigned command is now first.
        assertEquals("creeper", WindowManager.WINDOWS.get(0).segs.get(0).text);
    }

    @Test
    void windowsRiseDragOpenTheirLinksAndCloseOnAClickElsewhere() {
        host.run("key key.chat");
        host.run("screen 100 60");
        host.run("say ttentry creeper");
        PopupWindow creeper = WindowManager.WINDOWS.get(0);
        // The cursor is at 100 60, and the window sits 8 right and 6 down from it.
        assertEquals(List.of(108.0, 66.0), List.of(creeper.x, creeper.y));
        // its link TNT: the third row (y 24), after "It explodes like " (x 4 + 17 * 6)
        host.run("click 220 92");
        PopupWindow tnt = WindowManager.WINDOWS.get(1);
        assertEquals(List.of("TNT", 228.0, 98.0), List.of(tnt.segs.get(0).text, tnt.x, tnt.y));
        host.run("click 120 70");
        // Clicking the older window moves it to the end of the list, which is where the front
        // window is kept.
        assertSame(creeper, WindowManager.WINDOWS.get(1));
        host.run("drag 120 70 170 120");
        // The drag moves by 50 50, so 108 66 becomes 158 116; dragging neither closes nor opens a
        // window.
        assertEquals(List.of(158.0, 116.0, 2), List.of(creeper.x, creeper.y, WindowManager.WINDOWS.size()));
        host.run("click 5 230");
        assertTrue(WindowManager.WINDOWS.isEmpty());
        // a closed screen's windows close; in the world a click elsewhere closes them and goes no further
        host.run("say ttentry TNT");
        host.run("screen close");
        assertTrue(WindowManager.WINDOWS.isEmpty());
        host.run("say ttentry TNT");
        // With windows open, the first world click only closes them and never reaches the attack
        // key; the second click at 152 does.
        host.run("click 400 230");
        assertFalse(Minecraft.getInstance().options.keyAttack.consumeClick());
        assertTrue(WindowManager.WINDOWS.isEmpty());
        host.run("click 400 230");
        assertTrue(Minecraft.getInstance().options.keyAttack.consumeClick());
        // no world: all close
        host.run("say ttentry TNT");
        ClientLevel level = Minecraft.getInstance().level;
        // With no level for one end-of-tick pass, every window closes; the level is put back so
        // later tests have a world.
        Minecraft.getInstance().level = null;
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
        Minecraft.getInstance().level = level;
        assertTrue(WindowManager.WINDOWS.isEmpty());
    }

    @Test
    void hoveringAnItemSlotHalfASecondLocksItsTooltipWhichHidesTheGamesOwn() throws InterruptedException {
        host.run("give minecraft:diamond_sword");
        host.run("chest");
        // the hotbar's first slot: 8 143 in the 176-wide menu at 125 37
        assertTrue(host.run("screen 140 187").contains("[screen] tooltip: item.minecraft.diamond_sword"));
        // Just over the half-second hover; the first render after it locks the tooltip and the
        // second shows the game's own tooltip gone.
        Thread.sleep(550);
        host.run("screen 140 187");
        List<String> locked = host.run("screen 140 187");
        assertFalse(locked.contains("[screen] tooltip: item.minecraft.diamond_sword"), locked.toString());
        // The item name and the lock hint, each wrapped over two rows.
        assertEquals(List.of("item.minecraft.di", "amond_sword", "tooltip_lore.hint", ".lock"), texts(WindowManager.WINDOWS.get(0)));
        // dismissed by a click on the slot, it does not lock again within 1.5 seconds
        host.run("click 140 187");
        host.run("screen 140 187");
        // 550 ms is under the 1.5-second lockout, so the game's tooltip comes back and no window
        // opens.
        Thread.sleep(550);
        assertTrue(host.run("screen 140 187").contains("[screen] tooltip: item.minecraft.diamond_sword"));
        assertTrue(WindowManager.WINDOWS.isEmpty());
    }

    @Test
    void theAdvancementsScreenShowsTheHoveredAdvancementInAPopupThatAClickPins() {
        host.run("key key.advancements");
        // the story tab: root at 185 111, mine_stone right of it; the game's own hover box is gone
        assertEquals(List.of("[screen] gui.advancements", "[screen] advancements.story.root.title", "[screen] advancements.story.root.descr",
            "[screen] iption", "[screen] tooltip_lore.hint.adv_hover"), host.run("screen 195 120"));
        // x 225 is on mine_stone, right of the root; the click pins its popup even after the
        // cursor goes back to the root.
        host.run("click 225 120");
        List<String> pinned = host.run("screen 195 120");
        assertTrue(pinned.contains("[screen] advancements.story.mine_stone") && pinned.contains("[screen] tooltip_lore.hint.adv_pinned"), pinned.toString());
        host.run("screen close");
        // Closing the screen clears the pin.
        assertFalse(AdvLore.isPinned());
        // Paginated Advancements is not here: its mixins found no target, its screens are not read
        assertFalse(PadvCompat.available());
    }
}
