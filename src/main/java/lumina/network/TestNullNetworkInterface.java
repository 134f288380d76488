/*
 * Checks that a NullNetworkInterface reports itself open after open and no longer open after
 * close.
 */
package lumina.network;

import junit.framework.TestCase;

public class TestNullNetworkInterface extends TestCase {

    public final void testOpenClose() throws InterruptedException {
        NullNetworkInterface ni = new NullNetworkInterface();
        ni.open();
        assertTrue(ni.isOpen());
        ni.close();
        assertTrue(! ni.isOpen());
    }

}
