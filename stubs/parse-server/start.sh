#!/bin/bash
# Starts the Parse backend on this machine, if it is not up already: PostgreSQL (Debian's) with a
# "parse" database, and the real parse-server from npm on http://127.0.0.1:1337/parse with the
# application id and client key that MyApplication gives Parse.initialize. Clients may create
# classes, as the hosted Parse the app was written for let them.
set -e
cd "$(dirname "$0")"
url=http://127.0.0.1:1337/parse
curl -sf "$url/health" > /dev/null && exit 0
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund > /dev/null
pg_lsclusters -h | grep -q online || pg_ctlcluster "$(pg_lsclusters -h | head -1 | cut -d' ' -f1)" main start
su postgres -c "psql -tc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1 \
  || su postgres -c "psql -c \"CREATE ROLE parse LOGIN PASSWORD 'parse'\"" > /dev/null
su postgres -c "psql -tc \"SELECT 1 FROM pg_database WHERE datname='parse'\"" | grep -q 1 \
  || su postgres -c "createdb -O parse parse"
nohup node_modules/.bin/parse-server --appId YOUR_PARSE_APPLICATION_ID --clientKey YOUR_PARSE_CLIENT_KEY \
  --allowClientClassCreation true --masterKey standin-master-key --databaseURI postgres://parse:parse@127.0.0.1:5432/parse \
  --port 1337 --host 127.0.0.1 --mountPath /parse --serverURL "$url" > /tmp/parse-server.log 2>&1 &
for i in $(seq 1 60); do
  curl -sf "$url/health" > /dev/null && exit 0
  sleep 1
done
echo "parse-server did not start; see /tmp/parse-server.log" >&2
exit 1
