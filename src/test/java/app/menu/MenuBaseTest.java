package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import miv.telegbot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BotApiServer.Sent;

/** The rules of the chat menus' keyboards and of moving between menus. */
@RunWith(RobolectricTestRunner.class)
public class MenuBaseTest {
    final List<MenuBase> closed = new ArrayList<>();

    static List<List<String>> rows(MenuBase menu) {
        return new Sent(0, 0, null, new Gson().toJsonTree(menu.buildKeyboard())).keyboard();
    }

    MenuBase menu(MenuBase parent, String title, int items) {
        MenuBase menu = new MenuBase(parent, title) {
            @Override
            public void onClose() {
                closed.add(this);
                if (title.equals("Fails")) throw new IllegalStateException();
            }
        };
        for (int i = 0; i < items; i++) menu.addItem("i" + i, null);
        return menu;
    }

    @Test
    public void pagesHoldFortyItemsAColumnAtMostAHundredButtonsAndThePageIsClamped() {
        MenuBase menu = menu(null, "M", 100);
        List<List<String>> rows = rows(menu);
        assertEquals(List.of("Next 2 / 3", "M - Hide"), rows.get(0));
        assertEquals(List.of(List.of("i39")), rows.subList(41, rows.size()));
        assertSame(menu, menu.handleInput("Next 2 / 3"));
        rows = rows(menu);
        assertEquals(List.of(List.of("M - Hide"), List.of("Prev 1 / 3", "Next 3 / 3"), List.of(), List.of("i40")), rows.subList(0, 4));
        menu.page = 9;
        assertEquals(List.of(List.of("Prev 2 / 3", "M - Hide"), List.of(), List.of("i80")), rows(menu).subList(0, 3));
        menu.page = -4;
        rows(menu);
        assertEquals(0, menu.page);
        // Old page buttons match no more.
        assertNull(menu.handleInput("Prev 2 / 3"));

        menu = menu(null, "M", 250);
        menu.columns = 3;
        rows = rows(menu);
        assertEquals(35, rows.size());
        assertEquals(List.of("i96", "i97", "i98"), rows.get(34));
    }

    @Test
    public void labelsAreMadeUniqueUpTo999AndFreedWithTheirButtons() {
        MenuBase menu = menu(null, "M", 0);
        for (int i = 0; i < 1000; i++) menu.addItem("Ok", null);
        assertEquals(List.of("Ok", "Ok (2)", "Ok (999)", "Ok (999)"), List.of(menu.items.get(0).first,
                menu.items.get(1).first, menu.items.get(998).first, menu.items.get(999).first));
        menu.addCommand(R.string.ok, null);
        menu.addItem("OK", null);
        assertEquals("OK (2)", menu.items.get(1000).first);
        // Cleared buttons and an old back label free their texts.
        menu.clearCommands();
        menu.setTitleText("N");
        menu.addItem("OK", null);
        menu.addItem("M - Hide", null);
        assertEquals(List.of("OK", "M - Hide"), List.of(menu.items.get(0).first, menu.items.get(1).first));
    }

    @Test
    public void rowsHoldBackThenCommandsThreeARowThenItemsInColumns() {
        MenuBase menu = menu(menu(null, "Root", 0), "M", 3);
        menu.columns = 2;
        menu.addCommand(R.string.yes, null);
        assertEquals(List.of(List.of("Yes", "M - Back"), List.of(), List.of("i0", "i1"), List.of("i2")), rows(menu));
        menu.addCommand(R.string.no, null);
        menu.addCommand(R.string.ok, null);
        menu.addCommand(R.string.apply, null);
        assertEquals(List.of(List.of("M - Back"), List.of("Yes", "No", "OK"), List.of("Apply"), List.of(), List.of("i0", "i1"),
                List.of("i2")),
                rows(menu));
    }

    @Test
    public void inputGoesToBackCommandsAndItemsAndLeavingClosesMenusUpToTheNewParent() {
        MenuBase root = menu(null, "Root", 0);
        MenuBase a = menu(root, "Fails", 0);
        MenuBase b = menu(a, "B", 0);
        MenuBase sibling = menu(a, "S", 0);
        MenuBase c = new MenuBase(b, "C") {
            @Override
            public MenuBase onItemSelected(int index) {
                return index == 0 ? sibling : null;
            }
        };
        boolean[] ran = {false};
        c.addCommand(R.string.ok, () -> root);
        c.addItem("first", () -> {
            ran[0] = true;
            return c;
        });
        c.addItem("child", () -> menu(c, "Child", 0));

        assertSame(b, c.handleInput(" C - Back "));
        // onItemSelected's menu wins, though the item's own action runs too.
        assertSame(sibling, c.handleInput("first"));
        assertTrue(ran[0]);
        assertEquals(List.of(b), closed);
        closed.clear();
        assertEquals("Child", c.handleInput("child").title);
        assertEquals(List.of(), closed);
        // A failing onClose is logged, and the menus above are closed still, not the one returned to.
        assertSame(root, c.handleInput("OK"));
        assertEquals(List.of(b, a), closed);
        assertNull(c.handleInput("nothing"));
    }
}
