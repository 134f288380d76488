/*
 * Supplies the two addresses an open/close device is driven on: one for direction or open messages
 * and one for action or close messages. Each is a PCNodeNetworkAddressProperty built on first
 * request, whose name and description switch between the direction/action and open/close wording
 * as the signal configuration's independent flag changes. The channel getters and setters read and
 * write these same properties, so getDirectionProperty and getActionProperty must have run before
 * any channel accessor, or the null fields throw.
 */
package lumina.bundles.drivers.ilight;

import lumina.base.model.Device;
import lumina.license.Capabilities;
import lumina.network.drivers.IOpenCloseDeviceDriver;
import lumina.network.properties.NetworkAddressProperty;

public class PCNodeOpenCloseDriver extends PCNodeDirectionDriver implements IOpenCloseDeviceDriver {
    
    /**
     * @return the property of the address used for direction (or open) messages.
     */
    @Override
    protected final NetworkAddressProperty getDirectionProperty() {
        // Built once and cached; later calls return the same instance, so its value persists
        // between calls.
        if (directionOrOpenAddressProperty==null) {
                directionOrOpenAddressProperty = new PCNodeNetworkAddressProperty() {
                    @Override
                    public String getDescription() {
                        // The flag is read on every call, not at creation, so a change in the
                        // signal configuration relabels the existing property.
                        if (getSignalConfig().isIndependent()) {
                            return PCNodeOpenCloseDriver.OPEN_ADDRESS_DESCRIPTION;
                        }
                        else {
                            return PCNodeOpenCloseDriver.DIRECTION_ADDRESS_DESCRIPTION;
                        }
                    }
                    
                    @Override
                    public String getName() {
                         // Uses the same test as getDescription, so name and description change
                         // together.
                         if (getSignalConfig().isIndependent()) {
                             return PCNodeOpenCloseDriver.OPEN_ADDRESS_PROPERTY_NAME;
                         }
                         else {
                             return PCNodeOpenCloseDriver.DIRECTION_ADDRESS_PROPERTY_NAME;
                         }
                    }
                    @Override
                    public boolean isReadOnly() {
                        // Unlike the action property, editability here depends only on the
                        // capability.
                        return !Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES);
                    }
                };
         }
         return directionOrOpenAddressProperty;
    }
    
    /**
     * The labels are looked up by resource key when the class is initialised and stay fixed after
     * that.
     */
    private static final String DIRECTION_ADDRESS_PROPERTY_NAME = Messages.getString("OpenCloseDriver.directionName"); //$NON-NLS-1$
    
    private static final String DIRECTION_ADDRESS_DESCRIPTION = Messages.getString("OpenCloseDriver.directionDescription"); //$NON-NLS-1$
    
    private static final String ACTION_ADDRESS_PROPERTY_NAME = Messages.getString("OpenCloseDriver.actionName"); //$NON-NLS-1$
    
    private static final String ACTION_ADDRESS_DESCRIPTION = Messages.getString("OpenCloseDriver.actionDescription"); //$NON-NLS-1$
    
    private static final String OPEN_ADDRESS_PROPERTY_NAME = Messages.getString("OpenCloseDriver.openName"); //$NON-NLS-1$
    
    private static final String OPEN_ADDRESS_DESCRIPTION = Messages.getString("OpenCloseDriver.openDescription"); //$NON-NLS-1$

    private static final String CLOSE_ADDRESS_PROPERTY_NAME = Messages.getString("OpenCloseDriver.closeName"); //$NON-NLS-1$
    
    private static final String CLOSE_ADDRESS_DESCRIPTION = Messages.getString("OpenCloseDriver.closeDescription"); //$NON-NLS-1$

    /**
     * @return the property of the address used for action (or close) messages.
     */
    @Override
    protected final NetworkAddressProperty getActionProperty() {
        // Follows the same lazy pattern as the direction property, cached in
        // actionAddressProperty.
        if (actionAddressProperty==null) {
            actionAddressProperty = new PCNodeNetworkAddressProperty() {
                @Override
                public String getDescription() {
                    if (getSignalConfig().isIndependent()) {
                        return PCNodeOpenCloseDriver.CLOSE_ADDRESS_DESCRIPTION;
                    }
                    else {
                        return PCNodeOpenCloseDriver.ACTION_ADDRESS_DESCRIPTION;
                    }
                }
                
                @Override
                public String getName() {
                     if (getSignalConfig().isIndependent()) {
                         return PCNodeOpenCloseDriver.CLOSE_ADDRESS_PROPERTY_NAME;
                     }
                     else {
                         return PCNodeOpenCloseDriver.ACTION_ADDRESS_PROPERTY_NAME;
                     }
                }
            
                @Override
                public boolean isReadOnly() {
                    // Editable only when the signal config has a stop or independent channels and
                    // Capabilities grants DEVICE_EDIT_PROPERTIES; otherwise it is read-only.
                    boolean thisChannelIsNeeded = getSignalConfig().hasStop() || getSignalConfig().isIndependent();
                    
                    if (thisChannelIsNeeded && Capabilities.canDo(Capabilities.Capability.DEVICE_EDIT_PROPERTIES)) {
                        return false;
                    }
                    return true;
                }
            };
        }
        return actionAddressProperty;
    }
    
    /**
     * Both stay null until the matching property getter runs; the channel accessors below use them
     * directly.
     */
    private NetworkAddressProperty directionOrOpenAddressProperty;
    private NetworkAddressProperty actionAddressProperty;

    @Override
    protected final int getDirectionChannel() {
        // Only the channel is returned; the area part of the stored address is ignored here.
        PCNodeNetworkAddress address = (PCNodeNetworkAddress) directionOrOpenAddressProperty.getValue();
        return address.getChannel();
    }
    @Override
    protected final int getActionChannel() {
        PCNodeNetworkAddress address = (PCNodeNetworkAddress) actionAddressProperty.getValue();
        return address.getChannel();
    }
    
    @Override
    protected final void setDirectionChannel(final int channel) {
        // A channel equal to the action channel is silently ignored, so this setter never gives
        // both properties the same channel.
        if (channel != getActionChannel()) {
            // replaceChannel keeps the stored area and swaps only the channel, e.g. A05:C03 with
            // channel 7 becomes A05:C07; a device scan is then queued to read the new state.
            directionOrOpenAddressProperty.setValue(PCNodeNetworkAddress.replaceChannel((PCNodeNetworkAddress) directionOrOpenAddressProperty.getValue(), channel));
            this.submitJobExclusive(getDeviceScanJob());
        }
    }
    
    @Override
    protected final void setActionChannel(final int channel) {
        // Mirrors setDirectionChannel: rejected when equal to the direction channel, otherwise the
        // action address gets the new channel and a scan is queued.
        if (channel != getDirectionChannel()) {
            actionAddressProperty.setValue(PCNodeNetworkAddress.replaceChannel((PCNodeNetworkAddress) actionAddressProperty.getValue(), channel));
            this.submitJobExclusive(getDeviceScanJob());
        }
    }
    
    /**
     * The properties are not created here; they appear on the first call to their getters.
     */
    public PCNodeOpenCloseDriver(Device parentDevice) {
        super(parentDevice);
    }   
}
