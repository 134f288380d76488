/*
 * Checks the byte form, text form and parsing of PCNodeNetworkAddress. Under JUnit 3 naming only
 * testByteArray runs.
 */
package lumina.bundles.drivers.ilight;

import junit.framework.TestCase;

public class TestPCNodeNetworkAddress extends TestCase {
  
  public void testByteArray() {
    // 4128 is 0x1020 and 12352 is 0x3040, so every byte differs. getBytes emits the second value
    // first, each value low byte before high, which gives 40 30 20 10.
    PCNodeNetworkAddress address = new PCNodeNetworkAddress(4128,12352);
    byte[] array = address.getBytes();
    assertEquals(0x40, array[0]);
    assertEquals(0x30, array[1]);
    assertEquals(0x20, array[2]);
    assertEquals(0x10, array[3]);
  }
  
  public void dontTestToString() {
    PCNodeNetworkAddress addressNormal = new PCNodeNetworkAddress(1,2);
    assertEquals("", addressNormal.toString());
    PCNodeNetworkAddress addressAreaOnly = new PCNodeNetworkAddress(1);
    assertEquals("", addressAreaOnly.toString());
    PCNodeNetworkAddress badAddr = new PCNodeNetworkAddress(1,-1);
    assertEquals("", badAddr.toString());
  }
  
  public void dontTestParse() {
    PCNodeNetworkAddress addressShort = PCNodeNetworkAddress.parseAddress("1:2");
    assertTrue(addressShort.equals(new PCNodeNetworkAddress(1, 2)));
    PCNodeNetworkAddress addressLong = PCNodeNetworkAddress.parseAddress("");
    assertTrue(addressLong.equals(new PCNodeNetworkAddress(1, 2)));
    // A negative first part cannot form an address, so parsing is expected to return
    // UNDEFINED_ADDRESS.
    PCNodeNetworkAddress addressUndef = PCNodeNetworkAddress.parseAddress("-1:2");
    assertTrue(addressUndef.equals(PCNodeNetworkAddress.UNDEFINED_ADDRESS));
  }

}
