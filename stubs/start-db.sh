#!/usr/bin/env bash
# Part of the stand-in for the mining server (PostgreSQL plays the server), not the server itself.
# Installs PostgreSQL when missing, starts it on localhost:5432, creates role and database
# "mining" when missing, loads the stand-in's schema and sample models afresh, prints the URL.
# Runs as root on Debian 12 (PostgreSQL 15) or 13 (PostgreSQL 17); running it twice is fine.
set -euo pipefail
here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)

if ! command -v pg_ctlcluster >/dev/null || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
ver=$(ls /usr/lib/postgresql | sort -n | tail -n 1)

if ! pg_lsclusters -h | awk -v v="$ver" '$1 == v && $2 == "main" {f = 1} END {exit !f}'; then
  pg_createcluster -p 5432 "$ver" main
fi
pg_ctlcluster "$ver" main status >/dev/null 2>&1 || pg_ctlcluster "$ver" main start
for _ in $(seq 30); do pg_isready -q -h localhost -p 5432 && break; sleep 1; done
pg_isready -h localhost -p 5432

# psql as the postgres superuser (from / so that it can read its working folder)
as_postgres() { (cd / && runuser -u postgres -- psql -p 5432 -X -q -tA -v ON_ERROR_STOP=1 "$@"); }
[ -n "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = 'mining'")" ] ||
  as_postgres -c "CREATE ROLE mining LOGIN PASSWORD 'mining'"
[ -n "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = 'mining'")" ] ||
  as_postgres -c "CREATE DATABASE mining OWNER mining"

for f in standin-schema.sql sample-models.sql; do
  PGPASSWORD=mining PGOPTIONS='-c client_min_messages=warning' \
    psql -h localhost -p 5432 -U mining -d mining -X -v ON_ERROR_STOP=1 -q -f "$here/$f"
done

echo "JDBC URL: jdbc:standin://localhost:5432/mining  user: mining  password: mining"
