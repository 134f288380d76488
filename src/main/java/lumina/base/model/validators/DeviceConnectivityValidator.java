/*
 * Keeps a device's offline problem in step with its connectivity. It reacts both to
 * connectivity-change callbacks and to metadata property changes on a device, and each time either
 * reports a fresh DeviceConnectivityProblem or clears the existing ones through the validator
 * manager.
 */
package lumina.base.model.validators;

import java.util.HashMap;
import java.util.Map;

import lumina.base.model.Device;
import lumina.base.model.ModelItem;
import lumina.base.model.ModelUtils;
import lumina.base.model.ProjectModel;
import lumina.base.model.PropertyChangeNames;
import lumina.network.TimestampedConnectivityStatus;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class DeviceConnectivityValidator extends ModelValidator implements ProjectModel.DeviceConnectivityChangeListener, IPropertyChangeListener {

	public DeviceConnectivityValidator(ValidatorManager validatorManager) {
		super(validatorManager);
	}

	private void doReportStatus(Device device, TimestampedConnectivityStatus status) {
		// An offline status reports one problem for the device, and any other status clears its
		// connectivity problems.
		if (status.isOffline()) {
			Map<ModelItem, ValidationProblem[]> problems 
			= new HashMap<ModelItem, ValidationProblem[]>();
			ValidationProblem p = new DeviceConnectivityProblem(device, status);
			problems.put(device, new ValidationProblem[] { p });

			getValidatorManager().reportProblems(problems);
		} else {

			// Clearing is aimed at this device only, and the clearer limits it to connectivity
			// problems.
			getValidatorManager().clearProblem(new HashMap<ModelItem, ValidationProblem[]>(),
					new ModelItem[] { device }, getClearer());
		}
	}

	public void deviceConnectivityChanged(Device device, TimestampedConnectivityStatus status) {
		doReportStatus(device, status);
	}

	public void propertyChange(PropertyChangeEvent event) {
		Object subject = event.getSource();
		String changedProperty = event.getProperty();
		// Only metadata changes are handled. The current connectivity is re-read from the device
		// rather than taken from the event.
		if (PropertyChangeNames.isMetadataChange(changedProperty)) {
			// The assertion runs only when assertions are enabled. Subjects that are not devices
			// are then ignored.
			assert (ModelUtils.isModelItem(subject));
			if (ModelUtils.isDevice(subject)) {
				Device d = (Device) subject;
				doReportStatus(d, d.getConnectivity());
			}
		}
	}



	@Override
	protected ValidationProblem.ProblemTypeChecker getClearer() {
		return new ValidationProblem.ProblemTypeChecker() {
			public boolean isProblemType(ValidationProblem problem) {
				return problem instanceof DeviceConnectivityProblem;
			}
		};
	}

}
