package lumina.base.model.devices.status;

import lumina.api.properties.IProperty;
import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.commands.DeviceCommand;
import lumina.base.model.devices.ControlPanelDevice;
import lumina.bundles.drivers.ilight.SI2ScenarioDriver;
import lumina.extensions.base.properties.TextProperty;
import lumina.network.drivers.IScenarioDeviceDriver;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A Status for controlling a scenario that has a controler attached
 */
public final class ScenarioStatus extends AbstractStatus implements DeviceStatus {

	/**
	 * Sentinel scenario numbers. Real scenarios start at 1, scenario i being the panel's
	 * action label i. Zero means off, and the negative values are states only. setCurrentScene sends a
	 * command to the network only for a scene of 0 or above, so negatives are never sent.
	 */
	public static final int UNDEFINED_SCENARIO_NUMBER = -1;
	public static final int OUT_OF_RANGE_SCENARIO_NUMBER = -2;
	public static final int OFF_SCENARIO_NUMBER = 0;
	public static final String CURRENT_SCENARIO_PROPERTY_NAME = Messages.getString("SceneStatus.scenarioNumber"); //$NON-NLS-1$

	static final String UNDEFINED_STATUS = Messages.getString("SceneStatus.undefined"); //$NON-NLS-1$
    static final String OUT_OF_RANGE_STATUS = Messages.getString("SceneStatus.outOfRange"); //$NON-NLS-1$
	
	/**
	 * Starts as undefined. Because of this, the constructor's call to setCurrentScene always
	 * counts as a change and always calls notifyStatusChange, even for scene 0.
	 */
	private int currentScenario = UNDEFINED_SCENARIO_NUMBER;

	
	/**
	 * A Property representing the currently selected scenario
	 */
	private final IProperty currentScenarioProperty = new TextProperty() {
	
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
			return CURRENT_SCENARIO_PROPERTY_NAME;
		}

		/**
		 * Returns the value that this property represents.
		 * 
		 * @return The value that this property represents.
		 */
		@Override
		public Object getValue() {
		    // Off (0) and real scene numbers come back as Integer, while the two negative
		    // sentinels come back as their localized text. asString relies on this split between
		    // Integer and String.
		    if  ( currentScenario == OFF_SCENARIO_NUMBER )  {
		      return OFF_SCENARIO_NUMBER;
		    }
			else if (currentScenario == UNDEFINED_SCENARIO_NUMBER) {
		      return UNDEFINED_STATUS;
		    } else if (currentScenario == OUT_OF_RANGE_SCENARIO_NUMBER) {
		      return OUT_OF_RANGE_STATUS;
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
		public Object parse(String value) {
			// Null and the undefined text map to UNDEFINED_SCENARIO_NUMBER. Text matching is
			// case-insensitive. Any other text must be a decimal integer, or Integer.parseInt
			// throws NumberFormatException.
			if (value == null) {
				return UNDEFINED_SCENARIO_NUMBER;
			} else if (value.toString().equalsIgnoreCase(UNDEFINED_STATUS)) {
				return UNDEFINED_SCENARIO_NUMBER;
	        } else if (value.toString().equalsIgnoreCase(OUT_OF_RANGE_STATUS)) {
	            return OUT_OF_RANGE_SCENARIO_NUMBER;
	        } else if (value.toString().equalsIgnoreCase(OFF_STATUS)) {
	            return OFF_SCENARIO_NUMBER;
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
		public void helperSetValue(Object value) {
			// The value must be an Integer, or the cast throws ClassCastException. Numbers the
			// control panel rejects through isInRange are dropped silently, with no notification.
			// Accepted numbers are also sent to the network.
			int scene = ((Integer) value).intValue();
			if (isValidScenario(scene)) {
				setCurrentScene(scene, true);
			}
		}
	};


	/**
	 * Scene 0 is the off scenario, so a status built this way starts as off.
	 */
	public ScenarioStatus(final Device parent) {
		this(parent, OFF_SCENARIO_NUMBER);
	}

	public ScenarioStatus(final Device parent, int scene) {
		super(parent);
		// This passes false so that building a status neither sends anything nor calls getDriver,
		// which would throw if the device's driver is not a scenario driver.
		setCurrentScene(scene, false);
		// The property is registered only after the scene is set, so its first read already sees
		// the constructor's value.
		propertyManager.addProperty(currentScenarioProperty);
	}
	
	/**
	 * Every network-bound call goes through here. It throws IllegalStateException when the
	 * device's driver is not an IScenarioDeviceDriver.
	 */
	private IScenarioDeviceDriver getDriver()
	{
	   	
    	IDeviceDriver driver = getDevice().getDriver();
    	
    	if ( driver instanceof IScenarioDeviceDriver ) {
    		

    			return (IScenarioDeviceDriver)driver;
    		
    	}
    	else {
    		throw new IllegalStateException("Driver is not an:" + IScenarioDeviceDriver.class.getName());
    	}
		
	}

	protected boolean isValidScenario(int scene) {
		// The device must be a ControlPanelDevice, or the cast throws ClassCastException.
		return ((ControlPanelDevice) getDevice()).isInRange(scene);
	}


	/**
	 * Execute the command provided
	 */
	@Override
	public void execute(final DeviceCommand command) {

		// Commands are matched by type equality, and unknown types are ignored. A set-scenario
		// command takes effect only if it is a SetScenarioCommand instance. It skips the
		// isValidScenario check that helperSetValue applies.
		if (command.getCommandType().equals(
				DeviceCommandTypes.INCREASE_INTENSITY)) {
			increaseSceneIntensity(true);
		} else if (command.getCommandType().equals(
				DeviceCommandTypes.DECREASE_INTENSITY)) {
			decreaseSceneIntensity(true);
		} else if (command.getCommandType().equals(
				DeviceCommandTypes.TURN_SCENE_OFF)) {
			sceneOff(true);
		} else if (command.getCommandType().equals(
				SetScenarioCommand.SET_SCENARIO_COMMAND_TYPE)) {
			if (command instanceof SetScenarioCommand) {
				final SetScenarioCommand scenarioCommand = (SetScenarioCommand) command;
				setCurrentScene(scenarioCommand.getScenarioNumber(), true);
			}

        } else if ( command.getCommandType().equals(StartSequenceCommand.START_SEQUENCE_COMMAND_TYPE)) {
            
		    if ( command instanceof StartSequenceCommand ) {
                StartSequenceCommand seqCommand = (StartSequenceCommand)command;
                IScenarioDeviceDriver driver = getDriver();
                // Sequence commands act only on an SI2ScenarioDriver and are ignored by other
                // scenario drivers. getDriver still throws first if the driver is not a scenario
                // driver at all.
                if ( driver instanceof SI2ScenarioDriver ) {
                    SI2ScenarioDriver si2driver = (SI2ScenarioDriver)driver;
                    si2driver.startSequence(seqCommand.getAddress());
                }
            }
            
        } else if ( command.getCommandType().equals(PauseSequenceCommand.PAUSE_SEQUENCE_COMMAND_TYPE)) {
            
            if ( command instanceof PauseSequenceCommand ) {
                PauseSequenceCommand seqCommand = (PauseSequenceCommand)command;
                IScenarioDeviceDriver driver = getDriver();
                if ( driver instanceof SI2ScenarioDriver ) {
                    SI2ScenarioDriver si2driver = (SI2ScenarioDriver)driver;
                    si2driver.pauseSequence(seqCommand.getAddress());
                }
            }
        } else if ( command.getCommandType().equals(StopSequenceCommand.STOP_SEQUENCE_COMMAND_TYPE)) {
            
                if ( command instanceof StopSequenceCommand) {
                    StopSequenceCommand seqCommand = (StopSequenceCommand)command;
                    IScenarioDeviceDriver driver = getDriver();
                    if ( driver instanceof SI2ScenarioDriver ) {
                        SI2ScenarioDriver si2driver = (SI2ScenarioDriver)driver;
                        si2driver.stopSequence(seqCommand.getAddress());
                   }
            }
		}

	}
    
    
    
    
	/**
	 * Creates a Context Menu Object that represents the device's status and
	 * allows the user to interact with the device.
	 * 
	 * @param parent
	 *            The SWT control that will contain the Menu Object's UI
	 *            element(s).
	 */
	@Override
	protected void createContributionMenu(final Menu parent) {

		// The off item comes first, then a separator, then one radio item per action label.
		final MenuItem turnOff = new MenuItem(parent, SWT.RADIO);
		turnOff.setText(DeviceCommandTypes.TURN_SCENE_OFF.toString());
		turnOff.setData(DeviceCommandTypes.TURN_SCENE_OFF);
		turnOff.addSelectionListener(DeviceCommandTypes
				.makeDeviceCommandExecutionHandler(
						DeviceCommandTypes.TURN_SCENE_OFF.createCommand(),
						getDevice()));
		updateSelection(turnOff);

		new MenuItem(parent, SWT.SEPARATOR);

		final ControlPanelDevice cp = (ControlPanelDevice) getDevice();
		String[] scenarioNames = cp.getActionLabels();

		
		// Label 0 is the OFF action, offered above; label i selects scenario i.
		for (int i = 1; i < scenarioNames.length; i++) {
			MenuItem item = createScenarioMenuItem(parent, i, scenarioNames[i]);
			updateSelection(item);
		}

	}
	
	private MenuItem createScenarioMenuItem(final Menu parent, int number, String name) {
		final MenuItem scenarioOption = new MenuItem(parent, SWT.RADIO);
		// Each item gets its own command type carrying its number, so the command stored in the
		// item's data already holds the scenario number.
		SetScenarioCommand.SetScenarioCommandType cmdType = new SetScenarioCommand.SetScenarioCommandType(number);
		scenarioOption.setText(name);
		DeviceCommand c = cmdType.createCommand();
		scenarioOption.setData(c);
		scenarioOption.addSelectionListener(DeviceCommandTypes.makeDeviceCommandExecutionHandler(c, getDevice()));
		return scenarioOption;
	}
	
	private void updateSelection(final MenuItem item) {
	}


    	
	@Override
	public String asString() {
		
		final ControlPanelDevice cp = (ControlPanelDevice) getDevice();
		String[] scenarioNames = cp.getActionLabels();		
		
		Object value = currentScenarioProperty.getValue();
		
		// String values are the sentinel texts and are shown as they are.
		if  ( value instanceof String ) {
			return (String)value;
		} else if ( value instanceof Integer ) {
		   int scenarioNumber = ((Integer) value).intValue();
		   if (1 <= scenarioNumber && scenarioNumber + 1 <= scenarioNames.length) {
	          return scenarioNames[scenarioNumber];
		   } else {	   
		   
	          // Numbers with no matching label fall back to the off text for 0, a sentinel text,
	          // or plain digits.
	          if (scenarioNumber == OFF_SCENARIO_NUMBER)
	            return OFF_STATUS;
	          else if ( scenarioNumber == UNDEFINED_SCENARIO_NUMBER )
	            return UNDEFINED_STATUS;
	          else if ( scenarioNumber == OUT_OF_RANGE_SCENARIO_NUMBER )
	            return OUT_OF_RANGE_STATUS;
	          else
	            return Integer.toString(scenarioNumber);
		   }
         } else {
	    	 return UNDEFINED_STATUS;
	     }
		
	}
    /**
     * Update the state of the Menu object with the Scenario Status  
     * 
     * @param menu the Menu item to update.
     */
	@Override	
	protected void updateContributionMenu(Menu menu) {
		// The menu is rebuilt from scratch: every item is disposed, then recreated. A null menu is
		// left alone.
		if ( menu != null ) {
			MenuItem[] items = menu.getItems();
			for( int i=0; i<items.length; i++ ) {
				MenuItem item = items[i];
				item.dispose();			
			}
		    createContributionMenu(menu);		   
		} else {
			return;
		}
	}

	/**
	 * Returns the currently selected scene in the area defined by this panel.
	 * 
	 * @return the currently selected scene in the area defined by this panel.
	 */

	public int getCurrentScene() {
		return currentScenario;
	}

	/**
	 * Set the current scene of the panel and optionally activate it.
	 * 
	 * @param scene the current scene to set
	 * @param toNetwork send the change over the wire as well
	 */
	public void setCurrentScene(int scene, boolean toNetwork) {
		// The field is updated before any network call. If getDriver throws, the new scene is
		// already stored but no one is notified. Listeners hear only of real changes, so selecting
		// the current scene again resends it without a notification.
		int oldScenario = currentScenario;
		this.currentScenario = scene;
		if (toNetwork) {
			if (scene > 0) {
				getDriver().selectScene(scene);
			} else if (scene == OFF_SCENARIO_NUMBER) {
				getDriver().setSceneOff();
			}
		}
		if (oldScenario != currentScenario)
			getDevice().notifyStatusChange();
	}


    /**
     * Increment the current scene's intensity
     * @param toNetwork
     */
    public void increaseSceneIntensity(boolean toNetwork) {
        // Intensity is not tracked locally, so with toNetwork false this does nothing.
        if (toNetwork) {
           getDriver().increaseSceneIntensity(); 
        }

    }
    /**
     * Decrement the current scene's intensity
     * @param toNetwork
     */
    public void decreaseSceneIntensity(boolean toNetwork) {
        if (toNetwork) {
           getDriver().decreaseSceneIntensity(); 
        }
    }
    /**
     * Turn the current scene off
     * 
     * @param toNetwork
     */
	public void sceneOff(boolean toNetwork) {
		// Going through setCurrentScene records off as 0 and notifies on change, unlike the
		// intensity methods.
		setCurrentScene(OFF_SCENARIO_NUMBER, toNetwork);
	}

}
