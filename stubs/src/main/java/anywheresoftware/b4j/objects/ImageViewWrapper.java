// Stand-in for the B4J runtime's anywheresoftware.b4j.objects.ImageViewWrapper: a JavaFX
// ImageView, and its nested ImageWrapper, a wrapper of a JavaFX Image.
package anywheresoftware.b4j.objects;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ImageViewWrapper extends NodeWrapper<ImageView> {
    public void Initialize(BA ba, String eventName) {
        setObject(new ImageView());
        getObject().setPreserveRatio(true);
    }

    public void SetImage(Image image) {
        getObject().setImage(image);
    }

    public static class ImageWrapper extends AbsObjectWrapper<Image> {
    }
}
