/*
 * Keeps a cursor, current, inside a TreeNode menu tree and draws that cursor's sibling list.
 * navigate moves current among its parent's children with wraparound, or acts on the node's action
 * code when the item is selected. paint shows a single "< item >" line in mode 1. Otherwise it
 * draws the parent's title over a list that scrolls in 14-pixel rows, with the current item in
 * large text. paint dereferences current and its parent, so both must be set before it runs.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public final class MenuNavigator {
	public MenuNavigator(GameCanvas renderer_) {
        mode = 0;
        root = new TreeNode();
        renderer = renderer_;
	}
    
    // Actions: 0 next, 1 previous, 2 select. Returns the selected item's action code.
    final int navigate(int action) {
        if(current == null)
            return 0;
        // Previous wraps from the first child to the last: with 3 children, index 0 becomes 2.
        if(action == 1) {
            TreeNode t = current.parent;
            int childIndex = t.children.indexOf(current);
            if((--childIndex) == -1)
                childIndex = t.children.size() - 1;
            current = (TreeNode) t.children.elementAt(childIndex);
        }
        // Next wraps from the last child back to index 0.
        if(action == 0) {
            TreeNode t = current.parent;
            int childIndex = t.children.indexOf(current);
            childIndex++;
            if(childIndex == t.children.size())
                childIndex = 0;
            current = (TreeNode) t.children.elementAt(childIndex);
        }
        if(action == 2) {
            // Action -1 is a back item and moves the cursor up to the parent.
            if(current.action == -1) {
                current = current.parent;
                return 0;
            }
            // Action 1 opens a submenu at its first child, so such a node needs at least one
            // child.
            if(current.action == 1) {
                current = (TreeNode) current.children.elementAt(0);
                return 0;
            }
            // Action -2 does nothing and draws grey. Any other code is returned to the caller to
            // handle.
            if(current.action == -2)
                return 0;
            else
                return current.action;
        }
        return 0;
    }

    final void paint(Graphics g) {
        g.setClip(0, 0, 128, 160);
        int offset = 55;
        if(mode == 1) {
            g.setColor(0, 150, 150);
            if(current.action == -2)
                g.setColor(0x666666);
            else
                g.setColor(0xF7D9A5);
            renderer.drawText(g, "< " + current.text + " >", 64, 55, 17);
            return;
        }
        renderer.drawText(g, "-" + current.parent.text + "-", 64, 38, 17);
        g.setClip(0, 55, 128, 84);
        Enumeration children;
        // The list area is 84 pixels high, or 6 rows. Past row 6 the list scrolls so the current
        // item is on the bottom row: the 8th item gives an offset of 55-(8-6)*14=27.
        int childIndex = current.parent.children.indexOf(current) + 1;
        if(childIndex * 14 > 84)
            offset = 55 - (childIndex - 6) * 14;
        // For lists taller than the area, the offset is clamped so the list never scrolls past its
        // end: 10 items allow an offset no lower than 55-(140-84)=-1.
        if(14 * current.parent.children.size() > 84) {
            if(offset > 55)
                offset = 55;
            if(offset < 55 - (14 * current.parent.children.size() - 84))
                offset = 55 - (14 * current.parent.children.size() - 84);
        }
        for(children = current.parent.children.elements(); children.hasMoreElements(); offset += 14) {
            TreeNode n = (TreeNode) children.nextElement();
            if(n == current) {
                renderer.drawLargeText(g, n.text, 64, offset, 17);
            } else {
                renderer.drawText(g, n.text, 64, offset, 17);
            }
        }
    }
    
	TreeNode root;
	TreeNode current;
    int mode;
    GameCanvas renderer;
}
