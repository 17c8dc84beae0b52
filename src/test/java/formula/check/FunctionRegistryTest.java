/*
 * Checks that FunctionRegistry resolves methods by numeric module and method id. A successful
 * resolveMethod sets the current method and leaves the last error empty. A failed one clears the
 * current method and records a message naming the id. describeArgumentError states the required
 * and optional argument counts under the module's name, which for module 2 reads "<unknow>".
 */
package formula.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FunctionRegistryTest {

    private final FunctionRegistry registry = new FunctionRegistry();

    @Test
    public void resolvesModuleAndMethodIds() {
        // Module 2, method 16 is "format": static, with 1 required and 16 optional arguments.
        assertTrue(registry.resolveMethod(2, 16));
        ExternalCallInfo format = registry.getCurrentMethod();
        assertEquals("format", format.methodName);
        assertEquals(2, format.moduleId);
        assertEquals(1, format.requiredArgs);
        assertEquals(16, format.optionalArgs);
        assertTrue(format.isStatic);
        assertEquals("", registry.getLastError());
        assertTrue(registry.resolveMethod(3, 26));
        assertFalse(registry.getCurrentMethod().isStatic);
    }

    @Test
    public void unknownModuleOrMethodFails() {
        assertFalse(registry.resolveMethod(13, 1));
        assertNull(registry.getCurrentMethod());
        assertEquals("unregistered module 13", registry.getLastError());
        assertFalse(registry.resolveMethod(4, 34));
        assertEquals("unregistered method 34 for module 4", registry.getLastError());
    }

    @Test
    public void argumentErrorNamesCountsAndNamedModules() {
        registry.resolveMethod(12, 1);
        // With 0 arguments the message uses the singular "argument". With 2 it uses the plural and
        // adds the optional count.
        assertEquals("QCSInt.toString must have 0 argument", registry.describeArgumentError(registry.getCurrentMethod()));
        registry.resolveMethod(2, 11);
        assertEquals("<unknow>.replace must have 2 arguments and 1 optional",
                registry.describeArgumentError(registry.getCurrentMethod()));
    }
}
