/*
 * Models a tree node; addChild makes a child holding id, action and text, linked both ways with
 * this parent.
 */
import java.util.Vector;

public final class TreeNode {
    /**
     * Capacity starts at one and grows by one.
     */
    Vector children = new Vector(1, 1);
    TreeNode parent;
    int id;
    int action;
    String text;

    public final void addChild(int id, int action, String text) {
        TreeNode child = new TreeNode();
        child.id = id;
        child.action = action;
        child.text = text;
        child.parent = this;
        this.children.addElement(child);
    }
}
