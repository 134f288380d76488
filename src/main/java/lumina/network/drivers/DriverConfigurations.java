/*
 * Collects driver configuration properties in a list, each described by a name and a display name.
 */
package lumina.network.drivers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DriverConfigurations {
	
	private List<Property> configs = new ArrayList<Property>();
	
	/**
	 * Property defines no equals, so contains compares identity and skips only the same instance.
	 */
	public void addConfiguration(Property p){
		if(!configs.contains(p))
			configs.add(p);
	}
	
	public class Property {
		public String Name;
		public String DisplayName;
		public Map<Integer, String> listProperties;
		
		public Property(String name, String displayName, Integer defValue)
		{
			Name  = name;
			DisplayName = displayName;
		}
		public Property(String name, String displayName, String defValue)
		{
			Name  = name;
			DisplayName = displayName;
		}
	}
}
