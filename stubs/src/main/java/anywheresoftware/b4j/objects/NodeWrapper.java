// Stand-in for the B4J runtime's anywheresoftware.b4j.objects.NodeWrapper: the base of the
// wrappers of JavaFX nodes.
package anywheresoftware.b4j.objects;

import javafx.scene.Node;

import anywheresoftware.b4a.AbsObjectWrapper;

public class NodeWrapper<T extends Node> extends AbsObjectWrapper<T> {
    public void setVisible(boolean visible) {
        getObject().setVisible(visible);
    }
}
