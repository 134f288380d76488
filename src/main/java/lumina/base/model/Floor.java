package lumina.base.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lumina.api.properties.AbstractProperty;
import lumina.api.properties.AbstractPropertyType;
import lumina.api.properties.IProperty;
import lumina.extensions.base.properties.PercentProperty;
import lumina.extensions.base.properties.TextProperty;
import lumina.kernel.sequences.ItemSequence;
import lumina.kernel.util.xml.XML;
import lumina.kernel.util.xml.XMLSerializableHelper;
import lumina.license.Capabilities;

import org.eclipse.swt.graphics.RGB;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Floor model class (a floor contains areas).
 * 
 */
public class Floor extends BaseNamedModelItem {

  /** Floor model type.*/
  public final static String ITEM_TYPE = "Floor"; //$NON-NLS-1$

  /** Floor XML root tag.*/
  public final static String XML_TAG_NAME = "floor"; //$NON-NLS-1$

  /** New floor selector initial value string.*/
  public final static String NO_FLOOR_IMAGE_SELECTION = Messages.getString("Floor.noFloorImageSelection");
  
  /** New floor default background.*/
  public final static RGB DEFAULT_BACKGROUND_COLOR = new RGB(0, 0, 0);

  /** New floor default name.*/
  public final static String NEW_FLOOR_DEFAULT_NAME = Messages.getString("Floor.newFloor");

  /** Floor plan property name.*/
  public final static String FLOOR_PLAN_PROPERTY_NAME = Messages.getString("Floor.floorPlan");

  /** Background color property name.*/
  private final static String BACKGROUND_COLOR_PROPERTY_NAME = Messages.getString("Floor.background");

  /** Default zoom level.*/
  private static final int DEFAULT_ZOOM_LEVEL = 100;

  /** Minimum zoom level.*/
  private static final int MIN_ZOOM_LEVEL = 10;


  /** Parent project.*/
  private Project parentProject;

  /** Floor plan (image name).*/
  private String floorPlan;

  /** RGB value of the background color while rendering the floor layout.*/
  private RGB backgroundColor;

  /** Default zoom level.*/
  private int defaultZoom;

  /** The list of areas (rooms, etc.) associated with this floor.*/
  private ArrayList<Area> areas;

  /**
   * Class constructor. Creates a new object with a given name and identification string.
   * 
   * @param name the name that will be assigned to the floor
   * @param id the floor Id
   */
  public Floor(String id, String name) {
    super(id, name);

    // Set initial values.
    floorPlan = ""; //$NON-NLS-1$
    // New floors share this one static RGB, whose fields are public and mutable, so the returned
    // color must not be changed in place.
    backgroundColor = DEFAULT_BACKGROUND_COLOR;
    defaultZoom = DEFAULT_ZOOM_LEVEL;

    // Area list.
    areas = new ArrayList<Area>();

    // Set up floor properties.
    setNameDescription(Messages.getString("Floor.floorName")); //$NON-NLS-1$
    // Field initializers for the four properties run before this body, so none of them is null
    // when registered.
    getPropertyManager().addProperty(parentProjectProperty);
    getPropertyManager().addProperty(floorPlanProperty);
    getPropertyManager().addProperty(defaultZoomProperty);
    getPropertyManager().addProperty(backGroundColorProperty);
  }

  /**
   * Returns <code>true</code> if the name of the item can change.
   * 
   * @return <code>true</code> if the name of the floor can change.
   */
  public final boolean canChangeName() {
    return true;
  }

  /**
   * Finds the max area name inside the floor.
   * 
   * @param prefix the name prefix to check against
   * @return the max sequence number found for the given name prefix, or 0 if it is not possible to extract any
   *         sequence number.
   * 
   */
  public final int getMaxAreaName(String prefix) {
    // Starting at 0, a floor without areas or without names matching the prefix yields 0.
    int maxSeq = 0;
    for (Area a : areas) {
      int seq = ItemSequence.parseNameSequence(a.getName(), prefix);
      maxSeq = Math.max(maxSeq, seq);
    }
    return maxSeq;
  }

  /**
   * Returns a sequence of labels for the area items.
   * 
   * @param namePrefix prefix to generate item names.
   * @return a sequence from which it is possible to get progressive names.
   */
  public final ItemSequence getAreaNamesSequence(String namePrefix) {
    return new ItemSequence(namePrefix, 1) {
      // Reads the live area list on each call, so names taken after the sequence was created are
      // still counted.
      protected int findMax(String prefix) {
        return getMaxAreaName(prefix);
      }

      protected Object makeNew(String prefix, int seqno) {
        return ItemSequence.createDefaultName(prefix, seqno);
      }
    };
  }

  /**
   * Returns this item's type (defined by the class constant <code>ITEM_TYPE</code>, which is used
   * to assign an automatic name to the item at creation time, or when a copy is created.
   * 
   * @return type of this item
   */
  public final String getItemType() {
    return ITEM_TYPE;
  }

  /**
   * Sets a parent <code>project</code> object.
   * 
   * @param project parent project object.
   */
  public final void setParentProject(Project project) {
    parentProject = project;
  }

  /**
   * Returns a parent <code>project</code> object.
   * 
   * @return parent project object.
   */
  public final Project getParentProject() {
    return parentProject;
  }

  /**
   * Adds a new <code>Area</code> object to the floor.
   * 
   * @param area the area to be added.
   */
  public final void addArea(Area area) {
    if (area != null) {
      // Membership uses equals, so an area already on the floor is ignored.
      if (!areas.contains(area)) {
        areas.add(area);
        // Keeps the link two-way: the area points back to this floor.
        area.setParentFloor(this);
      }
    }
  }

  /**
   * Adds children areas.
   * 
   * @param childAreas child areas.
   * @param target area next to which child objects must be added.
   */
  public final void addAreas(final Area[] childAreas, final Area target) {
    if (childAreas != null) {
      List<Area> toBeInserted = new LinkedList<Area>();
      for (Area a : childAreas) {
        // Only areas already on the floor are skipped. An area repeated inside childAreas is
        // inserted once per occurrence.
        if (!areas.contains(a)) {
          toBeInserted.add(a);
        }
      }
      // A null or unknown target gives -1, so the new areas go to the front. Example: with A, B, C
      // and target B, index 1 inserts at 2, between B and C. Order within childAreas is kept.
      int index = areas.indexOf(target);
      final int insertPos;
      if ((index >= 0) && (index < areas.size()))
        insertPos = index + 1;
      else
        insertPos = 0;
      areas.addAll(insertPos, toBeInserted);
      // Only newly inserted areas get the parent link.
      for (Area a : toBeInserted)
        a.setParentFloor(this);
    }
  }

  /**
   * Removes an <code>Area</code> object, previously added to the floor.
   * 
   * @param area an area to be removed
   */
  public final void removeArea(Area area) {
    if (area != null) {
      if (hasChildArea(area)) {
        areas.remove(area);
        // Clears the area's back link to this floor.
        area.setParentFloor(null);
      }
    }
  }

  /**
   * Returns an array of all areas in this floor.
   * 
   * @return an array of <code>Area</code> children
   */
  public final Area[] getAreas() {
    // The array is a snapshot, so changing it does not change the area list.
    return areas.toArray(new Area[areas.size()]);
  }

  /**
   * Checks whether an <code>Area</code> object has been already added to the floor.
   * 
   * @return <code>true</code> if the floor contains the area.
   */
  public final boolean hasChildArea(Area area) {
    return areas.contains(area);
  }

  /**
   * Checks whether the current floor has area children.
   * 
   * @return <code>true</code> if the floor contains areas, <code>false</code> otherwise
   */
  public final boolean hasAreas() {
    if (areas.size() > 0) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Returns the image associated with the floor.
   * 
   * @return a <CODE>String</CODE> with the filename of the image for this floor, or <code>null</code> if no image
   *         must be used for this floor
   */
  public final String getFloorPlan() {
    return floorPlan;
  }

  /**
   * Returns <CODE>true</CODE> if a floor plan is assigned, <CODE>false</CODE> otherwise.
   * 
   * @return <CODE>true</CODE> if a floor plan is assigned, <CODE>false</CODE> otherwise
   */
  public final boolean isFloorPlanAssigned() {
    // Null, empty and the localized no-selection label all mean no plan. The label is what the
    // property view shows for an unset plan.
    return ((floorPlan != null) && (floorPlan.length() != 0) && (!floorPlan.equals(NO_FLOOR_IMAGE_SELECTION)));
  }

  /**
   * Sets the image associated with the floor.
   * 
   * @param plan the filename of the image associated with the floor, or <code>null</code> if no image must be used for
   *          the floor
   */
  public final void setFloorPlan(final String plan) {
    // No check is made; null and empty both count as no plan.
    floorPlan = plan;
  }

  /**
   * @return Returns the floorPreferredZoom.
   */
  public final int getDefaultZoom() {
    return defaultZoom;
  }

  /**
   * @param floorPreferredZoom The floorPreferredZoom to set.
   */
  public final void setDefaultZoom(final int floorPreferredZoom) {
    // MIN_ZOOM_LEVEL is enforced only by the zoom property. This setter and XML restore accept any
    // value.
    this.defaultZoom = floorPreferredZoom;
  }

  /**
   * Returns the color of the background that should be used for the floor render.
   * 
   * @return rgb value
   */
  public final RGB getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Sets the color of the background that should be used for the floor render.
   * 
   * @param color rgb value to assign for the background color
   */
  public final void setBackgroundColor(RGB color) {
    backgroundColor = color;
  }

  /**
   * Returns a string representation of the floor (which is equal to the floor name).
   * 
   * @return string representing the object
   */
  public final String toString() {
    return getName();
  }

  /**
   * Serializes a floor as an XML element, to be associated to a given parent document.
   * 
   * @param doc document to be associated with the XML fragment
   * 
   * @return the <XML> element tree representing the floor.
   */
  public final Element saveToXML(final Document doc) {
    // Floor node.
    Element elem = doc.createElement(XML_TAG_NAME);

    // ID attribute.
    elem.setAttribute("id", getId());

    // Name property.
    elem.appendChild(XML.createElementWithText(doc, "name", getName()));

    // Floor image property.
    elem.appendChild(XML.createElementWithText(doc, "floorPlan", getFloorPlan()));

    // Preferred zoom level.
    elem.appendChild(XML.createElementWithText(doc, "defaultZoom", getDefaultZoom()));

    // Background color.
    Element bgColorElem = (Element) elem.appendChild(doc.createElement("bgColor"));
    XMLSerializableHelper.saveRGB(bgColorElem, getBackgroundColor());

    // Floor areas.
    Element areasElem = (Element) elem.appendChild(doc.createElement("areas")); //$NON-NLS-1$
    // Areas are written in their list order.
    for (Area area : areas) {
      areasElem.appendChild(area.saveToXML(doc));
    }

    return elem;
  }

  /**
   * Restores a floor from its XML fragment. Subordinate objects will also be created, as necessary.
   * 
   * @param elem the <XML> element tree to restore the tree.
   */
  public final void restoreFromXML(final Element elem) {
    // Restore the id.
    String id = elem.getAttribute("id");
    // These asserts run only with assertions enabled. Without them a missing value reaches the
    // setter unchecked.
    assert (id != null);
    setId(id);

    // Restore the name.
    String name = XML.getChildElementText(elem, "name");
    assert (name != null);
    setName(name);

    // Restore floor image.
    String plan = XML.getChildElementText(elem, "floorPlan");
    // A missing or empty plan keeps the current value, which is empty for a new floor.
    if ((plan != null) && (plan.length() > 0)) {
      setFloorPlan(plan);
    }

    // Restore preferred zoom level.
    String zoom = XML.getChildElementText(elem, "defaultZoom");
    if ((zoom != null) && (zoom.length() > 0)) {
      // Non-numeric text makes parseInt throw NumberFormatException, which is not caught here.
      setDefaultZoom(Integer.parseInt(zoom));
    }

    // Restore background color.
    Element bgColorElem = XML.getChildElement(elem, "bgColor");
    // Without a bgColor element, or with one that yields no RGB, the default black background
    // stays.
    if (bgColorElem != null) {
      RGB rgb = XMLSerializableHelper.restoreRGB(bgColorElem);
      if (rgb != null) {
        setBackgroundColor(rgb);
      }
    }

    // Restore areas.
    Element areasElem = XML.getChildElement(elem, "areas");
    assert (areasElem != null);
    for (Element areaElem : XML.getChildElements(areasElem, Area.XML_TAG_NAME)) {
      ModelItemFactory.createFromXML(areaElem, this);
    }
  }

  // Property management.
  // Parent project type property.
  private final IProperty parentProjectProperty = new TextProperty() {

    public String getDescription() {
      return Messages.getString("Floor.floorBelongsProject");
    }

    public String getName() {
      return Messages.getString("Floor.parentProject");
    }

    public Object getValue() {
      // Returns the Project object itself, not its name. The property is read-only, so
      // helperSetValue is reached only programmatically and ignores null.
      return parentProject;
    }

    public boolean isCloneable() {
      return false;
    }

    public boolean isReadOnly() {
      return true;
    }

    public void helperSetValue(Object value) {
      if (value != null) {
        setParentProject((Project) value);
      }
    }
  };

  /** 
   * Property name and description for floor plan file.
   *
   */
  public static class FloorPlanPropertyType extends AbstractPropertyType {}

  // Floor plan image file property.
  private final IProperty floorPlanProperty = new AbstractProperty(new FloorPlanPropertyType()) {

    public String getDescription() {
      return Messages.getString("Floor.floorImage");
    }

    public String getName() {
      return FLOOR_PLAN_PROPERTY_NAME;
    }

    public Object getValue() {

      final String plan = getFloorPlan();

      // Return the dialog label for the property view when no plan is set.
      if ((plan == null) || (plan.length() == 0)) {
        // An unset plan shows the no-selection label. helperSetValue maps that label back to null,
        // so an edited floor whose plan was empty ends up with null.
        return NO_FLOOR_IMAGE_SELECTION;
      }
      else {
        return plan;
      }
    }

    public boolean isReadOnly() {
      // Editing the plan depends on the device-tree capability, unlike zoom and color, which
      // depend on device properties.
      return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_TREE);
    }

    public final String[] getChoices() {
      return null;
    }

    public void helperSetValue(Object value) {
      if (value instanceof String) {
        String s = (String) value;
        if (s.equals(NO_FLOOR_IMAGE_SELECTION)) {
          // Choosing the no-selection label clears the plan rather than storing the label.
          setFloorPlan(null);
        }
        else {
          setFloorPlan(s);
        }
      }
      else {
        // Any non-string value, null included, clears the plan.
        setFloorPlan(null);
      }
    }
  };

  // Default zoom level property.
  private final IProperty defaultZoomProperty = new PercentProperty() {

    public String getDescription() {
      return Messages.getString("Floor.defaultZoomLevel");
    }

    public String getName() {
      return Messages.getString("Floor.defaultZoom");
    }

    public boolean isReadOnly() {
      return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
    }

    public int getPercentValue() {
      return getDefaultZoom();
    }

    public void helperSetValue(Object value) {
      // The value must be an Integer: anything else fails the cast, and null fails on unboxing.
      // Values below 10 are ignored, so 5 leaves the zoom unchanged while 10 is kept. There is no
      // upper bound.
      Integer z = (Integer) value;
      if (z.intValue() >= MIN_ZOOM_LEVEL) {
        setDefaultZoom(z);
      }
    }
  };
  

  /** 
   * Property name and description for background color property.
   *
   */
  public static class BackgroundColorPropertyType extends AbstractPropertyType {}

  // Background color property.
  private final IProperty backGroundColorProperty = new AbstractProperty(new BackgroundColorPropertyType()) {
    public String[] getChoices() {
      return null;
    }

    public String getDescription() {
      return Messages.getString("Floor.backgroundRenderColor");
    }

    public String getName() {
      return BACKGROUND_COLOR_PROPERTY_NAME;
    }

    public Object getValue() {
      return getBackgroundColor();
    }

    public boolean isReadOnly() {
      return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
    }

    public void helperSetValue(Object value) {
      // The value must be an RGB. Null is accepted and stored as the background.
      RGB color = (RGB) value;
      setBackgroundColor(color);
    }
  };
  // --------------------------------------------------------------------------------------------------------------------
}
