// Stand-in for the B4J runtime's anywheresoftware.b4j.objects.SliderWrapper: a JavaFX Slider that
// raises <eventname>_valuechange(value).
package anywheresoftware.b4j.objects;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Slider;

import anywheresoftware.b4a.BA;

public class SliderWrapper extends NodeWrapper<Slider> {
    public void Initialize(final BA ba, final String eventName) {
        setObject(new Slider());
        getObject().valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                ba.raiseEvent(SliderWrapper.this, eventName + "_valuechange", newValue.doubleValue());
            }
        });
    }

    public void setValue(double value) {
        getObject().setValue(value);
    }

    public void setMaxValue(double value) {
        getObject().setMax(value);
    }
}
