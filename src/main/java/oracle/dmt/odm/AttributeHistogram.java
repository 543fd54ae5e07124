package oracle.dmt.odm;

import java.util.Vector;

import oracle.dmt.odm.data.MiningAttribute;

/**
 * The histogram of one attribute: a label and a population for each bin.
 */
public class AttributeHistogram implements java.io.Serializable {

  private MiningAttribute m_attribute;
  private Vector m_binLabels;
  private Vector m_binPopulations;

  /**
   * The vectors are kept as given, not copied. Labels and populations pair by index, so both need
   * the same length.
   */
  public AttributeHistogram(MiningAttribute attribute, Vector binLabels, Vector binPopulations) {
    m_attribute = attribute;
    m_binLabels = binLabels;
    m_binPopulations = binPopulations;
  }

  public MiningAttribute getAttribute() {
    return m_attribute;
  }

  /**
   * Returns the bin labels, as Strings.
   */
  public Vector getBinLabels() {
    // The stored vector itself, so changes by the caller show in this histogram.
    return m_binLabels;
  }

  /**
   * Returns the bin populations, as Floats in the order of the labels.
   */
  public Vector getBinPopulations() {
    return m_binPopulations;
  }
}
