package lumina.base.model.devices.status;

import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.commands.DeviceCommandType;
import lumina.extensions.base.properties.TextProperty;

/**
 * This Command is responsible for controlling the scenario of a Device with
 * scenario.
 */
public class SetScenarioCommand extends DeviceCommand {

    /**
     * The same value as ScenarioStatus.UNDEFINED_SCENARIO_NUMBER.
     */
    public static final int INVALID_SCENARIO = -1;
       
    private static final String SCENARIO_COMMAND_DOMAIN = Messages.getString("ScenarioCommands.domain");
    private static final String COMMAND_ID = "SCENARIO_GENERIC";
    private static final String COMMAND_DESCRIPTION_SHORT = Messages.getString("ScenarioCommands.description.short");
    private static final String SCENARIO_NAME_SHORT = Messages.getString("ScenarioCommands.name");

    private static final String DEFAULT_COMMAND_NAME = Messages
            .getString("ScenarioCommands.commandName"); //$NON-NLS-1$
    private static final String DEFAULT_COMMAND_DESCRIPTION = Messages
            .getString("ScenarioCommands.commandName.description"); //$NON-NLS-1$

      /**
       * Mirrors the property in ScenarioStatus but keeps its own number. It has no range check and
       * no network side effects.
       */
      private static final class ScenarioProperty extends
              TextProperty {
          ScenarioProperty(final int scenario)  {
              this.currentScenario = scenario;
          }
          
          /**
           * Return a help string describing this device's behavior.
           * 
           * @return A help string describing this device's behavior.
           */
          public String getDescription() {
              return Messages.getString("SceneStatus.currentlySelectedSceneInArea"); //$NON-NLS-1$
          }

          /**
           * Returns a label for this property that is suitable to display to the
           * user.
           * 
           * @return A label for this property that is suitable to display to the
           *         user.
           */
          public String getName() {
              return ScenarioStatus.CURRENT_SCENARIO_PROPERTY_NAME;
          }

          /**
           * Returns the value that this property represents.
           * 
           * @return The value that this property represents.
           */
          @Override
          public Object getValue() {
            // Same split as the status property: 0 and real numbers come back as Integer, and the
            // negative sentinels as their localized text.
            if  ( currentScenario == ScenarioStatus.OFF_SCENARIO_NUMBER )  {
              return ScenarioStatus.OFF_SCENARIO_NUMBER;
            }
              else if (currentScenario == ScenarioStatus.UNDEFINED_SCENARIO_NUMBER) {
                return ScenarioStatus.UNDEFINED_STATUS;
            } else if (currentScenario == ScenarioStatus.OUT_OF_RANGE_SCENARIO_NUMBER) {
                return ScenarioStatus.OUT_OF_RANGE_STATUS;
            } else {
                return currentScenario;
            }
          }

          /**
           * Returns a boolean indicating whether or not the property is read
           * only.
           * 
           * @return A boolean indicating whether or not the property is read
           *         only.
           */
          public boolean isReadOnly() {
              return false;
          }

          /**
           * Returns a boolean indicating whether or not the property is
           * transient.
           * 
           * @return <code>true</code> if the property is transient
           */
          public boolean isTransient() {
              return true;
          }

          /**
           * Returns a parsed value corresponding to the string representation
           * provided. The type that is returned and the format of the strings is
           * typically driver specific.
           * 
           * @param value
           *            The string representation to parse.
           * @return A parsed value corresponding to the string representation
           *         provided.
           */
          public Object parse(final String value) {
              // Null and the undefined text map to UNDEFINED_SCENARIO_NUMBER, with
              // case-insensitive matching. Other text must be a decimal integer, or
              // Integer.parseInt throws NumberFormatException.
              if (value == null) {
                  return ScenarioStatus.UNDEFINED_SCENARIO_NUMBER;
              } else if (value.toString().equalsIgnoreCase(ScenarioStatus.UNDEFINED_STATUS)) {
                  return ScenarioStatus.UNDEFINED_SCENARIO_NUMBER;
                } else if (value.toString().equalsIgnoreCase(ScenarioStatus.OUT_OF_RANGE_STATUS)) {
                    return ScenarioStatus.OUT_OF_RANGE_SCENARIO_NUMBER;
                } else if (value.toString().equalsIgnoreCase(ScenarioStatus.OFF_STATUS)) {
                    return ScenarioStatus.OFF_SCENARIO_NUMBER;
                } else {
                    return Integer.parseInt(value.toString());
                }
          }

         


          /**
           * Sets the actual underlying value that tis represents. Implementations
           * of this method should not attempt to update any consumers of the
           * data, but Rather should simply do whatever behavior is required to
           * associate them with the particular driver or upstream layer.
           * <P>
           * The implementation of this method should not generate a
           * <code>PropertyChangedEvent</code> directly. That notification should
           * be generated when the Object's <code>notifyListeners</code> method is
           * called.
           * 
           * @param value
           *            The value to set this property to.
           */
          public void helperSetValue(final Object value) {
              // Any Integer is stored, including negatives and numbers outside the panel's range.
              // ScenarioStatus.execute does not check the range either.
              currentScenario = ((Integer) value).intValue();
          }
          
          private int currentScenario;
         
      }
    
    


    public static final class SetScenarioCommandType extends DeviceCommandType {

        /**
         * The label and description are both built from the number. Scenario 3 replaces "{0}" with
         * "3" in each.
         */
        public SetScenarioCommandType(final int scenario) {
            super(SCENARIO_COMMAND_DOMAIN,
                    COMMAND_ID,
                    getScenarioLabel(scenario), 
                    COMMAND_DESCRIPTION_SHORT.replace("{0}", Integer
                            .toString(scenario))); //$NON-NLS-1$
            this.scenario = scenario;
        }

        @Override
        public DeviceCommand createCommand() {
            return new SetScenarioCommand(this, scenario);
        }

        private final int scenario;

    }
    
    /**
     * Empty for commands from the generic type. Otherwise it is the same label the command type
     * shows.
     */
    private final String scenarioName;

 

    public static final class SetScenarioGenericCommandType extends
            DeviceCommandType {
        public SetScenarioGenericCommandType() {
            // The generic type shares COMMAND_ID and the domain with the numbered types and
            // differs only in name and description.
            super(SCENARIO_COMMAND_DOMAIN, COMMAND_ID, DEFAULT_COMMAND_NAME, DEFAULT_COMMAND_DESCRIPTION);
        }
        
        public DeviceCommand createCommand() {
            return new SetScenarioCommand(this);
        }
        
    }

    /**
     * Commands from this shared type start with scenario 0, which ScenarioStatus treats as off.
     */
    public static final SetScenarioGenericCommandType SET_SCENARIO_COMMAND_TYPE = new SetScenarioGenericCommandType();

    
    private SetScenarioCommand(final DeviceCommandType type) {
        super(type,  new ScenarioProperty(ScenarioStatus.OFF_SCENARIO_NUMBER));
        this.scenarioName = "";
    }

    public SetScenarioCommand(final DeviceCommandType type, final int scenario) {
        // Public, unlike the generic constructor, so callers can build a command for a given
        // number directly.
        super(type,  new ScenarioProperty(scenario));
        this.scenarioName = getScenarioLabel(scenario);
    }
    
    private static String getScenarioLabel(final int scenario)
    {
        return SCENARIO_NAME_SHORT.replace("{0}", Integer.toString(scenario));
    }
    
    @Override
    public boolean hasParameter()   {
        return true;
    }

    @Override
    public boolean isNetwork()
    {
        return true;
    }
    

    public final int getScenarioNumber()    {
        // Both constructors install a ScenarioProperty, so this cast holds for every instance. The
        // number is read as stored: getValue gives the sentinels as text.
        ScenarioProperty p = (ScenarioProperty)getParameters();
        return p.currentScenario;   
    }
    
    /**
     * 
     * @return the name of the scenario for this command
     */
    public String getScenarioName() {
        return scenarioName;
    }
    
}
