/*
 * Checks the PCNode protocol's area probe manager. A new manager hands out areas 1, 2, 3, 4 in
 * turn, bringForward(n) makes n the next area returned, and the list from getAllAreaNumbers never
 * holds a duplicate after any run of bringForward calls. Each test builds its own manager from the
 * one shared protocol instance.
 */
package lumina.bundles.drivers.ilight;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

import lumina.kernel.Logger;

public class TestIlightProtocolAreaProbeManager extends TestCase {

  private static boolean DIAGNOSTIC = false; // set to true to log the area
                                             // numbers while testing

  private PCNodeProtocol protocol = new PCNodeProtocol();

  /**
   * Copies the numbers into a set, which is smaller when any number repeats; for example [3, 1, 3]
   * gives a set of 2 against a length of 3. On a mismatch it can log each index and number, then
   * fails the test.
   */
  private void checkUnicity(IlightProtocol.AreaProbeAddressesManager manager) {
    Set<Integer> areaNumbers = new HashSet<>();
    Integer[] allAreaNumbers = manager.getAllAreaNumbers();
    for (Integer areaNumber : allAreaNumbers)
      areaNumbers.add(areaNumber);
    if (areaNumbers.size() != allAreaNumbers.length) {
      for (int i = 0; i < allAreaNumbers.length; i++) {
        if (DIAGNOSTIC)
          Logger.getInstance().log(4,i+": "+allAreaNumbers[i]);
      }
      throw new AssertionFailedError("All numbers are distinct.");
    }
  }

  public void testFirstArea() {
    // The manager is an inner class, so it has to be created through a protocol instance.
    IlightProtocol.AreaProbeAddressesManager manager = protocol.new AreaProbeAddressesManager();
    assertEquals(1, manager.nextArea());
    assertEquals(2, manager.nextArea());
    assertEquals(3, manager.nextArea());
    assertEquals(4, manager.nextArea());
  }

  public void testSimpleForward() {
    IlightProtocol.AreaProbeAddressesManager manager = protocol.new AreaProbeAddressesManager();
    assertEquals(1, manager.nextArea());
    manager.bringForward(0);
    checkUnicity(manager);

    manager.bringForward(1);
    assertEquals(1, manager.nextArea());
    checkUnicity(manager);

    manager.bringForward(10);
    assertEquals(10, manager.nextArea());
    checkUnicity(manager);

    manager.bringForward(99);
    assertEquals(99, manager.nextArea());
    checkUnicity(manager);

  }

  public void testDoubleForward() {
    IlightProtocol.AreaProbeAddressesManager manager = protocol.new AreaProbeAddressesManager();
    manager.bringForward(10);
    assertEquals(10, manager.nextArea());
    checkUnicity(manager);

    // Bringing forward the number that is already next must keep it next and add no second copy.
    manager.bringForward(10);
    assertEquals(10, manager.nextArea());
    checkUnicity(manager);
  }

  public void testUnicity() {
    IlightProtocol.AreaProbeAddressesManager manager = protocol.new AreaProbeAddressesManager();
    Random rand = new Random();
    // Runs 198 rounds, twice the range 1 to 99 that n is drawn from, so repeated numbers are
    // likely and their handling gets exercised.
    for (int i = 0; i < 99 * 2; i++) {
      int n = 1 + rand.nextInt(99);
      if (DIAGNOSTIC)
        Logger.getInstance().log(4,"Bringing fwd:"+n);
      manager.bringForward(n);
      checkUnicity(manager);
    }
  }

}
