/*
 * Behaves exactly as BlindDevice; it only passes id and name through.
 */
package lumina.base.model.devices;

public class ShutterDevice extends BlindDevice {
    public ShutterDevice(final String id, final String name) {
        super(id, name);
    }
}
