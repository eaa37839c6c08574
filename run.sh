#!/usr/bin/env bash
# Builds what is missing, lays out server/ with ObriTro and the stand-in plugins, and starts the
# stand-in server reading its console from standard input. Usage: ./run.sh [--no-fancynpcs] < commands
set -euo pipefail
cd "$(dirname "$0")"
fancy=1
[ "${1:-}" = "--no-fancynpcs" ] && fancy=0
if [ ! -f stubs/paper-server/target/paper-server-1.0-shaded.jar ] || [ ! -f target/ObriTro-1.0.0.jar ]; then
    mvn -B -q -f stubs/pom.xml install -DskipTests >&2
    mvn -B -q package -DskipTests >&2
fi
mkdir -p server/plugins/bStats
printf 'enabled: false\n' > server/plugins/bStats/config.yml
rm -f server/plugins/*.jar
cp target/ObriTro-1.0.0.jar stubs/vault/target/vault-1.0.jar stubs/placeholderapi/target/placeholderapi-1.0.jar server/plugins/
[ "$fancy" = 1 ] && cp stubs/fancynpcs/target/fancynpcs-1.0.jar server/plugins/
exec java -jar stubs/paper-server/target/paper-server-1.0-shaded.jar server
