/*
 * Holds the display name of a device type, set once in the constructor and returned by both
 * getTypeName and toString; subclasses add icon and panel type.
 */
package lumina.base.model.devices;

import lumina.base.model.DeviceType;

public abstract class AbstractDeviceType implements DeviceType {
    private String typeName;

    AbstractDeviceType(final String name) {
        this.typeName = name;
    }

    @Override
    public final String getTypeName() {
        return this.typeName;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
