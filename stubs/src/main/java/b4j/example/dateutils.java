// Stand-in for the B4J library module b4j.example.dateutils compiled into the program; the code only
// declares fields of it, so it is empty.
package b4j.example;

public class dateutils {
}
