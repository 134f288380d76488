package lumina.base.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lumina.api.properties.IProperty;
import lumina.extensions.base.properties.ChoiceProperty;
import lumina.extensions.base.properties.NumberProperty;
import lumina.extensions.base.properties.validators.PositiveIntegerValidator;
import lumina.kernel.sequences.ItemSequence;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;
import lumina.network.IProtocolMessageJob;
import lumina.network.MessageJobScheduler;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates an area based on the BaseNamedModelItem override the following methods:
 * {@link BaseNamedModelItem#getItemType()}<br>
 * {@link BaseNamedModelItem#canChangeName()}
 *
 */
public class Area extends BaseNamedModelItem {

	/**
	 * The descriptive area item type ("Area").
	 */
	public static final String ITEM_TYPE = "Area";

	/**
	 * The property name for the item area parent floor property.
	 */
	public static final String PARENT_FLOOR_PROPERTY_NAME = Messages.getString("Area.parentFloor");

	/**
	 * The default name for a newly created area.
	 */
	public static final String NEW_AREA_DEFAULT_NAME = Messages.getString("Area.newArea");
	/**
	 * Areas start unassigned; setAreaNumber ignores values below 1, so only resetAreaNumber can
	 * return an area to this state.
	 */
	public static final int UNASSIGNED_AREA_NUMBER = -1;

	public static final String XML_TAG_NAME = "area";

	private static final String NO_AREA_SELECTED = Messages.getString("Area.none");
	private static final String PROJECT_DEFAULT_AREA = Messages.getString("Area.projectDefault");

	private Floor parentFloor;
	private int areaNumber = UNASSIGNED_AREA_NUMBER;

	private ArrayList<Device> devices = new ArrayList<>();
	private IGateway areaInterfaceSetting;
	private IProperty areaParentFloorProperty = new ChoiceProperty() {

		@Override
		public String getName() {
			return PARENT_FLOOR_PROPERTY_NAME;
		}

		@Override
		public String[] getChoices() {
			return Queries.getAllFloorNames(parentFloor);
		}

		@Override
		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_TREE);
		}

		@Override
		public Object getValue() {
			return parentFloor;
		}

		@Override
		public boolean isCloneable() {
			return false;
		}

		@Override
		public final Object parse(String newFloorName) {
			Project project = Queries.getAncestorProject(parentFloor);
			return Queries.getFloorByNameOrID(newFloorName, project);
		}

		@Override
		public void helperSetValue(Object value) {
			// A null floor leaves the current parent floor in place, so this property can never
			// clear it.
			if (value != null) {
				setParentFloor((Floor) value);
			}
		}

		@Override
		public String getDescription() {
			return Messages.getString("Area.deviceInstalledArea");
		}
	};

	private final IProperty areaNumberProperty = new NumberProperty() {

		@Override
		public String getName() {
			return Messages.getString("Area.areaNumber");
		}

		@Override
		public Object getValue() {
			return getAreaNumber();
		}

		@Override
		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
		}

		@Override
		public boolean isCloneable() {
			return false;
		}

		@Override
		public void helperSetValue(Object value) {
			// The validator set in the constructor should already reject values below 1;
			// setAreaNumber would also drop them without any error.
			Integer i = (Integer) value;
			setAreaNumber(i);
		}

		@Override
		public String getDescription() {
			return Messages.getString("Area.areaNumber");
		}
	};

	private final IProperty areaInterfaceProperty = new ChoiceProperty() {

		@Override
		public String getName() {
			return Messages.getString("Area.interface");
		}

		@Override
		public boolean isReadOnly() {
			return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
		}

		@Override
		public String[] getChoices() {
			List<String> choices = new ArrayList<>();
			String[] interfaceNames = Queries.getAllInterfaceNamesForArea(Area.this);
			// With no interface names, "None" is the only choice; otherwise "project default"
			// comes first, ahead of the real interfaces.
			if (interfaceNames != null) {
				choices.add(PROJECT_DEFAULT_AREA);
				Collections.addAll(choices, interfaceNames);
			} else {
				choices.add(NO_AREA_SELECTED);
			}
			return choices.toArray(new String[0]);
		}

		@Override
		public Object getValue() {
			IGateway proto = getAreaInterface();
			// No effective interface shows "None". With no explicit setting, "project default"
			// shows. Otherwise this is the name of the effective interface, which can be the
			// project default when the explicit one is no longer valid.
			if (proto == null) {
				return NO_AREA_SELECTED;
			}
			if (getAreaAssigedInterface() == null) {
				return PROJECT_DEFAULT_AREA;
			}
			return proto.getGatewayConnectionName();
		}

		@Override
		public final Object parse(String value) {
			// "project default" maps to null, which setAreaInterface stores as "follow the project
			// default".
			if (value.equals(PROJECT_DEFAULT_AREA)) {
				return null;
			}

			Project prj = Queries.getAncestorProject(Area.this);
			if (prj != null) {
				return prj.getNetworkInterfaceManager().getInterfaceByName(value);
			}

			return null;
		}

		@Override
		public void helperSetValue(Object value) {
			// Both branches store the value; null resets to the project default and requests no
			// scan.
			if (value != null) {
				setAreaInterface((IGateway) value);
			} else {
				setAreaInterface(null);
			}
		}

		@Override
		public String getDescription() {
			return Messages.getString("Area.areaInterfaceConnection");
		}
	};

	public Area(String id, String name) {
		super(id, name);
		setNameDescription(Messages.getString("Area.areaName"));
		getPropertyManager().addProperty(areaParentFloorProperty);
		getPropertyManager().addProperty(areaNumberProperty);
		this.areaNumberProperty.setValidator(new PositiveIntegerValidator());
		getPropertyManager().addProperty(areaInterfaceProperty);
	}

	/**
	 * Sends a scan request to the area interface
	 */
	private void requestAreaScanInternal() {
		// Defer til area has a number
		if (this.mustAllocateAreaNumber()) {
			return;
		}

		// Request an area scan.
		MessageJobScheduler dispatcher = this.getDispacher();
		if (dispatcher != null) {
			IGateway networkInterface = this.getAreaInterface();
			// Will be null if area interface property is set to "None"
			if (networkInterface != null) {
				IProtocolMessageJob scanJob = networkInterface.requestAreaScan(this);
				dispatcher.scheduleExclusive(this, scanJob);
			}
		}
	}

	/**
	 * Finds what the highest addressable device is that is connected to this area and returns what the named address of
	 * that device is.
	 *
	 * All INetworkAddress classes must have a compareTo method as they implement INetworkAddress
	 *
	 * @return The maximum addressable device connected to this area
	 */
	@SuppressWarnings("unused")
	private INetworkAddress getMaxDeviceAddress() {
		INetworkAddress max = null;

		for (Device d : devices) {
			IDeviceDriver driver = d.getDriver();
			if (driver != null) {
				INetworkAddress[] deviceAddrs = driver.getAddresses();
				// driver may be pending for new device
				if (deviceAddrs.length > 0) {
					for (INetworkAddress address : deviceAddrs) {
						if (max == null) {
							max = address;
						}

						if (max.compareTo(address) < 0) {
							max = address;
						}
					}

					// Only the first device that has addresses is considered.
					break;
				}
			}
		}

		return max;
	}

	@Override
	public final boolean canChangeName() {
		return true;
	}

	/**
	 * Gets the MessageJobScheduler for this project.
	 *
	 * @return The MessageJobScheduler for this project.
	 */
	public final MessageJobScheduler getDispacher() {
		// Null when the area has no ancestor project or no effective interface, so callers must
		// check before scheduling.
		MessageJobScheduler dispatcher = null;

		Project project = Queries.getAncestorProject(this);
		if (project != null) {
			IGateway ni = this.getAreaInterface();
			if (ni == null) {
				return null;
			}

			dispatcher = project.getNetworkInterfaceManager().getDispacher(ni);
		}

		return dispatcher;
	}

	/**
	 * Highest name sequence among this area's devices for the given prefix, or 0 when the area has
	 * no devices.
	 */
	private int getMaxDeviceName(String prefix) {
		int maxSeq = 0;
		for (Device d : devices) {
			int seq = ItemSequence.parseNameSequence(d.getName(), prefix);
			maxSeq = Math.max(maxSeq, seq);
		}

		return maxSeq;
	}

	/**
	 * An instance sequence for device names. The names have a prefix, e.g. Shutter.
	 *
	 * @param namePrefix e.g. Shutter
	 * @return ItemSequence for the device names
	 */
	public final ItemSequence getDeviceNamesSequence(String namePrefix) {
		return new ItemSequence(namePrefix, 1) {
			@Override
			protected int findMax(String prefix) {
				return getMaxDeviceName(prefix);
			}

			@Override
			protected Object makeNew(String prefix, int seqno) {
				return ItemSequence.createDefaultName(prefix, seqno);
			}
		};
	}

	/**
	 * An instance sequence for device channel descriptions. They are defined within the context of one device.
	 */
	private final ItemSequence deviceChannelSequence = new ItemSequence(1) {
		@Override
		protected int findMax(String prefix) {
			// The highest channel the area's devices hold: the low two bytes of an address number.
			int max = 0;
			for (Device d : devices) {
				for (INetworkAddress a : d.getAddresses()) {
					max = Math.max(max, a.getNumber() & 0xFFFF);
				}
			}
			return max;
		}

		@Override
		protected Object makeNew(String prefix, int seqno) {
			// Channel sequence values are plain integers.
			return Integer.valueOf(seqno);
		}
	};

	public final ItemSequence getDeviceChannelSequence() {
		this.deviceChannelSequence.ensureMax();
		return this.deviceChannelSequence;
	}

	@Override
	public final String getItemType() {
		return ITEM_TYPE;
	}

	/**
	 * Sets the parent floor for this area
	 *
	 * @param Floor parent floor
	 */
	public final void setParentFloor(Floor floor) {
		this.parentFloor = floor;
	}

	/**
	 * Get the parent floor for the area
	 *
	 * @return Floor parent floor for this area
	 */
	public final Floor getParentFloor() {
		return parentFloor;
	}

	/**
	 * Add device as a child of this area
	 *
	 * @param Device to add
	 */
	public final void addDevice(Device childDevice) {
		// A null or already-present device is ignored, so repeated adds keep one entry and one
		// parent link.
		if (childDevice != null && !devices.contains(childDevice)) {
			devices.add(childDevice);
			childDevice.setParentArea(this);
		}
	}

	/**
	 * Add device as a child of this area, inserting after the target position
	 *
	 * @param Device[] to add
	 * @param Device target to add after
	 */
	public final void addDevices(Device[] childDevices, Device target) {
		if (childDevices != null) {
			List<Device> toBeInserted = new ArrayList<Device>(childDevices.length);
			for (Device d : childDevices) {
				if (!devices.contains(d)) {
					toBeInserted.add(d);
				}
			}

			// A target that is absent or null inserts at the front. With [A, B, C] and target B,
			// the index is 1 and the insert position is 2, giving [A, B, new..., C].
			int index = devices.indexOf(target);
			int insertPos;
			if (index < 0 || index >= this.devices.size()) {
				// Adding to front
				insertPos = 0;
			} else {
				// Adding to middle
				insertPos = index + 1;
			}

			devices.addAll(insertPos, toBeInserted);

			// Parent links are set only for devices that were really inserted; devices already in
			// this area keep their position.
			for (Device d : toBeInserted) {
				d.setParentArea(this);
			}
		}
	}

	/**
	 * Remove a device from this area's knowledge
	 *
	 * @param device
	 */
	public final void removeDevice(Device childDevice) {
		if (childDevice != null && this.hasChildDevice(childDevice)) {
			devices.remove(childDevice);
			// The back-reference is cleared only when the device was a child here, so another
			// area's ownership is left untouched.
			childDevice.setParentArea(null);
		}
	}

	/**
	 * Determines is the device specified is a child of this area
	 *
	 * @param Device to check
	 */
	public final boolean hasChildDevice(Device device) {
		return devices.contains(device);
	}

	/**
	 * Get all the devices that belong to this area
	 *
	 * @return array of Device
	 */
	public final Device[] getDevices() {
		// A fresh array each call; changing it does not change the area's device list.
		return devices.toArray(new Device[devices.size()]);
	}

	/**
	 * Does this area have any devices??
	 *
	 * @return boolean true if this area has devices
	 */
	public final boolean hasDevices() {
		if (devices.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public final String toString() {
		return getName();
	}

	public final int getAreaNumber() {
		return areaNumber;
	}

	public final void setAreaNumber(int num) {
		// Every accepted number, including the same one again, triggers a new area scan request.
		if (num > 0) {
			areaNumber = num;
			requestAreaScanInternal();
		}
	}

	public final void resetAreaNumber() {
		this.areaNumber = UNASSIGNED_AREA_NUMBER;
	}

	public final boolean mustAllocateAreaNumber() {
		if (this.areaNumber == UNASSIGNED_AREA_NUMBER) {
			return true;
		}
		return false;
	}

	private IGateway getProjectDefaultInterface() {
		Floor f = getParentFloor();
		if (f != null) {
			Project p = f.getParentProject();
			if (p != null) {
				return p.getDefaultInterface();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Set the interface that runs this area
	 *
	 * @param IGateway the interface (null to reset to 'project default interface')
	 */
	public final void setAreaInterface(IGateway networkInterface) {
		this.areaInterfaceSetting = networkInterface;

		// Changing the interface requires requesting an area scan
		if (this.areaInterfaceSetting != null) {
			this.requestAreaScanInternal();
		}
	}

	/**
	 * Get the assigned interface of the area
	 *
	 * @return IGateway the interface, null if this is the default for the project
	 */
	public final IGateway getAreaAssigedInterface() {
		return areaInterfaceSetting;
	}

	/**
	 * Get the interface connected to this area, project default or specific setting
	 *
	 * @return IGateway the interface of this area
	 */
	public final IGateway getAreaInterface() {
		IGateway areaInterface = null;
		// If areaInterfaceSetting is null, we need to use the 'project
		// default interface'.
		if (areaInterfaceSetting == null) {
			areaInterface = getProjectDefaultInterface();
		} else {
			Project p = Queries.getAncestorProject(this);
			if (p != null) {
				if (p.isValidInterface(areaInterfaceSetting.getGatewayConnectionName())) {
					areaInterface = areaInterfaceSetting;
				} else {
					areaInterface = p.getDefaultInterface();
				}
			}
		}
		return areaInterface;
	}

	@Override
	public final Element saveToXML(Document doc) {
		Element elem = doc.createElement(XML_TAG_NAME);
		elem.setAttribute("id", getId());

		elem.appendChild(XML.createElementWithText(doc, "name", getName()));
		elem.appendChild(XML.createElementWithText(doc, "areaNumber", getAreaNumber()));

		// Only an explicit assignment is saved by name; an area following the project default
		// writes null here.
		elem.appendChild(XML.createElementWithText(doc, "interface", (getAreaAssigedInterface() == null)
				? null : getAreaAssigedInterface().getGatewayConnectionName()));

		Element devicesElem = (Element) elem.appendChild(doc.createElement("devices"));
		for (Device device : this.devices) {
			devicesElem.appendChild(device.saveToXML(doc));
		}

		return elem;
	}

	@Override
	public final void restoreFromXML(Element elem) {
		String id = elem.getAttribute("id");
		assert (id != null);
		setId(id);

		String name = XML.getChildElementText(elem, "name");
		assert (name != null);
		setName(name);

		// The number is restored before the interface, so the scan that setAreaInterface requests
		// is not deferred for lack of a number.
		String areaNr = XML.getChildElementText(elem, "areaNumber");
		assert (areaNr != null);
		// A saved -1 (unassigned) is ignored by setAreaNumber, leaving the default unassigned
		// value; non-numeric text throws NumberFormatException.
		setAreaNumber(Integer.parseInt(areaNr));

		String ifName = XML.getChildElementText(elem, "interface");
		assert (ifName != null);
		IGateway networkInterface;
		// While being restored the area may not yet hang under a floor with a project, so the
		// interface is looked up in the current project model instead.
		if (getParentFloor() != null && getParentFloor().getParentProject() != null) {
			networkInterface = getParentFloor().getParentProject().getNetworkInterfaceManager().getInterfaceByName(ifName);
		} else {
			networkInterface = ProjectModel.getInstance().getProject().getNetworkInterfaceManager().getInterfaceByName(
					ifName);
		}
		setAreaInterface(networkInterface);

		Element devicesElem = XML.getChildElement(elem, "devices");
		assert (devicesElem != null);

		Iterable<Element> deviceIter = XML.getChildElements(devicesElem, Device.XML_TAG_NAME);
		for (Element deviceElem : deviceIter) {
			// Devices are created last, with this area as parent, after its number and interface
			// are in place.
			ModelItemFactory.createFromXML(deviceElem, this);
		}
	}

	/**
	 * Strip out the parent area name from i.e. (Area : Channel). After successfully copying a channel to another area,
	 * the channel's parent still maintains the old name.
	 *
	 * @param text - {@code String} format: Area: Channel.
	 * @return text - {@code String} format: Channel.
	 */
	public static String stripParentName(String text) {
		int nPos, startPoint = 0;
		// For "Hall: Lamp 1" the colon is at 4, so the start is 6 and the result is "Lamp 1"; the
		// two skipped characters are the colon and one space. Text with no colon is kept whole,
		// and a trailing colon leaves nothing.
		nPos = text.indexOf(':');
		startPoint = nPos < 0 ? 0 : Math.min(nPos + 2, text.length());
		return text.substring(startPoint);
	}
}
