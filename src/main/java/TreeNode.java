import java.util.Vector;

public final class TreeNode {
    Vector children = new Vector(1, 1);
    TreeNode parent;
    int column;
    int line;
    String text;

    public final void addChild(int column, int line, String text) {
        TreeNode child = new TreeNode();
        child.column = column;
        child.line = line;
        child.text = text;
        child.parent = this;
        this.children.addElement(child);
    }
}
