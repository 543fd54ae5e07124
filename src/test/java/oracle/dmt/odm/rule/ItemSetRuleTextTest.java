/*
 * Fetches association rules from AR_SAMPLE by their antecedent and consequent attributes and
 * checks the exact text of one of them.
 */
package oracle.dmt.odm.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.dmt.odm.ODMConnection;
import oracle.dmt.odm.StandIn;
import oracle.dmt.odm.model.AssociationRulesModel;
import org.junit.jupiter.api.Test;

class ItemSetRuleTextTest {

  @Test
  void itemSetRuleText() throws Exception {
    ODMConnection conn = StandIn.connect();
    MiningRule rule = AssociationRulesModel.getRulesByContents(conn, "AR_SAMPLE",
      new String[] { "INCOME" }, new String[] { "PURCHASE" }, 5).getRules()[3];
    // The connection is closed before toString, so the text must come from data the rule loaded
    // earlier.
    conn.getDBConnection().close();
    assertEquals("\nRule 5: \n\n   If AGE=18-30 and \nINCOME=LOW then \n      PURCHASE=NO"
                 + "\n   [support: 0.2, confidence: 1.0]\n", rule.toString());
  }
}
