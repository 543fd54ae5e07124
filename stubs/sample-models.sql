-- Part of the stand-in for the mining server (PostgreSQL plays the server), not the server itself.
-- What the server's build would leave for one clustering model and one association-rules model:
-- model rows, properties, logical data, cluster, rule, bin and item tables.
SET search_path = mining, public;

-- ---------------------------------------------------------------- clustering model
-- CL_SAMPLE: 1000 records clustered into a tree of three levels: root 1 splits on AGE into 2 and
-- 3, and 2 splits on REGION into the leaves 4 and 5. All values are bin numbers of the two bin
-- tables; comparison functions are ComparisonFunction IDs (0 =, 3 <=, 4 >, 5 >=, 6 in).
CREATE TABLE cl_sample_bin_cat (column_name varchar, group_id integer, display_name varchar);
INSERT INTO cl_sample_bin_cat VALUES
  ('GENDER', 1, 'F'), ('GENDER', 2, 'M'),
  ('REGION', 1, 'North'), ('REGION', 2, 'South'), ('REGION', 3, 'East'), ('REGION', 4, 'West');

CREATE TABLE cl_sample_bin_num (column_name varchar, bin_id integer, lower_boundary numeric,
                                upper_boundary numeric, display_name varchar);
INSERT INTO cl_sample_bin_num VALUES
  ('AGE', 1, 18, 30, '18-30'), ('AGE', 2, 30, 45, '30-45'), ('AGE', 3, 45, 60, '45-60'),
  ('AGE', 4, 60, 90, '60-90'),
  ('INCOME', 1, 0, 30000, 'low'), ('INCOME', 2, 30000, 60000, 'medium'),
  ('INCOME', 3, 60000, 150000, 'high');

CREATE TABLE cl_sample_clusters (id integer, record_count numeric, tree_level integer,
  parent integer, centroid dm_centroid_entry[], histogram dm_histogram[],
  split_predicate dm_split_predicate[], child dm_child[]);

-- One cluster: the centroid bins of AGE, INCOME, GENDER and REGION, their histograms as
-- 'bin:count,...', the split predicate (attribute, function, bins) and the child ids.
CREATE FUNCTION pg_temp.cl_cluster(p_id integer, p_count numeric, p_level integer,
  p_parent integer, p_centroid integer[], p_hist text[], p_split_attr varchar,
  p_split_fn integer, p_split_values integer[], p_child integer[])
RETURNS void LANGUAGE sql AS $$
  INSERT INTO mining.cl_sample_clusters SELECT p_id, p_count, p_level, p_parent,
    ARRAY(SELECT ROW(a, c)::dm_centroid_entry
          FROM unnest(ARRAY['AGE', 'INCOME', 'GENDER', 'REGION'], p_centroid) x(a, c)),
    ARRAY(SELECT ROW(a, ARRAY(SELECT ROW(split_part(e, ':', 1)::numeric,
                                         split_part(e, ':', 2)::numeric)::dm_histogram_entry
                              FROM unnest(string_to_array(h, ',')) e))::dm_histogram
          FROM unnest(ARRAY['AGE', 'INCOME', 'GENDER', 'REGION'], p_hist) x(a, h)),
    CASE WHEN p_split_attr IS NOT NULL THEN ARRAY[ROW(p_split_attr, p_split_fn,
      ARRAY(SELECT ROW(v)::dm_value FROM unnest(p_split_values) v))::dm_split_predicate] END,
    ARRAY(SELECT ROW(c)::dm_child FROM unnest(p_child) c);
$$;

DO $$
BEGIN
  PERFORM pg_temp.cl_cluster(1, 1000, 1, NULL, '{1,2,1,1}',
    '{"1:350,2:250,3:250,4:150","1:300,2:450,3:250","1:520,2:480","1:320,2:280,3:230,4:170"}',
    NULL, NULL, NULL, '{2,3}');
  PERFORM pg_temp.cl_cluster(2, 600, 2, 1, '{1,2,2,1}',
    '{"1:350,2:250","1:250,2:300,3:50","1:270,2:330","1:250,2:100,3:110,4:140"}',
    'AGE', 3, '{2}', '{4,5}');
  PERFORM pg_temp.cl_cluster(3, 400, 2, 1, '{3,3,1,2}',
    '{"3:250,4:150","1:50,2:150,3:200","1:250,2:150","1:70,2:180,3:120,4:30"}',
    'AGE', 4, '{2}', '{}');
  PERFORM pg_temp.cl_cluster(4, 350, 3, 2, '{1,1,2,1}',
    '{"1:220,2:130","1:180,2:150,3:20","1:150,2:200","1:250,2:100"}',
    'REGION', 6, '{1,2}', '{}');
  PERFORM pg_temp.cl_cluster(5, 250, 3, 2, '{1,2,2,4}',
    '{"1:130,2:120","1:70,2:150,3:30","1:120,2:130","3:110,4:140"}',
    'REGION', 6, '{3,4}', '{}');
END $$;

CREATE TABLE cl_sample_rules (cluster_id integer, record_count numeric,
                              antecedent dm_antecedent[]);

-- One antecedent attribute: its record count, relevance and entries as 'function:bin,...;...'.
CREATE FUNCTION pg_temp.cl_antecedent(p_attr varchar, p_count numeric, p_relevance numeric,
                                      p_entries text)
RETURNS dm_antecedent LANGUAGE sql AS $$
  SELECT ROW(p_attr, p_count, p_relevance,
    ARRAY(SELECT ROW(split_part(e, ':', 1)::integer,
                     ARRAY(SELECT ROW(v::numeric)::dm_value
                           FROM unnest(string_to_array(split_part(e, ':', 2), ',')) v))::dm_rule_entry
          FROM unnest(string_to_array(p_entries, ';')) e))::dm_antecedent;
$$;

-- one rule a leaf, its record count and its antecedent
INSERT INTO cl_sample_rules VALUES
  (3, 380, ARRAY[pg_temp.cl_antecedent('AGE', 400, 0.8, '6:3,4'),
                 pg_temp.cl_antecedent('INCOME', 390, 0.5, '5:2'),
                 pg_temp.cl_antecedent('GENDER', 400, 0, '6:1,2')]),
  (4, 300, ARRAY[pg_temp.cl_antecedent('AGE', 340, 0.9, '3:2;5:1'),
                 pg_temp.cl_antecedent('REGION', 350, 0.7, '6:1,2'),
                 pg_temp.cl_antecedent('INCOME', 320, 0.4, '3:2'),
                 pg_temp.cl_antecedent('GENDER', 350, 0, '6:1,2')]),
  (5, 230, ARRAY[pg_temp.cl_antecedent('REGION', 250, 0.9, '6:3,4'),
                 pg_temp.cl_antecedent('AGE', 250, 0.6, '3:2'),
                 pg_temp.cl_antecedent('GENDER', 250, 0, '6:1,2'),
                 pg_temp.cl_antecedent('INCOME', 240, 0, '6:1,2,3')]);

-- The model row, its properties and its logical data, stored as the server's build stores them.
DO $$
DECLARE
  model_id integer := dm_sec.create_model('CL_SAMPLE', '2026-01-05 10:00:00',
                                          '2026-01-05 10:02:30', 'sample clustering build');
  lds_id integer := dm_sec.create_logical_data('CL_SAMPLE', NULL, model_id, NULL, NULL);
BEGIN
  PERFORM dm_sec.create_model_properties(model_id,
    ARRAY['NUMBER_OF_CLUSTERS', 'NUMBER_OF_LEAVES', 'ROOT', 'NUMBER_OF_LEVELS',
          'INPUT_DATA_RECORD_COUNT', 'CLUSTER_TABLE', 'RULES_TABLE', 'BIN_CATEGORICAL_TABLE',
          'BIN_NUMERIC_TABLE'],
    ARRAY['int', 'int', 'int', 'int', 'int', 'string', 'string', 'string', 'string'],
    ARRAY[NULL, NULL, NULL, NULL, NULL, 'CL_SAMPLE_CLUSTERS', 'CL_SAMPLE_RULES',
          'CL_SAMPLE_BIN_CAT', 'CL_SAMPLE_BIN_NUM'],
    ARRAY[5, 3, 1, 3, 1000, NULL, NULL, NULL, NULL]::numeric[], 9);
  PERFORM dm_sec.create_attributes(lds_id, '{AGE,INCOME,GENDER,REGION}',
                                   '{int,float,string,string}', '{1,2,3,4}', 4);
  PERFORM dm_sec.create_attribute_properties(lds_id, ARRAY[s, s, s, s, s],
    '{dataType,attributeType,preparationStatus,usage,sparsitySpecification}',
    '{string,string,string,string,string}',
    ARRAY[t, CASE WHEN s <= 2 THEN 'numerical' ELSE 'categorical' END, 'unprepared', 'active',
          'dense'], '{NULL,NULL,NULL,NULL,NULL}', 5)
  FROM unnest('{int,float,string,string}'::varchar[]) WITH ORDINALITY a(t, s);
END $$;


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
