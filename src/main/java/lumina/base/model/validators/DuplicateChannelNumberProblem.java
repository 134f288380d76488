/*
 * Warning-level conflict for a device that shares a channel with other devices.
 */
package lumina.base.model.validators;

import lumina.base.model.ModelItem;

public class DuplicateChannelNumberProblem extends ConflictProblem {

	private final int channel;
	
	DuplicateChannelNumberProblem(ModelItem item, ModelItem[] affectedItems,int channel) {
		super(item,affectedItems, ValidationProblem.Severity.WARNING);
		this.channel = channel;
	}
		
	@Override
	public String getDescription() {
		// The channel is appended after the localized text rather than substituted into it, so
		// channel 5 gives the message text followed by 5.
		return Messages.getString("DuplicateChannelNumberProblem.duplicateChannelNumber") + channel;
	}
	
	@Override
	public String getResolution() {
		return Messages.getString("DuplicateChannelNumberProblem.changeChannelNumbers");
	}	
}
