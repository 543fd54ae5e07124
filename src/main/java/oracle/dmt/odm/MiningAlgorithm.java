package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * This class is used to specify the algorithm used to build the model.
 */
public class MiningAlgorithm extends Enum {

   /**
    * Define basic identifier required by java.io.Serializable.
    */
   static final long serialVersionUID = -6343071383221749151L;

   /**
    * The integer ID for the "MiningAlgorithm" enumeration.
    */
   private static int nID = 0;

   /////////////////////
   // Private Constants
   /////////////////////

// Algorithm names
   private static final String A_PRIORI_ASSOCIATION = "aPrioriAssociationRules";
   /**
    * Names are listed in their own order below, so predictorVariance gets ID 3, ahead of the
    * combination algorithms.
    */
   private static final String NAIVE_BAYES = "naiveBayes";
   private static final String ADAPTIVE_BAYES_NETWORK = "adaptiveBayesNetwork";
   private static final String COMBINATION_NAIVE_BAYES = "combinationNaiveBayes";
   private static final String COMBINATION_ADAPTIVE_BAYES_NETWORK = "combinationAdaptiveBayesNetwork";
   private static final String MODEL_SEEKER = "modelSeeker";
   private static final String PREDICTOR_VARIANCE = "predictorVariance";
   private static final String K_MEANS = "kMeans";
   private static final String O_CLUSTER = "oCluster";
   private static final String SVM_CLASSIFICATION = "svmClassification";
   private static final String SVM_REGRESSION = "svmRegression";
   private static final String NMF = "nonNegativeMatrixFactorization";
   private static final String MDL = "minimumDescriptionLength";
   
   /**
    * A list of the values of the "MiningAlgorithm" enumeration as strings.
    */
   private static final String[] names = {A_PRIORI_ASSOCIATION,
      NAIVE_BAYES,
      ADAPTIVE_BAYES_NETWORK,
      PREDICTOR_VARIANCE,
      COMBINATION_NAIVE_BAYES,
      COMBINATION_ADAPTIVE_BAYES_NETWORK,
      MODEL_SEEKER,
      K_MEANS,
      O_CLUSTER,
      SVM_CLASSIFICATION,
      SVM_REGRESSION,
      NMF,
      MDL
      };

   /**
    * A list of the "MiningAlgorithm" enumeration values.
    */
   private static final MiningAlgorithm[] values = {new MiningAlgorithm(names[0]),
      new MiningAlgorithm(names[1]),
      new MiningAlgorithm(names[2]),
      new MiningAlgorithm(names[3]),
      new MiningAlgorithm(names[4]),
      new MiningAlgorithm(names[5]),
      new MiningAlgorithm(names[6]),
      new MiningAlgorithm(names[7]),
      new MiningAlgorithm(names[8]),
      new MiningAlgorithm(names[9]),
      new MiningAlgorithm(names[10]),
      new MiningAlgorithm(names[11]),
      new MiningAlgorithm(names[12])
      };

   /**
    * <code>Hashtable</code> used to map names to enumeration values.
    */
   private static Hashtable mapNamesValues = new Hashtable();

   static {
      // Must follow the names and values initializers; each name maps to the instance at the same
      // index.
      for (int i = 0; i < names.length; i++) {
         mapNamesValues.put(names[i], values[i]);
      }
   }

   /**
    * Constructs a MiningAlgorithm object with the given name.
    * The object's integer ID is set automatically.
    * @param name The <code>String</code> name to be associated with the
    *  mining algorithm.
    */
   private MiningAlgorithm(String name) {
      // IDs follow the order of names, not the order of the constants above it: for example
      // modelSeeker is 6 and minimumDescriptionLength is 12.
      super(name);
      setID(nID++);
   }

   /**
    * Creates a <code>String</code> array of the names of this
    * enumeration.
    * @return The array of names.
    */
   public static String[] listNames() {
      // Returns the shared array itself; writing into it affects all callers.
      return MiningAlgorithm.names;
   }

   /**
    * Creates a <code>MiningAlgorithm</code> array of the instances
    * in this <code>Enum</code>.
    * @return A list of MiningAlgorithm objects representing
    *  this enumeration.
    */
   public static MiningAlgorithm[] list() {
      // Returns the shared array itself, not a copy.
      return MiningAlgorithm.values;
   }

   /**
    * Returns an instance of the object given its name.
    * @param name The name of the enumeration object to be returned.
    * @return The enumeration item matching the passed name.
    */
   public static MiningAlgorithm getInstance(String name) {
      // Keys are the full names such as "nonNegativeMatrixFactorization"; the match is exact and
      // case-sensitive, an unknown name gives null, and a null name throws NullPointerException.
      return (MiningAlgorithm) mapNamesValues.get(name);
   }

   /**
    * Returns an instance of the object given its integer ID.
    * @param id The ID of the enumeration object to be returned.
    * @return The enumeration item that matches the passed id or
    * <code>null</code> if there is no matching enumerate object
    *  for the id.
    */
   public static MiningAlgorithm getInstance(int id) {
      // An ID outside 0 to 12 falls through to null.
      for (int i = 0; i < MiningAlgorithm.values.length; i++) {
         if (id == MiningAlgorithm.values[i].getID()) {
            return MiningAlgorithm.values[i];
         }
      }
      return null;
   }


   /////////////////////////
   // Public Constants
   /////////////////////////

   /**
    *Association Rules algorithm (Apriori), which
    *builds rules through association mining.
    */
   public static final MiningAlgorithm aPrioriAssociationRules = values[0];
   /**
    * Uses naive Bayes algorithm to build a naive Bayes model.
    * 
    */
   public static final MiningAlgorithm naiveBayes = values[1];

   /**
    * Adaptive Bayes Network algorithm.
    */
   public static final MiningAlgorithm adaptiveBayesNetwork = values[2];

   /**
    * Predictor variance algorithm.
    */
   public static final MiningAlgorithm predictorVariance = values[3];

   /**
    * Index 4 follows the names order, where predictorVariance sits at 3.
    */
   public static final MiningAlgorithm combinationNaiveBayes = values[4];

   /**
    * Index 5 in the names order.
    */
   public static final MiningAlgorithm combinationAdaptiveBayesNetwork = values[5];

   /**
    * Index 6 in the names order.
    */
   public static final MiningAlgorithm modelSeeker = values[6];

   /**
    * kMeans algorithm builds and applies a model that partitions a data set into clusters.
    */
   public static final MiningAlgorithm kMeans = values[7];
     /**
    * The O-Cluster algorithm builds a clustering model. 
    */
      public static final MiningAlgorithm oCluster = values[8];

      /**
       * Index 9 in the names order.
       */
      public static final MiningAlgorithm svmClassification = values[9];

    /**
     * Index 10 in the names order.
     */
    public static final MiningAlgorithm svmRegression = values[10];
    /**
	* Extracts features using non-negative matrix factorization algorithm. 
    */
    public static final MiningAlgorithm nonNegativeMatrixFactorization  = values[11];

    /**
     * Index 12, the last entry; a new algorithm added to names must also be added to values at the
     * same index.
     */
    public static final MiningAlgorithm minimumDescriptionLength  = values[12];
}
