// Stand-in for the B4J runtime's anywheresoftware.b4j.objects.ButtonWrapper: a JavaFX Button that
// raises <eventname>_click.
package anywheresoftware.b4j.objects;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;

import anywheresoftware.b4a.BA;

public class ButtonWrapper extends NodeWrapper<Button> {
    public void Initialize(final BA ba, final String eventName) {
        setObject(new Button());
        getObject().setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                ba.raiseEvent(ButtonWrapper.this, eventName + "_click");
            }
        });
    }

    public void setText(String text) {
        getObject().setText(text);
    }
}
