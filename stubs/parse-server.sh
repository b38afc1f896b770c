#!/usr/bin/env bash
# Runs the given command beside Parse Server over a fresh PostgreSQL, both on loopback.
set -e
here=$(cd "$(dirname "$0")" && pwd)
ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1 || { apt-get update -q; apt-get install -y -q postgresql; }
pg=$(ls -d /usr/lib/postgresql/*/bin | tail -1)
[ -d "$here/node_modules" ] || (cd "$here" && npm ci)
db=$(mktemp -d)
chown postgres "$db"
su postgres -c "$pg/initdb -A trust -D $db/data && $pg/pg_ctl -w -D $db/data -l $db/log -o '-h 127.0.0.1 -p 5433 -k $db' start" >/dev/null
(cd $db && exec "$here/node_modules/.bin/parse-server" --appId YOUR_PARSE_APPLICATION_ID --clientKey YOUR_PARSE_CLIENT_KEY \
    --masterKey local-master-key --databaseURI postgres://postgres@127.0.0.1:5433/postgres --host 127.0.0.1 \
    --port 1337 --mountPath /parse --allowClientClassCreation true >parse.log 2>&1) &
trap "kill $! \$(head -1 $db/data/postmaster.pid)" EXIT
for i in $(seq 60); do curl -sf http://127.0.0.1:1337/parse/health >/dev/null && break; sleep 1; done
"$@"
