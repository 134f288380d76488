/*
 * Adapts the SI2 direction driver to an up/down device whose two channels are kept as SI2 network
 * addresses in two properties that are built on first use. When the signal config is independent,
 * the first property is shown as the up channel and the second as the down channel. Otherwise they
 * are shown as the direction and action channels. The channel getters read the channel from each
 * property's current address. The setters rewrite that address and then submit the device scan
 * job.
 */
package lumina.bundles.drivers.ilight;

import lumina.base.model.Device;
import lumina.license.Capabilities;
import lumina.network.drivers.IUpDownDeviceDriver;
import lumina.network.properties.NetworkAddressProperty;

/**
 * Driver for iLight SI2 device. It has two channels associated ; one for
 * direction and one for action.
 */
public class SI2UpDownDriver extends SI2DirectionDriver implements IUpDownDeviceDriver {

  /**
   * Names and descriptions come from the message bundle. The property getters choose between the
   * direction/action pair and the up/down pair on every call, so a change to the signal config
   * shows at once.
   */
  private static final String DIRECTION_ADDRESS_PROPERTY_NAME = Messages.getString("UpDownDriver.directionName");
  private static final String DIRECTION_ADDRESS_DESCRIPTION = Messages.getString("UpDownDriver.directionDescription");

  private static final String ACTION_ADDRESS_PROPERTY_NAME = Messages.getString("UpDownDriver.actionName");
  private static final String ACTION_ADDRESS_DESCRIPTION =Messages.getString("UpDownDriver.actionDescription");

  
  private static final String UP_ADDRESS_PROPERTY_NAME = Messages.getString("UpDownDriver.upName");
  private static final String UP_CHANNEL_DESCRIPTION = Messages.getString("UpDownDriver.upDescription");
  private static final String DOWN_ADDRESS_PROPERTY_NAME = Messages.getString("UpDownDriver.downName");
  private static final String DOWN_ADDRESS_DESCRIPTION = Messages.getString("UpDownDriver.downDescription");

  /**
   * Created by the first call to getDirectionProperty. The channel getters and setters read this
   * field directly, so that getter must run before them.
   */
  private NetworkAddressProperty directionOrOpenAddressProperty;

  @Override
  final protected NetworkAddressProperty getDirectionProperty() {
    if (directionOrOpenAddressProperty == null)
      directionOrOpenAddressProperty = new SI2NetworkAddressProperty() {

        @Override
        public String getDescription() {
          if (getSignalConfig().isIndependent())
            return UP_CHANNEL_DESCRIPTION;
          else
            return DIRECTION_ADDRESS_DESCRIPTION;
        }

        @Override
        public String getName() {
          if (getSignalConfig().isIndependent())
            return UP_ADDRESS_PROPERTY_NAME;
          else
            return DIRECTION_ADDRESS_PROPERTY_NAME;
        }

        @Override
        public boolean isReadOnly() {
          // Editing depends only on the DEVICE_EDIT_PROPERTIES capability, whatever the signal
          // config is.
          return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
        }
      };
    return directionOrOpenAddressProperty;
  }

  /**
   * Created lazily, like the direction property. setDirectionChannel reads it through
   * getActionChannel, so both properties must exist before any channel is set.
   */
  private NetworkAddressProperty actionAddressProperty;

  @Override
  final protected NetworkAddressProperty getActionProperty() {
    if (actionAddressProperty == null)
      actionAddressProperty = new SI2NetworkAddressProperty() {
        @Override
        public String getDescription() {
          if (getSignalConfig().isIndependent())
            return DOWN_ADDRESS_DESCRIPTION;
          else
            return ACTION_ADDRESS_DESCRIPTION;
        }

        @Override
        public String getName() {
          if (getSignalConfig().isIndependent())
            return DOWN_ADDRESS_PROPERTY_NAME;
          else
            return ACTION_ADDRESS_PROPERTY_NAME;
        }

        @Override
        public boolean isReadOnly() {
          // The action channel counts only when the config has a stop or drives up and down
          // independently. Otherwise the property stays read-only even for users who hold edit
          // rights.
          boolean thisChannelIsNeeded = getSignalConfig().hasStop()
              || getSignalConfig().isIndependent();
          if (thisChannelIsNeeded)
            return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
          else
            return true;
        }

      };
    return actionAddressProperty;
  }

  public SI2UpDownDriver(Device device) {
    super(device);
  }

  @Override
  final protected int getDirectionChannel() {
    // The cast requires the property to hold an SI2NetworkAddress. Only its channel part is
    // returned.
    SI2NetworkAddress address = (SI2NetworkAddress) directionOrOpenAddressProperty.getValue();
    return address.getChannel();
  }

  @Override
  final protected int getActionChannel() {
    SI2NetworkAddress address = (SI2NetworkAddress) actionAddressProperty.getValue();
    return address.getChannel();
  }

  @Override
  final protected void setDirectionChannel(int ch) {
    // The two channels must differ. With the action on channel 5, setDirectionChannel(5) changes
    // nothing and submits no scan. setDirectionChannel(6) replaces only the channel part of the
    // stored address and then submits the device scan job exclusively.
    if (ch != getActionChannel()) {
      directionOrOpenAddressProperty.setValue(SI2NetworkAddress.replaceChannel(
          (SI2NetworkAddress) directionOrOpenAddressProperty.getValue(), ch));
      submitJobExclusive(getDeviceScanJob());
    }
  }

  @Override
  final protected void setActionChannel(int ch) {
    // Mirrors setDirectionChannel: a channel equal to the current direction channel is silently
    // ignored.
    if (ch != getDirectionChannel()) {
      actionAddressProperty.setValue(SI2NetworkAddress.replaceChannel(
          (SI2NetworkAddress) actionAddressProperty.getValue(), ch));
      submitJobExclusive(getDeviceScanJob());
    }
  }

}
