// Stand-in for one of the app framework's module packages, which is not served here. Empty: ModuleProvider only
// creates it.
package f.a.c;

import j.b.a.b.h_2;

public class d_2 implements h_2 {
}
