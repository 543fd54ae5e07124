/*
 * Keeps categories in the order added, and addCategory does no duplicate check.
 */
package oracle.dmt.odm;

import java.util.Vector;

/**
 * The categories that a categorical attribute takes.
 */
public class CategorySet implements java.io.Serializable {

  private DataType m_dataType;
  private Vector m_categories = new Vector();

  public CategorySet(DataType dataType) {
    m_dataType = dataType;
  }

  public DataType getDataType() {
    return m_dataType;
  }

  public void addCategory(Category category) {
    m_categories.addElement(category);
  }

  /**
   * Copies into a fresh array, so changes to the returned array leave the set's vector as it is.
   */
  public Category[] getCategories() {
    Category[] categories = new Category[m_categories.size()];
    m_categories.copyInto(categories);
    return categories;
  }
}
