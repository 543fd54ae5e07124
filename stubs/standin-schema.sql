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
-- (clustering: more here)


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
-- (apply: here)
