package oracle.dmt.odm.rule;

/**
 * The antecedent or consequent of a rule: a set of items and its support.
 */
public class RuleComponent implements java.io.Serializable {

  private ItemValue[] m_itemSet;
  private float m_support;

  /**
   * The array is kept as given, not copied, and may be null. Later changes to it show through
   * getItemSet.
   */
  public RuleComponent(ItemValue[] itemSet, float support) {
    m_itemSet = itemSet;
    m_support = support;
  }

  public ItemValue[] getItemSet() {
    return m_itemSet;
  }

  public float getSupport() {
    return m_support;
  }
}
