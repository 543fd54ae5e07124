package oracle.dmt.odm.data;

/** SKELETON: filled by the apply issue. */
public class PhysicalDataSpecification implements java.io.Serializable {
}
