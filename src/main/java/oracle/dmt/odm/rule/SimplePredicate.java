package oracle.dmt.odm.rule;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import oracle.dmt.odm.Category;
import oracle.dmt.odm.ComparisonFunction;
import oracle.dmt.odm.data.MiningAttribute;

/**
 * Compares one attribute with one or more values.
 */
public class SimplePredicate extends Predicate {

  private ComparisonFunction m_compareFunction;
  private MiningAttribute m_item;
  private Vector m_values = new Vector();

  public SimplePredicate() {
  }

  /**
   * Makes a copy of the given predicate, with its own list of values.
   */
  public SimplePredicate(SimplePredicate other) {
    m_compareFunction = other.m_compareFunction;
    // Only the value list is new. The attribute and the Category objects are shared with the other
    // predicate.
    m_item = other.m_item;
    // Adding a value to either copy later leaves the other's list unchanged.
    m_values.addAll(other.m_values);
  }

  public ComparisonFunction getCompareFunction() {
    return m_compareFunction;
  }

  public void setCompareFunction(ComparisonFunction compareFunction) {
    m_compareFunction = compareFunction;
  }

  public MiningAttribute getItem() {
    return m_item;
  }

  public void setItem(MiningAttribute item) {
    m_item = item;
  }

  public void addValue(Category value) {
    m_values.addElement(value);
  }

  /**
   * Returns the values in the order they were added.
   */
  public Category[] getValues() {
    Category[] values = new Category[m_values.size()];
    m_values.copyInto(values);
    return values;
  }

  /**
   * Returns the values in the order of their values: numbers by size, other values as text.
   */
  public Category[] getValueSort() {
    // getValues returns a new array, so sorting it leaves the stored order intact.
    Category[] values = getValues();
    Arrays.sort(values, new Comparator() {
      public int compare(Object o1, Object o2) {
        String v1 = ((Category) o1).getValue();
        String v2 = ((Category) o2).getValue();
        // Numeric order applies only when both values parse. For example, "9" comes before "10".
        // If either value is not a number or is null, the pair compares as text, with null
        // compared as "null".
        try {
          return Double.compare(Double.parseDouble(v1), Double.parseDouble(v2));
        } catch (RuntimeException e) {
          return String.valueOf(v1).compareTo(String.valueOf(v2));
        }
      }
    });
    return values;
  }
}
