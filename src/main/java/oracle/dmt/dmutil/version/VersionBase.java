package oracle.dmt.dmutil.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the product, component, version and release status of a component, and compares full
 * versions.
 */
public class VersionBase {

   /**
    * Matches the first run of dot-separated digit groups, e.g. "10.2.0" in "Mining 10.2.0
    * Production".
    */
   private static final Pattern VERSION_NUMBER = Pattern.compile("\\d+(\\.\\d+)*");

   private String m_productName;
   private String m_componentName;
   private String m_version;
   private String m_releaseStatus;

   public VersionBase(String productName, String componentName, String version,
                      String releaseStatus) {
      m_productName = productName;
      m_componentName = componentName;
      m_version = version;
      m_releaseStatus = releaseStatus;
   }

   public String getProductName() {
      return m_productName;
   }

   public String getComponentName() {
      return m_componentName;
   }

   public String getVersion() {
      return m_version;
   }

   public String getReleaseStatus() {
      return m_releaseStatus;
   }

   /**
    * Returns the product, component, version and release status joined by blanks.
    * @return The full version.
    */
   public String getFullVersion() {
      return m_productName + " " + m_componentName + " " + m_version + " " + m_releaseStatus;
   }

   /**
    * Compares the version numbers held by two full versions.
    * @return 0 when the numbers are equal, 1 when they differ but share their first two numbers,
    *         -1 otherwise or when either string holds no version number.
    */
   public int areVersionsCompatible(String fullVersion1, String fullVersion2) {
      // Numbers are compared after leading zeros are dropped, so "10.02" equals "10.2". "10.2"
      // against "10.2.0" differ in length and give 1.
      String[] v1 = versionNumbers(fullVersion1);
      String[] v2 = versionNumbers(fullVersion2);
      if (v1 == null || v2 == null)
         return -1;
      if (java.util.Arrays.equals(v1, v2))
         return 0;
      if (v1.length >= 2 && v2.length >= 2 && v1[0].equals(v2[0]) && v1[1].equals(v2[1]))
         return 1;
      return -1;
   }

   /**
    * Returns null when the string is null or holds no digit.
    */
   private static String[] versionNumbers(String fullVersion) {
      if (fullVersion == null)
         return null;
      Matcher m = VERSION_NUMBER.matcher(fullVersion);
      if (!m.find())
         return null;
      String[] parts = m.group().split("\\.");
      for (int i = 0; i < parts.length; i++)
         parts[i] = String.valueOf(Long.parseLong(parts[i]));
      return parts;
   }
}
