/*
 * Forwards each overridden call to a subject property that can be swapped at any time, so one
 * property object can stand in for whichever property is current.
 */
package lumina.extensions.base.properties;

import lumina.api.properties.AbstractProperty;
import lumina.api.properties.IProperty;

/**
 * Stands for another property, the subject, which can be changed.
 */
public class ProxyProperty extends AbstractProperty {

	/**
	 * Must be set before any other call, because each forwarding method dereferences it.
	 */
	private IProperty subject;

	public void setSubject(IProperty subject) {
		this.subject = subject;
	}

	public IProperty getSubject() {
		return subject;
	}

	/**
	 * setValue and helperSetValue both go to the subject's public setValue, so the subject handles
	 * the whole set.
	 */
	@Override
	public void setValue(Object value) {
		subject.setValue(value);
	}

	@Override
	protected void helperSetValue(Object value) {
		subject.setValue(value);
	}

	public Object getValue() {
		return subject.getValue();
	}

	public String getName() {
		return subject.getName();
	}

	public String getDescription() {
		return subject.getDescription();
	}

	@Override
	public Object parse(String text) {
		return subject.parse(text);
	}

	public String[] getChoices() {
		return subject.getChoices();
	}

	@Override
	public boolean isReadOnly() {
		return subject.isReadOnly();
	}

	@Override
	public boolean isCloneable() {
		return subject.isCloneable();
	}

	@Override
	public boolean isTransient() {
		return subject.isTransient();
	}

	@Override
	public String toString() {
		return subject.toString();
	}
}
