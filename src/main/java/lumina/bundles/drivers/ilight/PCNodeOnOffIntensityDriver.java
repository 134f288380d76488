/*
 * Keeps a dimmable channel's status in step with network traffic and sends level commands for it.
 * Incoming messages for this area and channel either step the stored intensity by 5 or set it
 * outright, and record the message duration. Switching on or off sends a full or zero level with
 * the configured fade, then reads the level back, while setIntensity sends a level with no fade
 * and no read-back.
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

public class PCNodeOnOffIntensityDriver extends PCNodeSingleAddressDriver implements IOnOffIntensityDeviceDriver {

	/**
	 * The portion of the range that is increased/decreased by the
	 * INCREASE/DECREASE messages.
	 */
	private static final int INTENSITY_DELTA = 5;

    public PCNodeOnOffIntensityDriver(Device device) {
        super(device);
    }

    @Override
    public boolean isTargetOf(IProtocolMessage command) {
        PCNodeMessage canCmd = (PCNodeMessage) command;
        // The area must match exactly; unlike the scenario driver, there is no all-areas wildcard
        // here.
        boolean sameArea = canCmd.getArea() == getArea();
        int channel = canCmd.getChannel();
        // channel 0 addresses every channel in the area
        boolean validChannel = channel == getChannel() || channel == PCNodeMessage.ALL_CHANNELS;
        if (sameArea && validChannel) {
            return true;
        }
        return false;
	}

    @Override
    public void processNetworkMessage(IProtocolMessage command) {
        // This is only checked with assertions enabled; otherwise a non-target message is applied
        // as well.
        assert isTargetOf(command);

        final DeviceStatus status = getParentDevice().getStatus();
        // Without a status there is nothing to update, and the command duration is left unchanged
        // too.
        if (status != null) {
            PCNodeMessage canCmd = (PCNodeMessage) command;

            OnOffIntensityStatus intensityStatus = (OnOffIntensityStatus) status;

            boolean isIncreaseLevelCommand = canCmd.isIncreaseLevel();
            if (isIncreaseLevelCommand) {
                // Steps up and clamps: 97 + 5 = 102 is stored as 100.
                int intensity = intensityStatus.getIntensityPercent() + INTENSITY_DELTA;
                if (intensity < 100) {
                    intensityStatus.setIntensity(intensity, false);
                } else {
                    intensityStatus.setIntensity(100, false);
                }
            }
            boolean isDecreaseLevelCommand = canCmd.isDecreaseLevel();
            if (isDecreaseLevelCommand) {
                // Steps down and clamps: 3 - 5 = -2 is stored as 0.
                int intensity = intensityStatus.getIntensityPercent() - INTENSITY_DELTA;
                if (intensity > 0) {
                    intensityStatus.setIntensity(intensity, false);
                } else {
                    intensityStatus.setIntensity(0, false);
                }
            }
            // Any message that is neither step is taken as an absolute level.
            if (!isIncreaseLevelCommand && !isDecreaseLevelCommand) {
                int intensity = canCmd.getLevel();
                intensityStatus.setIntensity(intensity, false);
            }

            // The duration is recorded for every message handled here, step or absolute.
            super.setCommandDuration(canCmd.getDuration(), TimeUnit.MILLISECONDS);
        }
    }
	
	@Override
	public void setIntensity (int intensity) {
		IGateway protocol = findInterface();
		// Sent as a lone message with fade 0, so no read-back scan follows.
		PCNodeMessage setChannelLevel = PCNodeMessage.setChannelLevelInArea(new PCNodeNetworkAddress(getArea(), getChannel()), intensity, 0, protocol);
		submitMessage(setChannelLevel);

		super.setCommandDuration(setChannelLevel.getDuration(), TimeUnit.MILLISECONDS);
	}	


	@Override
	public void switchOff() {
		IGateway protocol = findInterface();
		PCNodeMessage switchOff = PCNodeMessage.setChannelLevelInArea(new PCNodeNetworkAddress(getArea(), getChannel()), 0, getFadeOff(), protocol);
		PCNodeMessage readOff = PCNodeMessage.getChannelLevelInArea(new PCNodeNetworkAddress(getArea(), getChannel()), protocol);

		// The read-back is built by getFadeScanJob with the switch message's duration, and both
		// run as one sequence submitted exclusively.
		IProtocolMessageJob switchOffAndScan = new SequenceMessageJob("SWITCH OFF AND SCAN", new SimpleMessageJob("SWITCH OFF", switchOff), getFadeScanJob(readOff, switchOff.getDuration()));
		submitJobExclusive(switchOffAndScan);

		super.setCommandDuration(switchOff.getDuration(), TimeUnit.MILLISECONDS);
	}

	@Override
	public void switchOn() {
		IGateway protocol = findInterface();
		// Full level 100 uses the fade-on time, mirroring switchOff's level 0 with the fade-off
		// time.
		PCNodeMessage switchOn = PCNodeMessage.setChannelLevelInArea(new PCNodeNetworkAddress(getArea(), getChannel()), 100, getFadeOn(), protocol);
		PCNodeMessage readOn = PCNodeMessage.getChannelLevelInArea(new PCNodeNetworkAddress(getArea(), getChannel()), protocol);

		IProtocolMessageJob switchOnAndScan = new SequenceMessageJob("SWITCH ON AND SCAN", new SimpleMessageJob("SWITCH ON", switchOn), getFadeScanJob(readOn, switchOn.getDuration()));
		submitJobExclusive(switchOnAndScan);

		super.setCommandDuration(switchOn.getDuration(), TimeUnit.MILLISECONDS);
	}

}
