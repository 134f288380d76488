/*
 * Redeclares the same three inherited commands unchanged, adding nothing else.
 */
package lumina.network.drivers;

public interface IUpDownDeviceDriver extends IBidirectionalDeviceDriver {
	
	@Override
	void setStop();
	
	@Override
	void setPositiveDirection();
	
	@Override
	void setNegativeDirection();
}
