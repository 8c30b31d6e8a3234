#!/bin/sh
# Stand-in replacement for the courier backend: makes the TLS files and hosts file that point the
# app's https hosts at the local stand-in server (backend.Server) on 127.0.0.1.
# Usage: make-tls.sh OUT_DIR   -> OUT_DIR/server.p12 (server key, for backend.Server --keystore),
#   OUT_DIR/server.crt, OUT_DIR/truststore.jks (for -Djavax.net.ssl.trustStore), OUT_DIR/hosts
#   (for -Djdk.net.hosts.file). Store passwords: changeit. Existing files are kept.
set -e
out=${1:?usage: make-tls.sh OUT_DIR}
hosts="api.courier.example api.carrier.example oauth.courier.example payments.example ipinfo.io lms.example"
mkdir -p "$out"
# made again when the host names change
if [ ! -f "$out/server.p12" ] || [ ! -f "$out/truststore.jks" ] || [ "$(cat "$out/names" 2>/dev/null)" != "$hosts" ]; then
  rm -f "$out/server.p12" "$out/server.crt" "$out/truststore.jks"
  san="ip:127.0.0.1,dns:localhost"
  for h in $hosts; do san="$san,dns:$h"; done
  keytool -genkeypair -alias courier -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=courier.example" \
    -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias courier -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias courier -file "$out/server.crt" -keystore "$out/truststore.jks" \
    -storetype JKS -storepass changeit >/dev/null 2>&1
  echo "$hosts" > "$out/names"
fi
# the machine's own name too: InetAddress.getLocalHost() needs it once a hosts file is in use
printf '127.0.0.1 localhost %s %s\n' "$(hostname)" "$hosts" > "$out/hosts"
