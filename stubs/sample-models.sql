-- Part of the stand-in for the mining server (PostgreSQL plays the server), not the server itself.
-- What the server's build would leave for one clustering model and one association-rules model:
-- model rows, properties, logical data, cluster, rule, bin and item tables.
SET search_path = mining, public;

-- ---------------------------------------------------------------- clustering model
-- (clustering: here)


-- ---------------------------------------------------------------- association-rules model
-- (association rules: here)
