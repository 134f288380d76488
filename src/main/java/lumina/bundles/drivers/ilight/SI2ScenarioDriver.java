/*
 * Controls the scenes of a whole area on an SI2 network, working by area number alone. Its address
 * methods take and return nothing. For incoming traffic, isTargetOf accepts select-scene commands
 * and scene responses for this area or for all areas, and processNetworkMessage stores the
 * reported scene in the device's scenario status. For outgoing traffic, scene selection and scene
 * intensity changes each submit an exclusive sequence of the command followed by an area scan.
 * Sequence start/stop/pause and saveScenario submit single exclusive jobs. getScanRequest asks the
 * area for its active scene.
 */
package lumina.bundles.drivers.ilight;

import java.util.concurrent.TimeUnit;

import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.devices.ControlPanelDevice;
import lumina.base.model.devices.status.ScenarioStatus;
import lumina.kernel.sequences.ItemSequence;
import lumina.network.AbstractProtocolMessage;
import lumina.network.IProtocolMessageJob;
import lumina.network.SequenceMessageJob;
import lumina.network.SimpleMessageJob;
import lumina.network.drivers.IScenarioDeviceDriver;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

public class SI2ScenarioDriver extends FadingDeviceDriver implements
		IScenarioDeviceDriver {

	public SI2ScenarioDriver(Device device) {
		super(device);
	}

	/**
	 * A scenario driver uses no channel, so nothing is taken from the shared sequence.
	 */
	public final void allocateAddresses(ItemSequence channelSequence) {
		// do nothing
	}

	/**
	 * Returns an empty array, never null.
	 */
	public INetworkAddress[] getAddresses() {
		return new INetworkAddress[0];
	}

	public final void setAddresses(INetworkAddress[] addresses) {
		// do nothing
	}

	public final void clearAddresses() {
		// do nothing
	}

	/**
	 * Unlike the channel drivers, all-areas broadcasts are accepted, but only scene messages
	 * count; a level message for this area, for instance, is rejected.
	 */
	public boolean isTargetOf(IProtocolMessage command) {
		SI2Message canCmd = (SI2Message)command;
		boolean sameArea = (canCmd.getArea()==getArea())  || (canCmd.getArea()==SI2Message.ALL_AREAS);
		boolean isSelectSceneCommand =  canCmd.isSelectScene();
		boolean isSceneResponse = canCmd.isSceneResponse();		

		if (sameArea && (isSelectSceneCommand || isSceneResponse) ) {
			return true;
		} else  {
			return false;
		}		
	}

	/**
	 * The parent device must be a ControlPanelDevice and its status a ScenarioStatus, otherwise
	 * the casts throw.
	 */
	public void processNetworkMessage(IProtocolMessage command) {
		DeviceStatus status = getParentDevice().getStatus();
		if( status!=null ) {
			SI2Message canCmd = (SI2Message)command;			
			Device device = getParentDevice();
			assert device instanceof ControlPanelDevice;
			ControlPanelDevice cp  = (ControlPanelDevice)device;
			ScenarioStatus sceneStatus = (ScenarioStatus)status;
			
			// The scene number is stored in both branches; the range check only decides whether
			// the message's duration or 0 is recorded.
			if(cp.isInRange(canCmd.getScenario())) { 
				// available scenario 
				sceneStatus.setCurrentScene(
						canCmd.getScenario(), false);	
				super.setCommandDuration(canCmd.getDuration(), TimeUnit.MILLISECONDS);
			} 
			else { 
				// scenario out of range: no command duration
				sceneStatus.setCurrentScene(
						canCmd.getScenario(), false);	
				super.setCommandDuration(0, TimeUnit.MILLISECONDS);			
			}
		}

	}

	public void setSceneOff() {
		selectScene(ScenarioStatus.OFF_SCENARIO_NUMBER);		
	}

	/**
	 * The off scenario uses the off-fade and every other scene uses the on-fade. getFadeScanJob
	 * delays the area scan by the set message's duration, so the scan reads the state after the
	 * fade.
	 */
	public void selectScene(int scene) {
		IGateway protocol = findInterface();
		int fade ;
		if(scene==ScenarioStatus.OFF_SCENARIO_NUMBER) {
			fade = getFadeOff();
		} else {
			fade = getFadeOn();
		}
		SI2Message setScenario = SI2Message.setSceneInArea(
								scene,
								getArea(), 
								fade, 
								protocol);
		IProtocolMessageJob setScenarioAndScanJob = new SequenceMessageJob(						
				"SET SCENARIO & SCAN:" +  getParentDevice().getName(), //$NON-NLS-1$
				new SimpleMessageJob("SET SCENARIO", //$NON-NLS-1$
						setScenario),
				getFadeScanJob(getAreaScanJob(),
						setScenario.getDuration())
				);		
		submitJobExclusive(setScenarioAndScanJob);
		super.setCommandDuration(setScenario.getDuration(), TimeUnit.MILLISECONDS);		
	}

	/**
	 * Sends an area-wide increase-level command followed directly by an area scan, with no fade
	 * delay. The device name is appended to the inner job name without a separator.
	 */
	public void increaseSceneIntensity() {
		IGateway protocol = findInterface();
		String jobName = "INCREASE LEVEL & SCAN" + getParentDevice().getName(); //$NON-NLS-1$						
		SI2Message setIntensityCommand = SI2Message.increaseChannelLevelInArea(
					new SI2NetworkAddress(getArea()),
					protocol);		
		IProtocolMessageJob setIntensityScanJob = new SequenceMessageJob(						
			"SET INTENSITY & SCAN",  //$NON-NLS-1$
			new SimpleMessageJob(jobName, 
			setIntensityCommand),
			getAreaScanJob()
			);		
		submitJobExclusive(setIntensityScanJob);
		super.setCommandDuration(setIntensityCommand.getDuration(), TimeUnit.MILLISECONDS);
	}


	/**
	 * Same as increaseSceneIntensity, but lowers the level.
	 */
	public void decreaseSceneIntensity() {
		IGateway protocol = findInterface();
		String jobName = "DECREASE LEVEL & SCAN" + getParentDevice().getName(); //$NON-NLS-1$						
		SI2Message setIntensityCommand = SI2Message.decreaseChannelLevelInArea(
					new SI2NetworkAddress(getArea()),
					protocol);		
		IProtocolMessageJob setIntensityScanJob = new SequenceMessageJob(						
			"SET INTENSITY & SCAN", //$NON-NLS-1$
			new SimpleMessageJob(jobName, 
			setIntensityCommand),
			getAreaScanJob());		
		submitJobExclusive(setIntensityScanJob);
		super.setCommandDuration(setIntensityCommand.getDuration(), TimeUnit.MILLISECONDS);
	}

	/**
	 * Sequence commands go out as single exclusive jobs, with no scan and no recorded command
	 * duration.
	 */
	public void startSequence(IlightSequenceAddress addr) {
		IGateway protocol = findInterface();
		String jobName = "START SEQUENCE" +  getParentDevice().getName(); //$NON-NLS-1$
		SI2Message m = SI2Message.startSequence(protocol, addr);
		submitJobExclusive(new SimpleMessageJob(jobName, m));
	}


	public void stopSequence(IlightSequenceAddress addr) {
		IGateway protocol = findInterface();
		String jobName = "STOP SEQUENCE" +  getParentDevice().getName(); //$NON-NLS-1$
		SI2Message m = SI2Message.stopSequence(protocol, addr);
		submitJobExclusive(new SimpleMessageJob(jobName, m));	
	}

	public void pauseSequence(IlightSequenceAddress addr) {
		IGateway protocol = findInterface();
		String jobName = "PAUSE SEQUENCE" +  getParentDevice().getName(); //$NON-NLS-1$
		SI2Message m = SI2Message.pauseSequence(protocol, addr);
		submitJobExclusive(new SimpleMessageJob(jobName, m));
	}

	/**
	 * Asks only for the area's active scene; the result is applied through processNetworkMessage
	 * as a scene response.
	 */
	@Override
	public final IProtocolMessage[] getScanRequest() {
		// get status from scenario
		IGateway protocol = findInterface();
		SI2Message scan = 
			SI2Message.getActiveSceneInArea(
					getArea(),				
					protocol);
		return new AbstractProtocolMessage[] {
				scan
		};
	}

	/**
	 * Nothing is sent when there is no parent device. The area number comes from the parent area
	 * rather than from getArea().
	 */
	public void saveScenario(int scenario) {
		Device parentDevice = getParentDevice();
		if(parentDevice==null){
			return;
		}
		Area area = parentDevice.getParentArea();

		IProtocolMessage saveCommand = SI2Message.saveSceneChannelStateInArea(
				scenario, area.getAreaNumber(),
				findInterface());
		IProtocolMessageJob job = new SimpleMessageJob(
				"Save scenario",
				saveCommand);
		submitJobExclusive(job);

	}


}
