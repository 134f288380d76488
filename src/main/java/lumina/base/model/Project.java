package lumina.base.model;

import codebase.Filenames;
import codebase.Files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import lumina.api.properties.IProperty;
import lumina.base.model.validators.ValidatorManager;
import lumina.bundles.drivers.ilight.PCNodeProtocol;
import lumina.extensions.base.properties.ChoiceProperty;
import lumina.extensions.base.properties.TextProperty;
import lumina.kernel.Logger;
import lumina.kernel.sequences.ItemSequence;
import lumina.kernel.util.xml.XML;
import lumina.license.Capabilities;
import lumina.license.License;
import lumina.license.LicenseLimitsExceededException;
import lumina.license.LicenseType;
import lumina.network.AbstractGateway;
import lumina.network.NetworkInterfaceFactory;
import lumina.network.NetworkInterfaceManager;
import lumina.network.NullNetworkInterface;
import lumina.network.gateways.api.IGateway;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a Lumina project, stored as a zip file holding the floor plan images and
 * the project XML. It is also the <i>root</i> object of the model hierarchy, holding the floors,
 * the timers and the network interfaces.
 */
public final class Project extends BaseNamedModelItem {

	/*
	 * 
	 * The constants.
	 */
	public static final String ITEM_TYPE = "Project";
	/**
	 * This is a single shared instance built when the class loads.
	 */
	public static final Project UNASSIGNED_PROJECT = new Project(NO_ID, NO_NAME);
	private static final int ZIP_FILE_MAXIMUM_COMPRESSION_LEVEL = 9;
	private static final String DB_FILE_EXT = ".db";
	private static final String INTERNAL_PROJECT_XML_FILE_NAME = "project.xml";
	private static final String AREA_ID_PREFIX = "A";
	private static final String FLOOR_ID_PREFIX = "F";
	private static final String TIMER_ID_PREFIX = "DT";
	private static final String SCHEDULE_ID_PREFIX = "S";
	private static final String TASK_ID_PREFIX = "T";
	private static final String DEVICE_ID_PREFIX = "D";
	private static final int FILE_FORMAT_VERSION = 1;





	private String description = Messages.getString("Project.noDescription");
	private String projectFilePath;
	private HashMap<String, byte[]> floorPlanImages;
	private ArrayList<Floor> floors;
	private ArrayList<DeviceTimer> timers;
	private final NetworkInterfaceManager interfaceManager;
	private IGateway defaultInterface;
	private final ValidatorManager modelValidatorManager;

	private final IProperty projectDescriptionProperty = new TextProperty()
	{
		@Override
		public String getDescription() {
			return Messages.getString("Project.projectDescription");
		}

		@Override
		public String getName() {
			return Messages.getString("Project.description");
		}

		@Override
		public Object getValue() {
			return Project.this.getDescription();
		}

		@Override
		public boolean isReadOnly() {
			return ! Capabilities.canDo(Capabilities.Capability.PROJECT_EDIT_PROPERTIES);
		}

		@Override
		public void helperSetValue(Object value) {
			String s = (String) value;
			Project.this.setDescription(s);
		}

	};

	private IProperty defaultInterfaceProperty =new ChoiceProperty()
	{

		private String noInterfaceAssignedOption = Messages.getString("Project.noDefaultInterface");

		/**
		 * Adds the none option for projects without a default interface assigned
		 */
		@Override
		public String[] getChoices() {

			List<String> all = new ArrayList<String>();
			if (interfaceManager != null)
			{
				String s[] = interfaceManager.getAllInterfaceNames(Project.this);
				if (s != null) Collections.addAll(all, s);
			}
			// With no interfaces the only choice offered is the "no default" option, matching what
			// getValue shows.
			if (all.size() == 0) all.add(noInterfaceAssignedOption);
			return all.toArray(new String[0]);
		}

		@Override
		public String getDescription() {
			return Messages.getString("Project.defaultInterfaceUsage");
		}

		@Override
		public String getName() {
			return Messages.getString("Project.defaultInterface");
		}

		@Override
		public Object getValue() {
			IGateway i = Project.this.getDefaultInterface();
			if (i != null)
				return i.getGatewayConnectionName();
			else
				return noInterfaceAssignedOption;
		}

		@Override
		public boolean isReadOnly() {
			return ! Capabilities.canDo(Capabilities.Capability.PROJECT_EDIT_PROPERTIES);
		}

		/** 
		 * Looks up the interface with the given name.
		 */
		@Override
		public Object parse(String value) {
			// The name is looked up as given. A null result from the manager clears the default in
			// helperSetValue, and getDefaultInterface then falls back to the first interface.
			return interfaceManager.getInterfaceByName(value);
		}

		@Override
		public void helperSetValue(Object value) {
			if (value != null)
			{
				// Non-null values must be AbstractGateway instances, or this cast throws
				// ClassCastException.
				AbstractGateway protocol = (AbstractGateway) value;
				Project.this.setDefaultInterface(protocol);
			}
			else
			{
				Project.this.setDefaultInterface(null);
			}
		}

	};

	private final ItemSequence deviceIDSequence = new ItemSequence(DEVICE_ID_PREFIX, 1) {
		@Override
		protected int findMax(String prefix) {
			return getMaxDeviceId(prefix);
		}
		@Override
		protected Object makeNew(String prefix, int seqno) {
			return ItemSequence.numberToId(prefix, seqno);
		}
	};
	private ItemSequence areaIDSequence = new ItemSequence(AREA_ID_PREFIX, 1) {
		@Override
		protected int findMax(String prefix) {
			return getMaxAreaId(prefix);
		}
		@Override
		protected Object makeNew(String prefix, int seqno) {
			return ItemSequence.numberToId(prefix, seqno);
		}
	};

	/**
	 * This sequence hands out plain integers, the area numbers, not prefixed string IDs.
	 */
	private ItemSequence areaNumberSequence =new ItemSequence(1) {
		@Override
		protected int findMax(String prefix) {
			return getMaxAreaNumber();
		}
		@Override
		protected Object makeNew(String prefix, int seqno) {
			return seqno;
		}
	};

	private ItemSequence floorIDSequence = new ItemSequence(FLOOR_ID_PREFIX, 1) {
		@Override
		protected int findMax(String prefix) {
			return getMaxFloorId(prefix);
		}
		@Override
		protected Object makeNew(String prefix, int seqno) {
			return ItemSequence.numberToId(prefix, seqno);
		}
	};
	private ItemSequence taskIDSequence = new ItemSequence(TASK_ID_PREFIX, 1) {
		@Override
		protected int findMax(String prefix) {
			return getMaxTaskId(prefix);
		}
		@Override
		protected Object makeNew(String prefix, int seqno) {
			return ItemSequence.numberToId(prefix, seqno);
		}
	};
	private ItemSequence scheduleIDSequence = new ItemSequence(SCHEDULE_ID_PREFIX, 1) {
		@Override
		protected int findMax(String prefix) {
			return getMaxScheduleId(prefix);
		}
		@Override
		protected Object makeNew(String prefix, int seqno) {
			return ItemSequence.numberToId(prefix, seqno);
		}
	};
	private ItemSequence timerIDSequence = new ItemSequence(TIMER_ID_PREFIX, 1) {
		@Override
		protected int findMax(String prefix) {
			return getMaxTimerId(prefix);
		}
		@Override
		protected Object makeNew(String prefix, int seqno) {
			return ItemSequence.numberToId(prefix, seqno);
		}
	};





	Project(String id, String name) {
		super(id, name);

		this.floors = new ArrayList<Floor>();
		this.floorPlanImages = new HashMap<String, byte[]>();
		this.timers = new ArrayList<DeviceTimer>();
		// The validator manager must exist before the interface manager, which takes it in its
		// constructor.
		this.modelValidatorManager =new ValidatorManager(this);
		this.interfaceManager =new NetworkInterfaceManager(this,modelValidatorManager);
		setNameDescription(Messages.getString("Project.projectName"));
		// The properties are registered once at construction. Both report read-only unless the
		// PROJECT_EDIT_PROPERTIES capability is present.
		getPropertyManager().addProperty(projectDescriptionProperty);
		getPropertyManager().addProperty(defaultInterfaceProperty);
	}

	private int getMaxTaskId(String idPrefix) {
		int maxId = 0;
		for (Task t : Queries.getAllTasks(this))
		{
			int id = ItemSequence.idToNumber(idPrefix, t.getId());
			maxId = Math.max(maxId, id);
		}
		return maxId;
	}
	private int getMaxScheduleId(String idPrefix) {
		int maxId = 0;
		for (Schedule s : Queries.getAllSchedules(this))
		{
			int id = ItemSequence.idToNumber(idPrefix, s.getId());
			maxId = Math.max(maxId, id);
		}
		return maxId;
	}
	private int getMaxDeviceId(String idPrefix) {
		int maxId = 0;
		for (Device d : Queries.getAllDevices(this))
		{
			int id = ItemSequence.idToNumber(idPrefix, d.getId());
			maxId = Math.max(maxId, id);
		}
		return maxId;
	}

	private int getMaxAreaId(String idPrefix) {
		int maxId = 0;
		for (Area a : Queries.getAllAreas(this))
		{
			int id = ItemSequence.idToNumber(idPrefix, a.getId());
			maxId = Math.max(maxId, id);
		}
		return maxId;
	}

	/**
	 * Returns the maximum area number for the project.
	 * 
	 * @return zero if there are no areas else the maximum across all areas.
	 */
	private int getMaxAreaNumber() {

		int maxAreaNumberSoFar = 0;
		for (Area a : Queries.getAllAreas(this))
		{
			int areaNumber = a.getAreaNumber();
			maxAreaNumberSoFar = Math.max(maxAreaNumberSoFar, areaNumber);
		}
		return maxAreaNumberSoFar;
	}

	private int getMaxFloorId(String idPrefix) {
		int maxId = 0;

		// Floor IDs are taken only from the direct floors list, while area, device, task and
		// schedule maxima come from project-wide queries.
		for (Floor f : floors)
		{
			int id = ItemSequence.idToNumber(idPrefix, f.getId());
			maxId = Math.max(maxId, id);
		}
		return maxId;
	}

	private int getMaxFloorName(String prefix) {
		int maxSeq = 0;

		for (Floor f : floors)
		{
			int seq = ItemSequence.parseNameSequence(f.getName(), prefix);
			maxSeq = Math.max(maxSeq, seq);
		}
		return maxSeq;
	}

	private int getMaxTimerId(String idPrefix) {
		int maxId = 0;
		for (DeviceTimer dt : timers)
		{
			int id = ItemSequence.idToNumber(idPrefix, dt.getId());
			maxId = Math.max(maxId, id);
		}
		return maxId;
	}

	private int getMaxTimerName(String prefix) {

		int maxSeq = 0;
		for (DeviceTimer dt : timers)
		{
			int seq = ItemSequence.parseNameSequence(dt.getName(), prefix);
			maxSeq = Math.max(maxSeq, seq);
		}
		return maxSeq;
	}

	public static Project openProjectNew(String id, String name) {

		return new Project(id, name);
	}

	public static Project openProjectFile(String filePath) throws Exception {

		Project newProject = new Project("", "");
		newProject.setProjectFilePath(filePath);

		// The project starts with an empty id and name; restoreFromXML fills them in. Floor plan
		// images are read before project.xml.
		ZipFile zip = new ZipFile(filePath);
		try
		{
			// Load all the floor plans.
			Enumeration<? extends ZipEntry> e = zip.entries();
			while (e.hasMoreElements())
			{
				ZipEntry entry = e.nextElement();
				// The "floorplans/" directory entry written by saveProjectFile is skipped here.
				if (entry.isDirectory()) continue;
				if (entry.getName().startsWith("floorplans/"))
				{
					try
					{
						// Strips the folder prefix, so "floorplans/plan1.png" is stored as
						// "plan1.png". replace removes every occurrence of the prefix, not only
						// the leading one.
						String imgName = entry.getName().replace("floorplans/", "");
						ByteArrayOutputStream imgBytes = new ByteArrayOutputStream();
						InputStream in = zip.getInputStream(entry);
						Files.copyStream(in, imgBytes);
						in.close();
						newProject.addFloorPlanImage(imgName, imgBytes.toByteArray());
					}
					catch (IOException ex)
					{
						throw new LuminaException(Messages.getString("Project.error.projectFileInvalid2") + entry.getName(), ex);
					}
				}
			}

			// Now load the project.xml file.
			ZipEntry entry = zip.getEntry(INTERNAL_PROJECT_XML_FILE_NAME);
			if (entry == null) {
				throw new LuminaException(Messages.getString("Project.error.projectFileInvalid1"));
			}

			InputStream in = zip.getInputStream(entry);
			Document doc = XML.loadDocument(in);
			in.close();
			newProject.restoreFromXML(doc.getDocumentElement());

			// Make sure the user doesn't have more devices in the project than their license
			// allows.
			int projDevices = Queries.countAllDevices(newProject);
			int maxDevices = License.getInstance().getMaxDevices();
			// A limit of zero or less means no device limit is checked. The check runs after the
			// whole project is restored, so a project over the limit is fully parsed and then
			// discarded.
			if (maxDevices > 0)
			{
				if (projDevices > maxDevices)
				{
					throw new LicenseLimitsExceededException(
							Messages.getString("Project.maxDevicesExceededTitle"),
							String.format(Messages.getString("Project.maxDevicesExceededMessage"), maxDevices, projDevices));
				}
			}

		}
		finally
		{
			// Errors while closing are ignored so they cannot hide an exception from the loading
			// code.
			try
			{
				zip.close();
			}
			catch (IOException e)
			{
			}
		}
		return newProject;
	}

	public void saveProjectFile() throws Exception {
		if (projectFilePath==null)
			throw new IllegalStateException("saveProjectFile() called but projectFilePath not set.");

		// To avoid possibly ruining an existing file, we first write to a tmp file and then rename
		String tempFile = projectFilePath+".tmp";
		// false truncates any leftover temp file from an earlier save.
		FileOutputStream tempStream = new FileOutputStream(tempFile,false);
		ZipOutputStream zout= new ZipOutputStream(tempStream);
		zout.setComment("Lumina project file v1");
		zout.setLevel(ZIP_FILE_MAXIMUM_COMPRESSION_LEVEL);
		try
		{
			// Write all the floor plan files.
			zout.putNextEntry(new ZipEntry("floorplans/"));
			zout.closeEntry();
			// listFloorPlanImages returns sorted names, so entries are written in a stable order.
			for (String imgName : listFloorPlanImages())
			{
				zout.putNextEntry(new ZipEntry("floorplans/"+imgName));
				zout.write(getFloorPlanImage(imgName));
				zout.closeEntry();
			}

			// Write the project.xml file.
			zout.putNextEntry(new ZipEntry(INTERNAL_PROJECT_XML_FILE_NAME));
			Document doc = XML.createDocument();
			doc.appendChild(this.saveToXML(doc));
			XML.saveDocument(zout, doc);
			zout.closeEntry();
			// Closing the zip stream writes the zip directory. If anything above throws, the
			// rename below is never reached and the existing project file stays untouched.
			zout.close();
		}
		finally	
		{
			tempStream.close();
		}

		// The new file has been successfully saved.  Now rename the temporary file to the
		// real name.
		Files.renameFile(tempFile,projectFilePath);

		// Attempt to delete the temp file.
		try
		{
			// After a successful rename the temp file normally no longer exists, so a failure here
			// is ignored.
			Files.deleteFile(tempFile);
		}
		catch (IOException e)
		{
		}

	}

	public void closeProjectFile() {
		// Quartz's one scheduler outlives the project: its tasks leave it, or a later project's
		// tasks with the same ids would never be scheduled.
		for (DeviceTimer t : getTimers()) {
			for (Schedule s : t.getSchedules()) {
				s.unregisterAllTasksInQuartz();
			}
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String descr) {
		this.description = descr;
	}





	/**
	 * @return Returns the modelValidatorManager.
	 */
	public ValidatorManager getValidatorManager() {
		return modelValidatorManager;
	}

	@Override
	public boolean canChangeName() {
		// The project has a user-visible name.  Note that this is not the same as the filename of
		// the project.
		return true;
	}

	public String getProjectFilePath() {
		return projectFilePath;
	}

	/**
	 * Sets the filepath of this project.
	 * 
	 * @param path desired path for saving this project.
	 * 
	 * @throws IllegalArgumentException if path is null or not absolute.
	 */
	public void setProjectFilePath(String path)
	{
		if (path == null) throw new IllegalArgumentException("\"path\" cannot be null");
		// Only absolute paths are kept, so saveProjectFile derives the temp file's location from a
		// full path.
		if (!new File(path).isAbsolute()) throw new IllegalArgumentException("\"path\" must be absolute"); 
		this.projectFilePath = path;
	}

	public String getFileName() {
		// Before a path is set, the project name stands in for the file name.
		if (projectFilePath == null) return getName();
		return Filenames.getBaseName(projectFilePath);
	}

	public String[] listFloorPlanImages() {
		String[] result = floorPlanImages.keySet().toArray(new String[0]);
		Arrays.sort(result);
		return result;
	}

	public byte[] getFloorPlanImage(String name) {
		return floorPlanImages.get(name);
	}

	public void addFloorPlanImage(String name, byte[] imageFileContent) {
		// An existing image with the same name is replaced.
		floorPlanImages.put(name, imageFileContent);
	}

	protected Object removeFloorPlanImage(String name) {
		return floorPlanImages.remove(name);
	}

	@Override
	public String getItemType() {
		return ITEM_TYPE;
	}

	/**
	 * Adds an existing child floor to this project.  This method will return immediately if
	 * childFloor is null or already part of this project.
	 * 
	 * @param childFloor reference to the floor that to add to this project as a child.
	 */
	public void addFloor(Floor childFloor) {
		if (childFloor != null && ! hasFloor(childFloor))
		{
			floors.add(childFloor);
			// The floor is linked back to this project only if it was actually added.
			childFloor.setParentProject(this);
		}
	}

	public void addFloors(Floor[] childFloors, Floor target)
	{

		if (childFloors != null)
		{
			List<Floor> toBeInserted = new LinkedList<Floor>();
			for (Floor f : childFloors)
			{
				if (! floors.contains(f)) toBeInserted.add(f);
			}
			// A target that is null or not in the list gives index -1, so the floors go to the
			// front. Otherwise they go right after the target. Floors already in the project are
			// skipped.
			int index = floors.indexOf(target);
			int insertPos = (index >= 0 && index < floors.size()) ? index+1 : 0;
			floors.addAll(insertPos, toBeInserted);
			for (Floor f : toBeInserted)
				f.setParentProject(this);

		}
	}

	public boolean hasFloor(Floor childFloor) {
		return floors.contains(childFloor);
	}

	/**
	 * Removes an existing child floor from this project.  This method will return immediately if
	 * childFloor is null or not a child floor of this project.
	 * 
	 * @param childFloor reference to the floor to be removed from this project.
	 */
	public void removeFloor(Floor childFloor) {
		if (childFloor != null && hasFloor(childFloor))
		{
			floors.remove(childFloor);
			// The parent link is cleared only for a floor that was really a child.
			childFloor.setParentProject(null);
		}
	}

	public Floor[] getFloors()
	{
		return floors.toArray(new Floor[floors.size()]);
	}

	@Override
	public Element saveToXML(Document doc) {
		Element elem = doc.createElement("project");
		elem.setAttribute("version", Integer.toString(FILE_FORMAT_VERSION));
		elem.setAttribute("id", getId());
		elem.appendChild(XML.createElementWithText(doc, "name", getName()));
		elem.appendChild(XML.createElementWithText(doc, "description", getDescription()));
		// This writes the resolved default from getDefaultInterface(), not the stored field. A
		// default that fell back to the first interface is therefore saved under that interface's
		// name.
		elem.appendChild(XML.createElementWithText(doc, "defaultInterface", getDefaultInterface()==null?null:getDefaultInterface().getGatewayConnectionName())); //$NON-NLS-1$
		// Note that interfaces must be saved before floors!!!
		Element ifElem;
		ifElem = (Element) elem.appendChild(doc.createElement("interfaces")); //$NON-NLS-1$
		for (IGateway proto : interfaceManager.getInterfaces())
			ifElem.appendChild(proto.saveToXML(doc));

		// The timers need to be saved before the floors since floors could need references to timer
		// IDs
		Element timersElem =(Element) elem.appendChild(doc.createElement("timers")); //$NON-NLS-1$
		for (DeviceTimer timer : timers) timersElem.appendChild(timer.saveToXML(doc));

		// The floors need to be saved after the interfaces.
		Element floorsElem = (Element) elem.appendChild(doc.createElement("floors")); //$NON-NLS-1$
		for (Floor floor : floors) floorsElem.appendChild(floor.saveToXML(doc));
		return elem;
	}

	@Override
	public void restoreFromXML(Element elem) {

		// A missing version attribute is read as an empty string, so parseInt throws. Files of an
		// older or equal version load; newer ones are rejected.
		int saveVersion = Integer.parseInt(elem.getAttribute("version"));
		if (saveVersion > FILE_FORMAT_VERSION)
		{
			throw new RuntimeException("Project was saved with a newer version of the program");
		}
		Element ifacesElem = XML.getChildElement(elem, "interfaces");
		assert ifacesElem != null;

		// Note that interfaces must be loaded before areas!!!
		for (Element ifElem : XML.getChildElements(ifacesElem, "protocol"))
		{
			String className = ifElem.getAttribute("class");
			assert className != null;
			IGateway proto;
			try
			{	
				
				// Files naming this class get a PCNodeProtocol instance instead, restored from the
				// same element.
				if (className.equals("lumina.network.ilight.IlightProtocol"))
				{
					proto = NetworkInterfaceFactory.createProtocol(PCNodeProtocol.class.getName());
				}
				else
				{
					proto = NetworkInterfaceFactory.createProtocol(className);
				}
				proto.restoreFromXML(ifElem);
		
		}
			catch (Exception e)
			{
				// Any failure creating or restoring an interface is reported and the interface
				// replaced by a NullNetworkInterface. The rest of the project still loads and the
				// interface count is kept.
				Logger.getInstance().log(1, "Error restoring the interface of class " + className, e);
				proto = new NullNetworkInterface();
			}
			interfaceManager.addInterface(proto,false);
		}

		// Under an EXPRESS license no timers are loaded. saveToXML writes only the timers held in
		// memory, so saving such a project writes an empty timers element.
		if (License.getInstance().getLicenseType() != LicenseType.EXPRESS)
		{
			// In express, we don't use the timers, so don't load them, because we shouldn't present
			// them to the user.
			Element timersElem = XML.getChildElement(elem, "timers");
			assert timersElem != null;
			for (Element timerElem : XML.getChildElements(timersElem, DeviceTimer.XML_TAG_NAME)) ModelItemFactory.createFromXML(timerElem, this);

		}
		// Since the parent Project object is created when the user chooses to open a new project,
		// we need to fill in the stuff that needs to be saved with the project.
		String id = elem.getAttribute("id");
		assert id != null;
		setId(id);
		String name = XML.getChildElementText(elem, "name");
		assert name != null;
		setName(name);
		String descr = XML.getChildElementText(elem, "description");
		assert descr != null;
		setDescription(descr);
		String ifName = XML.getChildElementText(elem, "defaultInterface");
		assert ifName != null;
		// This must follow the interface loop so the name can resolve. An unknown name falls back
		// in getDefaultInterface.
		IGateway networkInterface = interfaceManager.getInterfaceByName(ifName);
		setDefaultInterface(networkInterface);
		// Note that interfaces must be loaded before areas!!!
		{
			// Floors are restored last because they may refer to interfaces and timer IDs loaded
			// above.
			Element floorsElem = XML.getChildElement(elem, "floors");
			assert floorsElem != null;
			for (Element floorElem : XML.getChildElements(floorsElem, Floor.XML_TAG_NAME)) ModelItemFactory.createFromXML(floorElem, this);
		}
	}

	public ItemSequence getDeviceIDSequence() {
		// ensureMax is called on every access so the next number is above any ID already in the
		// model, including items restored from XML.
		deviceIDSequence.ensureMax();
		return deviceIDSequence;
	}

	public ItemSequence getAreaNumberSequence()
	{
		areaNumberSequence.ensureMax();
		return areaNumberSequence;
	}

	public ItemSequence getFloorIDSequence() {
		floorIDSequence.ensureMax();
		return floorIDSequence;
	}

	public ItemSequence getFloorNamesSequence(String namePrefix)
	{
		// A new sequence is built on each call because the name prefix is chosen by the caller. It
		// is scanned only against this project's direct floors.
		return new ItemSequence(namePrefix, 1) {
			@Override
			protected int findMax(String prefix)
			{
				return getMaxFloorName(prefix);
			}
			@Override
			protected Object makeNew(String prefix, int seqno)
			{
				return ItemSequence.createDefaultName(prefix, seqno);
			}
		};
	}
	public ItemSequence getAreaIDSequence() {
		areaIDSequence.ensureMax();
		return areaIDSequence;
	}

	public ItemSequence getTaskIDSequence() {
		taskIDSequence.ensureMax();
		return taskIDSequence;
	}

	public ItemSequence getScheduleIDSequence() {
		scheduleIDSequence.ensureMax();
		return scheduleIDSequence;
	}





	public ItemSequence getTimerIDSequence() {
		timerIDSequence.ensureMax();
		return timerIDSequence;
	}

	public ItemSequence getTimerNamesSequence(String namePrefix) {
		// Like the floor names sequence, this is rebuilt per call and scans only this project's
		// timers.
		return new ItemSequence(namePrefix, 1) {
			@Override
			protected int findMax(String prefix) {
				return getMaxTimerName(prefix);
			}
			@Override
			protected Object makeNew(String prefix, int seqno) {
				return ItemSequence.createDefaultName(prefix, seqno);
			}
		};
	}

	public boolean hasFloors()
	{
		if (floors.size() > 0) 
			return true;
		else
			return false;
	}

	public boolean hasTimers()
	{
		if (timers.size() > 0) 
			return true;
		else
			return false;
	}

	public boolean hasTimer(DeviceTimer tim) {
		return timers.contains(tim);
	}

	public DeviceTimer[] getTimers() {
		return timers.toArray(new DeviceTimer[timers.size()]);
	}

	public void addTimer(DeviceTimer newTimer) {
		if (newTimer != null && ! hasTimer(newTimer))
		{
			timers.add(newTimer);
			newTimer.setParentProject(this);
		}
	}

	public void addTimers(DeviceTimer[] childTimers, DeviceTimer target)
	{

		if (childTimers != null)
		{
			List<DeviceTimer> toBeInserted = new ArrayList<DeviceTimer>(childTimers.length);
			for (DeviceTimer t : childTimers)
			{
				if (! timers.contains(t)) toBeInserted.add(t);
			}
			// Same placement rule as addFloors: insert after the target, or at the front when the
			// target is not found.
			int index = timers.indexOf(target);
			int insertPos = (index >= 0 && index < timers.size()) ? index+1 : 0;
			timers.addAll(insertPos, toBeInserted);
			for (DeviceTimer t : toBeInserted)
				t.setParentProject(this);

		}
	}

	public void removeTimer(DeviceTimer tim) {
		if (tim != null && hasTimer(tim))
		{
			timers.remove(tim);
			tim.setParentProject(null);
		}
	}


	@Override
	public String toString()
	{
		return getName();
	}

	public void setDefaultInterface(IGateway networkInterface) {
		this.defaultInterface =networkInterface;
	}
	/**
	 * Return true if interfaceName names one of the project's interfaces.
	 */
	protected boolean isValidInterface(String interfaceName)
	{
		IGateway[] networkInterfaces= interfaceManager.getInterfaces();
		if(networkInterfaces !=null)
		{
			for(IGateway p : networkInterfaces)
			{

				// Interface names are compared ignoring case, as in getDefaultInterface.
				if (p.getGatewayConnectionName().equalsIgnoreCase(interfaceName))
					return true;
			}
		}
		return false;
	}

	/**
	 * Matches the stored default against the current interfaces by connection name, ignoring case.
	 * If no default is stored or it is no longer present, the first interface is returned. With no
	 * interfaces at all, the shared NullNetworkInterface instance is returned.
	 */
	public IGateway getDefaultInterface() {
		IGateway[] networkInterfaces= interfaceManager.getInterfaces();
		if(networkInterfaces.length>0) 
		{
			if(defaultInterface != null)
			{
				for(IGateway p : networkInterfaces)
				{

					if (p.getGatewayConnectionName().equalsIgnoreCase(defaultInterface.getGatewayConnectionName()))
						return p;

				}
			}
			return networkInterfaces[0];
		}
		return NullNetworkInterface.getInstance();
	}

	public NetworkInterfaceManager getNetworkInterfaceManager() {
		return interfaceManager;
	}










}
