// Stand-in for the hardware: an iLight SI2 or PCNode interface on a serial line, written from the
// project's callers (IlightProtocol, SI2Protocol, PCNodeProtocol and their device drivers).
// Usage: java standin.IlightStandIn <pty> si2|pcnode
// It reads frames up to CR from one end of a pseudo-terminal pair, prints each, keeps a level per
// area and channel and a scene per area, answers RC with RL and RS with RE, and applies the other
// frames silently (sequence frames are only printed). Frames are parsed and built with the project's SI2Message / PCNodeMessage.
package standin;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lumina.bundles.drivers.ilight.PCNodeMessage;
import lumina.bundles.drivers.ilight.PCNodeNetworkAddress;
import lumina.bundles.drivers.ilight.SI2Message;
import lumina.bundles.drivers.ilight.SI2NetworkAddress;

public final class IlightStandIn {

	private final boolean si2;
	private final Map<String, Integer> levels = new HashMap<String, Integer>();
	private final Map<Integer, Integer> scenes = new HashMap<Integer, Integer>();
	private final List<String> replies = new ArrayList<String>();

	private IlightStandIn(boolean si2) {
		this.si2 = si2;
	}

	public static void main(String[] args) throws IOException {
		IlightStandIn device = new IlightStandIn(args[1].equalsIgnoreCase("si2"));
		try (RandomAccessFile port = new RandomAccessFile(args[0], "rw")) {
			StringBuilder frame = new StringBuilder();
			for (int b = port.read(); b >= 0; b = port.read()) {
				if (b != '\r') {
					frame.append((char) b);
					continue;
				}
				System.out.println(frame);
				for (String reply : device.answer(frame.toString())) {
					port.write((reply + "\r").getBytes());
				}
				frame.setLength(0);
			}
		}
	}

	private List<String> answer(String frame) {
		replies.clear();
		if (si2) {
			for (SI2Message m : SI2Message.parseCommand(null, frame)) {
				if (!isSequence(m.toString())) {
					apply(m.toString().substring(1, 3), m.getArea(), m.getChannel(), m.getLevel(), m.getScenario());
				}
			}
		} else {
			for (PCNodeMessage m : PCNodeMessage.parseCommand(null, frame)) {
				if (!isSequence(m.toString())) {
					apply(m.toString().substring(1, 3), m.getArea(), m.getChannel(), m.getLevel(), m.getScenario());
				}
			}
		}
		return replies;
	}

	/**
	 * Sequence frames (QS, QP, QT) carry a sequence address and no area: printed, not answered.
	 */
	private static boolean isSequence(String frame) {
		return frame.startsWith("@Q");
	}

	/**
	 * CR and CL are fades up and down that end at once, so SF has nothing left to stop.
	 */
	private void apply(String code, int area, int channel, int level, int scene) {
		String key = area + ":" + channel;
		switch (code) {
		case "SC":
			levels.put(key, level);
			break;
		case "CR":
			levels.put(key, 100);
			break;
		case "CL":
			levels.put(key, 0);
			break;
		case "SS":
		case "SA":
			scenes.put(area, scene);
			break;
		case "RC":
			replies.add(levelReply(area, channel, levels.getOrDefault(key, 0)));
			break;
		case "RS":
			replies.add(sceneReply(area, scenes.getOrDefault(area, 0)));
			break;
		}
	}

	/**
	 * An RL frame is laid out as an SC frame without its fade.
	 */
	private String levelReply(int area, int channel, int level) {
		String sc = si2 ? SI2Message.setChannelLevelInArea(new SI2NetworkAddress(area, channel), level, 0, null).toString()
				: PCNodeMessage.setChannelLevelInArea(new PCNodeNetworkAddress(area, channel), level, 0, null).toString();
		return "@RL" + sc.substring(3, sc.lastIndexOf(':'));
	}

	/**
	 * An RE frame is laid out as an SA frame.
	 */
	private String sceneReply(int area, int scene) {
		String sa = si2 ? SI2Message.saveSceneChannelStateInArea(scene, area, null).toString()
				: PCNodeMessage.saveSceneChannelStateInArea(scene, area, null).toString();
		return "@RE" + sa.substring(3);
	}
}
