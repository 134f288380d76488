/*
 * Finds devices under the same parent whose driver addresses use the same channel, and reports
 * each of them as a DuplicateChannelNumberProblem carrying that channel. Siblings are the children
 * of the item's parent, so clashes are only looked for within one parent. The clearer matches only
 * duplicate-channel problems.
 */
package lumina.base.model.validators;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lumina.base.model.Device;
import lumina.base.model.IDeviceDriver;
import lumina.base.model.ModelItem;
import lumina.base.model.ModelUtils;
import lumina.bundles.drivers.ilight.PCNodeNetworkAddress;
import lumina.bundles.drivers.ilight.SI2NetworkAddress;
import lumina.network.gateways.api.INetworkAddress;

public class ChannelNumberValidator extends PropertyListenerBasedValidator {

	public ChannelNumberValidator(ValidatorManager validatorManager) {
		super(validatorManager);		
	}

	/**
	 * Only the two named address types carry a channel. Any other address maps to 0, so devices
	 * with such addresses are grouped together under channel 0.
	 */
	private static int getChannel(INetworkAddress address) {
		if (address instanceof PCNodeNetworkAddress)
			return ((PCNodeNetworkAddress)address).getChannel();
		if (address instanceof SI2NetworkAddress)
			return ((SI2NetworkAddress)address).getChannel();
		return 0;
	}
	
	@Override
	protected final Map<ModelItem, ValidationProblem[]> getProblemsForChildren(ModelItem[] children) {
		Map<Integer,Set<ModelItem>> duplicateChannelNumbers = new HashMap<Integer,Set<ModelItem>>();

		for (ModelItem item : children) {
			if (item instanceof Device) {
				Device d = (Device) item;
				IDeviceDriver driver = d.getDriver();
				// Devices without a driver are skipped and take part in no clash.
				if (driver != null) {

					// A device with several addresses joins several channel groups. Because each
					// group is a set, a device that lists the same channel twice still counts once
					// and cannot clash with itself.
					for (INetworkAddress address : d.getDriver().getAddresses()) {
						int channel = getChannel(address);
						if (!duplicateChannelNumbers.containsKey(channel)) {
							Set<ModelItem> devicesWithThisChannel = new HashSet<ModelItem>();
							devicesWithThisChannel.add(item);
							duplicateChannelNumbers.put(channel, devicesWithThisChannel);
						}
						else {
							duplicateChannelNumbers.get(channel).add(item);					
						}
					}
				}
			}	
		}

		HashMap<ModelItem,ValidationProblem[]> itemProblems = new HashMap<ModelItem,ValidationProblem[]>();
		for (Map.Entry<Integer, Set<ModelItem>> e : duplicateChannelNumbers.entrySet()) {
			Set<ModelItem> itemSet = e.getValue();
			ModelItem dups[] = itemSet.toArray(new ModelItem[0]);
			// Only channels shared by two or more distinct devices produce problems.
			if (dups.length > 1)
			for (ModelItem item : dups) {
				int channel = e.getKey();
				ValidationProblem duplicateChannelNumber = new DuplicateChannelNumberProblem(item,dups,channel);
				// A device that appears in several clashing channel groups keeps only the problem
				// from the group visited last, because each put replaces the previous array.
				itemProblems.put(item, new ValidationProblem[]{duplicateChannelNumber});
			}
		}

		return itemProblems;
	}
	


	@Override
	protected final ValidationProblem.ProblemTypeChecker getClearer() {
		return new ValidationProblem.ProblemTypeChecker() {
			public boolean isProblemType(ValidationProblem problem) {
				return problem instanceof DuplicateChannelNumberProblem;
			}
		};
	}

	@Override
	protected ModelItem[] getCheckableSiblings(ModelItem item) {
		// The result includes the item itself, since it is one of its parent's children.
		return ModelUtils.getChildrenOf(ModelUtils.getParentOf(item));
	}

	@Override
	protected ModelItem[] getCheckableSiblingsFromParent(ModelItem parent) {
		return ModelUtils.getChildrenOf(parent);
	}

}
