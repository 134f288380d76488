package lumina.base.model;

import lumina.network.DeviceFeeder;
import lumina.network.gateways.api.IGateway;

/**
 * Walks the devices of each area in turn, one device per setNext() call. A pass runs once after
 * each reset; further passes start only while the gateway's refresh mode is CONTINUOUS.
 */
public class SelectionBasedDeviceFeeder extends DeviceFeeder {
  /*
   * Data we were supplied at the last reset() call
   */
  private final IGateway suppliedInterface;
  
  private Area[] suppliedAreas;  // null if not supplied

  private Project suppliedProject;

  /*
   * Processing data
   */
  private Area[] currentAreas; // null when not running
  private Device[] currentDevices;
  private int areaPointer;
  private int devicePointer;
  private boolean firstRequest = true;
  
  public SelectionBasedDeviceFeeder(IGateway networkInterface) {
    this.suppliedAreas = null;
    this.suppliedInterface = networkInterface; // XXX: we should be able to handle null networkInterface
  }
  
  /*
   * (non-Javadoc)
   * @see lumina.network.DeviceFeeder#setNext()
   */
  @Override
  protected final void setNext() {
    // Try and get the next available device in currentDevices
    if (currentAreas == null || areaPointer >= currentAreas.length) {
      currentAreas = null;
    }
    else {
      // means currentAreas is holding an array with devices still to process
      devicePointer++;  
      if (devicePointer>= currentDevices.length) {
        areaPointer++;
        if (areaPointer < currentAreas.length) {
          currentDevices = currentAreas[areaPointer].getDevices();
          devicePointer = 0;
        }
        else {
          currentAreas = null;
        }
      }
    }
    if (currentAreas == null) {
      // firstRequest guarantees one full pass after every reset, even when polling is not
      // continuous.
      if (firstRequest || suppliedInterface.getRefreshMode() == IGateway.DeviceStatusPollMode.CONTINUOUS) {
        // restart the cycle
        firstRequest = false;
        // The area list is queried anew at the start of every pass rather than kept from the
        // previous one.
        currentAreas = requestAreasInternal(suppliedAreas, suppliedProject, suppliedInterface);
        areaPointer = 0;
        if (currentAreas.length>0) 
            currentDevices = currentAreas[areaPointer].getDevices();
        clearFinished();
      } else {
        // no more loops
        currentDevices = null;
        setFinished();
      }
      devicePointer = 0;
    }
  }
  
  @Override
  protected final boolean currentIsValid() {
    boolean hasArea;
    boolean hasDevice;
    
    hasArea = currentAreas!=null && areaPointer<currentAreas.length;
    if (hasArea)
      hasDevice = currentDevices!=null && devicePointer < currentDevices.length;
    else
      hasDevice = false;
    if (hasArea && hasDevice)
      return true;
    else 
      return false;
  }
  
  /**
   * Explicit areas take precedence over the project. With neither, an empty array is returned and
   * the pass yields no devices.
   */
  private Area[] requestAreasInternal(Area[] areas, Project project, IGateway proto) {
    if (areas!=null)
      return Queries.getAreasUsingInterface(areas, proto);
    if (project!=null)
      return Queries.getAreasUsingInterface(project, proto);
    return new Area[0];
  }

  
  /*
   * (non-Javadoc)
   * @see lumina.network.DeviceFeeder#next()
   */
  @Override
  public final Device next() {
    // Callers must check currentIsValid() first, because devicePointer is not bounds-checked here.
    if (currentDevices==null || currentDevices.length==0)
      throw new IllegalStateException();
    return currentDevices[devicePointer] ;
  }

  /**
   * Resets the feeding process to start walking the devices inside the supplied areas
   * 
   * @param areas
   *          the areas containing the devices to feed. Devices in sub-areas, if any, are also considered
   */
  public final void reset (Area[] areas, Project project) {
    suppliedAreas = areas;
    suppliedProject = project;
    currentAreas = null;
    areaPointer = 0;
    currentDevices = null;
    devicePointer = 0;
    firstRequest = true;
  }

  /**
   * Resets the feeding process to start walking the supplied areas
   * 
   * @param areas
   *          the areas containing the devices to feed. Devices in sub-areas, if any, are also considered
   */
  public final void reset(Area[] areas) {
    suppliedAreas = areas;
    currentAreas = null;
    areaPointer = 0;
    currentDevices = null;
    devicePointer = 0;
    firstRequest = true;
    
  }

}
