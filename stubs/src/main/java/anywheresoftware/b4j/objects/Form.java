// Stand-in for the B4J runtime's anywheresoftware.b4j.objects.Form: a JavaFX Stage with a pane as
// its scene's root; closing it raises <eventname>_closed.
package anywheresoftware.b4j.objects;

import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class Form extends AbsObjectWrapper<Stage> {
    private final PaneWrapper rootPane = new PaneWrapper();

    public void initWithStage(final BA ba, final String eventName, Stage stage, double width, double height) {
        setObject(stage);
        rootPane.setObject(new Pane());
        stage.setScene(new Scene(rootPane.getObject(), width, height));
        stage.setOnHidden(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                ba.raiseEvent(Form.this, eventName + "_closed");
            }
        });
    }

    public PaneWrapper getRootPane() {
        return rootPane;
    }

    public void setTitle(String title) {
        getObject().setTitle(title);
    }

    public void Show() {
        getObject().show();
    }
}
