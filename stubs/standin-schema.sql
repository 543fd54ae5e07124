-- Part of the stand-in for the mining server (PostgreSQL plays the server), not the server itself.
-- The stand-in's repository tables, nested-table types and stored functions.
-- start-db.sh loads this file afresh each time: it drops and recreates the schemas it owns.
-- The repository lives in schema "mining", the first on the mining user's search path, so the
-- library's unqualified DM_ table names find it; tables that tests make land there too.
DROP SCHEMA IF EXISTS dm_sec CASCADE;
CREATE SCHEMA dm_sec;
DROP SCHEMA IF EXISTS odm_naive_bayes_apply CASCADE;
CREATE SCHEMA odm_naive_bayes_apply;
DROP SCHEMA IF EXISTS mining CASCADE;
CREATE SCHEMA mining;
SET search_path = mining, public;

-- ---------------------------------------------------------------- foundation: the error log
CREATE TABLE dm_error_log (
  logged_at    timestamp DEFAULT now(),
  module       varchar,
  method       varchar,
  error_number varchar,
  message      varchar
);

CREATE FUNCTION dm_sec.log_error(p_module varchar, p_method varchar, p_error varchar,
                                 p_message varchar) RETURNS void LANGUAGE sql AS $$
  INSERT INTO mining.dm_error_log (module, method, error_number, message)
  VALUES (p_module, p_method, p_error, p_message);
$$;

-- One sequence gives the object ids of every repository object.
CREATE SEQUENCE dm_obj_seq;

-- ---------------------------------------------------------------- logical data
CREATE TABLE dm_location_access_data (
  obj_id      integer PRIMARY KEY,
  schema_name varchar,
  object_name varchar
);

CREATE TABLE dm_logical_data (
  obj_id             integer PRIMARY KEY,
  parent_name        varchar,
  parent_id          integer,
  num_binning_id     integer,
  cat_binning_id     integer,
  num_binning_schema varchar,
  num_binning_table  varchar,
  cat_binning_schema varchar,
  cat_binning_table  varchar
);

CREATE TABLE dm_attribute (
  ref_obj_id integer,
  seq_num    integer,
  name       varchar,
  data_type  varchar,
  PRIMARY KEY (ref_obj_id, seq_num)
);

CREATE TABLE dm_attribute_property (
  ref_obj_id integer,
  seq_num    integer,
  name       varchar,
  data_type  varchar,
  str_value  varchar,
  num_value  numeric
);

CREATE TABLE dm_category_set (
  id        integer PRIMARY KEY,
  data_type varchar
);

CREATE TABLE dm_category (
  category_set_id integer,
  seq_num         integer,
  display_name    varchar,
  value           varchar
);

CREATE FUNCTION dm_sec.create_location_access_data(p_schema varchar, p_object varchar)
RETURNS integer LANGUAGE sql AS $$
  INSERT INTO mining.dm_location_access_data
  VALUES (nextval('mining.dm_obj_seq'), p_schema, p_object) RETURNING obj_id;
$$;

CREATE FUNCTION dm_sec.create_logical_data(p_parent_name varchar, p_unused numeric,
                                           p_parent_id numeric, p_num_binning numeric,
                                           p_cat_binning numeric)
RETURNS integer LANGUAGE sql AS $$
  INSERT INTO mining.dm_logical_data
  SELECT nextval('mining.dm_obj_seq'), p_parent_name, p_parent_id, p_num_binning, p_cat_binning,
         n.schema_name, n.object_name, c.schema_name, c.object_name
  FROM (SELECT 1) one
  LEFT JOIN mining.dm_location_access_data n ON n.obj_id = p_num_binning
  LEFT JOIN mining.dm_location_access_data c ON c.obj_id = p_cat_binning
  RETURNING obj_id;
$$;

CREATE FUNCTION dm_sec.create_attributes(p_oid numeric, p_names varchar[], p_types varchar[],
                                         p_seq_nums numeric[], p_count numeric)
RETURNS void LANGUAGE sql AS $$
  INSERT INTO mining.dm_attribute
  SELECT p_oid, p_seq_nums[i], p_names[i], p_types[i] FROM generate_series(1, p_count::int) i;
$$;

CREATE FUNCTION dm_sec.create_attribute_properties(p_oid numeric, p_seq_nums numeric[],
                                                   p_names varchar[], p_types varchar[],
                                                   p_str_values varchar[],
                                                   p_num_values numeric[], p_count numeric)
RETURNS void LANGUAGE sql AS $$
  INSERT INTO mining.dm_attribute_property
  SELECT p_oid, p_seq_nums[i], p_names[i], p_types[i], p_str_values[i], p_num_values[i]
  FROM generate_series(1, p_count::int) i;
$$;

CREATE FUNCTION dm_sec.create_category_set(p_data_type varchar) RETURNS integer
LANGUAGE sql AS $$
  INSERT INTO mining.dm_category_set VALUES (nextval('mining.dm_obj_seq'), p_data_type)
  RETURNING id;
$$;

CREATE FUNCTION dm_sec.create_categories(p_set_id numeric, p_display_names varchar[],
                                         p_values varchar[], p_count numeric)
RETURNS void LANGUAGE sql AS $$
  INSERT INTO mining.dm_category
  SELECT p_set_id, i, p_display_names[i], p_values[i] FROM generate_series(1, p_count::int) i;
$$;

-- ---------------------------------------------------------------- models
-- A model is a row here with its properties: the numbers its storeInternal writes and the names
-- of the model's tables.
CREATE TABLE dm_model (
  id            integer PRIMARY KEY,
  name          varchar UNIQUE,
  build_start   timestamp,
  build_end     timestamp,
  build_info    varchar
);

CREATE TABLE dm_model_property (
  model_id  integer,
  name      varchar,
  type      varchar,
  str_value varchar,
  num_value numeric
);

-- Storing a model under a name that is taken replaces that model.
CREATE FUNCTION dm_sec.create_model(p_name varchar, p_build_start varchar,
                                    p_build_end varchar, p_build_info varchar)
RETURNS integer LANGUAGE sql AS $$
  DELETE FROM mining.dm_model_property
  WHERE model_id IN (SELECT id FROM mining.dm_model WHERE name = p_name);
  DELETE FROM mining.dm_model WHERE name = p_name;
  INSERT INTO mining.dm_model
  VALUES (nextval('mining.dm_obj_seq'), p_name, p_build_start::timestamp,
          p_build_end::timestamp, p_build_info)
  RETURNING id;
$$;

CREATE FUNCTION dm_sec.create_model_properties(p_model_id numeric, p_names varchar[],
                                               p_types varchar[], p_str_values varchar[],
                                               p_num_values numeric[], p_count numeric)
RETURNS void LANGUAGE sql AS $$
  INSERT INTO mining.dm_model_property
  SELECT p_model_id, p_names[i], p_types[i], p_str_values[i], p_num_values[i]
  FROM generate_series(1, p_count::int) i;
$$;

-- Past-version models: the serialized model object under its name, and the names of its tables.
CREATE TABLE odm_mining_model (
  name    varchar PRIMARY KEY,
  object  bytea,
  table_3 varchar,
  table_4 varchar,
  table_5 varchar,
  table_6 varchar
);

-- ---------------------------------------------------------------- clustering models
-- The nested tables of a clustering model's cluster and rules tables, as composite-type arrays
-- whose attribute names are those the library's SQL reads. Values are bin numbers.
CREATE TYPE dm_centroid_entry AS (attribute_name varchar, value numeric);
CREATE TYPE dm_histogram_entry AS (value numeric, count numeric);
CREATE TYPE dm_histogram AS (attribute_name varchar, entries dm_histogram_entry[]);
CREATE TYPE dm_value AS (value numeric);
CREATE TYPE dm_split_predicate AS (attribute_name varchar, comparison_function integer,
                                   value dm_value[]);
CREATE TYPE dm_child AS (id integer);
CREATE TYPE dm_rule_entry AS (comparison_function integer, value dm_value[]);
CREATE TYPE dm_antecedent AS (attribute_name varchar, record_count numeric,
                              attribute_relevance numeric, entries dm_rule_entry[]);
-- A cluster table: (id integer, record_count numeric, tree_level integer, parent integer,
--   centroid dm_centroid_entry[], histogram dm_histogram[], split_predicate dm_split_predicate[],
--   child dm_child[]); a cluster rules table: (cluster_id integer, record_count numeric,
--   antecedent dm_antecedent[]); bin tables: categorical (column_name, group_id, display_name),
--   numerical (column_name, bin_id, lower_boundary, upper_boundary, display_name).
-- A clustering model's properties name its tables: CLUSTER_TABLE, RULES_TABLE,
--   BIN_CATEGORICAL_TABLE, BIN_NUMERIC_TABLE (type 'string', in str_value).


-- ---------------------------------------------------------------- association-rules models
-- An association-rules model's build leaves four plain tables (no nested tables):
--   items (ITEM_ID integer, ATTRIBUTE_NAME varchar, DISPLAY_NAME varchar),
--   itemset items (ITEMSET_ID integer, ITEM_ID integer),
--   itemsets (ITEMSET_ID integer, SUPPORT numeric, NUMBER_OF_ITEMS integer),
--   rules (RULE_ID integer, ANTECEDENT_ITEMSET_ID integer, CONSEQUENT_ITEMSET_ID integer,
--          SUPPORT numeric, CONFIDENCE numeric).
-- Its properties hold the five numbers of its summary in num_value (NUMBER_OF_TXN,
--   MAX_NUMBER_OF_ITEMS_PER_TXN, NUMBER_OF_ITEMS, NUMBER_OF_RULES: type 'int';
--   AVG_NUMBER_OF_ITEMS_PER_TXN: type 'float') and name its tables in str_value (type 'string'):
--   ITEM_TABLE, ITEMSET_ITEM_TABLE, ITEMSET_TABLE, RULE_TABLE, and ANTECEDENT_TABLE, the table
--   that lists the items of the rules' antecedents (in this layout the itemset-item table).


-- ---------------------------------------------------------------- apply
-- The stand-in's plain scorer, not the server's scoring engine: a case goes to the leaf cluster
-- (no child, or an empty child array) of the model's CLUSTER_TABLE whose centroid is nearest,
-- ties to the lowest id. Distance: the sum over the centroid's attributes that the case has a
-- non-null value for (names matched ignoring case): the squared difference when the case's value
-- reads as a number, else 0 when its text equals the centroid value's and 1 when not.
-- The probability is 1 / (1 + distance).

-- The table that the model's CLUSTER_TABLE property names.
CREATE FUNCTION dm_sec.cluster_table(p_model varchar) RETURNS regclass LANGUAGE plpgsql AS $$
DECLARE
  v_table regclass;
BEGIN
  SELECT to_regclass(p.str_value) INTO v_table
  FROM mining.dm_model m JOIN mining.dm_model_property p ON p.model_id = m.id
  WHERE m.name = p_model AND p.name = 'CLUSTER_TABLE';
  IF v_table IS NULL THEN
    RAISE EXCEPTION 'no cluster table for model %', p_model;
  END IF;
  RETURN v_table;
END $$;

-- Scores one case, given as a JSON object of attribute names and values.
CREATE FUNCTION dm_sec.score_case(p_clusters regclass, p_case jsonb, OUT prediction integer,
                                  OUT probability double precision) LANGUAGE plpgsql AS $$
DECLARE
  v_distance numeric;
BEGIN
  EXECUTE format($q$
    SELECT c.id, (SELECT coalesce(sum(CASE
                    WHEN v.value ~ '^\s*[-+]?(\d+\.?\d*|\.\d+)([eE][-+]?\d+)?\s*$'
                      THEN (v.value::numeric - e.value) ^ 2
                    WHEN v.value = e.value::text THEN 0 ELSE 1 END), 0)
                  FROM unnest(c.centroid) e
                  JOIN jsonb_each_text($1) v ON upper(v.key) = upper(e.attribute_name)
                  WHERE v.value IS NOT NULL) AS distance
    FROM %s c WHERE coalesce(cardinality(c.child), 0) = 0
    ORDER BY distance, c.id LIMIT 1 $q$, p_clusters)
  INTO prediction, v_distance USING p_case;
  probability := 1 / (1 + v_distance);
END $$;

-- Applies a model to one record: its attribute names and values; p_type 0 (clustering) is the
-- only kind of model the stand-in scores.
CREATE FUNCTION odm_naive_bayes_apply.apply_record(p_model varchar, p_names varchar[],
                                                   p_values varchar[], p_type integer,
                                                   OUT prediction integer,
                                                   OUT probability double precision)
LANGUAGE plpgsql AS $$
BEGIN
  IF p_type <> 0 THEN
    RAISE EXCEPTION 'the stand-in scores clustering models (type 0) only, not type %', p_type;
  END IF;
  SELECT s.prediction, s.probability INTO prediction, probability
  FROM dm_sec.score_case(dm_sec.cluster_table(p_model), jsonb_object(p_names, p_values)) s;
END $$;

-- A table's name from its schema (null: the search path's) and name, folded as SQL folds them.
CREATE FUNCTION dm_sec.table_name(p_schema varchar, p_table varchar) RETURNS text
LANGUAGE sql AS $$
  SELECT string_agg(quote_ident(n), '.' ORDER BY i)
  FROM unnest(parse_ident(concat_ws('.', p_schema, p_table))) WITH ORDINALITY u(n, i);
$$;

-- Applies a model to a table, one case a row: writes a row an input row to the output table,
-- the source columns named, PREDICTION and PROBABILITY. The output table is made when missing;
-- p_if_exists 'replace' replaces an existing one, anything else appends to it.
CREATE FUNCTION dm_sec.apply_table(p_in_schema varchar, p_in_table varchar,
                                   p_out_schema varchar, p_out_table varchar, p_model varchar,
                                   p_source varchar[], p_if_exists varchar)
RETURNS void LANGUAGE plpgsql AS $$
DECLARE
  v_in  text := dm_sec.table_name(p_in_schema, p_in_table);
  v_out text := dm_sec.table_name(p_out_schema, p_out_table);
  v_cols text := (SELECT string_agg(quote_ident((parse_ident(s))[1]) || ', ', '' ORDER BY i)
                  FROM unnest(p_source) WITH ORDINALITY u(s, i));
BEGIN
  IF p_if_exists = 'replace' THEN
    EXECUTE 'DROP TABLE IF EXISTS ' || v_out;
  END IF;
  IF to_regclass(v_out) IS NULL THEN
    EXECUTE format('CREATE TABLE %s AS SELECT %s NULL::integer AS prediction,'
                   ' NULL::double precision AS probability FROM %s WITH NO DATA',
                   v_out, v_cols, v_in);
  END IF;
  EXECUTE format('INSERT INTO %s (%s prediction, probability)'
                 ' SELECT %s s.prediction, s.probability FROM %s t, dm_sec.score_case($1, to_jsonb(t)) s',
                 v_out, v_cols, v_cols, v_in)
  USING dm_sec.cluster_table(p_model);
END $$;
