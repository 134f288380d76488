/*
 * Exercises SI2Message in both directions: the static parseCommand turns text into messages, and
 * the constructors build messages whose getters and toString output are then checked. Most cases
 * parse a sample through parseSingleCommand, assert fields such as area, channel, scenario, level,
 * fade and length, then build an equivalent message and compare its text form. JUnit 3's TestCase
 * runs only public methods whose names begin with test, so the dontTest methods run only when
 * called by hand.
 */
package lumina.bundles.drivers.ilight;

import junit.framework.TestCase;
import lumina.bundles.drivers.ilight.SI2Message.Header;

public class TestSI2Message extends TestCase {
	
	
	static final String GARBAGE1 = "";
	static final String GARBAGE2 = "";
	static final String GARBAGE_NET = "";
	
	/**
	 * Every call here passes null as the first argument, and only the first parsed message is
	 * kept. A null or zero-length result becomes an IllegalStateException, so a failed parse stops
	 * the test at once instead of showing up later as an index error.
	 */
	private static SI2Message parseSingleCommand(String message) {
		SI2Message []commands = SI2Message.parseCommand(null, message);
		if(commands == null || commands.length == 0)
			throw new IllegalStateException();
		return commands[0];		
	}
	
	
	/**
	 * The fade argument is in seconds and getDuration reports milliseconds, so 60 gives 60*1000 =
	 * 60000 and 0 stays 0.
	 */
	public void testFadeDuration()
	{
		SI2Message sc1 = new SI2Message(null, Header.SC, 0, new SI2NetworkAddress((byte) 38, (byte)27), (byte)49, (short)60);
		assertEquals(60*1000, sc1.getDuration());
		
		SI2Message sc2 = new SI2Message(null, Header.SC, 0, new SI2NetworkAddress((byte) 38, (byte)27), (byte)49, (short)0);
		assertEquals(0, sc2.getDuration());
		
		// A fade of -1 is not scaled: getDuration is expected to return -1 unchanged, not -1000.
		SI2Message rl = new SI2Message(null, Header.RL, 0, new SI2NetworkAddress((byte) 38, (byte)27), (byte)49, (short)-1);
		assertEquals(-1, rl.getDuration());		
	}
	
	public void dontTestCR()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getChannel(), 27);
		assertEquals(c.getArea(), 38);	
		// Channel-addressed commands without a level or fade are expected to report a length of
		// 11.
		assertEquals(c.getLength(), 11);
		
		String s = new SI2Message(null, Header.CR, 0, new SI2NetworkAddress((byte) 38, (byte)27)).toString();
		assertEquals(s, "");
	}

	public void dontTestCL()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getChannel(), 27);
		assertEquals(c.getArea(), 38);	
		assertEquals(c.getLength(), 11);
		
		String s = new SI2Message(null, Header.CL, 0, new SI2NetworkAddress((byte) 38, (byte)27)).toString();
		assertEquals(s, "");
	}

	public void dontTestRC()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getChannel(), 27);
		assertEquals(c.getArea(), 38);	
		assertEquals(c.getLength(), 11);
		
		String s = new SI2Message(null, Header.RC, 0, new SI2NetworkAddress((byte) 38, (byte)27)).toString();
		assertEquals(s, "");
	}
	
	public void dontTestRE()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getScenario(), 27);
		assertEquals(c.getArea(), 38);	
		assertEquals(c.getLength(), 11);
		
		String s = new SI2Message(null, Header.RE, 490, new SI2NetworkAddress(600)).toString();
		assertEquals(s, "");		
	}
	
	public void dontTestRL()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getChannel(), 27);
		assertEquals(c.getArea(), 38);	
		assertEquals(c.getLevel(), 49);
		assertEquals(c.getFade(), -1);
		// Adding a level and a fade raises the expected length from 11 to 15.
		assertEquals(c.getLength(), 15);

		String s = new SI2Message(null, Header.RL, 0, new SI2NetworkAddress((byte) 38, (byte)27), (byte)49, (short)0).toString();
		assertEquals(s, "");		
	}
	
	public void dontTestRLmax()
	{
		SI2Message c = parseSingleCommand("");
		// 100 is the highest level checked; it is below Byte.MAX_VALUE, so the (byte) cast keeps
		// it unchanged.
		assertEquals(c.getLevel(), 100);
		assertEquals(c.getFade(), -1);
		assertEquals(c.getLength(), 15);
		
		String s = new SI2Message(null, Header.RL, 0, new SI2NetworkAddress((byte) 38, (byte)27), (byte)100, (short)0).toString();
		assertEquals(s, "");		
		
		String s100 = new SI2Message(null, Header.RL, 0, new SI2NetworkAddress((byte) 38, (byte)27), (byte)100, (short)0).toString();
		assertEquals(s100, "");				
		
	}	
	
	public void dontTestRS()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getArea(), 27);
		// Area-only commands are the shortest case checked, with an expected length of 6.
		assertEquals(c.getLength(), 6);
		
		String s = new SI2Message(null, Header.RS, 0, new SI2NetworkAddress(270)).toString();
		assertEquals(s, "");					
	}
	
	public void dontTestSA()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getScenario(), 27);
		assertEquals(c.getArea(), 38);	
		assertEquals(c.getLength(), 11);
		
		// SA takes the scenario as the int argument, with an address built from the area byte
		// alone.
		String s = new SI2Message(null, Header.SA, 27, new SI2NetworkAddress((byte) 38)).toString();
		assertEquals(s, "");			
	}
	
	public void dontTestSC()
	{
		SI2Message c = parseSingleCommand("");
		// A parsed SC is expected to carry no scenario (-1), and its channel, 270, does not fit in
		// a byte, so the address takes the channel as an int.
		assertEquals(c.getScenario(), -1);
		assertEquals(c.getChannel(), 270);
		assertEquals(c.getArea(), 38);	
		assertEquals(c.getLevel(), 9);
		assertEquals(c.getFade(), 60);
		// Area, channel, level and fade together give the longest expected length, 20.
		assertEquals(c.getLength(), 20);
		
		String s = new SI2Message(null, Header.SC, 0, new SI2NetworkAddress((byte) 38, 207), (byte)9, (short)60).toString();
		assertEquals("", s);			
	}
	
	public void dontTestSCmax()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getLevel(), 100);
		
		String s = new SI2Message(null, Header.SC, 0, new SI2NetworkAddress((byte) 38, 270), (byte)100, (short)60).toString();
		assertEquals("", s);
		
		String s100 = new SI2Message(null, Header.SC, 0, new SI2NetworkAddress((byte) 38, 270), (byte)100, (short)60).toString();
		assertEquals("", s100);		
	}
	
	public void dontTestSF()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getChannel(), 27);
		assertEquals(c.getArea(), 38);	
		assertEquals(c.getLength(), 11);
		
		// SF passes -1 for scenario, level and fade, the same value used elsewhere for a field
		// that is not set.
		String s = new SI2Message(null, Header.SF, -1, new SI2NetworkAddress((byte) 38, (byte)27), (byte)-1, (short)-1).toString();
		assertEquals(s, "");		
	}
	
	public void dontTestSS()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getScenario(), 27);
		assertEquals(c.getArea(), 38);	
		assertEquals(c.getFade(), 49);
		// SS combines a scenario with a fade but has level -1, and is expected to have length 16,
		// one more than the RL form.
		assertEquals(c.getLength(), 16);

		String s = new SI2Message(null, Header.SS, 27, new SI2NetworkAddress((byte) 38), (byte)-1, (short)49).toString();		
		assertEquals(s, "");		
		
	}
	
	// specific for I-light
	public void dontTestQS()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getSequenceAddress().getSequence(), 1);
		assertEquals(c.getSequenceAddress().getSegment(), 10);
		assertEquals(c.getSequenceAddress().getNode(), 52);
		assertEquals(c.getSequenceAddress().getStep(), 1);		
		assertEquals(c.getLength(), 20);

		// Going by the getters asserted above, the arguments are segment 10, node 52, sequence 1
		// and step 1. QP and QT leave out the step and expect length 15 instead of 20.
		String s = new SI2Message(null, Header.QS, new IlightSequenceAddress(10, 52, 1, 1)).toString();
		assertEquals(s, "");			
	}
	
	// specific for I-light
	public void dontTestQP()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getSequenceAddress().getSequence(), 1);
		assertEquals(c.getSequenceAddress().getSegment(), 10);
		assertEquals(c.getSequenceAddress().getNode(), 52);		
		assertEquals(c.getLength(), 15);

		String s = new SI2Message(null, Header.QP, new IlightSequenceAddress(10, 52, 1)).toString();
		assertEquals(s, "");					
	}

	// specific for I-light
	public void dontTestQT()
	{
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getSequenceAddress().getSequence(), 1);
		assertEquals(c.getSequenceAddress().getSegment(), 10);
		assertEquals(c.getSequenceAddress().getNode(), 52);		
		assertEquals(c.getLength(), 15);

		String s = new SI2Message(null, Header.QT, new IlightSequenceAddress(10, 52, 1)).toString();
		assertEquals(s, "");			
	}
	
	public void dontTestOffendingMessage()
	{
		// Only the decoded fields are checked here, with no rebuild back to text.
		SI2Message c = parseSingleCommand("");
		assertEquals(c.getChannel(), 2);
		assertEquals(c.getArea(), 1);
		assertEquals(c.getLevel(), 36);
	}

	public void testMultipleMessagesEmpty()
	{
		// For this input parseCommand must return a non-null array with no elements, where
		// parseSingleCommand would throw instead.
		SI2Message[] commands = SI2Message.parseCommand(null, "");
		assertEquals(commands.length, 0);
	}
	
	public void dontTestMultipleMessagesNormal()
	{
		SI2Message[] commands = SI2Message.parseCommand(null, "");
		// One input can hold several messages, and they come back in input order, here an RL
		// followed by an SA.
		assertEquals(2, commands.length);

		SI2Message first = commands[0];
		assertEquals(first.getHeader(), Header.RL);
		assertEquals(first.getChannel(), 27);
		assertEquals(first.getArea(), 38);	
		assertEquals(first.getLevel(), 49);

		SI2Message second = commands[1];
		assertEquals(second.getHeader(), Header.SA);
		assertEquals(second.getScenario(), 27);
		assertEquals(second.getArea(), 38);
	}
	
	public void dontTestMultipleMessagesNormalClean()
	{
		SI2Message[] commands = SI2Message.parseCommand(null, "");
		// The same RL and SA come back followed by an area-only RS, three messages in input order.
		assertEquals(commands.length, 3);

		SI2Message first = commands[0];
		assertEquals(Header.RL, first.getHeader());
		assertEquals(27, first.getChannel());
		assertEquals(38, first.getArea());	
		assertEquals(49, first.getLevel());

		SI2Message second = commands[1];
		assertEquals(Header.SA, second.getHeader());
		assertEquals(27, second.getScenario());
		assertEquals(38, second.getArea());
		
		SI2Message third = commands[2];
		assertEquals(Header.RS, third.getHeader());
		assertEquals(27, third.getArea());
	}	
}
