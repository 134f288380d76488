/*
 * Test driver that turns on/off, intensity and scene-save calls into value objects queued in call
 * order, so a test can read them back one by one with getNextOperation and compare them with
 * equals against expected operations. On/off and intensity always target circuit 0; scene
 * selection, intensity stepping and address handling do nothing, and incoming network messages are
 * rejected.
 */
package lumina.network.sandbox;

import java.util.LinkedList;
import java.util.Queue;

import lumina.base.model.Device;
import lumina.kernel.sequences.ItemSequence;
import lumina.network.drivers.AbstractDeviceDriver;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;
import lumina.network.drivers.IScenarioDeviceDriver;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

/**
 * Accepts every message as its target and holds no addresses; queues the HW operations requested.
 */
public class TesterDeviceDriver extends AbstractDeviceDriver implements
		IOnOffIntensityDeviceDriver, IScenarioDeviceDriver {

	/**
	 * Models a device HW operation
	 */
	public static abstract class HWOperation {
		/**
		 * Circuit number; SaveScenario stores its scene number here instead.
		 */
		final int operationCircuit;

		HWOperation(int circuit) {
			this.operationCircuit = circuit;
		}
		
		final int getCircuit() {
			return this.operationCircuit;
		}

		/**
		 * Abstract, so each operation kind must supply its own readable form for test output.
		 */
		public abstract String toString(); 
	}

	
	/**
	 * Switch the light on.
	 */
	public static class SwitchOn extends HWOperation {
	
		public SwitchOn(int circuit) {
			super(circuit);
		}
		
		/**
		 * Equal only to another SwitchOn on the same circuit; hashCode is the circuit, so equal
		 * objects hash alike.
		 */
		public boolean equals(Object o) {
			if (o instanceof SwitchOn) {
				if (((SwitchOn)o).getCircuit() == this.getCircuit()) {
					return true;
				} else {
					return false;
				}
			}
			
			return false;
		}
		
		public int hashCode() {
			return this.getCircuit();
		}
		
		public String toString() {
			return "SWITCH ON: c:" + this.getCircuit();
		}
	}
	
	public static class SwitchOff extends HWOperation {
		
		public SwitchOff(int circuit) {
			super(circuit);
		}
		
		public boolean equals(Object o) {
			if (o instanceof SwitchOff) {
				if (((SwitchOff)o).getCircuit() == this.getCircuit()) {
					return true;
				} else {
					return false;
				}
			}
			
			return false;
		}
		
		public int hashCode() {
			return this.getCircuit();
		}
		
		public String toString() {
			return "SWITCH OFF: c:" + this.getCircuit();
		}
	}
	
	public static class SetIntensity extends HWOperation {

		private final int intensityLevel;
		
		public SetIntensity(int circuit, int level) {
			super(circuit);
			this.intensityLevel = level;
		}
		
		final int getIntensity() {
			return this.intensityLevel;
		}
		
		public boolean equals(Object o) {
			if (o instanceof SetIntensity) {
				// Both circuit and level must match; hashCode uses only the circuit, which still
				// gives equal objects the same hash.
				if ((((SetIntensity)o).getCircuit() == this.getCircuit() &&
						((SetIntensity)o).getIntensity() == this.getIntensity())) {
					return true;
				} else {
					return false;
				}
			}
			
			return false;
		}
		
		public int hashCode() {
			return this.getCircuit();
		}
		
		public String toString() {
			return "SET INTY TO: " +this.getIntensity() + " c:" + this.getCircuit();
		}
	}

	public static class SaveScenario extends HWOperation {
		
		public SaveScenario(int scenario) {
			super(scenario);
		}
		
		public boolean equals(Object o) {
			if (o instanceof SaveScenario) {
				if ((((SaveScenario)o).getCircuit() == this.getCircuit())) {
					return true;
				} else {
					return false;
				}
			}
			
			return false;
		}
		
		public int hashCode() {
			return this.getCircuit();
		}
				
		public String toString() {
			return "SAVE SCENE TO:" +this.getCircuit();
		}
	}
	
	/**
	 * First in, first out: the oldest request is returned first.
	 */
	private final Queue<HWOperation> operationsQueue = new LinkedList<HWOperation>();
	
	
	public TesterDeviceDriver(final String typeName, Device device) {
		super(typeName, device);
	}

	
	/**
	 * Returns the next device HW operation requested
	 * from this device's driver.
	 * 
	 * @return
	 * 		The next HW operation.<br>
	 * 		Cannot be <code>null</code>.
	 */
	public HWOperation getNextOperation() {
		// remove() throws NoSuchElementException when nothing is queued rather than returning
		// null.
		return operationsQueue.remove();
	}


	public boolean isTargetOf(IProtocolMessage command) {
		return true;
	}

	
	public void processNetworkMessage(IProtocolMessage command) {
		// Any message handed here throws, even though isTargetOf accepts every message.
		throw new UnsupportedOperationException();
	}

	public void allocateAddresses(ItemSequence channelSequence) {
		//No-op
	}

	public INetworkAddress[] getAddresses() {
		// Empty array rather than null, so callers can iterate without a check.
		return new INetworkAddress[0];
	}

	@Override
	public void setAddresses(INetworkAddress[] addresses) {
		//No-op
	}
	

	public IProtocolMessage[] getScanRequest() {
		// Returns null, not an empty array.
		return null;
	}
	
	public void clearAddresses() {
		//No-op
	}

	public void switchOn() {
		// Circuit 0 is fixed here, so SwitchOn(0) is the value a test should expect.
		operationsQueue.add(new SwitchOn(0));
	}

	public void switchOff() {
		operationsQueue.add(new SwitchOff(0));
	}

	public void setIntensity(int intensity) {
		// Example: setIntensity(40) queues an operation equal to new SetIntensity(0, 40).
		operationsQueue.add(new SetIntensity(0, intensity));
	}

	public void saveScenario(int scene) {
		// The scene number is kept in the circuit field; saveScenario(3) equals new
		// SaveScenario(3).
		operationsQueue.add(new SaveScenario(scene));
	}

	public void selectScene(int scene) {
		//No-op
	}

	public void setSceneOff() {
		//No-op
	}

	public void increaseSceneIntensity() {
		//No-op
	}

	public void decreaseSceneIntensity() {
		//No-op
	}
}
