package lumina.base.model.devices;

import java.text.ParseException;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.extensions.base.properties.TextProperty;
import lumina.kernel.util.PowerUnit;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class PowerPropertyDevice extends Device {
    public static final String DEVICE_POWER_PROPERTY_NAME = Messages.getString("PowerDevice.power"); //$NON-NLS-1$

    public static final String DEVICE_POWER_VISIBLE_PROPERTY_NAME = Messages.getString("PowerDevice.visible"); //$NON-NLS-1$

    private static final String DEVICE_POWER_PROPERTY_DESCRIPTION = Messages.getString("PowerDevice.powerDescription"); //$NON-NLS-1$

    private static final String NO_POWER_STR = Messages.getString("PowerDevice.noPower"); //$NON-NLS-1$

    /**
     * Devices appear in power reports unless a subclass turns this off.
     */
    private boolean isPowerVisibleInReports = true;

    /**
     * Editable device property which indicates the power consumption of the device.
     */
    private final IProperty devicePowerProperty = new TextProperty() {

        private final String unassignedOption = NO_POWER_STR;

        public String getDescription() {
            return DEVICE_POWER_PROPERTY_DESCRIPTION;
        }

        public String getName() {
            return DEVICE_POWER_PROPERTY_NAME;
        }

        @Override
        public Object getValue() {
            double p = PowerPropertyDevice.this.getPower();
            // A power of 0 shows the localized no-power text instead of a number.
            if (p == 0) {
                return unassignedOption;
            }
            return PowerUnit.formatPower(p, false);
        }

        public boolean isReadOnly() {
            // hasPower always returns true here, so only the license decides: the property is
            // editable with either DEVICE_EDIT_PROPERTIES or DEVICE_EDIT_PROP_POWER.
            boolean powerPropertyApplies = PowerPropertyDevice.this.hasPower();

            // checks if allowed to change the property
            if (!(powerPropertyApplies && Capabilities.canDoAny(new Capabilities.Capability[] { Capabilities.Capability.DEVICE_EDIT_PROPERTIES, Capabilities.Capability.DEVICE_EDIT_PROP_POWER }))) {
                powerPropertyApplies = false;
            }

            return !powerPropertyApplies;
        }

        public Object parse(String value) {
            // Input matching the no-power text, ignoring case, maps to 0. Other text is parsed by
            // PowerUnit and rounded, so 1499.6 becomes 1500. Unparsable text returns null.
            String strValue = value.toString().toUpperCase();
            if (strValue.equalsIgnoreCase(unassignedOption)) {
                return Integer.valueOf(0);
            }
            try {
                return (int) Math.round(PowerUnit.parsePower(strValue));
            } catch (ParseException e) {
                return null;
            }
        }

        public void helperSetValue(final Object value) {
            // A value that is not an integer (unparsable text gives null) leaves the power unchanged.
            if (value instanceof Integer) {
                PowerPropertyDevice.this.setPower((Integer) value);
            }
        }
    };

    public PowerPropertyDevice(final String id, final String name) {
        super(id, name);
        this.getPropertyManager().addProperty(devicePowerProperty);
    }

    /**
     * Not checked against canChangeReportVisibility; subclasses call this from their constructors
     * to fix their visibility.
     */
    protected final void setVisibleInPowerReports(final boolean visible) {
        this.isPowerVisibleInReports = visible;
    }

    /**
     * Indicates whether the user may change the visibility of the device in reports.
     * Devices that fix their report visibility in the constructor override this method
     * to always return false.
     * @return True if the user may decide whether this device appears in reports.
     */
    protected boolean canChangeReportVisibility() {
        return true;
    }

    @Override
    public final boolean hasPower() {
        return true;
    }

    public final boolean isVisibleInReports() {
        return isPowerVisibleInReports;
    }

    @Override
    public final Element saveToXML(final Document doc) {
        Element elem = super.saveToXML(doc);
        // Written after the base device fields; restoreFromXML reads it back by the same element
        // name.
        elem.appendChild(XML.createElementWithText(doc, "isVisibleInReports", this.isVisibleInReports()));
        return elem;
    }

    @Override
    public final void restoreFromXML(final Element elem) {
        super.restoreFromXML(elem);
        String visible = XML.getChildElementText(elem, "isVisibleInReports");
        // When the element is absent, the constructor's value stays. Any text other than "true"
        // (ignoring case) reads as false.
        if (visible != null) {
            this.setVisibleInPowerReports(Boolean.parseBoolean(visible));
        }
    }
}
