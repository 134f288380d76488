/*
 * Builds and parses the text commands of a lighting protocol. Each message is "@", a two-letter
 * header, then fixed-width zero-padded numeric fields separated by tags such as ":A", ":L", ":F",
 * ":S" and ":N", and it ends with a carriage return. Outgoing messages are built through the
 * static factories, checked by the constructors, and turned into text by asString on each call to
 * asByteArray or toString. Incoming text goes through parseCommand, which finds each "@" and hands
 * it to parseNextCommand. That dispatcher picks a per-header parser that reads fields at fixed
 * offsets, and the scan then skips ahead by the header's entry in COMMAND_LENGTHS. A message holds
 * either an area/channel network address or a sequence address, depending on which constructor
 * built it.
 */
package lumina.bundles.drivers.ilight;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lumina.kernel.Logger;
import lumina.network.AbstractNetworkAddress;
import lumina.network.AbstractProtocolMessage;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

public final class SI2Message extends AbstractProtocolMessage {

    /**
     * Every command starts with this marker. parseCommand searches for it to find where a command
     * begins, and it also counts toward each COMMAND_LENGTHS entry.
     */
    private static final String MESSAGE_INITIALIZER_MARKER = "@";

    /**
     * Pads to three digits by converting the number to text and delegating to the String overload,
     * so 7 gives "007".
     */
    private static String lpadZeroSimple(int num) {
        return lpadZeroSimple(Integer.toString(num));
    }

    /**
     * Left-pads to two digits, used only for the sequence field: 5 gives "05", while 12 and any
     * longer number are returned unchanged.
     */
    private static String lpadZeroSimpleTwoDigits(int number) {
        final String num = Integer.toString(number);
        if (num.length() == 1) {
            return new StringBuilder().append("0").append(num).toString();
        }
        return num;
    }

    /**
     * Pads one- or two-character text to three characters with leading zeros ("7" to "007", "42"
     * to "042") and returns longer text as it is. Callers pass values already limited to the range
     * 0..999 or less, so the result is exactly three digits.
     */
    private static String lpadZeroSimple(String number) {
        if (number.length() == 1) {
            return new StringBuilder().append("00").append(number).toString();
        } else if (number.length() == 2) {
            return new StringBuilder().append("0").append(number).toString();
        } else {
            return number;
        }
    }

    public static final int ALL_AREAS = 0;
    public static final int ALL_CHANNELS = 0;
    /**
     * Sentinels of -1 tell the constructors that a field is absent, so its range check is skipped.
     * In the text form they fail the safeFormat range test and print as the unknown placeholder.
     */
    public static final int UNDEFINED_SCENARIO = -1;
    public static final int UNDEFINED_LEVEL = -1;
    public static final int UNDEFINED_FADE = -1;
    public static final int FADE_IMMEDIATE = 0;

    /**
     * Upper bounds, inclusive, for the isValid* checks and for safeFormat. Every three-digit field
     * caps at 999, except intensity level, which caps at 100.
     */
    public static final int MAX_AREA_NUMBER = 999;
    public static final int MAX_CHANNEL_NUMBER = 999;
    public static final int MAX_INTENSITY_LEVEL = 100;
    public static final int MAX_SCENARIO_NUMBER = 999;
    public static final int MAX_FADE_TIME = 999;

    /**
     * Length of each command in characters from the "@" through its last field, not counting the
     * trailing carriage return. parseCommand adds this length to skip over a command it has
     * decoded. The map has entries only for the thirteen headers that asString and
     * parseNextCommand handle.
     */
    public static final Map<Header, Integer> COMMAND_LENGTHS = new HashMap<Header, Integer>();
    static {
        // CR: 1 for "@" plus 2 for the header plus 8 for "001:A002" gives 11, the length of
        // "@CR001:A002".
        SI2Message.COMMAND_LENGTHS.put(Header.CR, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.CR.length() + 8);
        SI2Message.COMMAND_LENGTHS.put(Header.CL, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.CL.length() + 8);
        SI2Message.COMMAND_LENGTHS.put(Header.RC, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.RC.length() + 8);
        SI2Message.COMMAND_LENGTHS.put(Header.RE, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.RE.length() + 8);
        // RL adds a level field: "@RL001:A002:L050" is 1 + 2 + 13 = 16 characters.
        SI2Message.COMMAND_LENGTHS.put(Header.RL, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.RL.length() + 13);
        // RS carries only an area, so "@RS007" is 1 + 2 + 3 = 6 characters.
        SI2Message.COMMAND_LENGTHS.put(Header.RS, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.RS.length() + 3);
        SI2Message.COMMAND_LENGTHS.put(Header.SA, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.SA.length() + 8);
        // SC carries channel, area, level and fade: "@SC001:A002:L050:F010" is 1 + 2 + 18 = 21
        // characters.
        SI2Message.COMMAND_LENGTHS.put(Header.SC, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.SC.length() + 18);
        SI2Message.COMMAND_LENGTHS.put(Header.SF, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.SF.length() + 8);
        SI2Message.COMMAND_LENGTHS.put(Header.SS, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.SS.length() + 13);
        // QS uses a two-digit sequence field plus segment, node and step fields:
        // "@QS02:S010:N003:A004" is 1 + 2 + 17 = 20. QP and QT drop the step, giving 15.
        SI2Message.COMMAND_LENGTHS.put(Header.QS, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.QS.length() + 17);
        SI2Message.COMMAND_LENGTHS.put(Header.QP, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.QP.length() + 12);
        SI2Message.COMMAND_LENGTHS.put(Header.QT, SI2Message.MESSAGE_INITIALIZER_MARKER.length() + Header.QT.length() + 12);
    }

    /**
     * Printed in place of a field whose value is negative or above its limit, including the -1
     * undefined sentinels. The placeholder has two characters, so a three-digit field shrinks by
     * one and the text will not parse back through Integer.parseInt.
     */
    private static final String UNKNOWN_DIGITS = "??";

    /**
     * Range-checks a value against the inclusive 0..limit and pads it to three digits. For
     * example, level 80 with limit 100 gives "080", and -1 gives "??".
     */
    private static String safeFormat(int value, int limit) {
        if (value < 0 || value > limit) {
            return UNKNOWN_DIGITS;
        }
        return lpadZeroSimple(value);
    }

    /**
     * Works like safeFormat but pads to two digits, for the sequence field: 3 gives "03", and a
     * value over the limit gives "??".
     */
    private static String safeFormatTwoDigits(int value, int limit) {
        if (value < 0 || value > limit) {
            return UNKNOWN_DIGITS;
        }
        return lpadZeroSimpleTwoDigits(value);
    }

    /**
     * Holds the area and channel of area/channel messages. The sequence-address constructor sets
     * it to null, so getNetworkAddress returns null for QS, QP and QT messages.
     */
    private final SI2NetworkAddress networkAddress;
    /**
     * Set only by the sequence-address constructor and left null by the other two constructors.
     * asString reads it only for QS, QP and QT.
     */
    private IlightSequenceAddress sequenceAddress;

    private Header header;
    private int scenarioNumber;
    private int fade;
    private int level;

    /**
     * Builds the wire text from the current field values, with the carriage return last. It is
     * rebuilt on every call, so setScene, setLevel and setFade change the next output. Channel and
     * area come from networkAddress through getChannel and getArea. Sequence fields come from
     * sequenceAddress.
     */
    private String asString() {
        // Field layout depends on the header. CR, CL, RC and SF send channel and area. RE and SA
        // send scenario and area. RL adds a level, SC adds a level and a fade, SS sends scenario,
        // area and fade, and RS sends the area alone. For example, SC with channel 12, area 3,
        // level 80 and fade 5 gives "@SC012:A003:L080:F005\r".
        switch (header) {
        case CR:
            return new StringBuilder()
                .append(MESSAGE_INITIALIZER_MARKER).append(Header.CR)
                .append(safeFormat(getChannel(), MAX_CHANNEL_NUMBER))
                .append(":A").append(safeFormat(getArea(), MAX_AREA_NUMBER))
                .append("\r").toString();
        case CL:
            return new StringBuilder()
                .append(MESSAGE_INITIALIZER_MARKER).append(Header.CL)
                .append(safeFormat(getChannel(), MAX_CHANNEL_NUMBER))
                .append(":A").append(safeFormat(getArea(), MAX_AREA_NUMBER))
                .append("\r").toString();
        case RC:
            return new StringBuilder()
                .append(MESSAGE_INITIALIZER_MARKER).append(Header.RC)
                .append(safeFormat(getChannel(), MAX_CHANNEL_NUMBER))
                .append(":A").append(safeFormat(getArea(), MAX_AREA_NUMBER))
                .append("\r").toString();
        // RE, SA and SS put the scenario number in the first field, where other headers put the
        // channel.
        case RE:
            return new StringBuilder()
                .append(MESSAGE_INITIALIZER_MARKER).append(Header.RE)
                .append(safeFormat(scenarioNumber, MAX_SCENARIO_NUMBER))
                .append(":A").append(safeFormat(getArea(), MAX_AREA_NUMBER))
                .append("\r").toString();
        case RL:
            return new StringBuilder()
                .append(MESSAGE_INITIALIZER_MARKER).append(Header.RL)
                .append(safeFormat(getChannel(), MAX_CHANNEL_NUMBER))
                .append(":A").append(safeFormat(getArea(), MAX_AREA_NUMBER))
                .append(":L").append(safeFormat(getLevel(), MAX_INTENSITY_LEVEL))
                .append("\r").toString();
        case RS:
            return new StringBuilder()
                .append(MESSAGE_INITIALIZER_MARKER).append(Header.RS)
                .append(safeFormat(getArea(), MAX_AREA_NUMBER))
                .append("\r").toString();
        case SA:
            return new StringBuilder()
                .append(MESSAGE_INITIALIZER_MARKER).append(Header.SA)
                .append(safeFormat(scenarioNumber, MAX_SCENARIO_NUMBER))
                .append(":A").append(safeFormat(getArea(), MAX_AREA_NUMBER))
                .append("\r").toString();
        case SC:
            return new StringBuilder()
                .append(MESSAGE_INITIALIZER_MARKER).append(Header.SC)
                .append(safeFormat(getChannel(), MAX_CHANNEL_NUMBER))
                .append(":A").append(safeFormat(getArea(), MAX_AREA_NUMBER))
                .append(":L").append(safeFormat(getLevel(), MAX_INTENSITY_LEVEL))
                .append(":F").append(safeFormat(fade, MAX_FADE_TIME))
                .append("\r").toString();
        case SF:
            return new StringBuilder()
                .append(MESSAGE_INITIALIZER_MARKER).append(Header.SF)
                .append(safeFormat(getChannel(), MAX_CHANNEL_NUMBER))
                .append(":A").append(safeFormat(getArea(), MAX_AREA_NUMBER))
                .append("\r").toString();
        case SS:
            return new StringBuilder()
                .append(MESSAGE_INITIALIZER_MARKER).append(Header.SS)
                .append(safeFormat(scenarioNumber, MAX_SCENARIO_NUMBER))
                .append(":A").append(safeFormat(getArea(), MAX_AREA_NUMBER))
                .append(":F").append(safeFormat(fade, MAX_FADE_TIME))
                .append("\r").toString();
        // Field order on the wire is sequence, segment, node, step. The step is tagged ":A" here,
        // the same tag that area/channel messages use for the area.
        case QS:
            return new StringBuilder()
                    .append(MESSAGE_INITIALIZER_MARKER).append(Header.QS)
                    .append(safeFormatTwoDigits(sequenceAddress.getSequence(),
                        IlightSequenceAddress.MAX_SEQUENCE_NUMBER))
                    .append(":S").append(safeFormat(sequenceAddress.getSegment(),
                        IlightSequenceAddress.MAX_SEGMENT_NUMBER))
                    .append(":N").append(safeFormat(sequenceAddress.getNode(),
                        IlightSequenceAddress.MAX_NODE_NUMBER))
                    .append(":A").append(safeFormat(sequenceAddress.getStep(),
                        IlightSequenceAddress.MAX_STEP_NUMBER))
                    .append("\r").toString();
        // QP and QT share a layout: the QS fields without the step.
        case QP:
            return new StringBuilder()
                    .append(MESSAGE_INITIALIZER_MARKER).append(Header.QP)
                    .append(safeFormatTwoDigits(sequenceAddress.getSequence(),
                        IlightSequenceAddress.MAX_SEQUENCE_NUMBER))
                    .append(":S").append(safeFormat(sequenceAddress.getSegment(),
                        IlightSequenceAddress.MAX_SEGMENT_NUMBER))
                    .append(":N").append(safeFormat(sequenceAddress.getNode(),
                        IlightSequenceAddress.MAX_NODE_NUMBER))
                    .append("\r").toString();
        case QT:
            return new StringBuilder()
                    .append(MESSAGE_INITIALIZER_MARKER).append(Header.QT)
                    .append(safeFormatTwoDigits(sequenceAddress.getSequence(),
                        IlightSequenceAddress.MAX_SEQUENCE_NUMBER))
                    .append(":S").append(safeFormat(sequenceAddress.getSegment(),
                        IlightSequenceAddress.MAX_SEGMENT_NUMBER))
                    .append(":N").append(safeFormat(sequenceAddress.getNode(),
                        IlightSequenceAddress.MAX_NODE_NUMBER))
                    .append("\r").toString();
        // Headers with no case here, RV and VR, produce only the marker. toString then strips that
        // single character and returns an empty string.
        default:
            return MESSAGE_INITIALIZER_MARKER;
        }
    }

    /**
     * Tests whether the given marker appears at position pos. Callers pass a pos found by indexOf,
     * so it is a valid index into message.
     */
    private static boolean containsMessageHeaderAt(String message, String marker, int pos) {
        return message.substring(pos).startsWith(marker);
    }

    /**
     * Finds which known header follows the "@" at pos and delegates to its parser. It returns null
     * when the text after "@" matches none of them. All thirteen header codes differ, so the order
     * of the tests does not change which parser runs. Any exception a parser throws is wrapped in
     * IlightMessageParseException together with the whole message. This covers a
     * StringIndexOutOfBoundsException from a truncated command and a NumberFormatException from
     * non-digits such as "??".
     */
    private static SI2Message parseNextCommand(IGateway networkInterface, int pos, String message) throws IlightMessageParseException {
        try {
            // The text being matched is "@" plus Header.toString(), so the wire codes here depend
            // on each enum constant's code string.
            if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.CR, pos)) {
                return parseCRcommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.CL, pos)) {
                return parseCLcommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.RC, pos)) {
                return parseRCcommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.RE, pos)) {
                return parseREcommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.RL, pos)) {
                return parseRLcommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.RS, pos)) {
                return parseRScommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.SA, pos)) {
                return parseSAcommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.SC, pos)) {
                return parseSCcommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.SF, pos)) {
                return parseSFcommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.SS, pos)) {
                return parseSScommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.QS, pos)) {
                return parseQScommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.QP, pos)) {
                return parseQPcommand(networkInterface, message, pos);
            } else if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER + Header.QT, pos)) {
                return parseQTcommand(networkInterface, message, pos);
            } else {
                return null;
            }
        } catch (final Exception e) {
            throw new IlightMessageParseException(message, e);
        }
    }

    private static SI2Message parseCRcommand(IGateway ni, String messageReceived,
            int pos) {
        final String channel = messageReceived.substring(pos + 3, pos + 6);
        final String area = messageReceived.substring(pos + 8, pos + 11);
        // Scenario, level and fade are absent from this command, so they are passed as the
        // undefined sentinels, which the constructor accepts.
        return new SI2Message(ni, SI2Message.Header.CR,
                SI2Message.UNDEFINED_SCENARIO, new SI2NetworkAddress(
                        Integer.parseInt(area), Integer.parseInt(channel)),
                SI2Message.UNDEFINED_LEVEL, SI2Message.UNDEFINED_FADE);
    }

    private static SI2Message parseCLcommand(IGateway ni, String messageReceived,
            int pos) {
        final String channel = messageReceived.substring(pos + 3, pos + 6);
        final String area = messageReceived.substring(pos + 8, pos + 11);
        return new SI2Message(ni, SI2Message.Header.CL,
                SI2Message.UNDEFINED_SCENARIO, new SI2NetworkAddress(
                        Integer.parseInt(area), Integer.parseInt(channel)),
                SI2Message.UNDEFINED_LEVEL, SI2Message.UNDEFINED_FADE);
    }

    private static SI2Message parseRCcommand(IGateway ni, String messageReceived,
            int pos) {
        final String channel = messageReceived.substring(pos + 3, pos + 6);
        final String area = messageReceived.substring(pos + 8, pos + 11);
        return new SI2Message(ni, SI2Message.Header.RC,
                SI2Message.UNDEFINED_SCENARIO, new SI2NetworkAddress(
                        Integer.parseInt(area), Integer.parseInt(channel)),
                SI2Message.UNDEFINED_LEVEL, SI2Message.UNDEFINED_FADE);
    }

    private static SI2Message parseREcommand(IGateway ni, String messageReceived,
            int pos) {
        final String scenario = messageReceived.substring(pos + 3, pos + 6);
        final String area = messageReceived.substring(pos + 8, pos + 11);
        return new SI2Message(ni, SI2Message.Header.RE,
                Integer.parseInt(scenario), new SI2NetworkAddress(
                        Integer.parseInt(area)), SI2Message.UNDEFINED_LEVEL,
                        SI2Message.UNDEFINED_FADE);
    }

    private static SI2Message parseRLcommand(IGateway ni, String messageReceived,
            int pos) {
        final String channel = messageReceived.substring(pos + 3, pos + 6);
        final String area = messageReceived.substring(pos + 8, pos + 11);
        final String level = messageReceived.substring(pos + 13, pos + 16);
        return new SI2Message(ni, SI2Message.Header.RL,
                SI2Message.UNDEFINED_SCENARIO, new SI2NetworkAddress(
                        Integer.parseInt(area), Integer.parseInt(channel)),
                Integer.parseInt(level), SI2Message.UNDEFINED_FADE);
    }

    private static SI2Message parseRScommand(IGateway ni, String messageReceived,
            int pos) {
        final String area = messageReceived.substring(pos + 3, pos + 6);
        return new SI2Message(ni, SI2Message.Header.RS,
                SI2Message.UNDEFINED_SCENARIO, new SI2NetworkAddress(
                        Integer.parseInt(area)), SI2Message.UNDEFINED_LEVEL,
                        SI2Message.UNDEFINED_FADE);
    }

    private static SI2Message parseSAcommand(IGateway ni, String messageReceived,
            int pos) {
        final String scenario = messageReceived.substring(pos + 3, pos + 6);
        final String area = messageReceived.substring(pos + 8, pos + 11);
        return new SI2Message(ni, SI2Message.Header.SA,
                Integer.parseInt(scenario), new SI2NetworkAddress(
                        Integer.parseInt(area)), SI2Message.UNDEFINED_LEVEL,
                        SI2Message.UNDEFINED_FADE);
    }

    private static SI2Message parseSCcommand(IGateway ni, String messageReceived,
            int pos) {
        final String channel = messageReceived.substring(pos + 3, pos + 6);
        final String area = messageReceived.substring(pos + 8, pos + 11);
        final String level = messageReceived.substring(pos + 13, pos + 16);
        final String fade = messageReceived.substring(pos + 18, pos + 21);
        return new SI2Message(ni, SI2Message.Header.SC,
                SI2Message.UNDEFINED_SCENARIO, new SI2NetworkAddress(
                        Integer.parseInt(area), Integer.parseInt(channel)),
                Integer.parseInt(level), Integer.parseInt(fade));
    }

    private static SI2Message parseSFcommand(IGateway ni, String messageReceived,
            int pos) {
        final String channel = messageReceived.substring(pos + 3, pos + 6);
        final String area = messageReceived.substring(pos + 8, pos + 11);
        return new SI2Message(ni, SI2Message.Header.SF,
                SI2Message.UNDEFINED_SCENARIO, new SI2NetworkAddress(
                        Integer.parseInt(area), Integer.parseInt(channel)),
                SI2Message.UNDEFINED_LEVEL, SI2Message.UNDEFINED_FADE);
    }

    private static SI2Message parseSScommand(IGateway ni, String messageReceived,
            int pos) {
        final String scenario = messageReceived.substring(pos + 3, pos + 6);
        final String area = messageReceived.substring(pos + 8, pos + 11);
        final String fade = messageReceived.substring(pos + 13, pos + 16);
        return new SI2Message(ni, SI2Message.Header.SS,
                Integer.parseInt(scenario), new SI2NetworkAddress(
                        Integer.parseInt(area)), SI2Message.UNDEFINED_LEVEL,
                        Integer.parseInt(fade));
    }

    private static SI2Message parseQScommand(IGateway ni, String messageReceived,
        int pos) {
    final String sequence = messageReceived.substring(pos + 3, pos + 5);
    final String segment  = messageReceived.substring(pos + 7, pos + 10);
    final String node     = messageReceived.substring(pos + 12, pos + 15);
    final String step     = messageReceived.substring(pos + 17, pos + 20);
    // IlightSequenceAddress takes segment, node, sequence and step in that order, which differs
    // from the order on the wire.
    return new SI2Message(ni, SI2Message.Header.QS, new IlightSequenceAddress(
                Integer.parseInt(segment), Integer.parseInt(node),
                Integer.parseInt(sequence), Integer.parseInt(step)));
}

    /**
     * Same offsets as QS without the step, using the three-argument IlightSequenceAddress
     * constructor.
     */
    private static SI2Message parseQPcommand(IGateway ni, String messageReceived,
            int pos) {
        final String sequence = messageReceived.substring(pos + 3, pos + 5);
        final String segment  = messageReceived.substring(pos + 7, pos + 10);
        final String node     = messageReceived.substring(pos + 12, pos + 15);
        return new SI2Message(ni, SI2Message.Header.QP, new IlightSequenceAddress(
                    Integer.parseInt(segment), Integer.parseInt(node),
                    Integer.parseInt(sequence)));
    }

    /**
     * Identical to the QP parser apart from the header it records.
     */
    private static SI2Message parseQTcommand(IGateway ni, String messageReceived,
            int pos) {
        final String sequence = messageReceived.substring(pos + 3, pos + 5);
        final String segment  = messageReceived.substring(pos + 7, pos + 10);
        final String node     = messageReceived.substring(pos + 12, pos + 15);
        return new SI2Message(ni, SI2Message.Header.QT, new IlightSequenceAddress(
                    Integer.parseInt(segment), Integer.parseInt(node),
                    Integer.parseInt(sequence)));
    }

    /**
     * Validates every field before the message can be used and throws IllegalArgumentException on
     * the first one that fails. The order is scenario, then address, then fade, then level. Each
     * numeric field may be its -1 sentinel or a value within its inclusive range.
     */
    public SI2Message(IGateway networkInterface, Header header, int scene,
            SI2NetworkAddress address, int level, int fade) {
        super(networkInterface);
        this.header = header;
        // Scenario must be -1 or in 0..999, so 1000 is rejected.
        if (scene != UNDEFINED_SCENARIO
                && !(isValidScenario(scene))) {
            throw new IllegalArgumentException(
            "The specified scenario is invalid.");
        } else {
            scenarioNumber = scene;
        }
        // The address must be non-null, and its own isValid check must pass.
        if (address == null || !(address.isValid())) {
            throw new IllegalArgumentException(
                    "Address has to be assigned and be valid.");
        } else {
            this.networkAddress = address;
        }
        // Fade must be -1 or in 0..999, and level must be -1 or in 0..100.
        if (fade != UNDEFINED_FADE && !(isValidFade(fade))) {
            throw new IllegalArgumentException(
            "The specified fade is invalid.");
        } else {
            this.fade = fade;
        }
        if (level != UNDEFINED_LEVEL && !(isValidLevel(level))) {
            throw new IllegalArgumentException(
            "The specified level is invalid.");
        } else {
            this.level = level;
        }
    }

    /**
     * For subclasses that carry only a scenario and an address. Its checks match the main
     * constructor, and it does not accept a level or fade.
     */
    protected SI2Message(IGateway proto, Header header, int scene, SI2NetworkAddress address) {
        super(proto);
        this.header = header;
        if (scene != UNDEFINED_SCENARIO
                && !(isValidScenario(scene))) {
            throw new IllegalArgumentException(
            "The specified scenario is invalid.");
        } else {
            this.scenarioNumber = scene;
        }
        if (address == null || !(address.isValid())) {
            throw new IllegalArgumentException(
                    "Address has to be assigned and be valid.");
        } else {
            this.networkAddress = address;
        }
        // Level and fade are set to their sentinels, so getDuration returns -1 for these messages.
        this.fade = SI2Message.UNDEFINED_FADE;
        this.level = SI2Message.UNDEFINED_LEVEL;
    }

    /**
     * Builds QS, QP and QT messages. Each of the four sequence components is checked on its own.
     * seqAddr must be non-null, because its getters are called before anything is stored.
     */
    protected SI2Message(IGateway proto, Header header, IlightSequenceAddress seqAddr) {
        super(proto);
        // Area/channel messages and sequence messages do not overlap, so this field is null here
        // and only sequenceAddress is set.
        this.networkAddress = null;
        this.header = header;
        // -1 marks an undefined part of the sequence address
        if (seqAddr.getSequence() != IlightSequenceAddress.UNDEFINED_SEQUENCE
                && !(IlightSequenceAddress.isValidSequence(seqAddr.getSequence())))
        {
            throw new IllegalArgumentException(
                    "The specified sequence is invalid.");
        }
        if (seqAddr.getSegment() != IlightSequenceAddress.UNDEFINED_SEGMENT
                && !(IlightSequenceAddress.isValidSegment(seqAddr.getSegment())))
        {
            throw new IllegalArgumentException(
                    "The specified segment is invalid.");
        }
        if (seqAddr.getNode() != IlightSequenceAddress.UNDEFINED_NODE
                && !(IlightSequenceAddress.isValidNode(seqAddr.getNode())))
        {
            throw new IllegalArgumentException(
                    "The specified node is invalid.");
        }
        if (seqAddr.getStep() != IlightSequenceAddress.UNDEFINED_STEP
                && !(IlightSequenceAddress.isValidStep(seqAddr.getStep())))
        {
            throw new IllegalArgumentException(
                    "The specified step is invalid.");
        }
        // Stored only after all four checks pass, so a constructed instance never holds an
        // out-of-range defined component.
        this.sequenceAddress = seqAddr;
    }

    /**
     * Inclusive range check: 0 and 999 pass, while -1 and 1000 fail.
     */
    public static boolean isValidScenario(int scenario) {
        if (scenario < 0 || scenario > MAX_SCENARIO_NUMBER) {
            return false;
        }
        return true;
    }

    public static boolean isValidFade(int fade) {
        if (fade < 0 || fade > MAX_FADE_TIME) {
            return false;
        }
        return true;
    }

    /**
     * Inclusive range check on 0..100, so 100 passes and 101 fails.
     */
    public static boolean isValidLevel(int level) {
        if (level < 0 || level > MAX_INTENSITY_LEVEL) {
            return false;
        }
        return true;
    }


    /**
     * Whether this is a command, request or response is fixed by the header, not by the fields.
     */
    @Override
    public IProtocolMessage.Kind getKind() {
        return this.header.getKind();
    }

    /**
     * Returns null for sequence messages, whose network address is never set.
     */
    @Override
    public AbstractNetworkAddress getNetworkAddress() {
        return this.networkAddress;
    }

    public IlightSequenceAddress getSequenceAddress() {
        return this.sequenceAddress;
    }

    /**
     * Encodes the text from asString with the platform default charset. That text holds only ASCII
     * letters, digits, '@', ':', '?' and the carriage return, so the choice of charset does not
     * change the bytes.
     */
    @Override
    public byte[] asByteArray() {
        return asString().getBytes();
    }

    public Header getHeader() {
        return this.header;
    }

    public int getScenario() {
        return scenarioNumber;
    }

    /**
     * Unlike the constructors, this setter and setFade and setLevel do no range checks. An
     * out-of-range value shows up as "??" in the next asString.
     */
    public void setScene(int scene) {
        scenarioNumber = scene;
    }

    /**
     * getArea and getChannel read networkAddress, so they need a message built by one of the
     * area/channel constructors.
     */
    public int getArea() {
        return this.networkAddress.getArea();
    }

    public int getChannel() {
        return this.networkAddress.getChannel();
    }

    public int getFade() {
        return this.fade;
    }

    public void setFade(int fade) {
        this.fade = fade;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The checks here and below compare only the header. For example, isIncreaseLevel is true
     * exactly for CR messages, whatever the field values.
     */
    public boolean isIncreaseLevel() {
        if (this.header == Header.CR) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDecreaseLevel() {
        if (this.header == Header.CL) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSelectScene() {
        if (this.header == Header.SS) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSceneResponse() {
        if (this.header == Header.RE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isResponseLevel() {
        if (this.header == Header.RL) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * The scenario, level and fade slots receive the zero constants ALL_AREAS, ALL_CHANNELS and
     * FADE_IMMEDIATE. Zero passes every range check, so these fields hold 0 rather than the
     * undefined sentinel, and getDuration returns 0.
     */
    public static SI2Message decreaseChannelLevelInArea(
            SI2NetworkAddress address, IGateway networkInterface) {
        return new SI2Message(networkInterface, Header.CL,
                ALL_AREAS, address, ALL_CHANNELS, FADE_IMMEDIATE);
    }

    /**
     * Wraps the area number in an area-only address and delegates to the overload below.
     */
    public static SI2Message getActiveSceneInArea(int area, IGateway networkInterface) {
        return SI2Message.getActiveSceneInArea(new SI2NetworkAddress(area), networkInterface);
    }

    public static SI2Message getActiveSceneInArea(SI2NetworkAddress address, IGateway networkInterface) {
        return new SI2Message(networkInterface, Header.RS,
                ALL_AREAS, address, ALL_CHANNELS, FADE_IMMEDIATE);
    }

    public static SI2Message getChannelLevelInArea(SI2NetworkAddress address, IGateway networkInterface) {
        return new SI2Message(networkInterface, Header.RC,
                ALL_AREAS, address, ALL_CHANNELS, FADE_IMMEDIATE);
    }

    public static SI2Message increaseChannelLevelInArea(SI2NetworkAddress address, IGateway networkInterface) {
        return new SI2Message(networkInterface, Header.CR,
                ALL_AREAS, address, ALL_CHANNELS, FADE_IMMEDIATE);
    }

    /**
     * Builds an SA command with an area-only address. The scene must be in 0..999, or the
     * constructor throws IllegalArgumentException.
     */
    public static SI2Message saveSceneChannelStateInArea(int scene, int area,
            IGateway networkInterface) {
        return new SI2Message(networkInterface, Header.SA, scene,
                new SI2NetworkAddress(area), ALL_CHANNELS, FADE_IMMEDIATE);
    }

    /**
     * The level must be -1 or in 0..100 and the fade must be -1 or in 0..999; an out-of-range
     * value throws IllegalArgumentException. A -1 passes the check but prints as "??".
     */
    public static SI2Message setChannelLevelInArea(SI2NetworkAddress address,
            int level, int fade, IGateway networkInterface) {
        return new SI2Message(networkInterface, Header.SC,
                ALL_AREAS, address, level, fade);
    }

    /**
     * The scene and fade come from the caller. The level slot receives ALL_AREAS, which is 0.
     */
    public static SI2Message setSceneInArea(int scene, int area, int fade, IGateway networkInterface) {
        return new SI2Message(networkInterface, Header.SS, scene,
                new SI2NetworkAddress(area), ALL_AREAS, fade);
    }

    public static SI2Message stopChannelIntensityInArea(
            SI2NetworkAddress address, IGateway networkInterface) {
        return new SI2Message(networkInterface, Header.SF,
                ALL_AREAS, address, ALL_CHANNELS, FADE_IMMEDIATE);
    }
    
    /**
     * The three sequence factories differ only in header. Each sends the address through the
     * sequence constructor, which checks its components.
     */
    public static SI2Message startSequence(IGateway networkInterface, IlightSequenceAddress addr) {
        return new SI2Message(networkInterface, Header.QS, addr);
    }
    public static SI2Message pauseSequence(IGateway networkInterface, IlightSequenceAddress addr) {
        return new SI2Message(networkInterface, Header.QP, addr);
    }

    public static SI2Message stopSequence(IGateway networkInterface, IlightSequenceAddress addr) {
        return new SI2Message(networkInterface, Header.QT, addr);
    }

    public static SI2Message[] parseCommand(IGateway networkInterface, String message) {
        final List<SI2Message> commands = new LinkedList<SI2Message>();

        int startPos = 0;
        while (startPos < message.length()) {
            // Jumps to the next marker, so any text between commands is skipped. If no marker is
            // left, the loop ends.
            final int pos = message.indexOf(MESSAGE_INITIALIZER_MARKER, startPos);
            if (pos < 0) {
                break;
            }

            try {
                final SI2Message c = SI2Message.parseNextCommand(networkInterface, pos, message);
                if (c != null) {
                    commands.add(c);
                    // Skips the whole decoded command. The length excludes the carriage return, so
                    // the next search starts on it and the following indexOf moves past it.
                    startPos = pos + c.getLength();
                } else {
                    // An unrecognised header moves the search one character past this "@", so the
                    // scan always moves forward and the loop ends.
                    startPos = pos + 1;
                }
            } catch (final IlightMessageParseException e) {
                // A truncated or non-numeric command is logged at level 1 with the full received
                // text. The rest of the input is still scanned.
                Logger.getInstance().log(1,
                    new StringBuilder()
                        .append("Recovering from a garbled message received from the network: '")
                        .append(message).append("'").toString());
                // Skips only this marker, so a valid command that follows the garbled one is still
                // found.
                startPos = pos + 1;
            }
        }

        // Copies the list into an array sized to the list, so the caller gets exactly the commands
        // found.
        return commands.toArray(new SI2Message[0]);
    }

    public String getDescription() {
        return this.header.getDescription();
    }

    /**
     * Converts the fade from seconds to milliseconds: a fade of 5 gives 5000, and the maximum of
     * 999 gives 999000, which fits in an int. The undefined fade gives -1.
     */
    public int getDuration() {

        if (fade == UNDEFINED_FADE) {
            return -1;
        } else {
            return (int)TimeUnit.MILLISECONDS.convert(fade, TimeUnit.SECONDS);
        }
    }

    /**
     * Looks the header up in COMMAND_LENGTHS and unboxes the entry. The result is the command's
     * length without the carriage return, 11 for a CR message.
     */
    public int getLength() {
        return SI2Message.COMMAND_LENGTHS.get(header);
    }

    /**
     * Returns the wire text minus its last character, which removes the trailing carriage return
     * so the command can be logged on one line.
     */
    @Override
    public String toString() {
        final String s = this.asString();
        if (s != null) {
            return s.substring(0, s.length() - 1);
        } else {
            return s;
        }
    }

    /**
     * Each constant ties a wire code to a readable description and a message kind. Its toString
     * returns the code, which asString and parseNextCommand put directly into the text, so
     * changing a code changes the protocol. RV and VR are declared here but have no layout in
     * asString or parseNextCommand.
     */
    public enum Header {
        CR("CR",
                "Channel Level Increase", IProtocolMessage.Kind.COMMAND),
        CL("CL",
                "Channel Level Decrease", IProtocolMessage.Kind.COMMAND),
        RC("RC",
                "Request Channel", IProtocolMessage.Kind.REQUEST),
        RE("RE",    /* with arguments {active scene} and {area} */
                "Response Active Scenario", IProtocolMessage.Kind.RESPONSE),
        RL("RL",    /* with arguments {channel}, {area} and {level} */
                "Response Channel Level", IProtocolMessage.Kind.RESPONSE),
        RS("RS",
                "Request Scenario", IProtocolMessage.Kind.REQUEST),
        RV("RV",
                "Request version", IProtocolMessage.Kind.REQUEST),
        SA("SA",
                "Save Area", IProtocolMessage.Kind.COMMAND),
        SC("SC",
                "Set Channel", IProtocolMessage.Kind.COMMAND),
        SF("SF",
                "Stop Fade", IProtocolMessage.Kind.COMMAND),
        SS("SS",    /* with arguments {scene}, {area} and {fade time} */
                "Set Scenario", IProtocolMessage.Kind.COMMAND),
        VR("VR",
                   "Version response", IProtocolMessage.Kind.RESPONSE),
        QS("QS",
                   "Start Sequence", IProtocolMessage.Kind.COMMAND),
        QP("QP",
                   "Pause Sequence", IProtocolMessage.Kind.COMMAND),
        QT("QT",
                   "Stop Sequence", IProtocolMessage.Kind.COMMAND);

        /**
         * A two-letter code written right after the "@" marker. Its length feeds the
         * COMMAND_LENGTHS entries.
         */
        private final String code;
        private final String description;
        private final IProtocolMessage.Kind kind;

        Header(String code, String descr, IProtocolMessage.Kind kind) {
            this.code = code;
            this.description = descr;
            this.kind = kind;
        }

        public IProtocolMessage.Kind getKind() {
            return kind;
        }

        public String getDescription() {
            return this.description;
        }

        /**
         * Returns the length of the code, which is 2 for every constant declared here, for use in
         * the COMMAND_LENGTHS sums.
         */
        public int length() {
            return code.length();
        }

        /**
         * Returns the raw code, not the constant name, so that appending a Header to a
         * StringBuilder or a String writes its wire form.
         */
        @Override
        public String toString() {
            return code;
        }
    }
}
