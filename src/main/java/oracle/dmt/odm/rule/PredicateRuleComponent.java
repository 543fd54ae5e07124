package oracle.dmt.odm.rule;

/**
 * The antecedent or consequent of a rule given as a predicate, and its support.
 */
public class PredicateRuleComponent extends RuleComponent {

  private Predicate m_predicate;

  public PredicateRuleComponent(Predicate predicate, float support) {
    // No item set is passed, so getItemSet gives null for a predicate component.
    super(null, support);
    m_predicate = predicate;
  }

  public Predicate getPredicate() {
    return m_predicate;
  }
}
