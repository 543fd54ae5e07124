/*
 * Checks the parts that ODMVersion reports. The full version must be product name, component name,
 * version and release status joined by single spaces, and the test pins how areVersionsCompatible
 * ranks two full version strings.
 */
package oracle.dmt.odm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ODMVersionTest {

  @Test
  void versionAndCompatibility() {
    ODMVersion version = new ODMVersion();
    assertEquals(ODMVersion.PRODUCT_NAME, version.getProductName());
    assertEquals(ODMVersion.COMPONENT_NAME, version.getComponentName());
    assertEquals("10.1.0.3.1", version.getVersion());
    assertEquals("PRODUCTION", version.getReleaseStatus());
    String full = version.getFullVersion();
    String prefix = ODMVersion.PRODUCT_NAME + " " + ODMVersion.COMPONENT_NAME;
    assertEquals(prefix + " 10.1.0.3.1 PRODUCTION", full);

    // Expected results: 0 for equal strings; 1 when the leading numbers match and only later
    // trailing numbers and the status differ; -1 for a different second number, a string with no
    // version, or null.
    assertEquals(0, version.areVersionsCompatible(full, full));
    assertEquals(1, version.areVersionsCompatible(full, prefix + " 10.1.0.4 BETA"));
    assertEquals(-1, version.areVersionsCompatible(full, prefix + " 10.2.0.1"));
    assertEquals(-1, version.areVersionsCompatible(full, prefix));
    assertEquals(-1, version.areVersionsCompatible(null, full));
  }
}
