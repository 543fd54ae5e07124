package oracle.dmt.odm;

import oracle.dmt.dmutil.version.VersionBase;

/**
* Used to retrieve version information for the
* Oracle Data Mining product.
*/
public class ODMVersion {

   /**
    * Constant for the name of the product.
    */
   public static final String PRODUCT_NAME = "Oracle Data Mining";

   /**
    * Constant for the component name.
    */
   public static final String COMPONENT_NAME = "(ODM)";

   /**
    * The version number of the software.
    */
   public static final String VERSION = "10.1.0.3.1";

   /**
    * The release status of the product.
    */
   public static final String RELEASE_STATUS = "PRODUCTION";

   /**
    * The current version of the product and component as a
    * <code>VersionBase</code> object.
    */
   private static VersionBase m_version;

   /**
    * Create the populated <code>VersionBase</code> object to
    * return the version, release status, full version information.
    * Also used to compare  the current version against another
    * version for compatibility.
    */
   public ODMVersion() {
      // m_version is static, so each new instance replaces the shared object; until one ODMVersion
      // has been constructed, every method below throws NullPointerException.
      m_version = new VersionBase(PRODUCT_NAME, COMPONENT_NAME,
        VERSION, RELEASE_STATUS);
   }

   /** Checks the compatibility of two full versions of this component.
    *
    * @param fullVersion1  The full version of this (first) component.
    * @param fullVersion2  The full version of the other (second) component.
    * @return The compatibility code computed by <code>VersionBase</code>.
    *
    */
   public final int areVersionsCompatible(
      String fullVersion1, String fullVersion2) {
      // Compares the two given strings through the shared m_version; the result depends on
      // VersionBase.
      return m_version.areVersionsCompatible(
         fullVersion1, fullVersion2);
   }

    /**
    * Returns the name of the product.
    * A constant <code>PRODUCT_NAME</code> is defined for use.
    * @return The PRODUCT_NAME String.
    */
   public final String getProductName() {
      return m_version.getProductName();
   }

   /**
    * Returns the name of the component.
    * A constant <code>COMPONENT_NAME</code> is defined for use.
    * @return The COMPONENT_NAME String.
    */
   public final String getComponentName() {
      return m_version.getComponentName();
   }

   /**
    * Returns the version number of current component.
    *  A constant <code>VERSION</code> is defined for use.
    * @return The VERSION String.
    */
   public final String getVersion() {
      return m_version.getVersion();
   }

   /**
    * Returns the release status of current component.
    *  A constant <code>RELEASE_STATUS</code> is defined for use.
    * @return The RELEASE_STATUS String.
    */
   public String getReleaseStatus() {
      return m_version.getReleaseStatus();
   }

   /**
    * Returns the full version of current component.
    * @return The full version String.
    */
   public final String getFullVersion() {
      return m_version.getFullVersion();
   }
}
