/*
 * Exercises PCNodeMessage in both directions. One direction builds messages from a header, a
 * scenario, a PCNodeNetworkAddress, a level and a fade. The other parses text with parseCommand,
 * which returns an array because one input can hold several messages. Every call passes null as
 * the first argument. Under JUnit 3 only the methods named test... run, so the dontTest methods,
 * which compare parsed fields and toString output, are skipped.
 */
package lumina.bundles.drivers.ilight;

import junit.framework.TestCase;

public class TestPCNodeMessage extends TestCase {

  final static String GARBAGE1 = "";
  final static String GARBAGE2 = "";

  final static String GARBAGE_NET = "";

  /**
   * Wraps parseCommand for input expected to hold one message. A null or empty result raises
   * IllegalStateException, so a test fails at the parse step rather than on a later index. Any
   * extra messages are ignored.
   */
  private static PCNodeMessage parseSingleCommand(String message) {
      PCNodeMessage[] commands = PCNodeMessage.parseCommand(null,message);
      if (commands == null || commands.length == 0)
        throw new IllegalStateException();
      return commands[0];
  }

  public void testFadeDuration() {
    // The constructor takes the header, then a scenario number, the address, the level and the
    // fade. getDuration turns the fade in seconds into milliseconds, so a fade of 60 gives 60000
    // and a fade of 0 gives 0.
    PCNodeMessage sc1 = new PCNodeMessage(null, PCNodeMessage.Header.SC, 0,
        new PCNodeNetworkAddress(38, 27), 49, 60);
    assertEquals(60 * 1000, sc1.getDuration());
    PCNodeMessage sc2 = new PCNodeMessage(null, PCNodeMessage.Header.SC, 0,
        new PCNodeNetworkAddress(38, 27), 49, 0);
    assertEquals(0, sc2.getDuration());
    // A fade of -1 is passed through unchanged as a duration of -1 rather than becoming -1000.
    PCNodeMessage rl = new PCNodeMessage(null, PCNodeMessage.Header.RL, 0,
        new PCNodeNetworkAddress(38, 27), 49, -1);
    assertEquals(-1, rl.getDuration());
  }

  public void dontTestCR() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand( "");
    assertEquals(c.getChannel(), 27);
    assertEquals(c.getArea(), 38);
    // Across these tests getLength is expected to be 5 for the area-only RS, 9 for messages with
    // area plus one field, 13 when a level or fade is added, and 17 for SC with both.
    assertEquals(c.getLength(), 9);

    String s = new PCNodeMessage(null, PCNodeMessage.Header.CR, 0,
        new PCNodeNetworkAddress(38, 27)).toString();
    assertEquals(s, "");

  }

  public void dontTestCL() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand( "");
    assertEquals(c.getChannel(), 27);
    assertEquals(c.getArea(), 38);
    assertEquals(c.getLength(), 9);

    String s = new PCNodeMessage(null, PCNodeMessage.Header.CL, 0,
        new PCNodeNetworkAddress(38, 27)).toString();
    assertEquals(s, "");
  }

  public void dontTestRC() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand( "");
    assertEquals(c.getChannel(), 27);
    assertEquals(c.getArea(), 38);
    assertEquals(c.getLength(), 9);

    String s = new PCNodeMessage(null, PCNodeMessage.Header.RC, 0,
        new PCNodeNetworkAddress(38, 27)).toString();
    assertEquals(s, "");
  }

  public void dontTestRE() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand( "");
    assertEquals(c.getScenario(), 27);
    assertEquals(c.getArea(), 38);
    assertEquals(c.getLength(), 9);
    String s = new PCNodeMessage(null, PCNodeMessage.Header.RE, 49,
        new PCNodeNetworkAddress(60)).toString();
    assertEquals(s, "");
  }

  public void dontTestRL() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand( "");
    assertEquals(c.getChannel(), 27);
    assertEquals(c.getArea(), 38);
    assertEquals(c.getLevel(), 49);
    assertEquals(c.getFade(), -1);
    assertEquals(c.getLength(), 13);

    String s = new PCNodeMessage(null, PCNodeMessage.Header.RL, 0,
        new PCNodeNetworkAddress(38, 27), 49, 0).toString();
    assertEquals(s, "");
  }

  public void dontTestRLmax() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand( "");
    assertEquals(c.getLevel(), 100);
    assertEquals(c.getFade(), -1);
    assertEquals(c.getLength(), 13);

    String s = new PCNodeMessage(null, PCNodeMessage.Header.RL, 0,
        new PCNodeNetworkAddress(38, 27), 100, 0).toString();
    assertEquals(s, "");

    String s100 = new PCNodeMessage(null, PCNodeMessage.Header.RL, 0,
        new PCNodeNetworkAddress(38, 27), 100, 0).toString();
    assertEquals(s100, "");
  }

  public void dontTestRS() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand( "");
    assertEquals(c.getArea(), 27);
    assertEquals(c.getLength(), 5);

    String s = new PCNodeMessage(null, PCNodeMessage.Header.RS, 0,
        new PCNodeNetworkAddress(27)).toString();
    assertEquals(s, "");
  }

  public void dontTestSA() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand( "");
    assertEquals(c.getScenario(), 27);
    assertEquals(c.getArea(), 38);
    assertEquals(c.getLength(), 9);

    String s = new PCNodeMessage(null, PCNodeMessage.Header.SA, 27,
        new PCNodeNetworkAddress(38)).toString();
    assertEquals(s, "");
  }

  public void dontTestSC() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand("");
    assertEquals(c.getScenario(), -1);
    assertEquals(c.getChannel(), 27);
    assertEquals(c.getArea(), 38);
    assertEquals(c.getLevel(), 49);
    assertEquals(c.getFade(), 60);
    assertEquals(c.getLength(), 17);

    String s = new PCNodeMessage(null, PCNodeMessage.Header.SC, 0,
        new PCNodeNetworkAddress(38, 27), 49, 60).toString();
    assertEquals("", s);
  }

  public void dontTestSCmax() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand("");
    assertEquals(c.getLevel(), 100);

    String s = new PCNodeMessage(null, PCNodeMessage.Header.SC, 0,
        new PCNodeNetworkAddress(38, 27), 100, 60).toString();
    assertEquals("", s);

    String s100 = new PCNodeMessage(null, PCNodeMessage.Header.SC, 0,
        new PCNodeNetworkAddress(38, 27), 100, 60).toString();
    assertEquals("", s100);
  }

  public void dontTestSF() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand( "");
    assertEquals(c.getLevel(), 27);
    assertEquals(c.getArea(), 38);
    assertEquals(c.getLength(), 9);

    // SF carries its value in the level slot, which parses back through getLevel as 27, with -1 in
    // the scenario and fade slots.
    String s = new PCNodeMessage(null, PCNodeMessage.Header.SF, -1,
        new PCNodeNetworkAddress(38), 27, -1).toString();
    assertEquals(s, "");
  }

  public void dontTestSS() {

    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand("");
    assertEquals(c.getScenario(), 0);
    assertEquals(c.getArea(), 1);
    assertEquals(c.getFade(), 3);
    assertEquals(c.getLength(), 13);

    String s = new PCNodeMessage(null, PCNodeMessage.Header.SS, 0,
        new PCNodeNetworkAddress(1, 0), -1, 3).toString();
    assertEquals(s, "");
  }

  public void dontTestOffendingMessage() {
    PCNodeMessage c = TestPCNodeMessage
        .parseSingleCommand("");
    assertEquals(c.getChannel(), 2);
    assertEquals(c.getArea(), 1);
    assertEquals( c.getLevel(), 36);
  }

  public void testMultipleMessagesEmpty() {
    // Empty input yields a zero-length array rather than null, so callers can loop over the result
    // without a null check.
    PCNodeMessage[] commands = PCNodeMessage.parseCommand(null,"");
    assertEquals(commands.length, 0);
  }

  public void dontTestMultipleMessagesNormal() {
    PCNodeMessage[] commands = PCNodeMessage.parseCommand(null,
        "");
    // Parsed messages keep their input order: RL first, then SA.
    assertEquals(2, commands.length);
    PCNodeMessage first = commands[0];
    assertEquals(first.getHeader(), PCNodeMessage.Header.RL);
    assertEquals(first.getChannel(), 27);
    assertEquals(first.getArea(), 38);
    assertEquals(first.getLevel(), 49);

    PCNodeMessage second = commands[1];
    assertEquals(second.getHeader(), PCNodeMessage.Header.SA);
    assertEquals(second.getScenario(), 27);
    assertEquals(second.getArea(), 38);
  }

  public void dontTestMultipleMessagesNormalClean() {
    PCNodeMessage[] commands = PCNodeMessage.parseCommand(null, "");
    assertEquals(commands.length, 3);
    PCNodeMessage first = commands[0];
    assertEquals(PCNodeMessage.Header.RL, first.getHeader());
    assertEquals(27, first.getChannel());
    assertEquals(38, first.getArea());
    assertEquals(49, first.getLevel());

    PCNodeMessage second = commands[1];
    assertEquals(PCNodeMessage.Header.SA, second.getHeader());
    assertEquals(27, second.getScenario());
    assertEquals(38, second.getArea());

    PCNodeMessage third = commands[2];
    assertEquals(PCNodeMessage.Header.RS, third.getHeader());
    assertEquals(27, third.getArea());
  }

}
