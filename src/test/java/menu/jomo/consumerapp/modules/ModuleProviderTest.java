/*
 * Pins ModuleProvider's output: four modules of fixed classes in a fixed order, and a list that
 * rejects add with UnsupportedOperationException. Comparing two calls index by index with
 * assertNotSame shows that no instance is reused between calls.
 */
package menu.jomo.consumerapp.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;

import j.b.a.b.h_2;
import java.util.List;
import org.junit.Test;

public class ModuleProviderTest {

    @Test
    public void givesFourFreshModulesInAFixedSizeList() {
        ModuleProvider provider = new ModuleProvider();
        List<h_2> modules = provider.getModules();
        List<h_2> again = provider.getModules();

        assertEquals(4, modules.size());
        assertEquals(f.a.a.b_2.class, modules.get(0).getClass());
        assertEquals(expo.modules.filesystem.g_2.class, modules.get(1).getClass());
        assertEquals(f.a.b.b_2.class, modules.get(2).getClass());
        assertEquals(f.a.c.d_2.class, modules.get(3).getClass());
        for (int i = 0; i < 4; i++) {
            assertNotSame(modules.get(i), again.get(i));
        }
        assertThrows(UnsupportedOperationException.class, () -> modules.add(modules.get(0)));
    }
}
