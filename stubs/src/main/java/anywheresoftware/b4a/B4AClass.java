// Stand-in for the B4J runtime's anywheresoftware.b4a.B4AClass: the base of compiled B4J classes,
// holding the class instance's BA.
package anywheresoftware.b4a;

public interface B4AClass {
    public abstract static class ImplB4AClass implements B4AClass {
        protected BA ba;
    }
}
