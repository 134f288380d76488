/*
 * Drives a single dimmable channel on an SI2 network, both by tracking what the network says and
 * by sending level commands. For incoming traffic, isTargetOf picks out messages for this driver's
 * area and channel, and processNetworkMessage copies the level they carry into the device's
 * on/off-intensity status. For outgoing traffic, switchOn and switchOff each submit an exclusive
 * job that sets the level and then reads it back once the fade has had time to finish.
 * setIntensity sends one set-level message with no fade and no read-back. Every path that changes
 * the level also records the command's duration through setCommandDuration.
 */
package lumina.bundles.drivers.ilight;

import java.util.concurrent.TimeUnit;

import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.devices.status.OnOffIntensityStatus;
import lumina.network.IProtocolMessageJob;
import lumina.network.SequenceMessageJob;
import lumina.network.SimpleMessageJob;
import lumina.network.drivers.IOnOffIntensityDeviceDriver;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.IProtocolMessage;

public class SI2OnOffIntensityDriver extends SI2SingleAddressDriver implements IOnOffIntensityDeviceDriver {
	
	/**
	 * Percentage step used for each increase or decrease message, with clamping to the 0..100
	 * range; for example 97 + 5 = 102 is stored as 100, and 3 - 5 = -2 is stored as 0.
	 */
	private static final int INTENSITY_DELTA = 5;

	public SI2OnOffIntensityDriver(Device device) {
		super(device);	
	}

	/**
	 * Matches when the area is equal and the channel is either this channel or the all-channels
	 * value, so area-wide channel broadcasts also update this device. The argument must be an
	 * SI2Message, otherwise the cast throws.
	 */
	public boolean isTargetOf(IProtocolMessage command) {
		SI2Message canCmd = (SI2Message)command;
		boolean sameArea = canCmd.getArea()==getArea();
		int channel = canCmd.getChannel();
		boolean validChannel = (channel==getChannel())
		 || (channel==SI2Message.ALL_CHANNELS);
		
		if( sameArea && validChannel ) {
			return true;
		}
		else {
			return false;
		}		
	}

	public void processNetworkMessage(IProtocolMessage command) {
		// Only checked when assertions are enabled, so callers must filter with isTargetOf first.
		assert(isTargetOf( command ));
		
		DeviceStatus status = getParentDevice().getStatus();
		// With no status object the message is dropped completely, and no command duration is
		// recorded either.
		if( status!=null ) {
			SI2Message canCmd = (SI2Message)command;
			OnOffIntensityStatus intensityStatus = (OnOffIntensityStatus)status;
			boolean isIncreaseLevelCommand = canCmd.isIncreaseLevel();
			// Increase and decrease are tested one after the other; the absolute level further
			// down is only applied when neither flag is set.
			if( isIncreaseLevelCommand ) {
				int intensity = intensityStatus.getIntensityPercent() + INTENSITY_DELTA;
				if (intensity<100) {
					intensityStatus.setIntensity(intensity, false);
				} else {
					intensityStatus.setIntensity(100, false);
				}
			} 
			boolean isDecreaseLevelCommand = canCmd.isDecreaseLevel();
			if( isDecreaseLevelCommand ){
				int intensity = intensityStatus.getIntensityPercent() - INTENSITY_DELTA;
				if (intensity>0) {
					intensityStatus.setIntensity(intensity, false);
				} else {
					intensityStatus.setIntensity(0, false);
				}				
			}			
			if (! isIncreaseLevelCommand && !isDecreaseLevelCommand ) {
				int intensity = canCmd.getLevel();
				intensityStatus.setIntensity(intensity, false);
			}			
			// The message's duration in milliseconds is recorded in all three cases: increase,
			// decrease and absolute level.
			super.setCommandDuration(canCmd.getDuration(), TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Sends a single set-level message with a fade of 0 through submitMessage rather than as an
	 * exclusive job, and queues no read-back scan afterwards.
	 */
	public void setIntensity(int intensity) {
		IGateway protocol = findInterface();	
		SI2Message setChannelLevel = SI2Message.setChannelLevelInArea(	new SI2NetworkAddress(getArea(), getChannel()), intensity, 0, protocol );
		submitMessage(setChannelLevel);
		super.setCommandDuration(setChannelLevel.getDuration(), TimeUnit.MILLISECONDS);		
	}	
	
	public void switchOff() {
		IGateway protocol = findInterface();	
		// Level 0 with the configured off-fade; the read request is built in advance so the scan
		// can be timed against the switch message's duration.
		SI2Message switchOff = SI2Message.setChannelLevelInArea(	new SI2NetworkAddress(getArea(), getChannel()), 0, getFadeOff(), protocol );
		SI2Message readOff = SI2Message.getChannelLevelInArea(	new SI2NetworkAddress(getArea(), getChannel()), protocol );
		// The sequence sends the level change first and then the fade-scan job, which is built
		// from the read request and the switch duration so that the read-back happens after the
		// fade.
		IProtocolMessageJob switchOffAndScan = 
						new SequenceMessageJob(	"SWITCH OFF AND SCAN",										
										new SimpleMessageJob("SWITCH OFF", switchOff), 
										getFadeScanJob( readOff, switchOff.getDuration() ) 
				);
		submitJobExclusive(switchOffAndScan);	
		super.setCommandDuration(switchOff.getDuration(), TimeUnit.MILLISECONDS);
	}
	

	public void switchOn() {		
		IGateway protocol = findInterface();	
		// Same pattern as switchOff, but with level 100 and the on-fade.
		SI2Message switchOn = SI2Message.setChannelLevelInArea( new SI2NetworkAddress(getArea(), getChannel()), 100, getFadeOn(), protocol );
		SI2Message readOn = SI2Message.getChannelLevelInArea(	new SI2NetworkAddress(getArea(), getChannel()), protocol );
		IProtocolMessageJob switchOnAndScan = 
						new SequenceMessageJob(	"SWITCH ON AND SCAN", 
										new SimpleMessageJob("SWITCH ON", switchOn),
										getFadeScanJob( readOn, switchOn.getDuration() )
				);
		submitJobExclusive(switchOnAndScan);	
		super.setCommandDuration(switchOn.getDuration(), TimeUnit.MILLISECONDS);
	}
	
}
