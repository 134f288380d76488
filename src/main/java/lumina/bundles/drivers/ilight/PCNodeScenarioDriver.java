/*
 * Drives a scenario control panel that acts on a whole area and needs no channel addresses, so the
 * address methods do nothing and report none. Incoming select-scene commands and scene responses
 * for the area, or for all areas, update the stored current scene. Outgoing commands select a
 * scene with a fade, step the area's level up or down, or save the current channel state as a
 * scene. Select and step commands each queue an area scan after the command so the status is
 * refreshed.
 */
package lumina.bundles.drivers.ilight;

import java.util.concurrent.TimeUnit;

import lumina.base.model.Area;
import lumina.base.model.Device;
import lumina.base.model.DeviceStatus;
import lumina.base.model.devices.ControlPanelDevice;
import lumina.base.model.devices.status.ScenarioStatus;
import lumina.kernel.sequences.ItemSequence;
import lumina.network.IProtocolMessageJob;
import lumina.network.SequenceMessageJob;
import lumina.network.SimpleMessageJob;
import lumina.network.drivers.IScenarioDeviceDriver;
import lumina.network.gateways.api.IGateway;
import lumina.network.gateways.api.INetworkAddress;
import lumina.network.gateways.api.IProtocolMessage;

public class PCNodeScenarioDriver extends FadingDeviceDriver implements
    IScenarioDeviceDriver {

    public PCNodeScenarioDriver(Device device) {
        super(device);
    }

    @Override
    public final void allocateAddresses(ItemSequence channelSequence) {
        // Scenarios only need the area address.
        // Do nothing
    }

    @Override
    public INetworkAddress[] getAddresses() {
        // Returns a new empty array on each call, never null.
        return new INetworkAddress[] {};
    }

    @Override
    public final void setAddresses(INetworkAddress[] addresses) {
        // Do nothing
    }

    @Override
    public final void clearAddresses() {
        // Do nothing
    }

    @Override
    public boolean isTargetOf(IProtocolMessage command) {
        PCNodeMessage canCmd = (PCNodeMessage) command;
        // area 0 addresses every area
        boolean sameArea = canCmd.getArea() == getArea() || canCmd.getArea() == PCNodeMessage.ALL_AREAS;
        boolean isSelectSceneCommand = canCmd.isSelectScene();
        boolean isSceneResponse = canCmd.isSceneResponse();
        // Any other message kind for the area is not claimed by this driver.
        if (sameArea && (isSelectSceneCommand || isSceneResponse)) {
            return true;
        }
        return false;
    }

    @Override
    public void processNetworkMessage(IProtocolMessage command) {
        final DeviceStatus status = getParentDevice().getStatus();
        // Without a status, the message is dropped and no duration is recorded.
        if (status != null) {
            PCNodeMessage canCmd = (PCNodeMessage) command;
            Device device = getParentDevice();
            // The assert runs only with assertions enabled; the cast that follows throws
            // ClassCastException for any other device type.
            assert (device instanceof ControlPanelDevice);
            ControlPanelDevice cp = (ControlPanelDevice) device;

            ScenarioStatus sceneStatus = ((ScenarioStatus) status);
            // The scene is stored either way; only an in-range scene keeps the message's duration,
            // and an out-of-range one reports a duration of 0.
            if (cp.isInRange(canCmd.getScenario())) {
                sceneStatus.setCurrentScene(canCmd.getScenario(), false);
                super.setCommandDuration(canCmd.getDuration(), TimeUnit.MILLISECONDS);
            } else {
                sceneStatus.setCurrentScene(canCmd.getScenario(), false);
                super.setCommandDuration(0, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public void setSceneOff() {
        selectScene(ScenarioStatus.OFF_SCENARIO_NUMBER);
    }

    /**
     * Sends the scene change message and then scans the area once the fade
     * has elapsed, to update the current status.
     * 
     * @param scene scene to select; 0 switches the scene off.
     */
    @Override
    public void selectScene(final int scene) {
        IGateway protocol = findInterface();
        int fade;
        // Switching off uses the fade-off time and any other scene the fade-on time; setSceneOff
        // takes this path.
        if (scene==ScenarioStatus.OFF_SCENARIO_NUMBER) {
            fade = getFadeOff();
        } else {
            fade = getFadeOn();
        }
        PCNodeMessage setScenario = PCNodeMessage.setSceneInArea(scene, getArea(), fade, protocol);
        IProtocolMessageJob setScenarioAndScanJob = new SequenceMessageJob("SET SCENARIO & SCAN:"+getParentDevice().getName(),
                new SimpleMessageJob("SET SCENARIO", setScenario),
                getFadeScanJob(getAreaScanJob(), setScenario.getDuration())  
        );
        submitJobExclusive(setScenarioAndScanJob);
        super.setCommandDuration(setScenario.getDuration(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void increaseSceneIntensity() {
        IGateway protocol = findInterface();
        String jobName = "INCREASE LEVEL & SCAN" + getParentDevice().getName();

        // Built on an area-only address whose channel is 0; the area scan follows directly,
        // without a fade wait.
        PCNodeMessage setIntensityCommand = PCNodeMessage.increaseChannelLevelInArea(new PCNodeNetworkAddress(getArea()), 
                protocol);
        IProtocolMessageJob setIntensityScanJob = 
                new SequenceMessageJob("SET INTENSITY & SCAN", 
                        new SimpleMessageJob(jobName, setIntensityCommand), 
                        getAreaScanJob());
        submitJobExclusive(setIntensityScanJob);

        super.setCommandDuration(setIntensityCommand.getDuration(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void decreaseSceneIntensity() {
        IGateway protocol = findInterface();
        String jobName = "DECREASE LEVEL & SCAN" + getParentDevice().getName();

        // Same sequence as increaseSceneIntensity, with the decrease message.
        PCNodeMessage setIntensityCommand = PCNodeMessage.decreaseChannelLevelInArea(new PCNodeNetworkAddress(getArea()), 
                protocol);
        IProtocolMessageJob setIntensityScanJob = 
                new SequenceMessageJob("SET INTENSITY & SCAN", 
                        new SimpleMessageJob(jobName, setIntensityCommand), 
                        getAreaScanJob());
        submitJobExclusive(setIntensityScanJob);

        super.setCommandDuration(setIntensityCommand.getDuration(), TimeUnit.MILLISECONDS);
    }

    /**
     * Send a request protocol message get the current scene status.
     */
    @Override
    public final IProtocolMessage[] getScanRequest() {
        IGateway protocol = findInterface();
        // A single request for the area's active scene makes up the whole scan.
        PCNodeMessage scan = PCNodeMessage.getActiveSceneInArea(getArea(), protocol);
        return new IProtocolMessage[] { scan };
    }

    @Override
    public void saveScenario(final int scenario) {
        Device parentDevice = getParentDevice();
        // Without a parent device nothing is sent; the area number comes from the parent's area,
        // not from getArea().
        if (parentDevice != null) {
            Area area = parentDevice.getParentArea();
            IProtocolMessage saveCommand = PCNodeMessage.saveSceneChannelStateInArea(scenario,
                    area.getAreaNumber(), findInterface());
            IProtocolMessageJob job = new SimpleMessageJob("Save scenario", saveCommand);
            // Saving is a single message with no follow-up scan.
            submitJobExclusive(job);
        }
    }
}
