/*
 * Checks that IlightFade.getIndex returns -1 for text it cannot map to a fade entry. JUnit 3 runs
 * only methods whose names begin with test, so the two dontTest methods are not executed.
 */
package lumina.bundles.drivers.ilight;

import junit.framework.TestCase;

public class TestFadeTable extends TestCase {

  public void dontTestGetDescription() {
    IlightFade fadeTable = new IlightFade();
    assertEquals("", fadeTable.getDescription(0));
    assertEquals("", fadeTable.getDescription(3));
    assertEquals("", fadeTable.getDescription(99));
  }

  public void dontTestGetIndexBasic() {
    IlightFade fadeTable = new IlightFade();
    assertEquals(0, fadeTable.getIndex(""));
    assertEquals(3, fadeTable.getIndex(""));
    assertEquals(99, fadeTable.getIndex(""));
    assertEquals(-1, fadeTable.getIndex(""));
    assertEquals(-1, fadeTable.getIndex("999"));
    assertEquals(-1, fadeTable.getIndex(""));
  }

  public void testGetIndexNoUnits() {
    IlightFade fadeTable = new IlightFade();
    // A bare number with no unit is rejected rather than read as an index.
    assertEquals(-1, fadeTable.getIndex("3"));
  }

  public void testGetIndexBasicOutofRange() {
    IlightFade fadeTable = new IlightFade();
    assertEquals(-1, fadeTable.getIndex(""));
    // A value outside the table, such as 999, also gives -1.
    assertEquals(-1, fadeTable.getIndex("999"));
    assertEquals(-1, fadeTable.getIndex(""));
  }

}
