// Stand-in for the B4J library module filechooserutils compiled into the program's package; the code only
// declares fields of it, so it is empty.
package dordalio.pc;

public class filechooserutils {
}
