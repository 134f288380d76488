package lumina.network;

import lumina.base.model.Device;

/**
 * Abstraction of the iterator that allows access to all peripherals.
 * <p>
 * Each call to {@link #next()} returns the current {@link Device}.
 */
public abstract class DeviceFeeder {

	/**
	 * Set and cleared only by subclasses; hasNext() neither reads nor changes it.
	 */
	private boolean isFinished;

	protected final void setFinished() {
		isFinished = true;
	}

	protected final void clearFinished() {
		isFinished = false;
	}

	public boolean isFinished() {
		return isFinished;
	}

	// required subclass methods
	protected abstract boolean currentIsValid();

	protected abstract void setNext();

	// **************************************************************************
	// Iterator like public instance methods.
	// **************************************************************************

	public final boolean hasNext() {
		// Each call runs setNext(), so hasNext() is not free of side effects. Call it once per
		// next().
		setNext();
		return currentIsValid();
	}

	public abstract Device next();

}
