/*
 * Behaves exactly as CurtainsDevice; it only passes id and name through.
 */
package lumina.base.model.devices;

/**
 * Equivalent to CurtainsDevice.
 */
public class CourtainsDevice extends CurtainsDevice {

    public CourtainsDevice(final String id, final String name) {
        super(id, name);
    }
}
