/*
 * Builds commands that ask a scenario device to start a sequence at an IlightSequenceAddress,
 * carried as a SequenceAddressProperty parameter. StartSequenceCommandType fixes one address per
 * type, while the shared generic type creates commands holding the undefined address.
 * ScenarioStatus.execute matches START_SEQUENCE_COMMAND_TYPE, reads getAddress and passes it to
 * SI2ScenarioDriver.startSequence, and does nothing when the device's driver is any other
 * IScenarioDeviceDriver.
 */
package lumina.base.model.devices.status;

import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.DeviceCommandType;
import lumina.bundles.drivers.ilight.IlightSequenceAddress;

/**
 * This Command controls the starting of a sequence via a network address
 * contained in a property.  The command hasParameters, and is a NetworkCommand.
 * <p>
 */
public final class StartSequenceCommand extends DeviceCommand {

  private static final String COMMAND_DOMAIN  = Messages.getString("SequenceCommands.domain");
  private static final String COMMAND_ID = "START_SEQUENCE";
  private static final String COMMAND_DESCRIPTION = Messages.getString("SequenceCommands.start.description.long");
  private static final String DEFAULT_COMMAND_NAME = Messages.getString("SequenceCommands.start.name");
  private static final String DEFAULT_COMMAND_DESCRIPTION = Messages.getString("SequenceCommands.start.description.short");
  

  
  public static final class StartSequenceCommandType extends
      DeviceCommandType
      {
      
      public StartSequenceCommandType(final IlightSequenceAddress address)
      {
          // The address must be non-null, since address.toString() in the description throws a
          // NullPointerException even though the label concatenation alone would give "null%".
          super(COMMAND_DOMAIN, 
                  COMMAND_ID, 
                  address + "%",
                  COMMAND_DESCRIPTION.replace("{0}", address.toString()));
          this.address = address;
      }
      
      public final DeviceCommand createCommand()
      {
          // Each call wraps this type's fixed address in a new command with its own property.
          return new StartSequenceCommand(this, address);
      }
      
      private final IlightSequenceAddress address;
      
      }
  
  public static final class StartSequenceGenericCommandType extends DeviceCommandType
  {
      public StartSequenceGenericCommandType()
      {
          super(COMMAND_DOMAIN, 
                  COMMAND_ID, 
                  DEFAULT_COMMAND_NAME,
                  DEFAULT_COMMAND_DESCRIPTION);
      }

      @Override
      public DeviceCommand createCommand() {
          return new StartSequenceCommand(this);
      }
    
  }
  
  /**
   * ScenarioStatus.execute compares each command's type with this shared instance.
   */
  public static final StartSequenceGenericCommandType START_SEQUENCE_COMMAND_TYPE = new StartSequenceGenericCommandType();
  
  private StartSequenceCommand(final DeviceCommandType type) {
    // Generic commands begin holding the undefined sequence address.
    super(type,  new SequenceAddressProperty(IlightSequenceAddress.UNDEFINED_SEQUENCE_ADDRESS));
  }
  private StartSequenceCommand(final DeviceCommandType type, final IlightSequenceAddress address) {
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
    // Both constructors install a SequenceAddressProperty, so this cast holds for every instance;
    // the second cast relies on the raw value being the IlightSequenceAddress stored there.
    SequenceAddressProperty p = (SequenceAddressProperty)getParameters();
    return (IlightSequenceAddress)p.getRawValue();   
  }

}
