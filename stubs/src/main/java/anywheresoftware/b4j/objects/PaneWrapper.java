// Stand-in for the B4J runtime's anywheresoftware.b4j.objects.PaneWrapper: a JavaFX Pane that
// places nodes at a position and size.
package anywheresoftware.b4j.objects;

import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

public class PaneWrapper extends NodeWrapper<Pane> {
    public void AddNode(Node node, double left, double top, double width, double height) {
        node.relocate(left, top);
        if (node instanceof Control)
            ((Control) node).setPrefSize(width, height);
        if (node instanceof ImageView) {
            ((ImageView) node).setFitWidth(width);
            ((ImageView) node).setFitHeight(height);
        }
        getObject().getChildren().add(node);
    }
}
