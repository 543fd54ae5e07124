/*
 * Holds one attribute's name, data type and attribute type, fixed when it is built, plus a
 * sparsity and a category set that setters may change later.
 */
package oracle.dmt.odm.data;

import oracle.dmt.odm.AttributeType;
import oracle.dmt.odm.CategorySet;
import oracle.dmt.odm.DataType;
import oracle.dmt.odm.SparsitySpecification;

/**
 * An attribute of the data that a model is built from.
 */
public class MiningAttribute implements java.io.Serializable {

  private String m_name;
  private DataType m_dataType;
  private AttributeType m_attributeType;
  /**
   * Starts dense, so an attribute that is never given a sparsity reports dense rather than null.
   */
  private SparsitySpecification m_sparsity = SparsitySpecification.dense;
  /**
   * Null until setCategorySet is called.
   */
  private CategorySet m_categorySet;

  /**
   * Stores the arguments as given, null included.
   */
  public MiningAttribute(String name, DataType dataType, AttributeType attributeType) {
    m_name = name;
    m_dataType = dataType;
    m_attributeType = attributeType;
  }

  public String getName() {
    return m_name;
  }

  public DataType getDataType() {
    return m_dataType;
  }

  public AttributeType getAttributeType() {
    return m_attributeType;
  }

  public SparsitySpecification getSparsitySpecification() {
    return m_sparsity;
  }

  public void setSparsitySpecification(SparsitySpecification sparsity) {
    m_sparsity = sparsity;
  }

  public CategorySet getCategorySet() {
    return m_categorySet;
  }

  public void setCategorySet(CategorySet categorySet) {
    m_categorySet = categorySet;
  }
}
