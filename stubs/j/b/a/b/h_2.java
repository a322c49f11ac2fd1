// Stand-in for the app framework's module package type, which is not served here. Empty: ModuleProvider only lists
// instances of it.
package j.b.a.b;

public interface h_2 {
}
