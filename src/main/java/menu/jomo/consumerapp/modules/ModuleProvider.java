/*
 * Builds a new four-entry list of h_2 modules on each getModules call.
 */
package menu.jomo.consumerapp.modules;

import expo.modules.filesystem.g_2;

import f.a.a.b_2;

import f.a.c.d_2;

import j.b.a.b.h_2;

import java.util.Arrays;
import java.util.List;

public class ModuleProvider {
    public List<h_2> getModules() {
        // The result is fixed-size, so adding or removing entries throws
        // UnsupportedOperationException.
        return Arrays.asList(
                new b_2(),
                new g_2(),
                new f.a.b.b_2(),
                new d_2()
        );
    }
}
