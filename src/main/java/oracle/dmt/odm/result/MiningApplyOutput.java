package oracle.dmt.odm.result;

/** SKELETON: filled by the apply issue. */
public class MiningApplyOutput implements java.io.Serializable {
}
