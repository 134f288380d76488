/*
 * Round-trips the SI2 and PCNode message builders through their text form. Each frame list is
 * rendered into one noisy string, parsed back, and compared frame by frame on header and text,
 * after which selected fields are read back. Address texts and the fade table are checked the same
 * way, from value to text and back.
 */
package lumina.bundles.drivers.ilight;

import junit.framework.TestCase;

import lumina.bundles.drivers.ilight.SI2Message.Header;

/**
 * Without a literal frame: frames built by the message classes, rendered and parsed
 * back, several to a string with garbage between them; address texts; fade descriptions.
 */
public class TestIlightFrames extends TestCase {

	/** The frames on the wire after a cut-short one, with noise between them. */
	private static String wire(Object[] frames) {
		// The prefix is the first four characters of frames[0] followed by "~\n", and each full
		// frame is followed by "\r~ ". Parsing must give exactly frames.length frames, with none
		// made from the fragment.
		StringBuilder s = new StringBuilder(frames[0].toString().substring(0, 4)).append("~\n");
		for (Object frame : frames) {
			s.append(frame).append("\r~ ");
		}
		return s.toString();
	}

	public void testSI2Frames() {
		SI2NetworkAddress a = new SI2NetworkAddress(38, 207);
		IlightSequenceAddress seq = new IlightSequenceAddress(10, 52, 1, 1);
		// The RL and RE frames use the raw constructor, whose arguments, as read back below, are
		// scenario, address, level and fade: RL gives level 49 on channel 207 of area 38, and RE
		// gives scenario 490.
		SI2Message[] built = { SI2Message.setChannelLevelInArea(a, 100, 60, null),
				SI2Message.setChannelLevelInArea(a, 9, 999, null), SI2Message.getChannelLevelInArea(a, null),
				new SI2Message(null, Header.RL, -1, a, 49, -1), new SI2Message(null, Header.RE, 490, new SI2NetworkAddress(600), -1, -1),
				SI2Message.getActiveSceneInArea(270, null), SI2Message.saveSceneChannelStateInArea(27, 38, null),
				SI2Message.setSceneInArea(27, 38, 49, null), SI2Message.increaseChannelLevelInArea(a, null),
				SI2Message.decreaseChannelLevelInArea(a, null), SI2Message.stopChannelIntensityInArea(a, null),
				SI2Message.startSequence(null, seq), SI2Message.pauseSequence(null, seq), SI2Message.stopSequence(null, seq) };
		SI2Message[] parsed = SI2Message.parseCommand(null, wire(built));
		assertEquals(built.length, parsed.length);
		for (int i = 0; i < built.length; i++) {
			assertEquals(built[i].getHeader(), parsed[i].getHeader());
			// Comparing the rendered text covers every field at once, including those the header
			// check and the field checks below skip.
			assertEquals(built[i].toString(), parsed[i].toString());
		}
		assertEquals(100, parsed[0].getLevel());
		assertEquals(207, parsed[3].getChannel());
		assertEquals(38, parsed[3].getArea());
		assertEquals(49, parsed[3].getLevel());
		assertEquals(490, parsed[4].getScenario());
		assertEquals(49, parsed[7].getFade());
		// Only the step of the sequence address is compared after parsing.
		assertEquals(seq.getStep(), parsed[11].getSequenceAddress().getStep());
	}

	/** As SI2 with two-digit fields; full level travels as its own code. */
	public void testPCNodeFrames() {
		PCNodeNetworkAddress a = new PCNodeNetworkAddress(38, 27);
		PCNodeMessage[] built = { PCNodeMessage.setChannelLevelInArea(a, 100, 60, null),
				PCNodeMessage.setChannelLevelInArea(a, 9, 99, null), PCNodeMessage.getChannelLevelInArea(a, null),
				new PCNodeMessage(null, PCNodeMessage.Header.RL, -1, a, 100, -1),
				new PCNodeMessage(null, PCNodeMessage.Header.RL, -1, a, 49, -1),
				new PCNodeMessage(null, PCNodeMessage.Header.RE, 49, new PCNodeNetworkAddress(60), -1, -1),
				PCNodeMessage.getActiveSceneInArea(27, null), PCNodeMessage.saveSceneChannelStateInArea(27, 38, null),
				PCNodeMessage.setSceneInArea(27, 38, 3, null), PCNodeMessage.increaseChannelLevelInArea(a, null),
				PCNodeMessage.decreaseChannelLevelInArea(a, null),
				new PCNodeMessage(null, PCNodeMessage.Header.SF, -1, new PCNodeNetworkAddress(38), 27, -1),
				new PCNodeMessage(null, PCNodeMessage.Header.SF, -1, new PCNodeNetworkAddress(38), 100, -1) };
		PCNodeMessage[] parsed = PCNodeMessage.parseCommand(null, wire(built));
		assertEquals(built.length, parsed.length);
		for (int i = 0; i < built.length; i++) {
			assertEquals(built[i].getHeader(), parsed[i].getHeader());
			assertEquals(built[i].toString(), parsed[i].toString());
		}
		// A level of 100 reads back as 100 from a set frame, from the raw RL frame and from SF,
		// while SF's 27 stays 27, so the full-level code must map back to 100.
		assertEquals(100, parsed[0].getLevel());
		assertEquals(100, parsed[3].getLevel());
		assertEquals(27, parsed[4].getChannel());
		assertEquals(38, parsed[4].getArea());
		assertEquals(49, parsed[4].getLevel());
		assertEquals(49, parsed[5].getScenario());
		assertEquals(3, parsed[8].getFade());
		assertEquals(27, parsed[11].getLevel());
		assertEquals(100, parsed[12].getLevel());
	}

	/** Address texts parse back to the address; a channel out of range parses to the undefined one. */
	public void testAddressTexts() {
		// Each address, including the one built from an area alone, prints to text that parses
		// back to an equal address.
		for (SI2NetworkAddress a : new SI2NetworkAddress[] { new SI2NetworkAddress(1, 2), new SI2NetworkAddress(129, 257),
				new SI2NetworkAddress(999, 999), new SI2NetworkAddress(1) }) {
			assertEquals(a, SI2NetworkAddress.parseAddress(a.toString()));
		}
		// A channel of -1 or 1000 prints to text that parses to the shared undefined address,
		// checked by identity; for PCNode, -1 and 100 behave the same.
		assertSame(SI2NetworkAddress.UNDEFINED_ADDRESS, SI2NetworkAddress.parseAddress(new SI2NetworkAddress(1, -1).toString()));
		assertSame(SI2NetworkAddress.UNDEFINED_ADDRESS, SI2NetworkAddress.parseAddress(new SI2NetworkAddress(1, 1000).toString()));
		for (PCNodeNetworkAddress a : new PCNodeNetworkAddress[] { new PCNodeNetworkAddress(1, 2),
				new PCNodeNetworkAddress(99, 10), new PCNodeNetworkAddress(5) }) {
			assertEquals(a, PCNodeNetworkAddress.parseAddress(a.toString()));
		}
		assertSame(PCNodeNetworkAddress.UNDEFINED_ADDRESS, PCNodeNetworkAddress.parseAddress(new PCNodeNetworkAddress(1, -1).toString()));
		assertSame(PCNodeNetworkAddress.UNDEFINED_ADDRESS, PCNodeNetworkAddress.parseAddress(new PCNodeNetworkAddress(1, 100).toString()));
	}

	/** Every fade description names its own index. */
	public void testFadeDescriptions() {
		IlightFade fades = new IlightFade();
		String[] descriptions = fades.getDescriptions();
		// The table has exactly 100 entries, and getIndex returns each description's own position,
		// so no two descriptions can be alike.
		assertEquals(100, descriptions.length);
		for (int i = 0; i < descriptions.length; i++) {
			assertEquals(i, fades.getIndex(descriptions[i]));
		}
	}
}
