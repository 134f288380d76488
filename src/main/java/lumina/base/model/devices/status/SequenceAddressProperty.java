/*
 * Parameter property holding the sequence address for the start and stop sequence commands, with a
 * fixed name and description; parseNetworkAddress turns text into an address through
 * IlightSequenceAddress.parseAddress.
 */
package lumina.base.model.devices.status;

import lumina.bundles.drivers.ilight.IlightSequenceAddress;
import lumina.network.AbstractNetworkAddress;
import lumina.network.properties.NetworkAddressProperty;

class SequenceAddressProperty
  
  extends NetworkAddressProperty {
  
  public SequenceAddressProperty(AbstractNetworkAddress address)   {
    super(address);
  }



    public String getDescription() {
       return "Ilight sequence adddress";
    }
    
    public String getName() {
       return "Sequence address";
    }



    protected AbstractNetworkAddress parseNetworkAddress(String address) {
        return IlightSequenceAddress.parseAddress(address);
    }
  
}
