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

public final class PCNodeMessage extends AbstractProtocolMessage {

	private static final String MESSAGE_INITIALIZER_MARKER = "@";

	public static final int ALL_AREAS = 0;

	public static final int ALL_CHANNELS = 0;

	public static final int UNDEFINED_SCENARIO = -1;

	public static final int UNDEFINED_LEVEL = -1;

	public static final int UNDEFINED_FADE = -1;

	public static final int FADE_IMMEDIATE = 0;

	/*
	 * I_Light protocol commands.
	 */
	enum Header {

		CR("CR", "Channel Level Increase", Kind.COMMAND), CL("CL",
				"Channel Level Decrease", Kind.COMMAND), RC("RC",
				"Request Channel", Kind.REQUEST), RE("RE",
				"Response Active Scenario", Kind.RESPONSE), RL("RL",
				"Response Channel Level", Kind.RESPONSE), RS("RS",
				"Request Scenario", Kind.REQUEST), RV("RV", "Request version",
				Kind.REQUEST), SA("SA", "Save Area", Kind.COMMAND), SC("SC",
				"Set Channel", Kind.COMMAND), SF("SF", "Set Area Level",
				Kind.COMMAND), SS("SS", "Set Scenario", Kind.COMMAND), VR("VR",
				"Version response", Kind.RESPONSE);
		private final String description;
		private final String code;
		private final Kind kind;

		private Header(String code, String descr, Kind kind) {
			this.code = code;
			this.description = descr;
			this.kind = kind;
		}

		public Kind getKind() {
			return this.kind;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * This is 2 for every listed code and forms part of each COMMAND_LENGTHS entry.
		 */
		public int length() {
			return code.length();
		}

		@Override
		public String toString() {
			// Returns the wire code, which asString relies on when concatenating the header into a
			// frame.
			return code;
		}
	}

	public static final String MAX_LEVEL_ENCODING = "FF";

	/** The Constant MAX_AREA_NUMBER. */
	public static final int MAX_AREA_NUMBER = 99;

	public static final int MAX_CHANNEL_NUMBER = 99;

	/**
	 * 100 does not fit the two-digit level field and is therefore encoded as MAX_LEVEL_ENCODING.
	 */
	public static final int MAX_INTENSITY_LEVEL = 100;

	public static final int MAX_SCENARIO_NUMBER = 99;

	/** The Constant MAX_FADE_TIME, in seconds, encoded with two digits. */
	public static final int MAX_FADE_TIME = 99;

	public static final Map<Header, Integer> COMMAND_LENGTHS = new HashMap<Header, Integer>();

	private static String lpadZeroSimple(int num) {
		return lpadZeroSimple(Integer.toString(num));
	}

	/**
	 * Pads only one-character strings: "7" becomes "07", while "123" or "-5" are returned
	 * unchanged.
	 */
	private static String lpadZeroSimple(String num) {
		if (num.length() == 1)
			return "0" + num;
		return num;
	}

	static {
		// Each length is one marker character, two header characters and the payload, without the
		// trailing carriage return. For SC, "@SC05:A12:L50:F03" is 1 + 2 + 14 = 17 characters. RV
		// and VR have no entry, and parseNextCommand never produces them.
		COMMAND_LENGTHS.put(Header.CR, (MESSAGE_INITIALIZER_MARKER.length()
				+ Header.CR.length() + 6));
		COMMAND_LENGTHS.put(Header.CL, (MESSAGE_INITIALIZER_MARKER.length()
				+ Header.CL.length() + 6));
		COMMAND_LENGTHS.put(Header.RC, (MESSAGE_INITIALIZER_MARKER.length()
				+ Header.RC.length() + 6));
		COMMAND_LENGTHS.put(Header.RE, (MESSAGE_INITIALIZER_MARKER.length()
				+ Header.RE.length() + 6));
		COMMAND_LENGTHS.put(Header.RL, (MESSAGE_INITIALIZER_MARKER.length()
				+ Header.RL.length() + 10));
		COMMAND_LENGTHS.put(Header.RS, (MESSAGE_INITIALIZER_MARKER.length()
				+ Header.RS.length() + 2));
		COMMAND_LENGTHS.put(Header.SA, (MESSAGE_INITIALIZER_MARKER.length()
				+ Header.SA.length() + 6));
		COMMAND_LENGTHS.put(Header.SC, (MESSAGE_INITIALIZER_MARKER.length()
				+ Header.SC.length() + 14));
		COMMAND_LENGTHS.put(Header.SF, (MESSAGE_INITIALIZER_MARKER.length()
				+ Header.SF.length() + 6));
		COMMAND_LENGTHS.put(Header.SS, (MESSAGE_INITIALIZER_MARKER.length()
				+ Header.SS.length() + 10));
	}

	private static final String UNKNOWN_DIGITS = "??";

	/**
	 * Out-of-range numbers, including the -1 UNDEFINED values, become "??", so each field keeps
	 * its two-character width. Inside 0..max with max 99 the result is always two digits, e.g. 7
	 * gives "07".
	 */
	private static String safeFormat(int number, int max) {
		if ((number < 0) || (number > max))
			return UNKNOWN_DIGITS;
		else
			return lpadZeroSimple(number);
	}

	/**
	 * The level field holds two characters, so 100 and anything above is sent as FF. Lower values
	 * are padded, e.g. 5 gives "05".
	 */
	private String correctLevelWithFF(int l) {
		if (l >= MAX_INTENSITY_LEVEL)
			return MAX_LEVEL_ENCODING;
		else
			return lpadZeroSimple(l);
	}

	private String asString() {
		switch (header) {
		case CR:
			return MESSAGE_INITIALIZER_MARKER + Header.CR + safeFormat(getChannel(), MAX_CHANNEL_NUMBER) + ":A"
					+ safeFormat(getArea(), MAX_AREA_NUMBER) + "\r";
		case CL:
			return MESSAGE_INITIALIZER_MARKER + Header.CL + safeFormat(getChannel(), MAX_CHANNEL_NUMBER) + ":A"
					+ safeFormat(getArea(), MAX_AREA_NUMBER) + "\r";

		case RC:
			return MESSAGE_INITIALIZER_MARKER + Header.RC + safeFormat(getChannel(), MAX_CHANNEL_NUMBER) + ":A"
					+ safeFormat(getArea(), MAX_AREA_NUMBER) + "\r";
		case RE:
			return MESSAGE_INITIALIZER_MARKER + Header.RE + safeFormat(scenarioNumber, MAX_SCENARIO_NUMBER) + ":A"
					+ safeFormat(getArea(), MAX_AREA_NUMBER) + "\r";
		case RL:
			return MESSAGE_INITIALIZER_MARKER + Header.RL + safeFormat(getChannel(), MAX_CHANNEL_NUMBER) + ":A"
					+ safeFormat(getArea(), MAX_AREA_NUMBER) + ":L" + correctLevelWithFF(level) + "\r";
		case RS:
			return MESSAGE_INITIALIZER_MARKER + Header.RS + safeFormat(getArea(), MAX_AREA_NUMBER) + "\r";
		case SA:
			return MESSAGE_INITIALIZER_MARKER + Header.SA + safeFormat(scenarioNumber, MAX_SCENARIO_NUMBER) + ":A"
					+ safeFormat(getArea(), MAX_AREA_NUMBER) + "\r";
		case SC:
			return MESSAGE_INITIALIZER_MARKER + Header.SC + safeFormat(getChannel(), MAX_CHANNEL_NUMBER) + ":A"
					+ safeFormat(getArea(), MAX_AREA_NUMBER) + ":L" + correctLevelWithFF(level) + ":F"
					+ safeFormat(fade, MAX_FADE_TIME) + "\r";
		case SF:
			return MESSAGE_INITIALIZER_MARKER + Header.SF + correctLevelWithFF(level) + ":A"
					+ safeFormat(getArea(), MAX_AREA_NUMBER) + "\r";
		case SS:
			return MESSAGE_INITIALIZER_MARKER + Header.SS + safeFormat(scenarioNumber, MAX_SCENARIO_NUMBER) + ":A"
					+ safeFormat(getArea(), MAX_AREA_NUMBER) + ":F" + safeFormat(fade, MAX_FADE_TIME) + "\r";

		default:
			// Reached only for RV and VR, which have no payload layout here, so the frame is just
			// the marker.
			return MESSAGE_INITIALIZER_MARKER;
		}
	}

	/**
	 * pos must lie between 0 and message.length(), otherwise substring throws.
	 */
	private static boolean containsMessageHeaderAt(String message,
			String header, int pos) {
		return message.substring(pos).startsWith(header);
	}

	/**
	 * pos points at "@". Fields sit at fixed offsets: the header at pos+1, the first two-digit
	 * field at pos+3, ":A" at pos+5, the area at pos+7, ":L" at pos+9, the third field at pos+11,
	 * ":F" at pos+13 and the fade at pos+15. Separators are not checked; only the digit pairs are
	 * parsed.
	 */
	private static PCNodeMessage parseNextCommand(IGateway networkInterface,
			int pos, String message) throws IlightMessageParseException {
		try {
			if (containsMessageHeaderAt(message, MESSAGE_INITIALIZER_MARKER
					+ Header.CR, pos))
				return parseCRcommand(networkInterface, message, pos);
			else if (containsMessageHeaderAt(message,
					MESSAGE_INITIALIZER_MARKER + Header.CL, pos))
				return parseCLcommand(networkInterface, message, pos);
			else if (containsMessageHeaderAt(message,
					MESSAGE_INITIALIZER_MARKER + Header.RC, pos))
				return parseRCcommand(networkInterface, message, pos);
			else if (containsMessageHeaderAt(message,
					MESSAGE_INITIALIZER_MARKER + Header.RE, pos))
				return parseREcommand(networkInterface, message, pos);
			else if (containsMessageHeaderAt(message,
					MESSAGE_INITIALIZER_MARKER + Header.RL, pos))
				return parseRLcommand(networkInterface, message, pos);
			else if (containsMessageHeaderAt(message,
					MESSAGE_INITIALIZER_MARKER + Header.RS, pos))
				return parseRScommand(networkInterface, message, pos);
			else if (containsMessageHeaderAt(message,
					MESSAGE_INITIALIZER_MARKER + Header.SA, pos))
				return parseSAcommand(networkInterface, message, pos);
			else if (containsMessageHeaderAt(message,
					MESSAGE_INITIALIZER_MARKER + Header.SC, pos))
				return parseSCcommand(networkInterface, message, pos);
			else if (containsMessageHeaderAt(message,
					MESSAGE_INITIALIZER_MARKER + Header.SF, pos))
				return parseSFcommand(networkInterface, message, pos);
			else if (containsMessageHeaderAt(message,
					MESSAGE_INITIALIZER_MARKER + Header.SS, pos))
				return parseSScommand(networkInterface, message, pos);
		} catch (Exception e) {
			// A frame cut short (substring out of range), a non-numeric field, or a value rejected
			// by the constructor all surface here, and parseCommand treats each one as garbled.
			throw new IlightMessageParseException(message, e);
		}
		// Returned when "@" is followed by no known header, including RV and VR.
		return null;
	}

	private static PCNodeMessage parseCRcommand(IGateway ni,
			String messageReceived, int pos) {
		String channel = messageReceived.substring(pos + 3, pos + 5);

		String area = messageReceived.substring(pos + 7, pos + 9);

		return new PCNodeMessage(ni, Header.CR,
				UNDEFINED_SCENARIO, new PCNodeNetworkAddress(
						Integer.parseInt(area), Integer.parseInt(channel)),
				UNDEFINED_LEVEL, UNDEFINED_FADE);
	}

	private static PCNodeMessage parseCLcommand(IGateway ni,
			String messageReceived, int pos) {
		String channel = messageReceived.substring(pos + 3, pos + 5);

		String area = messageReceived.substring(pos + 7, pos + 9);

		return new PCNodeMessage(ni, Header.CL,
				UNDEFINED_SCENARIO, new PCNodeNetworkAddress(
						Integer.parseInt(area), Integer.parseInt(channel)),
				UNDEFINED_LEVEL, UNDEFINED_FADE);
	}

	private static PCNodeMessage parseRCcommand(IGateway ni,
			String messageReceived, int pos) {
		String channel = messageReceived.substring(pos + 3, pos + 5);

		String area = messageReceived.substring(pos + 7, pos + 9);

		return new PCNodeMessage(ni, Header.RC,
				UNDEFINED_SCENARIO, new PCNodeNetworkAddress(
						Integer.parseInt(area), Integer.parseInt(channel)),
				UNDEFINED_LEVEL, UNDEFINED_FADE);
	}

	private static PCNodeMessage parseREcommand(IGateway ni,
			String messageReceived, int pos) {
		String scenario = messageReceived.substring(pos + 3, pos + 5);

		String area = messageReceived.substring(pos + 7, pos + 9);
		// RE, SA, SS and RS address a whole area, so the address is built without a channel.
		return new PCNodeMessage(ni, Header.RE,
				Integer.parseInt(scenario), new PCNodeNetworkAddress(Integer
						.parseInt(area)), UNDEFINED_LEVEL, UNDEFINED_FADE);
	}

	private static PCNodeMessage parseRLcommand(IGateway ni,
			String messageReceived, int pos) {

		String channel = messageReceived.substring(pos + 3, pos + 5);

		String area = messageReceived.substring(pos + 7, pos + 9);

		String level = messageReceived.substring(pos + 11, pos + 13);
		// FF encodes the full intensity level
		if (level.equalsIgnoreCase(MAX_LEVEL_ENCODING))
			level = Integer.toString(MAX_INTENSITY_LEVEL);

		return new PCNodeMessage(ni, Header.RL,
				UNDEFINED_SCENARIO, new PCNodeNetworkAddress(
						Integer.parseInt(area), Integer.parseInt(channel)),
				Integer.parseInt(level), UNDEFINED_FADE);
	}

	private static PCNodeMessage parseRScommand(IGateway ni,
			String messageReceived, int pos) {
		// RS has only an area, placed directly after the header.
		String area = messageReceived.substring(pos + 3, pos + 5);
		return new PCNodeMessage(ni, Header.RS,
				UNDEFINED_SCENARIO, new PCNodeNetworkAddress(Integer
						.parseInt(area)), UNDEFINED_LEVEL, UNDEFINED_FADE);
	}

	private static PCNodeMessage parseSAcommand(IGateway ni,
			String messageReceived, int pos) {

		String scenario = messageReceived.substring(pos + 3, pos + 5);

		String area = messageReceived.substring(pos + 7, pos + 9);

		return new PCNodeMessage(ni, Header.SA, Integer
				.parseInt(scenario), new PCNodeNetworkAddress(Integer
				.parseInt(area)), UNDEFINED_LEVEL, UNDEFINED_FADE);
	}

	private static PCNodeMessage parseSCcommand(IGateway ni,
			String messageReceived, int pos) {
		String area = messageReceived.substring(pos + 7, pos + 9);

		String channel = messageReceived.substring(pos + 3, pos + 5);

		String fade = messageReceived.substring(pos + 15, pos + 17);

		String level = messageReceived.substring(pos + 11, pos + 13);
		// The comparison ignores case, so "ff" also means 100.
		if (level.equalsIgnoreCase(MAX_LEVEL_ENCODING))
			level = Integer.toString(MAX_INTENSITY_LEVEL);
		return new PCNodeMessage(ni, Header.SC,
				UNDEFINED_SCENARIO, new PCNodeNetworkAddress(
						Integer.parseInt(area), Integer.parseInt(channel)),
				Integer.parseInt(level), Integer.parseInt(fade));
	}

	private static PCNodeMessage parseSFcommand(IGateway ni,
			String messageReceived, int pos) {
		// SF puts the level before the area, the reverse of the SC layout.
		String level = messageReceived.substring(pos + 3, pos + 5);

		String area = messageReceived.substring(pos + 7, pos + 9);
		// As in SC, full level travels as its own code.
		if (level.equalsIgnoreCase(MAX_LEVEL_ENCODING))
			level = Integer.toString(MAX_INTENSITY_LEVEL);
		return new PCNodeMessage(ni, Header.SF,
				UNDEFINED_SCENARIO,
				new PCNodeNetworkAddress(Integer.parseInt(area)), Integer
						.parseInt(level), UNDEFINED_FADE);
	}

	private static PCNodeMessage parseSScommand(IGateway ni,
			String messageReceived, int pos) {

		String scenario = messageReceived.substring(pos + 3, pos + 5);

		String area = messageReceived.substring(pos + 7, pos + 9);

		// SS carries no level, so the fade takes the slot that SC uses for the level.
		String fade = messageReceived.substring(pos + 11, pos + 13);

		return new PCNodeMessage(ni, Header.SS, Integer
				.parseInt(scenario), new PCNodeNetworkAddress(Integer
				.parseInt(area)), UNDEFINED_LEVEL, Integer.parseInt(fade));
	}

	private Header header;

	private int scenarioNumber;

	private final PCNodeNetworkAddress networkAddress;

	private int fade;

	private int level;

	/**
	 * The UNDEFINED values (-1) skip validation. Any other scene, fade or level must lie in 0..99,
	 * 0..99 and 0..100 respectively. The address must be non-null and report isValid, and any
	 * failure throws IllegalArgumentException.
	 */
	public PCNodeMessage(IGateway networkInterface, Header header, int scene,
			PCNodeNetworkAddress address, int level, int fade) {
		super(networkInterface);
		this.header = header;
		if (scene != UNDEFINED_SCENARIO && !PCNodeMessage.isValidScenario(scene))
			throw new IllegalArgumentException(
					"The specified scenario is invalid.");
		this.scenarioNumber = scene;
		if (address == null || !address.isValid())
			throw new IllegalArgumentException(
					"Address has to be assigned and be valid.");
		this.networkAddress = address;

		if (fade != UNDEFINED_FADE && !isValidFade(fade))
			throw new IllegalArgumentException(
					"The specified fade is invalid.");
		this.fade = fade;

		if (level != UNDEFINED_LEVEL && !isValidLevel(level))
			throw new IllegalArgumentException(
					"The specified level is invalid.");
		this.level = level;
	}

	/**
	 * Leaves fade and level at their UNDEFINED values; an undefined fade is rendered as "??" by
	 * asString.
	 */
	protected PCNodeMessage(IGateway proto, Header header, int scene,
			PCNodeNetworkAddress address) {
		super(proto);
		this.header = header;
		if (scene != UNDEFINED_SCENARIO && !isValidScenario(scene))
			throw new IllegalArgumentException(
					"The specified scenario is invalid.");
		this.scenarioNumber = scene;
		if (address == null || !address.isValid())
			throw new IllegalArgumentException(
					"Address has to be assigned and be valid.");
		this.networkAddress = address;
		this.fade = UNDEFINED_FADE;
		this.level = UNDEFINED_LEVEL;
	}

	/**
	 * Checks if is valid scenario.
	 * 
	 * @param scenario
	 *            the scenario
	 * 
	 * @return true, if is valid scenario
	 */
	public static boolean isValidScenario(int scenario) {
		if ((scenario >= 0) && (scenario <= MAX_SCENARIO_NUMBER))
			return true;
		else
			return false;
	}

	/**
	 * Checks if is valid fade.
	 * 
	 * @param fade
	 *            the fade
	 * 
	 * @return true, if is valid fade
	 */
	public static boolean isValidFade(int fade) {
		if ((fade >= 0) && (fade <= MAX_FADE_TIME))
			return true;
		else
			return false;
	}

	/**
	 * Checks if is valid level.
	 * 
	 * @param level
	 *            the level
	 * 
	 * @return true, if is valid level
	 */
	public static boolean isValidLevel(int level) {
		if ((level >= 0) && (level <= MAX_INTENSITY_LEVEL))
			return true;
		else
			return false;
	}

	/** {@inheritDoc} */
	@Override
	public IProtocolMessage.Kind getKind() {
		return header.getKind();
	}

	@Override
	public AbstractNetworkAddress getNetworkAddress() {
		return this.networkAddress;
	}

	@Override
	public byte[] asByteArray() {
		// Frames contain only ASCII characters, so any ASCII-compatible default charset gives one
		// byte per character.
		return this.asString().getBytes();
	}

	/**
	 * Gets the command header.
	 * 
	 * @return the command header
	 */
	public Header getHeader() {
		return header;
	}

	/**
	 * Gets the scenario.
	 * 
	 * @return the scenario
	 */
	public int getScenario() {
		return scenarioNumber;
	}

	/**
	 * Sets the scene.
	 * 
	 * @param value
	 *            the new scene
	 */
	public void setScene(int value) {
		// Unlike the constructor, this does no range check; asString renders an out-of-range
		// scenario as "??".
		scenarioNumber = value;
	}

	/**
	 * Gets the area.
	 * 
	 * @return the area
	 */
	public int getArea() {
		return networkAddress.getArea();
	}

	/**
	 * Gets the channel.
	 * 
	 * @return the channel
	 */
	public int getChannel() {
		return networkAddress.getChannel();
	}

	/**
	 * Gets the fade.
	 * 
	 * @return the fade
	 */
	public int getFade() {
		return fade;
	}

	/**
	 * Sets the fade.
	 * 
	 * @param fade
	 *            the new fade
	 */
	public void setFade(int fade) {
		// Unlike the constructor, this does no range check; asString renders an out-of-range fade
		// as "??".
		this.fade = fade;
	}

	/**
	 * Gets the level.
	 * 
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Sets the level.
	 * 
	 * @param level
	 *            the new level
	 */
	public void setLevel(int level) {
		// Unlike the constructor, this does no range check; asString sends 100 or more as FF.
		this.level = level;
	}

	/**
	 * Checks if is increase level.
	 * 
	 * @return true, if is increase level
	 */
	public boolean isIncreaseLevel() {
		if (this.header == Header.CR)
			return true;
		return false;
	}

	/**
	 * Checks if is decrease level.
	 * 
	 * @return true, if is decrease level
	 */
	public boolean isDecreaseLevel() {
		if (this.header == Header.CL)
			return true;
		return false;
	}

	/**
	 * Checks if is select scene.
	 * 
	 * @return true, if is select scene
	 */
	public boolean isSelectScene() {
		if (this.header == Header.SS)
			return true;
		return false;
	}

	/**
	 * Checks if is scene response.
	 * 
	 * @return true, if is scene response
	 */
	public boolean isSceneResponse() {
		if (this.header == Header.RE)
			return true;
		return false;
	}

	/**
	 * Checks if is response level.
	 * 
	 * @return true, if is response level
	 */
	public boolean isResponseLevel() {
		if (this.header == Header.RL)
			return true;
		return false;
	}

	/**
	 * Decrease channel level in area.
	 * 
	 * @param address
	 *            the address
	 * @param networkInterface
	 *            the network interface
	 * 
	 * @return the pC node message
	 */
	public static PCNodeMessage decreaseChannelLevelInArea(
			PCNodeNetworkAddress address, IGateway networkInterface) {
		return new PCNodeMessage(networkInterface, Header.CL, ALL_CHANNELS,
				address, 0, 0);

	}

	/**
	 * Gets the active scene in area.
	 * 
	 * @param area
	 *            the area
	 * @param networkInterface
	 *            the network interface
	 * 
	 * @return the active scene in area
	 */
	public static PCNodeMessage getActiveSceneInArea(int area,
			IGateway networkInterface) {
		return getActiveSceneInArea(new PCNodeNetworkAddress(area),
				networkInterface);
	}

	/**
	 * Gets the active scene in area.
	 * 
	 * @param address
	 *            the address
	 * @param networkInterface
	 *            the network interface
	 * 
	 * @return the active scene in area
	 */
	public static PCNodeMessage getActiveSceneInArea(PCNodeNetworkAddress address,
			IGateway networkInterface) {
		// RS encodes only the area, so the scene, level and fade passed here never reach the wire.
		return new PCNodeMessage(networkInterface, Header.RS, 0, address,
				0, 0);
	}

	/**
	 * Gets the channel level in area.
	 * 
	 * @param address
	 *            the address
	 * @param networkInterface
	 *            the network interface
	 * 
	 * @return the channel level in area
	 */
	public static PCNodeMessage getChannelLevelInArea(PCNodeNetworkAddress address,
			IGateway networkInterface) {
		return new PCNodeMessage(networkInterface, Header.RC, ALL_CHANNELS,
				address, 0, 0);
	}

	/**
	 * Increase channel level in area.
	 * 
	 * @param address
	 *            the address
	 * @param networkInterface
	 *            the network interface
	 * 
	 * @return the pC node message
	 */
	public static PCNodeMessage increaseChannelLevelInArea(
			PCNodeNetworkAddress address, IGateway networkInterface) {
		return new PCNodeMessage(networkInterface, Header.CR, ALL_CHANNELS,
				address, 0, 0);
	}

	/**
	 * Save scene channel state in area.
	 * 
	 * @param scene
	 *            the scene
	 * @param area
	 *            the area
	 * @param networkInterface
	 *            the network interface
	 * 
	 * @return the pC node message
	 */
	public static PCNodeMessage saveSceneChannelStateInArea(int scene, int area,
			IGateway networkInterface) {
		return new PCNodeMessage(networkInterface, Header.SA, scene,
				new PCNodeNetworkAddress(area), 0, 0);
	}

	/**
	 * Sets the channel level in area.
	 * 
	 * @param address
	 *            the address
	 * @param level
	 *            the level
	 * @param fade
	 *            the fade
	 * @param networkInterface
	 *            the network interface
	 * 
	 * @return the pC node message
	 */
	public static PCNodeMessage setChannelLevelInArea(PCNodeNetworkAddress address,
			int level, int fade, IGateway networkInterface) {
		return new PCNodeMessage(networkInterface, Header.SC, ALL_CHANNELS,
				address, level, fade);
	}

	/**
	 * Sets the scene in area.
	 * 
	 * @param scene
	 *            the scene
	 * @param area
	 *            the area where it applies
	 * @param fade
	 *            the fade
	 * @param networkInterface
	 *            the network interface
	 * 
	 * @return the pC node message
	 */
	public static PCNodeMessage setSceneInArea(int scene, int area, int fade,
			IGateway networkInterface) {
		return new PCNodeMessage(networkInterface, Header.SS, scene,
				new PCNodeNetworkAddress(area), 0, fade);

	}

	/**
	 * Stop channel intensity in area.
	 * 
	 * @param address
	 *            the address
	 * @param networkInterface
	 *            the network interface
	 * 
	 * @return the pC node message
	 */
	public static PCNodeMessage stopChannelIntensityInArea(PCNodeNetworkAddress address,
			IGateway networkInterface) {
		return new PCNodeMessage(networkInterface, Header.SF, ALL_CHANNELS,
				address, 0, 0);
	}

	/**
	 * One string can contain many commands, so we have to be able to parse them
	 * all and return them.
	 * 
	 * @param networkInterface
	 *            the network interface used for communicating with the I_Light
	 *            network. Needed to build the commands sent back to the
	 *            I_Light.
	 * @param messageReceived
	 *            the message received
	 * 
	 * @return the pC node message[]
	 */
	public static PCNodeMessage[] parseCommand(IGateway networkInterface,
			String messageReceived) {
		List<PCNodeMessage> commands = new LinkedList<PCNodeMessage>();
		int startPos = 0;
		// Every frame starts with "@". After a parsed frame the scan skips that frame's fixed
		// length. After an unknown header or a garbled frame it moves one character past the "@",
		// so parsing picks up again at the next marker instead of dropping the whole string.
		while (startPos < messageReceived.length()) {
			int pos = messageReceived.indexOf(MESSAGE_INITIALIZER_MARKER, startPos);
			if (pos < 0)
				break;
			PCNodeMessage c;
			try {
				c = parseNextCommand(networkInterface, pos, messageReceived);
				if (c != null) {
					commands.add(c);
					// getLength excludes the trailing carriage return, so the next indexOf skips
					// it along with any other bytes between frames.
					startPos = pos + c.getLength();
				} else
					startPos = pos + 1;
			} catch (IlightMessageParseException e) {
				// The garbled frame is logged and dropped, and the frames around it are still
				// returned.
				Logger.getInstance().log(
						1,
						"Recovering from a garbled message received from the network: '"
								+ messageReceived + "'");
				// If there is an exception, just ignore the message but
				// don't stop the reception
				startPos = pos + 1;
			}
		}
		// Never null: an empty string, or one with no recognised frame, yields an empty array.
		return commands.toArray(new PCNodeMessage[] {});
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return this.header.getDescription();
	}

	/**
	 * Gets the duration.
	 * 
	 * @return the duration in milliseconds, or -1 if no fade is set
	 */
	public int getDuration() {
		if (fade == UNDEFINED_FADE)
			return -1;
				
		// The fade is held in seconds, so a fade of 3 gives 3000 ms.
		return (int) TimeUnit.MILLISECONDS.convert(fade,
				TimeUnit.SECONDS);
	}

	/**
	 * Gets the length.
	 * 
	 * @return the length
	 */
	public int getLength() {
		// Frame length in characters without the carriage return, used by parseCommand to step
		// past this frame, e.g. 9 for CR.
		return COMMAND_LENGTHS.get(header);
	}

	@Override
	public String toString() {
		// Drops the last character, the carriage return, so the frame prints on one line. For RV
		// or VR the result is empty.
		String s = asString();
		if (s != null)
			return s.substring(0, s.length() - 1);
		return s;
	}
}
