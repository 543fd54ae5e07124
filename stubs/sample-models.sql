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

-- parents first: the shallow restore reads the rows in table order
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
-- (association rules: here)
