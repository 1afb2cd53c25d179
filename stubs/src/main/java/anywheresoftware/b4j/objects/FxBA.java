// Stand-in for the B4J runtime's anywheresoftware.b4j.objects.FxBA: the BA of a JavaFX B4J
// program's modules and classes.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;

public class FxBA extends BA {
    public FxBA(String packageName, String className, Object instance) {
        super(packageName, className, instance);
    }
}
