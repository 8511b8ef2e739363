/*
 * Builds a small tree by hand and drives navigate with 0 (down), 1 (up) and 2 (select), checking
 * where current ends and what select returns.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// The menu tree: moving wraps round, a line of 1 opens a submenu, -1 goes back, -2 is shut.
public class MenuNavigatorTest {

    /**
     * A null constructor argument is enough for navigation.
     */
    MenuNavigator menu = new MenuNavigator(null);

    {
        TreeNode root = menu.root;
        root.addChild(1, 10, "play");
        root.addChild(2, 1, "options");
        root.addChild(3, -2, "shut");
        TreeNode options = (TreeNode) root.children.elementAt(1);
        options.addChild(21, 100, "sound");
        options.addChild(22, -1, "back");
        menu.current = (TreeNode) root.children.elementAt(0);
    }

    @Test
    public void movingWrapsRoundAtBothEnds() {
        // From the first item, moving up wraps to the last.
        menu.navigate(1);
        assertEquals("shut", menu.current.text);
        menu.navigate(0);
        assertEquals("play", menu.current.text);
        menu.navigate(0);
        assertEquals("options", menu.current.text);
    }

    @Test
    public void selectReturnsTheLineOrOpensAndLeavesSubmenus() {
        assertEquals(10, menu.navigate(2));
        menu.navigate(0);
        // Opening a submenu or backing out returns 0 and moves current to the first child or back
        // to the parent's item.
        assertEquals("a submenu opens", 0, menu.navigate(2));
        assertEquals("sound", menu.current.text);
        assertEquals(100, menu.navigate(2));
        menu.navigate(1);
        assertEquals("back", menu.current.text);
        assertEquals(0, menu.navigate(2));
        assertEquals("options", menu.current.text);
        menu.navigate(0);
        assertEquals("a shut item does nothing", 0, menu.navigate(2));
        // A null current is tolerated: select still returns 0.
        menu.current = null;
        assertEquals(0, menu.navigate(2));
    }
}
