/*
 * Checks the text and byte forms of IlightSequenceAddress for three-part and four-part addresses.
 * toString joins the parts with colons, parseAddress reverses that, and getBytes gives one byte
 * per part.
 */
package lumina.bundles.drivers.ilight;

import junit.framework.TestCase;

public class TestIlightSequenceAddress extends TestCase {
  
  public void testToString() {
    IlightSequenceAddress addressShort = new IlightSequenceAddress(1, 2, 3);
    assertEquals("1:2:3", addressShort.toString());
    IlightSequenceAddress addressLong = new IlightSequenceAddress(1, 2, 3, 4);
    assertEquals("1:2:3:4", addressLong.toString());
  }
  
  public void testParse() {
    IlightSequenceAddress addressShort = IlightSequenceAddress.parseAddress("1:2:3");
    assertTrue(addressShort.equals(new IlightSequenceAddress(1, 2, 3)));
    IlightSequenceAddress addressLong = IlightSequenceAddress.parseAddress("1:2:3:4");
    assertTrue(addressLong.equals(new IlightSequenceAddress(1, 2, 3, 4)));
    // Two parts do not form an address, so parsing returns the shared UNDEFINED_SEQUENCE_ADDRESS
    // instead of null or an exception.
    IlightSequenceAddress addressUndef = IlightSequenceAddress.parseAddress("1:2");
    assertTrue(addressUndef.equals(IlightSequenceAddress.UNDEFINED_SEQUENCE_ADDRESS));
  }
  
  public void testByteArray() {
    IlightSequenceAddress address1 = IlightSequenceAddress.parseAddress("1:2:3");
    byte[] array1 = address1.getBytes();
    assertEquals(1, array1[0]);
    assertEquals(2, array1[1]);
    assertEquals(3, array1[2]);
    // A three-part address still yields four bytes, with the missing fourth part written as 0.
    assertEquals(0, array1[3]);
    IlightSequenceAddress address2 = IlightSequenceAddress.parseAddress("5:6:7:8");
    byte[] array2 = address2.getBytes();
    assertEquals(5, array2[0]);
    assertEquals(6, array2[1]);
    assertEquals(7, array2[2]);
    assertEquals(8, array2[3]);
  }

}
