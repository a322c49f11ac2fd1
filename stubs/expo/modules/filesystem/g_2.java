// Stand-in for one of the app framework's module packages, which is not served here. Empty: ModuleProvider only
// creates it.
package expo.modules.filesystem;

import j.b.a.b.h_2;

public class g_2 implements h_2 {
}
