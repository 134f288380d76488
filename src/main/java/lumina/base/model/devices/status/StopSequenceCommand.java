/*
 * Builds commands that ask a scenario device to stop a sequence at an IlightSequenceAddress,
 * carried as a SequenceAddressProperty parameter. StopSequenceCommandType binds one address to
 * each type, while the shared generic type yields commands holding the undefined address.
 * ScenarioStatus.execute matches STOP_SEQUENCE_COMMAND_TYPE, takes getAddress and hands it to
 * SI2ScenarioDriver.stopSequence, ignoring the command when the device's driver is some other
 * IScenarioDeviceDriver.
 */
package lumina.base.model.devices.status;

import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.DeviceCommandType;
import lumina.bundles.drivers.ilight.IlightSequenceAddress;

/**
 * This Command controls the stoppping of a sequence via a network address
 * contained in a property.  The command hasParameters, and is a NetworkCommand.
 * <p>
 */
public final class StopSequenceCommand extends DeviceCommand {

  private static final String COMMAND_DOMAIN  = Messages.getString("SequenceCommands.domain");
  private static final String COMMAND_ID = "STOP_SEQUENCE";
  private static final String COMMAND_DESCRIPTION = Messages.getString("SequenceCommands.stop.description.long");
  private static final String DEFAULT_COMMAND_NAME = Messages.getString("SequenceCommands.stop.name");
  private static final String DEFAULT_COMMAND_DESCRIPTION = Messages.getString("SequenceCommands.stop.description.short");
  

  
  public static final class StopSequenceCommandType extends
      DeviceCommandType
      {
      
      public StopSequenceCommandType(final IlightSequenceAddress address)
      {
          // A null address fails here with a NullPointerException from address.toString() in the
          // description, so callers must pass a real address.
          super(COMMAND_DOMAIN, 
                  COMMAND_ID, 
                  address + "%",
                  COMMAND_DESCRIPTION.replace("{0}", address.toString()));
          this.address = address;
      }
      
      public final DeviceCommand createCommand()
      {
          // Every call creates a separate command and property around the same fixed address.
          return new StopSequenceCommand(this, address);
      }
      
      private final IlightSequenceAddress address;
      
      }
  
  public static final class StopSequenceGenericCommandType extends DeviceCommandType
  {
      public StopSequenceGenericCommandType()
      {
          super(COMMAND_DOMAIN, 
                  COMMAND_ID, 
                  DEFAULT_COMMAND_NAME,
                  DEFAULT_COMMAND_DESCRIPTION);
      }

      @Override
      public DeviceCommand createCommand() {
          return new StopSequenceCommand(this);
      }
    
  }
  
  /**
   * This single instance is what ScenarioStatus.execute checks command types against for stopping.
   */
  public static final StopSequenceGenericCommandType STOP_SEQUENCE_COMMAND_TYPE = new StopSequenceGenericCommandType();
  
  private StopSequenceCommand(final DeviceCommandType type) {
    // Generic stop commands start out with the undefined sequence address.
    super(type,  new SequenceAddressProperty(IlightSequenceAddress.UNDEFINED_SEQUENCE_ADDRESS));
  }
  
  private StopSequenceCommand(final DeviceCommandType type, final IlightSequenceAddress address) {
    super(type,  new SequenceAddressProperty(address));
  }

  
  @Override
  public boolean hasParameter() {
    return true;
  }

  @Override
  public boolean isNetwork() {
    return true;
  }
    
  public IlightSequenceAddress getAddress()   {
    // Both constructors store a SequenceAddressProperty, so this cast succeeds for every instance;
    // the cast of the raw value assumes it is still the IlightSequenceAddress given at
    // construction.
    SequenceAddressProperty p = (SequenceAddressProperty)getParameters();
    return (IlightSequenceAddress)p.getRawValue();   
  }

}
