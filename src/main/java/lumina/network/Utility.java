/*
 * Shared test helpers for protocol messages: an equivalence assertion and a set of DummyMessage
 * fixtures, all built on the default virtual network interface, so tests compare messages by their
 * own equivalent check rather than by equals.
 */
package lumina.network;

import junit.framework.Assert;

import lumina.network.gateways.api.IProtocolMessage;
import lumina.network.sandbox.DummyMessage;
import lumina.network.sandbox.VirtualNetworkInterface;

public final class Utility {
    /**
     * The private constructor keeps the class from being instantiated outside itself; every member
     * is static.
     */
    private Utility() { }

    /**
     * Fails through JUnit's Assert with a text naming both messages when
     * expected.equivalent(actual) is false; the check runs on expected, so expected must not be
     * null. The text is formatted on every call, even when the assertion passes.
     */
    public static void assertMessage(IProtocolMessage expected, IProtocolMessage actual) {
        Assert.assertTrue(String.format("Expected message \"%s\", got \"%s\"", expected, actual),
                expected.equivalent(actual));
    }

    /**
     * MSG1 to MSG6 differ from each other in both name and number, and they mix command, request
     * and response kinds.
     */
    public static DummyMessage MSG1 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "MSG1", 1, IProtocolMessage.Kind.COMMAND);
    public static DummyMessage MSG2 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "MSG2", 2, IProtocolMessage.Kind.REQUEST);
    public static DummyMessage MSG3 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "MSG3", 3, IProtocolMessage.Kind.RESPONSE);
    public static DummyMessage MSG4 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "MSG4", 4, IProtocolMessage.Kind.RESPONSE);
    public static DummyMessage MSG5 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "MSG5", 5, IProtocolMessage.Kind.REQUEST);
    public static DummyMessage MSG6 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "MSG6", 6, IProtocolMessage.Kind.RESPONSE);

    /**
     * The CMDn_m and REQn_m fixtures come in pairs that share number and kind and differ only in
     * name. For example, CMD1_1 and CMD1_2 are both commands numbered 1, while CMD1_1 and REQ1_1
     * share the number but differ in kind.
     */
    public static DummyMessage CMD1_1 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "CMD1_1", 1, IProtocolMessage.Kind.COMMAND);
    public static DummyMessage CMD1_2 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "CMD1_2", 1, IProtocolMessage.Kind.COMMAND);
    public static DummyMessage REQ1_1 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "REQ1_1", 1, IProtocolMessage.Kind.REQUEST);
    public static DummyMessage REQ1_2 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "REQ1_2", 1, IProtocolMessage.Kind.REQUEST);
    public static DummyMessage CMD2_1 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "CMD2_1", 2, IProtocolMessage.Kind.COMMAND);
    public static DummyMessage CMD2_2 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "CMD2_2", 2, IProtocolMessage.Kind.COMMAND);
    public static DummyMessage REQ2_1 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "REQ2_1", 2, IProtocolMessage.Kind.REQUEST);
    public static DummyMessage REQ2_2 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "REQ2_2", 2, IProtocolMessage.Kind.REQUEST);
    public static DummyMessage CMD3_1 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "CMD3_1", 3, IProtocolMessage.Kind.COMMAND);
    public static DummyMessage CMD3_2 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "CMD3_2", 3, IProtocolMessage.Kind.COMMAND);
    public static DummyMessage REQ3_1 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "REQ3_1", 3, IProtocolMessage.Kind.REQUEST);
    public static DummyMessage REQ3_2 =
            new DummyMessage(VirtualNetworkInterface.getDefault(), "REQ3_2", 3, IProtocolMessage.Kind.REQUEST);
}
