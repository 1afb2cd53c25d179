// Stand-in for the B4J runtime's anywheresoftware.b4j.objects.JFX (the jFX library object); the
// code only creates it.
package anywheresoftware.b4j.objects;

public class JFX {
}
