package oracle.dmt.odm.rule;

/**
 * A condition on the values of attributes.
 */
public abstract class Predicate implements java.io.Serializable {
}
