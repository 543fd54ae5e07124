-- Part of the stand-in for the mining server (PostgreSQL plays the server), not the server itself.
-- What the server's build would leave for one clustering model and one association-rules model:
-- model rows, properties, logical data, cluster, rule, bin and item tables.
SET search_path = mining, public;

-- ---------------------------------------------------------------- clustering model
-- (clustering: here)


-- ---------------------------------------------------------------- association-rules model
-- AR_SAMPLE: 20 customer records as transactions of up to five items (AGE, INCOME, OWNS_HOME,
-- CAR, PURCHASE; two records lack CAR), 13 items, 17 of the rules found, with antecedents of
-- one to three items. Supports are fractions of the 20 transactions; a rule's support is that
-- of its items together, its confidence that divided by its antecedent's support.
CREATE TABLE ar_sample_item (item_id integer, attribute_name varchar, display_name varchar);
INSERT INTO ar_sample_item VALUES
  (1, 'AGE', '18-30'), (2, 'AGE', '31-50'), (3, 'AGE', '51-80'),
  (4, 'INCOME', 'LOW'), (5, 'INCOME', 'MEDIUM'), (6, 'INCOME', 'HIGH'),
  (7, 'OWNS_HOME', 'NO'), (8, 'OWNS_HOME', 'YES'),
  (9, 'CAR', 'NONE'), (10, 'CAR', 'SEDAN'), (11, 'CAR', 'SUV'),
  (12, 'PURCHASE', 'NO'), (13, 'PURCHASE', 'YES');

CREATE TABLE ar_sample_itemset (itemset_id integer, support numeric, number_of_items integer);
INSERT INTO ar_sample_itemset VALUES
  (1, 0.35, 1), (2, 0.4, 1), (3, 0.3, 1), (4, 0.55, 1), (5, 0.35, 1), (6, 0.45, 1),
  (7, 0.4, 1), (8, 0.45, 1), (9, 0.25, 1), (10, 0.25, 2), (11, 0.6, 1), (12, 0.3, 1),
  (13, 0.3, 2), (14, 0.2, 2), (15, 0.2, 2), (16, 0.2, 3), (17, 0.25, 2), (18, 0.15, 3),
  (19, 0.2, 1);

CREATE TABLE ar_sample_itemset_item (itemset_id integer, item_id integer);
INSERT INTO ar_sample_itemset_item VALUES
  (1, 1), (2, 7), (3, 4), (4, 12), (5, 2), (6, 13), (7, 5), (8, 10), (9, 11), (10, 3),
  (10, 12), (11, 8), (12, 6), (13, 2), (13, 8), (14, 1), (14, 4), (15, 6), (15, 11), (16, 1),
  (16, 4), (16, 7), (17, 5), (17, 8), (18, 2), (18, 6), (18, 8), (19, 9);

CREATE TABLE ar_sample_rule (rule_id integer, antecedent_itemset_id integer,
                             consequent_itemset_id integer, support numeric, confidence numeric);
INSERT INTO ar_sample_rule VALUES
  (1, 5, 6, 0.3, 0.8571), (2, 16, 4, 0.2, 1.0), (3, 10, 11, 0.25, 1.0),
  (4, 2, 1, 0.35, 0.875), (5, 14, 4, 0.2, 1.0), (6, 19, 4, 0.2, 1.0),
  (7, 9, 6, 0.25, 1.0), (8, 17, 8, 0.2, 0.8), (9, 1, 2, 0.35, 1.0),
  (10, 13, 6, 0.25, 0.8333), (11, 15, 6, 0.2, 1.0), (12, 3, 4, 0.3, 1.0),
  (13, 1, 4, 0.25, 0.7143), (14, 18, 6, 0.15, 1.0), (15, 7, 8, 0.3, 0.75),
  (16, 12, 6, 0.25, 0.8333), (17, 9, 12, 0.2, 0.8);

-- The model row, its properties and its logical data (five categorical string attributes).
DO $$
DECLARE
  m integer := dm_sec.create_model('AR_SAMPLE', '2026-12-01 10:00:00', '2026-12-01 10:00:04',
                                   NULL);
  l integer := dm_sec.create_logical_data('AR_SAMPLE', NULL, m, NULL, NULL);
BEGIN
  PERFORM dm_sec.create_model_properties(m,
    ARRAY['NUMBER_OF_TXN', 'MAX_NUMBER_OF_ITEMS_PER_TXN', 'AVG_NUMBER_OF_ITEMS_PER_TXN',
          'NUMBER_OF_ITEMS', 'NUMBER_OF_RULES', 'ITEM_TABLE', 'ITEMSET_ITEM_TABLE',
          'ITEMSET_TABLE', 'RULE_TABLE', 'ANTECEDENT_TABLE'],
    ARRAY['int', 'int', 'float', 'int', 'int', 'string', 'string', 'string', 'string', 'string'],
    ARRAY[NULL, NULL, NULL, NULL, NULL, 'AR_SAMPLE_ITEM', 'AR_SAMPLE_ITEMSET_ITEM',
          'AR_SAMPLE_ITEMSET', 'AR_SAMPLE_RULE', 'AR_SAMPLE_ITEMSET_ITEM'],
    ARRAY[20, 5, 4.9, 13, 17, NULL, NULL, NULL, NULL, NULL], 10);
  PERFORM dm_sec.create_attributes(l, ARRAY['AGE', 'INCOME', 'OWNS_HOME', 'CAR', 'PURCHASE'],
                                   ARRAY['string', 'string', 'string', 'string', 'string'],
                                   ARRAY[1, 2, 3, 4, 5], 5);
  PERFORM dm_sec.create_attribute_properties(l, array_agg(s ORDER BY s, p.n),
                                             array_agg(p.name ORDER BY s, p.n),
                                             array_agg('string'::varchar),
                                             array_agg(p.value ORDER BY s, p.n),
                                             array_agg(NULL::numeric), count(*))
  FROM generate_series(1, 5) s,
       (VALUES (1, 'dataType', 'string'), (2, 'attributeType', 'categorical'),
               (3, 'preparationStatus', 'unprepared'), (4, 'usage', 'active'),
               (5, 'sparsitySpecification', 'dense')) p(n, name, value);
END $$;
