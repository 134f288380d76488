package lumina.base.model.devices.status;

import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.DeviceCommandType;
import lumina.extensions.base.properties.PercentProperty;

/**
 * This Command controls the settings of a Device's intensity.
 */
public final class SetIntensityCommand extends DeviceCommand {

    /**
     * Both command types below share COMMAND_ID and the domain, so they differ only by name and
     * description.
     */
    private static final String COMMAND_DOMAIN  = Messages.getString("IntensityCommands.domain");
    private static final String COMMAND_ID = "LEVEL_GENERIC";
    private static final String COMMAND_DESCRIPTION = Messages.getString("IntensityCommands.description.long"); //$NON-NLS-1$
    
    private static final String DEFAULT_COMMAND_NAME = Messages.getString("IntensityCommands.name"); //$NON-NLS-1$
    private static final String DEFAULT_COMMAND_DESCRIPTION = Messages.getString("IntensityCommands.description.short"); //$NON-NLS-1$
    
    
    /**
     * Command parameter holding an intensity percent. The constructor does not check the range;
     * only helperSetValue does.
     */
    private static final class IntensityProperty extends PercentProperty {
        public IntensityProperty(int intensity) {
            // Stored as given, so a level outside 0 to 100 passed at construction is kept.
            intensityPercent = intensity;
        }
        /**
         * Return a help string describing this device's behavior.
         * 
         * @return A help string describing this device's behavior.
         */
        public String getDescription() {
            return Messages.getString("OnOffIntensityStatus.deviceIntensityLevel"); //$NON-NLS-1$
        }
    
        /**
         * Returns a label for this property that is suitable to display to the
         * user.
         * 
         * @return A label for this property that is suitable to display to the
         *         user.
         */
        public String getName() {
            return Messages.getString("OnOffIntensityStatus.intensity"); //$NON-NLS-1$
        }
    
        /**
         * Returns a boolean indicating whether or not the property is read
         * only. This is considered to be <code>false</code>.
         * 
         * @return A boolean indicating whether or not the property is read
         *         only. This is considered to be <code>false</code>.
         */
        public boolean isReadOnly() {
            return false;
        }
    
        /**
         * Returns the intensity level, from 0 to 100 with 0 being off.
         * 
         * @return The intensity level, from 0 to 100 with 0 being off.
         */
        public int getPercentValue() {
            return intensityPercent;
        }
    
        public int getRawValue() {
            return intensityPercent;
        }
    
        /**
         * Values outside 0 to 100 are ignored silently. A value that is not an Integer throws
         * ClassCastException.
         */
        public void helperSetValue(final Object value) {
            final int level = ((Integer) value).intValue();
            if (level >= 0 && level <= OnOffIntensityStatus.MAX_INTENSITY_PERCENT) {
                intensityPercent = level;
            }
        }
    
        public boolean isTransient() {
            return true;
        }
    
        private int intensityPercent; // in percent, 0 to 100
    }
    
	public static final class SetIntensityCommandType extends
        DeviceCommandType
        {
        
        /**
         * The label is the level followed by a percent sign, so level 40 gives "40%". The same
         * number replaces "{0}" in the long description.
         */
        public SetIntensityCommandType(final int level)
        {
            super(COMMAND_DOMAIN, 
                    COMMAND_ID, 
                    level + "%", //$NON-NLS-1$
                    COMMAND_DESCRIPTION.replace("{0}", Integer.toString(level))); //$NON-NLS-1$
            this.level = level;
        }
        
        public final DeviceCommand createCommand()
        {
            return new SetIntensityCommand(this, level);
        }
        
        private final int level;
        
        }
    
    public static final class SetIntensityGenericCommandType extends DeviceCommandType
    {
        public SetIntensityGenericCommandType()
        {
            super(COMMAND_DOMAIN, 
                    COMMAND_ID, 
                    DEFAULT_COMMAND_NAME,
                    DEFAULT_COMMAND_DESCRIPTION);
        }

        @Override
        public DeviceCommand createCommand() {
            return new SetIntensityCommand(this);
        }
      
    }
	  
    /**
     * A single shared generic type. The commands it creates start at intensity 0.
     */
    public static final SetIntensityGenericCommandType SET_INTENSITY_COMMAND_TYPE = new SetIntensityGenericCommandType();
      
	private SetIntensityCommand(final DeviceCommandType type) {
		super(type,  new IntensityProperty(0));		
	}
    
    private SetIntensityCommand(final DeviceCommandType type, final int level) {
        super(type,  new IntensityProperty(level));     
    }
    
	 @Override
	  public boolean hasParameter() {
	    return true;
	  }
	 
	 @Override
	  public boolean isNetwork() {
	    // Not a network command, unlike the scenario and sequence commands.
	    return false;
	  }
  
	  public int getIntensity() {
	    // Both constructors install an IntensityProperty, so this cast holds for every instance.
	    IntensityProperty p = (IntensityProperty)getParameters();
	    return p.getRawValue();   
	  }

    
}
