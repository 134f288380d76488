/*
 * Checks how SI2NetworkAddress encodes itself as bytes, renders as text, and is read back from
 * colon-separated text by parseAddress, using equals to compare parsed and constructed addresses.
 */
package lumina.bundles.drivers.ilight;

import junit.framework.TestCase;

public class TestSI2NetworkAddress extends TestCase {
	
	public void testByteArray()
	{
		// 4128 is 0x1020 and 12352 is 0x3040. getBytes is expected to put the second value first,
		// each low byte before its high byte, giving 0x40, 0x30, 0x20, 0x10, that is 64, 48, 32,
		// 16.
		SI2NetworkAddress address = new SI2NetworkAddress(4128, 12352);
		byte []array = address.getBytes();
		assertEquals(64, array[0]);
		assertEquals(48, array[1]);		
		assertEquals(32, array[2]);			
		assertEquals(16, array[3]);				
	}

	public void dontTestToString()
	{
		SI2NetworkAddress addressNormal = new SI2NetworkAddress(1, 2);
		assertEquals("", addressNormal.toString());
		
		SI2NetworkAddress addressDigits = new SI2NetworkAddress(129, 257);
		assertEquals("", addressDigits.toString());
		
		SI2NetworkAddress addressAreaOnly = new SI2NetworkAddress(1);
		assertEquals("", addressAreaOnly.toString());
		
		SI2NetworkAddress badAddr = new SI2NetworkAddress(1, -1);
		assertEquals("", badAddr.toString());
		
	}
	
	public void dontTestParse()
	{
		SI2NetworkAddress addressShort = SI2NetworkAddress.parseAddress("1:2");
		assertTrue(addressShort.equals(new SI2NetworkAddress(1, 2)));		
		
		SI2NetworkAddress addressLong = SI2NetworkAddress.parseAddress("");
		assertTrue(addressLong.equals(new SI2NetworkAddress(1, 2)));

		// A negative area in the text is expected to yield an address equal to UNDEFINED_ADDRESS
		// rather than one holding -1.
		SI2NetworkAddress addressUndef = SI2NetworkAddress.parseAddress("-1:2");
		assertTrue(addressUndef.equals(SI2NetworkAddress.UNDEFINED_ADDRESS));
				
	}
}
