package oracle.dmt.odm.result;

/** SKELETON: filled by the apply issue. */
public class RecordInstance implements java.io.Serializable {
}
